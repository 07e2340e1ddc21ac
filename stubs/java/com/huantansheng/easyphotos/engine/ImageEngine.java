// Stand-in for EasyPhotos' ImageEngine (EasyPhotos 3.1.5, not served): how the album loads thumbnails.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
