/*
 * Holds two private integer mode constants, valued 1 and 2.
 */
package com.orange.note.camera.ui.activity

object ActivityModeConstants {

    private const val MODE_ONE = 1

    private const val MODE_TWO = 2
}
