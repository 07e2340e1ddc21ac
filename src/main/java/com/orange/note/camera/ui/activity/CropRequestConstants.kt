/*
 * Holds one private integer request code, valued 1.
 */
package com.orange.note.camera.ui.activity

object CropRequestConstants {

    private const val REQUEST_CODE = 1
}
