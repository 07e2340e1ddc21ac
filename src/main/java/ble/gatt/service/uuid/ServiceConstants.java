package ble.gatt.service.uuid;

import java.util.UUID;

/** GATT services a pen may offer besides its data service. */
public class ServiceConstants {
    /** A pen offering this service can take firmware updates (this project's own value, as in Constants). */
    public static final UUID SPECIAL_SERVICE_UUID = UUID.fromString("6b620301-6270-656e-0000-000000000000");
}
