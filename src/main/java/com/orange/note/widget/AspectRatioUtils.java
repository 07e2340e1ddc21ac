/*
 * Guesses an image's width-to-height ratio from its source string without loading the full image.
 * Network URLs on two recognized hosts yield the ratio from the size encoded in the file name;
 * other network URLs get the default. Any other string is treated as a local file path and only
 * its header is decoded. Every exception on the way, such as a missing part or a non-numeric size,
 * falls back to the default of 2.
 */
package com.orange.note.widget;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

class AspectRatioUtils {

    /**
     * Matches the view's own default, so a failed guess leaves the view at half-height.
     */
    private static final float DEFAULT_ASPECT_RATIO = 2;

    static float parseAspectRatio(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return DEFAULT_ASPECT_RATIO;
            }

            if (isNetworkUrl(url)) {
                Uri uri = Uri.parse(url);
                // Only these two hosts are known to put the image size in the file name.
                if (!"photo.media.example".equals(uri.getHost()) && !"temp.media.example".equals(uri.getHost())) {
                    return DEFAULT_ASPECT_RATIO;
                }
                String path = uri.getPath();
                if (TextUtils.isEmpty(path)) {
                    return DEFAULT_ASPECT_RATIO;
                }
                // The size is read from the file name suffix "_<width>x<height>.<ext>"
                String whString = path.substring(path.lastIndexOf("_") + 1, path.lastIndexOf("."));
                if (TextUtils.isEmpty(whString)) {
                    return DEFAULT_ASPECT_RATIO;
                }
                // For the path "/img/a_1200x800.png", the text between the last "_" and the last
                // "." is "1200x800", which splits into "1200" and "800" and gives 1.5.
                String[] split = whString.split("x");
                if (split.length == 0) {
                    return DEFAULT_ASPECT_RATIO;
                }
                float width = Integer.parseInt(split[0]) * 1f;
                float height = Integer.parseInt(split[1]);
                return width / height;
            } else {
                return decodeImageRatio(url);
            }
        }catch(Exception e){
            e.printStackTrace();
            return DEFAULT_ASPECT_RATIO;
        }
    }

    static float decodeImageRatio(String url){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header into outWidth and outHeight, so no pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        return options.outWidth * 1f / options.outHeight;
    }

    static boolean isNetworkUrl(String url) {
        // Only the http and https prefixes count as network sources.
        return !TextUtils.isEmpty(url) && (url.startsWith("https://") || url.startsWith("http://"));
    }
}
