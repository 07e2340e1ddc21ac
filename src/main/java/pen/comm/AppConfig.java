package pen.comm;

import java.util.UUID;

/**
 * Settings of the TQL pen SDK: the pen's GATT characteristics, the write packet size, debug and
 * data-mode flags, and the pen version and pressure scales the stroke filters use.
 */
public class AppConfig {
    public static final String STROKE_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String COMMAND_SERVICE = "0000f100-0000-1000-8000-00805f9b34fb";
    public static final String OFFLINE_SERVICE = "0000f200-0000-1000-8000-00805f9b34fb";
    public static final String COMMAND_CHARACTERISTIC = "0000f101-0000-1000-8000-00805f9b34fb";
    public static final UUID STROKE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND_UUID = UUID.fromString(COMMAND_CHARACTERISTIC);
    public static final UUID OFFLINE_UUID = UUID.fromString("0000f202-0000-1000-8000-00805f9b34fb");
    public static int PACKET_SIZE = 20;
    public static boolean DEBUG_FLAG = false;
    /** 1: raw dots straight from the pen (no distance filter). */
    public static int dataMode = 0;
    public static boolean statusFlagEnabled = false;
    private static double penVersion = 2.0;
    private static double pressureScaleX = 1.0;
    private static double pressureScaleY = 1.0;

    public static double getPenVersion() {
        return penVersion;
    }

    public static double getPressureScaleX() {
        return pressureScaleX;
    }

    public static double getPressureScaleY() {
        return pressureScaleY;
    }
}
