// Stand-in for the Telink OTA SDK (not served): one GATT connection to a device.
package lib.ota.sdk.core;

public class GattConnection {
}
