/*
 * Tests the app's networking layer end to end against the recorded backend on port 18080. This
 * covers repositories, Retrofit interfaces made through ServiceFactory and composed with
 * ResponseTransformer, the file downloader and uploader, the web-view request interceptor and the
 * encryption entry point. Most cases go through await, which subscribes and pumps the main looper
 * until the stream ends. They then assert on the value, on the ApiException or IOException raised,
 * and on what the backend recorded or the settings now hold. Two local interfaces declare calls by
 * path so those endpoints can be hit directly.
 */
package com.orange.note.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.FileDownloader;
import com.orange.note.common.http.model.UploadFileModel;
import com.orange.note.common.repository.ApiRepository;
import com.orange.note.common.repository.ImageUploader;
import com.orange.note.common.repository.PushIdRepository;
import com.orange.note.home.ui.activity.SplashActivity;
import com.orange.note.net.exception.ApiException;
import com.orange.note.net.response.NetResponse;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The app's own client (RetrofitManager as BaseApp set it up, its interceptors and transformers)
 * against the backend stand-in.
 */
public class NetworkTest extends AppTest {

    /** The login call as the login part declares it (home LoginApi), through ServiceFactory. */
    interface LoginApi {
        /**
         * Form-encoded POST, so mobile and code travel as form fields; callers unwrap the
         * NetResponse envelope by composing ResponseTransformer.
         */
        @FormUrlEncoded
        @POST("/teacher-app/api/login/mobile")
        Observable<NetResponse<Object>> login(@Field("mobile") String mobile, @Field("code") String code);
    }

    /** A call on one of the paths that award points (as the paper part declares it). */
    interface PaperApi {
        /**
         * Its answer can carry a points block, which awardedPointsShowTheirDialog uses to check
         * the points dialog.
         */
        @FormUrlEncoded
        @POST("/teacher-app/api/teach/paper/create")
        Observable<NetResponse<Object>> create(@Field("name") String name);
    }

    /** Subscribes and runs the main looper until the stream ends; returns the value or throws its error. */
    private static <T> T await(Observable<T> observable) throws Exception {
        // Atomic holders, because the callbacks may run on another thread while the loop below
        // polls them.
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // onError also sets done so the wait stops at once; value keeps only the last onNext.
        observable.subscribe(value::set, e -> { error.set(e); done.set(true); }, () -> done.set(true));
        // At most 200 rounds of 20 ms, about four seconds, each draining the main looper so
        // callbacks posted there can run.
        for (int i = 0; i < 200 && !done.get(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("no answer", done.get());
        // Rethrows the stream's own error, so tests can catch ApiException or IOException
        // directly.
        if (error.get() != null) throw (Exception) error.get();
        return value.get();
    }

    @Test
    public void requestYieldsItsContent() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> config = (Map<String, Object>) await(new ApiRepository().queryConfigVersion("2"));
        assertEquals("3", config.get("configVersion"));
        assertEquals("2", backend.lastRequest().params().get("configVersion"));
    }

    @Test
    public void nonZeroErrCodeBecomesApiException() throws Exception {
        try {
            // A null client id draws errCode 1002 from the backend, which arrives as ApiException
            // carrying the server's message.
            await(new PushIdRepository().savePushId(null));
            throw new AssertionError("no error");
        } catch (ApiException e) {
            assertEquals(1002, e.errCode);
            assertEquals("clientId不能为空", e.getMessage());
        }
    }

    @Test
    public void expiredLoginLogsOut() throws Exception {
        // A revoked token draws LOGIN_EXPIRED; the client must then clear the stored token and
        // route to the splash screen.
        AppSettings.putString(AppSettings.LOGIN_TOKEN, "token=revoked");
        try {
            await(new PushIdRepository().savePushId("cid-1"));
            throw new AssertionError("no error");
        } catch (ApiException e) {
            assertEquals(BackendServer.LOGIN_EXPIRED, e.errCode);
        }
        assertEquals("", AppSettings.getStringOrDefault(AppSettings.LOGIN_TOKEN, ""));
        routedTo(com.orange.note.home.ui.activity.SplashActivity.class);
    }

    @Test
    public void loginCookieIsStoredAndSentBack() throws Exception {
        // The cookie from the login answer is saved as LOGIN_TOKEN and must come back as the
        // Cookie header on the next call.
        await(ServiceFactory.create(LoginApi.class).login("13800000000", BackendServer.SMS_CODE)
                .compose(new com.orange.note.net.transform.ResponseTransformer<>()));
        assertTrue(AppSettings.getString(AppSettings.LOGIN_TOKEN).startsWith("token=stub-13800000000"));
        await(new PushIdRepository().savePushId("cid-1"));
        BackendServer.Recorded sent = backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/pushId/save")).findFirst().get();
        assertTrue(sent.header("Cookie").startsWith("token=stub-13800000000"));
    }

    @Test
    public void signedRequestCarriesItsSign() throws Exception {
        AppSettings.putString(AppSettings.LOGIN_TOKEN, "token=stub-13800000000");
        // fetchCoordinateList is a suspend function, so it is called from Java through runBlocking
        // with the continuation passed in.
        NetResponse<List<com.alibaba.fastjson.JSONObject>> answer = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new ApiRepository().fetchCoordinateList(Arrays.asList(5002L), continuation));
        assertEquals(1, answer.content.size());
        assertEquals(5002, answer.content.get(0).getIntValue("statisticId"));

        // This call's own request: the box-config sync that the app start launched may send its own after it.
        String body = "{\"statisticIdList\":[5002]}";
        BackendServer.Recorded request = backend.requests().stream().filter(r -> body.equals(r.body())).findFirst().get();
        // Rebuilds the signed string from the recorded request: path, body, the device, model, os
        // and v headers, the cookie and the t timestamp, joined in this order. The sign header
        // must equal its lowercase hex SHA-256.
        String signed = "path:/teacher-app/api/bmatrix/box/coordinate/list/v2&body:" + body
                + "&common:device=" + request.header("device") + "&model=" + request.header("model")
                + "&os=" + request.header("os") + "&v=" + request.header("v")
                + "&Cookie:token=stub-13800000000&t:" + request.header("t");
        assertTrue(request.header("os").startsWith("Android/"));
        assertNotNull(request.header("t"));
        assertEquals(sha256(signed), request.header("sign"));
    }

