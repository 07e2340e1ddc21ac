/*
 * Image loader the easyphotos album calls to show each photo, passing the Uri straight to Glide;
 * one shared instance serves all callers.
 */
package com.orange.note.common.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.engine.ImageEngine;

/** The album's thumbnails, loaded with Glide. */
public class GlideEngine implements ImageEngine {
    /**
     * volatile lets getInstance read the field outside the lock and still see a fully built
     * object; the second null check inside the lock stops two threads from each creating one.
     */
    private static volatile GlideEngine instance;

    public static GlideEngine getInstance() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).into(imageView);
    }
}
