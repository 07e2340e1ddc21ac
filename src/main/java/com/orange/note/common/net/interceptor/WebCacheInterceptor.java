/*
 * Replays a WebView's requests through the app's OkHttp client. GET requests are rebuilt directly,
 * while a POST is rebuilt from a body stored earlier with cachePostBody and found through the
 * bodyId request header. interceptRequest builds the request, copies the WebView headers, adds
 * fromWeb=true, runs the call synchronously and wraps the body stream, status and headers in a
 * WebResourceResponse. Any failure returns null, so the WebView loads the request itself. Cached
 * bodies sit in one static map; each is removed once used or by a sweep every 10 seconds once it
 * is older than 120 seconds.
 */
package com.orange.note.common.net.interceptor;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.orange.note.common.BaseApp;
import com.orange.note.common.R;
import com.orange.note.common.net.body.PostBody;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.HttpStatusUtils;
import com.orange.note.net.RetrofitManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebCacheInterceptor {

    private static final String postMethod = "post";
    private static final String getMethod = "get";
    /**
     * Age limit in seconds for a cached body before the sweep drops it.
     */
    private static final long expireSeconds = 120;
    /**
     * Keyed by post id; each value pairs the caching time in milliseconds with the body.
     */
    private final static ConcurrentHashMap<String, Pair<Long, PostBody>> postBodies;
    private static WebCacheInterceptor instance;


    private WebCacheInterceptor(){}


    static {
        // 定时清理
        rx.Observable.interval(0, 10, TimeUnit.SECONDS).observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.Subscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        if (postBodies.size() == 0) {
                            return;
                        }
                        Iterator<Map.Entry<String, Pair<Long, PostBody>>> iterator = postBodies.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Pair<Long, PostBody>> next = iterator.next();
                            Pair<Long, PostBody> value = next.getValue();
                            Long timestamp = value.first;
                            // Age is truncated to whole seconds. An entry cached 121500 ms ago
                            // gives 121, which exceeds 120, so it is removed. One cached 120999 ms
                            // ago gives 120 and stays until a later tick.
                            long timeout = (System.currentTimeMillis() - timestamp) / 1000;
                            if (timeout > expireSeconds) {
                                // Removing through the iterator works on a ConcurrentHashMap while
                                // other threads keep adding entries.
                                iterator.remove();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onCompleted() {
                    }
                });

        postBodies = new ConcurrentHashMap<>();
        instance = new WebCacheInterceptor();
    }

    /**
     * Returns null for any method other than GET or POST, and for a POST whose body is missing or
     * has an unknown type. The caller then declines to intercept.
     */
    private Request.Builder buildRequest(String url, String method, Map<String, String> headers) {
        Request.Builder builder = null;
        try {
            if (method.equalsIgnoreCase(getMethod)) {
                builder = new Request.Builder().url(url).get();
            } else if (method.equalsIgnoreCase(postMethod)) {
                // The page must send the id of a cached body in the bodyId header. The id is
                // URL-decoded as UTF-8 before the lookup.
                String bodyId = headers.get("bodyId");
                if (TextUtils.isEmpty(bodyId)) {
                    return null;
                }
                String postId = URLDecoder.decode(bodyId, "UTF-8");
                Pair<Long, PostBody> pair = postBodies.get(postId);
                if (pair == null || pair.second == null) {
                    return null;
                }
                PostBody postBody = pair.second;
                RequestBody requestBody;
                // The body is built from raw bytes, a string, or a JSON object's string form. A
                // null media type means the body sets no Content-Type of its own.
                if ("bytes".equals(postBody.type)) {
                    requestBody = RequestBody.create(null, postBody.buffer);
                } else if ("string".equals(postBody.type)) {
                    requestBody = RequestBody.create(null, postBody.string);
                } else if ("json".equals(postBody.type)) {
                    requestBody = RequestBody.create(null, postBody.json.toString());
                } else {
                    return null;
                }
                // The body is dropped from the cache once a request is built, so each cached body
                // serves a single request.
                builder = new Request.Builder().url(url).post(requestBody);
                // 丢弃post body，不作缓存
                postBodies.remove(postId);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder;
    }

    public static WebCacheInterceptor getInstance() {
        return instance;
    }

    /**
     * Lollipop-and-later entry point that passes the WebView request's URL, method and headers on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
    }

    /**
     * Executes the request with the app's client and wraps the result for the WebView.
     *
     * @param headers request headers
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse interceptRequest(String url, String method, Map<String, String> headers) {
        try {
            Request.Builder builder = buildRequest(url, method, headers);
            if (builder == null) {
                return null;
            }
            // Every WebView header, bodyId included, is copied onto the outgoing request.
            addHeaders(builder, headers);

            Request request = builder.build();
            // Appended to every intercepted URL, so /a?x=1 becomes /a?x=1&fromWeb=true.
            HttpUrl fromWebUrl = request.url().newBuilder()
                    .addQueryParameter("fromWeb", Boolean.TRUE.toString())
                    .build();
            request = request.newBuilder().url(fromWebUrl).build();
            // Blocks the calling thread until the response arrives; WebView invokes
            // shouldInterceptRequest off the main thread.
            Response response = RetrofitManager.getInstance().getClient().newCall(request).execute();
            if (response.body() == null) {
                return null;
            }
            int statusCode = response.code();
            String mimeType = response.header("content-type");
            if (mimeType == null) {
                mimeType = response.header("Content-Type");
            }
            // Without a content type no WebResourceResponse can be built. The response is closed
            // so its connection is released.
            if (TextUtils.isEmpty(mimeType)) {
                response.close();
                return null;
            }
            // The open body stream is handed to the WebView to read, with the encoding left empty.
            WebResourceResponse webResponse = new WebResourceResponse(mimeType, "", response.body().byteStream());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String reasonPhrase = response.message();
                // fall back to the standard phrase when the server sends none
                if (TextUtils.isEmpty(reasonPhrase)) {
                    reasonPhrase = HttpStatusUtils.getReasonPhrase(statusCode);
                }
                try {
                    // This setter rejects some status codes. The response is closed before the
                    // exception is rethrown, and the outer catch turns it into null.
                    webResponse.setStatusCodeAndReasonPhrase(response.code(), reasonPhrase);
                } catch (IllegalArgumentException e) {
                    response.close();
                    throw e;
                }
                // setResponseHeaders takes one string per name, so multi-valued headers are folded
                // together with CollectionUtils.joinMapValues.
                webResponse.setResponseHeaders(CollectionUtils.joinMapValues(response.headers().toMultimap()));
            }
            return webResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skips an empty header map. addHeader appends, so a name already on the builder gains a
     * second value rather than being replaced.
     */
    private void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (CollectionUtils.isMapEmpty(headers)) {
            return;
        }
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 缓存post请求参数
     * @param postBody  post请求内容
     */
    public void cachePostBody(String postId, long timestamp, PostBody postBody) {
        // A later call with the same postId replaces the earlier entry. The timestamp must be in
        // milliseconds, since the sweep compares it with System.currentTimeMillis.
        postBodies.put(postId, Pair.create(timestamp, postBody));
    }

    /**
     * True only for http or https URLs whose host matches, ignoring case, the host of the
     * server_url resource. An ftp URL, a missing host or a parse failure gives false.
     */
    public boolean isServerUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            boolean isHttp = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            if (!isHttp) {
                return false;
            }
            if (! TextUtils.isEmpty(host) &&
                    host.equalsIgnoreCase(Uri.parse(BaseApp.getInstance().getString(R.string.server_url)).getHost())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
