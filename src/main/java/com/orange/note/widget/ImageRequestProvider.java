package com.orange.note.widget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;

/**
 * The Glide request for a picture source the plain URL load does not cover: a picture on this
 * device (a file path), loaded from its file. Null for anything else.
 */
public final class ImageRequestProvider {

    private ImageRequestProvider() {
    }

    public static BaseRequestOptions<?> getRequest(Context context, String source) {
        if (source == null || !source.startsWith("/")) {
            return null;
        }
        File file = new File(source);
        return file.isFile() ? Glide.with(context).load(file) : null;
    }
}
