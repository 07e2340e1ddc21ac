/*
 * Resolves a fixed set of app-specific folders when the class is first loaded, and offers helpers
 * that build paths in them, write streams and byte arrays to files, read a file back as text and
 * hand a file to a viewer app. The folder fields call BaseApp.getInstance() during class
 * initialisation, so that call must already return a usable context when any member here is first
 * touched. Each path getter creates its folder with mkdirs on demand and then returns the absolute
 * path, so callers can write into the result right away. Folders sit on external storage while it
 * is mounted and on internal storage otherwise.
 */
package com.orange.note.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.orange.note.common.BaseApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.UUID;

/**
 * 文件工具类
 */
public class FileUtils {
    /**
     * 文档目录
     */
    public static final File docDir = getStorageFile(BaseApp.getInstance(), "doc");

    /**
     * 图片目录
     */
    public static final File imgDir = getStorageFile(BaseApp.getInstance(), "img");

    /**
     * apk存储目录
     */
    private static final File apkDir = getCacheFile(BaseApp.getInstance(), "apk");

    /**
     * 日志目录
     */
    private static final File logDir = getStorageFile(BaseApp.getInstance(), "log");

    // file目录
    private static final File fileDir = getStorageFile(BaseApp.getInstance(), "file");

    /**
     * 设备id文件
     */
    private static final File deviceIdFile = getCacheFile(BaseApp.getInstance(), ".device_id");

    /**
     * 上次拍照存储的文件
     */
    public static final File lastPhotoFile = new File(imgDir, "last_photo");

    /**
     * Checks on every call rather than once, because a cache folder can vanish between calls.
     */
    public static String getApkDir() {
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        return apkDir.getAbsolutePath();
    }

    /**
     * Only the parent folder is created here; the file itself is left for the caller to write, and
     * because it lives in the cache the caller may later get a path with no file behind it.
     */
    public static String getDeviceIdPath() {
        if (!deviceIdFile.getParentFile().exists()) {
            deviceIdFile.getParentFile().mkdirs();
        }
        return deviceIdFile.getAbsolutePath();
    }

