/*
 * Sends a JSON payload by HTTP POST to the firmware-check endpoint and hands the reply, parsed as
 * a JSON object, to a FirmwareCallback. The endpoint is baseUrl() followed by firmwareCheckPath.
 * Network errors and replies that cannot be read or are not JSON objects both reach onFailure,
 * with a locally built object whose returncode is -2.
 */
package firmware;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.orange.note.R;
import com.orange.note.common.BaseApp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class FirmwareChecker {
    /**
     * Static and mutable: once it is set to a non-null value, it overrides the configured server
     * for every later check.
     */
    public static String baseUrl = null;

    /** baseUrl when set, else the pen_firmware_server setting. */
    static String baseUrl() {
        return baseUrl != null ? baseUrl : BaseApp.getInstance().getString(R.string.pen_firmware_server);
    }

    public static String firmwareCheckPath = "/PenService/API/v1/firmwareCheck";

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns at once; OkHttp runs the callback later on one of its background threads.
     */
    public static void checkFirmware(JsonObject payload, final FirmwareCallback callback) {
        RequestBody body = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder()
                .url(FirmwareChecker.baseUrl() + FirmwareChecker.firmwareCheckPath)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonObject firmwareInfo = JsonParser.parseString("{\"returncode\": -2, \"returnmessage\": \"网络请求失败\"}").getAsJsonObject();
                callback.onFailure(firmwareInfo);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JsonObject firmwareInfo;
                try {
                    // The HTTP status is not examined, so any reply whose body parses as a JSON
                    // object goes to onSuccess.
                    String responseBodyString = response.body().string();
                    firmwareInfo = JsonParser.parseString(responseBodyString).getAsJsonObject();
                } catch (Exception e) {
                    // Sends read and parse errors down the network-failure path, so the caller
                    // gets the same returncode -2 object.
                    onFailure(call, new IOException(e));
                    return;
                }
                callback.onSuccess(firmwareInfo);
            }
        });
    }
}
