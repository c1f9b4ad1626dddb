/*
 * Joins the string from a_2().m() with a random integer from 0 to 9999.
 */
package requestids

import vb.a_2
import kotlin.random.Random

object RequestIdGenerator {
    fun createId(): String {
        return "${a_2().m()}${Random.nextInt(0, 10000)}"
    }
}
