package com.orange.note.common.util;

import com.orange.note.common.http.model.SizeEntity;

/**
 * Aspect ratios (width to height) of pictures whose size the server reports; 0 when unknown.
 */
public class ImageUtils {

    public static float getAspectRate(SizeEntity size) {
        return size == null ? 0f : getAspectRate(size.width, size.height);
    }

    public static float getAspectRate(int width, int height) {
        return width <= 0 || height <= 0 ? 0f : width * 1f / height;
    }
}
