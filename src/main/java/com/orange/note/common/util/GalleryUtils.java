/*
 * Provides two gallery helpers. One reads an image's EXIF orientation through the app's content
 * resolver and turns it into a rotation in degrees. The other launches a system picker for images.
 */
package com.orange.note.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.orange.note.common.BaseApp;

import java.io.IOException;
import java.io.InputStream;

public class GalleryUtils {

    /**
     * 返回图片EXIF方向对应的旋转角度：0、90、180或270
     */
    public static int getImageRotation(Uri uri) {
        int rotation = 0;
        InputStream inputStream = null;
        try {
            inputStream = BaseApp.getInstance().getContentResolver().openInputStream(uri);
            // The resolver can return null for a Uri it can't open, in which case the rotation
            // stays 0.
            if (inputStream == null) {
                return rotation;
            }
            final ExifInterface exifInterface = new ExifInterface(inputStream);
            // A missing tag defaults to normal, which maps to 0, as do mirrored and other values
            // the switch leaves out.
            final int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            // EXIF方向值：6=旋转90度，3=旋转180度，8=旋转270度
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rotation;
    }

    public static void openGallery(Activity context, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.putExtra("return-data", true);
            intent.setType("image/*");
            // Any exception from starting the picker, such as no app handling ACTION_GET_CONTENT
            // for images, becomes a toast instead of a crash. The chosen image arrives in the
            // activity's onActivityResult under requestCode.
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtils.showMessage(context, "没有可用的相册软件");
        }
    }
}
