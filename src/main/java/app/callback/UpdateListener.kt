/*
 * Callback contract with two hooks: handleUpdate receives UpdateData, and reset takes no
 * arguments.
 */
package app.callback

import app.model.UpdateData

interface UpdateListener {
    fun handleUpdate(updateData: UpdateData)
    fun reset()
}
