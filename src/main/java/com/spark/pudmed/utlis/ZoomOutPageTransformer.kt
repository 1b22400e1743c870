/*
 * Animates ViewPager pages by their distance from the centre: a page shrinks to no less than 85%
 * and fades toward half opacity as it moves off centre, and pages more than one page away are
 * hidden.
 */
package com.spark.pudmed.utlis

import android.support.v4.view.ViewPager
import android.view.View

/** Pages leaving the centre shrink and fade. */
class ZoomOutPageTransformer : ViewPager.PageTransformer {
    private val minScale = 0.85f
    private val minAlpha = 0.5f

    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            page.alpha = 0f
            return
        }
        val scale = Math.max(minScale, 1 - Math.abs(position))
        val vMargin = page.height * (1 - scale) / 2
        val hMargin = page.width * (1 - scale) / 2
        page.translationX = if (position < 0) hMargin - vMargin / 2 else -hMargin + vMargin / 2
        page.scaleX = scale
        page.scaleY = scale
        // For example, position 0.1 gives scale 0.9 and alpha 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67.
        page.alpha = minAlpha + (scale - minScale) / (1 - minScale) * (1 - minAlpha)
    }
}
