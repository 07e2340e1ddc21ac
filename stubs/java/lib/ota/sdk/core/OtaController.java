// Stand-in for the Telink OTA SDK (not served): runs an OTA over a GATT connection.
package lib.ota.sdk.core;

public class OtaController {
    public interface OtaCallback {
        void onStatusChanged(int status, String message, GattConnection connection, OtaController otaController);

        void onProgressChanged(int percent, GattConnection connection, OtaController otaController);
    }
}
