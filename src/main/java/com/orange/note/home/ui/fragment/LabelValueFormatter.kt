/*
 * Turns a chart axis value into the label at that index, shortening long labels and splitting them
 * onto two lines.
 */
package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.text.clear

class LabelValueFormatter(private val labels: List<String>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        try {
            val index = value.toInt()
            val builder = StringBuilder(labels[index])
            // A 20-character label keeps 16 characters plus "..." (19 in all), then gets a line
            // break after the eighth.
            if (builder.length > 16) {
                builder.clear()
                builder.append(labels[index].substring(0,16))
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
