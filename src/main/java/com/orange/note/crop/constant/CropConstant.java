package com.orange.note.crop.constant;

/** Settings shared by the crop views. */
public final class CropConstant {
    /** Inset of the first crop window from each side of the image, as a fraction of its width/height. */
    public static float INIT_CROP_WINDOW_PADDING = 0f;

    private CropConstant() {
    }
}
