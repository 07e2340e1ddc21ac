/*
 * Formats every chart axis value as the same blank string of four spaces.
 */
package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class BlankAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return "    "
    }
}
