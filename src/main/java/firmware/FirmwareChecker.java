package firmware;

import g.f.c.n_2;
import g.f.c.p_2;

import java.io.IOException;

import m.Call;
import m.Callback;
import m.MediaType;
import m.OkHttpClient;
import m.Request;
import m.RequestBody;
import m.Response;

public abstract class FirmwareChecker {
    /**
     * These are mutable statics read on every call, so a change affects only later requests.
     */
    public static String baseUrl = "https://api.pen-vendor.example/";

    public static String firmwareCheckPath = "/PenService/API/v1/firmwareCheck";

    public static final MediaType jsonMediaType = MediaType.d("application/json; charset=utf-8");

    /**
     * Posts the payload's string form as JSON and returns at once. The callback runs later, on the
     * HTTP client's background thread.
     */
    public static void checkFirmware(n_2 payload, final FirmwareCallback callback) {
        RequestBody body = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder()
                .q(FirmwareChecker.baseUrl + FirmwareChecker.firmwareCheckPath)
                .l(body)
                .b();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure still reports a reply in the server's JSON shape, with
                // returncode -2, so callers handle one format.
                n_2 firmwareInfo = new p_2().c("{\"returncode\": -2, \"returnmessage\": \"网络请求失败\"}").m();
                callback.onFailure(firmwareInfo);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseBodyString = response.e().string();
                    n_2 firmwareInfo = new p_2().c(responseBodyString).m();
                    callback.onSuccess(firmwareInfo);
                } catch (Exception e) {

                }
            }
        });
    }
}
