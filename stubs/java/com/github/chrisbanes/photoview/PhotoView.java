// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, served only from JitPack): a plain image view without its pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
