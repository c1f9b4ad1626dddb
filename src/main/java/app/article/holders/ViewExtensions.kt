/*
 * Paints a view with a random colour at the given alpha; the base holder uses it to tint its debug
 * overlay.
 */
package app.article.holders

import android.graphics.Color
import android.view.View
import java.util.Random

/**
 * View extensions.
 */
fun View.setRandomBackgroundColor(alpha: Int): View {
  val rnd = Random()
  setBackgroundColor(
    Color.argb(
      alpha,
      rnd.nextInt(256),
      rnd.nextInt(256),
      rnd.nextInt(256)
    )
  )
  return this
}
