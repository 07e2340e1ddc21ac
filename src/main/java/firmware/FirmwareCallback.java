/*
 * Receives the JSON result of a firmware check, on success or failure.
 */
package firmware;

import com.google.gson.JsonObject;

public interface FirmwareCallback {
    void onSuccess(JsonObject result);
    void onFailure(JsonObject result);
}
