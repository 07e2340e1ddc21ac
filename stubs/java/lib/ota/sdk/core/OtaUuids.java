// Stand-in for the Telink OTA SDK (not served): the OTA service and characteristic UUIDs.
package lib.ota.sdk.core;

import java.util.UUID;

public class OtaUuids {
    public static final UUID SERVICE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
}
