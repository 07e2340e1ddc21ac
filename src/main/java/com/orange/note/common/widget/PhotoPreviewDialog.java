/*
 * A full-screen picture viewer. The constructor builds an ImageView that fills the dialog, and
 * showBitmap replaces its bitmap at any time, before or after show.
 */
package com.orange.note.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/** A full-screen picture; a tap closes it. */
public class PhotoPreviewDialog extends Dialog {

    private final ImageView imageView;

    public PhotoPreviewDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new ImageView(context);
        // FIT_CENTER shows the whole bitmap, keeps its aspect ratio and centres it on the screen.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dismiss());
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
