/*
 * Defines three integer modes and a label, but only MODE_ONE is visible outside.
 */
package com.orange.note.camera.ui.activity

object ImageConstants {
    const val MODE_ONE = 1
    private const val MODE_TWO = 2
    private const val MODE_THREE = 3
    private const val LABEL_TEXT = "原图"
}
