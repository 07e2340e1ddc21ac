// Stand-in for EasyPhotos (com.github.HuanTanSheng:EasyPhotos 3.1.5, not served): the album picker's entry point.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public final class EasyPhotos {
    /** The result extra: an ArrayList of Photo. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    private EasyPhotos() {
    }

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean isCompressShow, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, imageEngine);
    }
}
