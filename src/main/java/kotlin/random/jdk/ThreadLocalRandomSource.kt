/*
 * A Kotlin Random that draws from ThreadLocalRandom.current() on every call, so each calling
 * thread uses its own JDK generator.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package kotlin.random.jdk

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

class ThreadLocalRandomSource : AbstractPlatformRandom() {

    override fun nextInt(from: Int, until: Int): Int {
        // As in ThreadLocalRandom, until is exclusive and must be greater than from, otherwise
        // IllegalArgumentException is thrown.
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override val impl: Random
        get() = ThreadLocalRandom.current()
}
