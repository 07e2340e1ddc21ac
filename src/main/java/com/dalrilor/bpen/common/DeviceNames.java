package com.dalrilor.bpen.common;

/** Tells a BiBi pen by its Bluetooth name. */
public class DeviceNames {
    public static boolean isPenName(String name) {
        return name != null && (name.startsWith(Constants.BLUE_NAME) || name.startsWith(Constants.BLUE_NAME3));
    }
}
