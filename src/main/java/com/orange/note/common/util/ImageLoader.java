package com.orange.note.common.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image URL into a view with Glide.
 */
public class ImageLoader {

    public static void load(Activity activity, String url, ImageView view) {
        Glide.with(activity).load(url).into(view);
    }
}
