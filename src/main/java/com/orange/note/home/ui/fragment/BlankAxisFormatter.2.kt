package com.orange.note.home.ui.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class BlankAxisFormatter internal constructor() : ValueFormatter() {

    /**
     * Four spaces give each right-axis label width while drawing nothing.
     */
    override fun getFormattedValue(value: Float): String {
        return "    "
    }
}
