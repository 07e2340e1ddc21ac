/*
 * Process-wide singleton that shares one lazily created builder and the window built from it,
 * exposed through getter-only properties.
 */
package com.orange.note.common.floatwindow

object FloatWindowManager {
    private val builderInternal by lazy { FloatWindowBuilder() }
    private val floatWindowInternal by lazy { FloatWindow(builderInternal) }

    val floatWindow: FloatWindowContract
        get() = floatWindowInternal

    val builder: FloatWindowBuilder
        get() = builderInternal
}
