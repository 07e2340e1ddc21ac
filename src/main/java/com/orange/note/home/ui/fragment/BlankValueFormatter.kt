/*
 * Supplies chart axis labels that are always four spaces, whatever the value.
 */
package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class BlankValueFormatter: ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return "    "
    }
}
