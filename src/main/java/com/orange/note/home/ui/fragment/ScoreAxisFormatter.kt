/*
 * Labels score-axis values as whole numbers followed by 分 and leaves zero blank, so 72.9 becomes
 * "72分".
 */
package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class ScoreAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return if (value == 0f) {
            ""
        } else "${value.toInt()}分"
    }
}
