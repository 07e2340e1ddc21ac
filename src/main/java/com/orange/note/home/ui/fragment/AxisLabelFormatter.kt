/*
 * Maps a chart axis value to the label at that index, cutting it to 16 characters plus "..." and
 * breaking it after the 8th; any exception, such as a bad index, gives an empty label.
 */
package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class AxisLabelFormatter(private var labels: List<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        try {
            val index = value.toInt()
            val builder = StringBuilder(labels[index])
            if (builder.length > 16) {
                builder.clear()
                builder.append(labels[index].substring(0, 16))
                builder.append("...")
            }
            if (builder.length > 8) {
                builder.insert(8, "\n")
            }
            return builder.toString()
        } catch (e: Exception) {
            return ""
        }
    }
}
