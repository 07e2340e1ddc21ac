package com.dalrilor.bpen.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a firmware file into a folder, in the background. Progress is reported in percent
 * as the bytes arrive (when the server gives the length); a failed request, an HTTP error or a
 * write error ends with onFailure and leaves no partial file. Callbacks run on the download
 * thread.
 */
public class DownLoadUtils {
    private static DownLoadUtils instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized DownLoadUtils get() {
        if (instance == null) {
            instance = new DownLoadUtils();
        }
        return instance;
    }

    /**
     * Saves url into dir/name. An existing file is replaced when overwrite is set, else it counts
     * as downloaded.
     */
    public void download(String url, String dir, String name, boolean overwrite, final DownloadListener listener) {
        final File folder = new File(dir);
        final File target = new File(folder, name);
        if (target.exists() && !overwrite) {
            listener.onSuccess();
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            listener.onFailure();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File part = new File(folder, name + ".part");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null || (!folder.exists() && !folder.mkdirs())) {
                        listener.onFailure();
                        return;
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int reported = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                int percent = (int) (done * 100 / total);
                                if (percent != reported) {
                                    reported = percent;
                                    listener.onProgress(percent);
                                }
                            }
                        }
                    }
                    if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
                        part.delete();
                        listener.onFailure();
                        return;
                    }
                    listener.onSuccess();
                } catch (IOException e) {
                    part.delete();
                    listener.onFailure();
                }
            }
        });
    }

    public interface DownloadListener {
        void onSuccess();

        void onFailure();

        void onProgress(int progress);
    }
}
