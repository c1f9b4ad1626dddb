package kotlin.random.jdk

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.RandomSource

class ThreadLocalRandomSource : RandomSource() {

    override fun nextIntInRange(from: Int, until: Int): Int {
        // until is exclusive; ThreadLocalRandom throws IllegalArgumentException unless from is
        // below until.
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    /**
     * Each read returns the calling thread's instance, which should not be handed to other
     * threads.
     */
    override val random: Random
        get() = ThreadLocalRandom.current()
}
