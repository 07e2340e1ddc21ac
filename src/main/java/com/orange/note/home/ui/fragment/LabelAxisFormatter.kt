/*
 * Maps a chart axis value to a label: it truncates the value to an int and returns the first key
 * with that position, else an empty string.
 */
package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class LabelAxisFormatter internal constructor(val labelMap: Map<String, Int>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        labelMap.entries.forEach {
            if (it.value == value.toInt()) {
                return it.key
            }
        }
        return ""
    }
}