    /**
     * Returns a file under the cache directory, the external one when it is
     * available. Note: it can be cleared while this application is installed.
     *
     * @param context     The context to use
     * @param uniqueName A unique name to append to the cache dir
     */
    private static File getCacheFile(Context context, @androidx.annotation.NonNull String uniqueName) {
        String cachePath = null;
        // External cache is used only while storage is mounted and the context reports a folder;
        // either miss leaves cachePath null and drops to the internal cache below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            }
        }
        if (cachePath == null) {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath, uniqueName);
    }

    private static File getStorageFile(Context context, @androidx.annotation.NonNull String uniqueName) {
        File file;
        // Mounted external storage gives a per-app folder named after uniqueName; otherwise
        // getFileStreamPath names a file of that name in the internal files folder without
        // creating it, which is why the getters call mkdirs.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = context.getExternalFilesDir(uniqueName);
        } else {
            file = context.getFileStreamPath(uniqueName);
        }
        return file;
    }

    public static String getDocPath(String fileName) {
        if (!docDir.exists()) {
            docDir.mkdirs();
        }
        File file = new File(docDir, fileName);
        return file.getAbsolutePath();
    }


    /**
     * Takes the text after the last slash and before the last question mark, e.g. "a/b/c.pdf?x=1"
     * gives "c.pdf". With no slash the name starts at index 0. A slash after the question mark
     * (in the query) is not taken as the last one.
     */
    public static String getFileNameFromUrl(String file) {
        // With no question mark, end is the whole length; lastIndexOf("/", end) searches backward
        // from end, so only the path part is considered. An empty string or a trailing slash, e.g.
        // "a/b/", yields an empty name.
        int end = file.lastIndexOf("?") == -1 ? file.length() : file.lastIndexOf("?");
        return file.substring(file.lastIndexOf("/", end) + 1, end);
    }

    public static String getFileDirPath() {
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir.getAbsolutePath();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getImgPath(String name) {
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
        File file = new File(imgDir, name);
        return file.getAbsolutePath();
    }

    public static String getLogDirPath() {
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir.getAbsolutePath();
    }

    /**
     * Deletes any earlier file of that name but does not create a new one; the returned File only
     * names the spot for the caller to write.
     */
    public static File recreateFile(String fileName) {
        File file = new File(getFileDirPath(), fileName);
        if (file.exists()) {
            file.delete();
        }

        return file;
    }

    /**
     * Two outcomes: an existing entry is deleted and not recreated, while a missing one is created
     * as a directory along with any missing parents.
     */
    public static File resetFileOrDir(String fileOrDir) {
        File file = new File(getFileDirPath(), fileOrDir);
        if (file.exists()) {
            file.delete();
        } else {
            file.mkdirs();
        }
        return file;
    }

    public static File newImageFile() {
        return newImageFileWithPostfix(null);
    }

    /**
     * The postfix is appended as is, e.g. ".jpg" gives "<uuid>.jpg"; null or empty gives a bare
     * UUID with no extension. Any existing file of that name is removed and nothing is created.
     */
    public static File newImageFileWithPostfix(String postfix) {
        String imgFile;
        if (TextUtils.isEmpty(postfix)) {
            imgFile = getImgPath(FileUtils.generateUuid());
        } else {
            imgFile = getImgPath(FileUtils.generateUuid() + postfix);
        }

        File file = new File(imgFile);

        if (file.exists()) {
            file.delete();
        }

        return file;
    }

    /**
     * Returns null both when the file is missing and when reading fails; bytes are decoded with
     * the platform default charset, 2048 chars at a time.
     */
    public static String readFileToString(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return null;
        InputStream inputStream = null;
        try {
            StringBuilder result = new StringBuilder();
            char[] chars = new char[2048];
            inputStream = new FileInputStream(file);
            Reader reader = new InputStreamReader(inputStream);
            int len;
            while ((len = reader.read(chars)) != -1) {
                // Only the len chars filled by this read are appended, not the whole buffer.
                result.append(chars, 0, len);
            }

            return result.toString();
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
        return null;
    }

    /**
     * Copies the stream into filePath, replacing any existing file, and returns that File, or null
     * when is is null or an IOException occurs. Once copying starts, the caller's stream is closed
     * here whether or not the copy succeeds.
     */
    public static File saveStreamToFile(final InputStream is, String filePath) {
        File resFile = null;

        if (is == null) {
            return resFile;
        }

        File imgFile = new File(filePath);

        if (imgFile.exists()) {
            imgFile.delete();
        }

        FileOutputStream fos = null;
        try {
            byte[] bytes = new byte[2048];
            fos = new FileOutputStream(imgFile);
            int len;
            while ((len = is.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }

            fos.flush();

            resFile = imgFile;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resFile;
    }

    /**
     * Writes the whole array in one call through a buffer, replacing any existing file; returns
     * null for a null array or on IOException. An empty array yields an empty file.
     */
    public static File saveBytesToFile(final byte[] fileBytes, String filePath) {
        File resFile = null;

        if (fileBytes == null) {
            return resFile;
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file;

        try {
            file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            // 写入字节数据
            bos = new BufferedOutputStream(fos);
            bos.write(fileBytes);
            bos.flush();
            bos.close();
            fos.close();

            resFile = file;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resFile;
    }

    /** Opens the file at path in an app that views its type; false when it is missing or nothing can open it. */
    public static boolean openFile(Context context, String path) {
        // A directory or a missing path fails isFile, so only regular files reach the intent.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        File file = new File(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Read permission lets the receiving app open the content URI, and NEW_TASK lets a
        // non-activity context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority must match the one the provider is declared with in the manifest, here the
        // package name plus ".fileProvider".
        try {
            // A file outside the provider's shared folders cannot be handed to another app.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file), type == null ? "*/*" : type);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            return false;
        }
    }
}
