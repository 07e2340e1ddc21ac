/*
 * Groups two private integer modes and one label string constant.
 */
package com.orange.note.camera.ui.activity

object CropConstants {
    private const val MODE_FIRST = 2
    private const val MODE_SECOND = 3
    private const val LABEL_TEXT = "原图"
}