    @Test
    public void fileDownloadsWithProgress() throws Exception {
        List<Integer> progress = new ArrayList<>();
        AtomicReference<File> done = new AtomicReference<>();
        // Takes a server-relative path; the listener collects each progress percent and captures
        // the finished file.
        new FileDownloader.DownloadBuilder()
                .withUrl("/download/teacher-9.200.apk")
                .withListener(new FileDownloader.DownloadListener() {
                    @Override
                    public void onProgress(int percent, long bytesRead, long contentLength) {
                        progress.add(percent);
                    }

                    @Override
                    public void onComplete(File file) {
                        done.set(file);
                    }
                })
                .build().start();
        // Same polling as await: up to about four seconds, draining the main looper each round.
        for (int i = 0; i < 200 && done.get() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(done.get());
        assertEquals("teacher-9.200.apk", done.get().getName());
        // Compared byte for byte with the file the backend serves from its files folder.
        byte[] served = Files.readAllBytes(new File("stubs/backend/files/teacher-9.200.apk").toPath());
        assertTrue(Arrays.equals(served, Files.readAllBytes(done.get().toPath())));
        // More than one report ending at 100 shows progress was reported during the transfer, not
        // only once at the end.
        assertTrue(progress.size() > 1);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void uploadedFileUrlIsReadBack() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer.jpg");
        // Eight fixed bytes; the copy fetched back from the returned URL must match them exactly.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00, 0x10, (byte) 0x80, 0x7F, (byte) 0xD9};
        Files.write(image.toPath(), bytes);

        UploadFileModel model = await(new ImageUploader().uploadImage(image));

        assertEquals("answer.jpg", model.fileName);
        // The URL points under the backend's files path, and opening it returns the uploaded
        // bytes.
        assertTrue(model.fileUrl.startsWith("http://127.0.0.1:18080/files/"));
        assertEquals("/teacher-app/api/scale/management/upload/temp/file", backend.lastRequest().path());
        try (java.io.InputStream in = new java.net.URL(model.fileUrl).openStream()) {
            assertEquals(Arrays.toString(bytes), Arrays.toString(readAll(in)));
        }
    }

    @Test
    public void awardedPointsShowTheirDialog() throws Exception {
        org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup();
        // Replaces the create answer with a points block whose show flag is true; the dialog's
        // count view must then show its title.
        backend.put("/teacher-app/api/teach/paper/create", "{\"points\":{\"show\":true,\"title\":\"+5 积分\",\"desc\":\"创建试卷\"}}");
        await(ServiceFactory.create(PaperApi.class).create("第一单元测验")
                .compose(new com.orange.note.net.transform.ResponseTransformer<>()));
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.orange.note.common.widget.IntegralTipsDialog);
        assertEquals("+5 积分", ((android.widget.TextView) dialog.findViewById(com.orange.note.common.R.id.tv_count)).getText().toString());
    }

