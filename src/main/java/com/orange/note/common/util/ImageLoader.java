package com.orange.note.common.util;

import android.content.Context;
import android.widget.ImageView;

/** Older name of GlideUtils.loadImage. */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(Context context, String url, ImageView view) {
        GlideUtils.loadImage(context, url, view);
    }
}
