package authbase

import android.view.View

interface BaseActivityFunctions {
    /**
     * The view messages are shown on; null once it is gone.
     */
    fun getView(): View?
}
