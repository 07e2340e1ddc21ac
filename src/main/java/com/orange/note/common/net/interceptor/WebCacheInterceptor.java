package com.orange.note.common.net.interceptor;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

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

import m.b0;
import m.i0;
import m.j0;
import m.k0;

/**
 * Sends WebView requests through the RetrofitManager client. POST bodies arrive separately through
 * cachePostBody and are matched later by the "bodyId" request header.
 */
public class WebCacheInterceptor {

    private static final String postMethod = "post";
    private static final String getMethod = "get";
    /**
     * Lifetime in seconds of a cached POST body that no request has claimed.
     */
    private static final long expireSeconds = 120;
    /**
     * Keyed by post id. Each value pairs the caching time in milliseconds with the body.
     */
    private final static ConcurrentHashMap<String, Pair<Long, PostBody>> postBodies;
    private static WebCacheInterceptor instance;


    private WebCacheInterceptor(){}


    static {
        // 定时清理
        q.g_2.K2(0, 10, TimeUnit.SECONDS).M3(q.x.c_2.e())
                .v5(new q.n_2<Long>() {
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
                            // Whole seconds elapsed. For example, an entry cached at 1000 ms and
                            // checked at 122500 ms gives 121 and is removed, while exactly 120 is
                            // kept.
                            long timeout = (System.currentTimeMillis() - timestamp) / 1000;
                            if (timeout > expireSeconds) {
                                // Removing through the iterator is allowed on a ConcurrentHashMap
                                // even while cachePostBody adds entries.
                                iterator.remove();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void b() {
                    }
                });

        postBodies = new ConcurrentHashMap<>();
        instance = new WebCacheInterceptor();
    }

    /**
     * Returns null for methods other than GET and POST. It also returns null for a POST whose body
     * id is missing, unknown or of an unknown type, and when decoding fails; interceptRequest then
     * returns null.
     */
    private i0.a_2 buildRequest(String url, String method, Map<String, String> headers) {
        i0.a_2 builder = null;
        try {
            if (method.equalsIgnoreCase(getMethod)) {
                builder = new i0.a_2().q(url).f();
            } else if (method.equalsIgnoreCase(postMethod)) {
                String bodyId = headers.get("bodyId");
                if (TextUtils.isEmpty(bodyId)) {
                    return null;
                }
                // The header carries the id URL-encoded, so it is decoded before the lookup.
                String postId = URLDecoder.decode(bodyId, "UTF-8");
                Pair<Long, PostBody> pair = postBodies.get(postId);
                if (pair == null || pair.second == null) {
                    return null;
                }
                PostBody postBody = pair.second;
                j0 requestBody;
                if ("bytes".equals(postBody.type)) {
                    requestBody = j0.create(null, postBody.buffer);
                } else if ("string".equals(postBody.type)) {
                    requestBody = j0.create(null, postBody.string);
                } else if ("json".equals(postBody.type)) {
                    requestBody = j0.create(null, postBody.json.toString());
                } else {
                    return null;
                }
                builder = new i0.a_2().q(url).l(requestBody);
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
            i0.a_2 builder = buildRequest(url, method, headers);
            if (builder == null) {
                return null;
            }
            // Every WebView header is copied, including bodyId.
            addHeaders(builder, headers);

            i0 request = builder.b();
            b0 cacheControl = request.k().s()
                    .g("fromWeb", Boolean.TRUE.toString())
                    .h();
            request = request.h().s(cacheControl).b();
            k0 response = RetrofitManager.getInstance().getClient().a(request).S();
            // Without a response body there is nothing to stream back, so the request is not
            // intercepted.
            if (response.e() == null) {
                return null;
            }
            int statusCode = response.q();
            // Either spelling of the header name is accepted. A response with no mime type is not
            // intercepted.
            String mimeType = response.s("content-type");
            if (mimeType == null) {
                mimeType = response.s("Content-Type");
            }
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }
            // The body stream is handed over unread for the WebView to consume, and the encoding
            // is left empty.
            WebResourceResponse webResponse = new WebResourceResponse(mimeType, "", response.e().byteStream());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String reason_phrase = response.A();
                // fall back to the standard phrase when the server sends none
                if (TextUtils.isEmpty(reason_phrase)) {
                    reason_phrase = HttpStatusUtils.getReasonPhrase(statusCode);
                }
                webResponse.setStatusCodeAndReasonPhrase(response.q(), reason_phrase);
                // Header values go through CollectionUtils.joinMapValues, because
                // setResponseHeaders takes one string per name.
                webResponse.setResponseHeaders(CollectionUtils.joinMapValues(response.w().n()));
            }
            return webResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void addHeaders(i0.a_2 builder, Map<String, String> headers) {
        if (CollectionUtils.isMapEmpty(headers)) {
            return;
        }
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.a(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 缓存post请求参数
     * @param postBody  post请求内容
     */
    public void cachePostBody(String postId, long timestamp, PostBody postBody) {
        // A later call with the same postId replaces the earlier body and timestamp.
        postBodies.put(postId, Pair.create(timestamp, postBody));
    }

    /**
     * True only for an http or https URL whose host equals the fixed server host, compared
     * case-insensitively. Input that fails to parse gives false.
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
                    host.equalsIgnoreCase(Uri.parse("https://203.0.113.10").getHost())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
