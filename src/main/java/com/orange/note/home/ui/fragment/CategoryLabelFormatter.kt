/*
 * Turns a y-axis value into the category label whose level matches it, or an empty string when
 * none does.
 */
package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class CategoryLabelFormatter(private val map: Map<String, Int>): ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        for (item in map.entries) {
            // The value is truncated toward zero, so 2.9 matches level 2; on duplicate levels the
            // first entry in map order wins.
            if (item.value.toInt() == value.toInt()) {
                return item.key
            }
        }
        return ""
    }
}