    @Test
    public void webPageRequestsToTheServerGoThroughTheAppClient() throws Exception {
        com.orange.note.common.net.interceptor.WebCacheInterceptor web = com.orange.note.common.net.interceptor.WebCacheInterceptor.getInstance();
        // Only addresses on the app's server count as server URLs; a different host is refused.
        assertTrue(web.isServerUrl("http://127.0.0.1:18080/h5/report.html"));
        assertTrue(!web.isServerUrl("https://203.0.113.10/h5/report.html"));

        // A JSON body cached under an id lets interceptRequest replay the POST named by the bodyId
        // header through the app client. The recorded request carries fromWeb set to true and a
        // sign header.
        com.orange.note.common.net.body.PostBody body = new com.orange.note.common.net.body.PostBody();
        body.type = "json";
        body.json = new org.json.JSONObject().put("statisticIdList", new org.json.JSONArray().put(5001));
        web.cachePostBody("post-1", System.currentTimeMillis(), body);
        android.webkit.WebResourceResponse response = web.interceptRequest(
                "http://127.0.0.1:18080/teacher-app/api/bmatrix/box/coordinate/list/v2", "POST", java.util.Collections.singletonMap("bodyId", "post-1"));

        assertEquals(200, response.getStatusCode());
        assertTrue(new String(readAll(response.getData()), StandardCharsets.UTF_8).contains("\"statisticId\":5001"));
        assertEquals("true", backend.lastRequest().params().get("fromWeb"));
        assertNotNull(backend.lastRequest().header("sign"));
    }

    @Test
    public void uploadWithoutFileIsRefused() throws Exception {
        // A multipart part named note carries no file, so the backend answers errCode 1002.
        okhttp3.MultipartBody.Part other = okhttp3.MultipartBody.Part.createFormData("note", "x");
        try {
            await(ServiceFactory.create(com.orange.note.common.api.ScaleFileApi.class).uploadTempFile(other)
                    .compose(new com.orange.note.net.transform.ResponseTransformer<>()));
            throw new AssertionError("no error");
        } catch (ApiException e) {
            assertEquals(1002, e.errCode);
        }
    }

    @Test
    public void serverDownBecomesNetworkMessage() throws Exception {
        // With the server stopped, the request cannot connect and fails as IOException with the
        // user-facing network message; finally restarts the server on the same port for later
        // tests.
        backend.stop();
        try {
            await(new PushIdRepository().savePushId("cid-1"));
            throw new AssertionError("no error");
        } catch (java.io.IOException e) {
            assertEquals("网络连接失败，请稍后再试", e.getMessage());
        } finally {
            backend = BackendServer.start(18080);
        }
    }

    @Test
    public void encryptionRefusesHere() throws Exception {
        // Runs on a daemon thread with a 10 s limit, so a blocking call cannot hang the test; the
        // refusal surfaces as the cause of ExecutionException.
        java.util.concurrent.FutureTask<byte[]> encrypt = new java.util.concurrent.FutureTask<>(
                () -> com.orange.note.security.SecuritySDK.getInstance().encrypt(new byte[]{1, 2, 3}));
        Thread thread = new Thread(encrypt);
        thread.setDaemon(true);
        thread.start();
        try {
            encrypt.get(10, java.util.concurrent.TimeUnit.SECONDS);
            throw new AssertionError("no refusal");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof UnsupportedOperationException);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, 64 characters for the digest, in the same form as the
        // sign header.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
