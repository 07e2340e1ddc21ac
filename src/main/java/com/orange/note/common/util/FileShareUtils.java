/*
 * Shares a local file by wrapping it in a FileProvider content URI, guessing its MIME type from
 * the extension and launching a send chooser titled with the file name.
 */
package com.orange.note.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileShareUtils {

    private FileShareUtils() {
    }

    /** Offers the file at path to other apps through the system chooser; a missing file does nothing. */
    public static void shareFile(Activity activity, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            ToastUtils.showToast(activity, "文件不存在");
            return;
        }
        File file = new File(path);
        // The authority is the package name plus ".fileProvider"; getUriForFile throws if no
        // provider with that authority covers the file.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An unknown extension falls back to the wildcard type, so the chooser still lists apps.
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
