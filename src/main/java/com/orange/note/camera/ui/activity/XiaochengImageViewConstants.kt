/*
 * Holds a private default image ID and a private view-name prefix string.
 */
package com.orange.note.camera.ui.activity

object XiaochengImageViewConstants {

    private const val DEFAULT_IMAGE_ID = 1

    private const val IMAGE_VIEW_PREFIX = "XiaochengImageView_"
}
