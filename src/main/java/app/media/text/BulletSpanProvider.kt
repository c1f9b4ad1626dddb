package app.media.text

import android.text.style.BulletSpan

/**
 * Each createSpan call builds a new BulletSpan in the given color int.
 */
class BulletSpanProvider(private val color: Int) : SpanProvider {

    // 25 px gap between the bullet and the text
    override fun createSpan(): Any = BulletSpan(25, color)

}
