/*
 * Labels percent axis values, blanking zero, negatives and anything above 80.
 */
package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class PercentValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return if (value <= 0f || value > 80f) {
            ""
        } else "${value.toInt()}%"
    }
}
