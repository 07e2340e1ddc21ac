/*
 * Scales ViewPager2 pages by their distance from the centre. The centred page (position 0) is full
 * size, and the scale shrinks linearly by 1/15 per page width, reaching minScale at one page away.
 * Pages farther out keep minScale and are shifted by edgeTranslation pixels.
 */
package com.orange.note.camera.widget

import android.content.Context
import android.view.View
import androidx.viewpager2.widget.ViewPager2

class PageScaleTransformer(private val viewPager2: ViewPager2, private val context: Context) :
    ViewPager2.PageTransformer {

    /**
     * Equals 1 - 1/15, the scale the middle branches reach at position ±1, so pages don't jump in
     * size at that boundary.
     */
    val minScale = 0.93333334F
    val edgeTranslation = 3.6F



    override fun transformPage(page: View, position: Float) {
        when {
            position <= -1f -> {
                page.scaleX = minScale
                page.scaleY = minScale
                page.translationX = edgeTranslation

            }
            position <= 0f -> {
                // Example: position -0.5 gives 1 + (-0.5 / 15) ≈ 0.967.
                page.scaleX = 1 + (position / 15)
                page.scaleY = 1 + (position / 15)
                page.translationX = 0.0F.toInt().toFloat()
            }
            position <= 1f -> {
                page.scaleY = 1 - (position / 15)
                page.scaleX = 1 - (position / 15)
                page.translationX = 0.0F.toInt().toFloat()

            }
            else -> {
                page.scaleX = minScale
                page.scaleY = minScale
                page.translationX = edgeTranslation
            }
        }
    }
}
