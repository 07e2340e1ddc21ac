package com.orange.note.widget;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;

/**
 * The Glide request AspectRatioImageView loads a source with: a local image file is read afresh
 * each time (the app rewrites crops and edits in place under one name); for anything else there is
 * no special request (null) and the view loads the source plainly.
 */
class ImageRequestProvider {

    static BaseRequestOptions<?> getRequest(Context context, String source) {
        if (TextUtils.isEmpty(source) || AspectRatioUtils.isNetworkUrl(source)) {
            return null;
        }
        File file = new File(source);
        if (!file.isFile()) {
            return null;
        }
        return Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    }
}
