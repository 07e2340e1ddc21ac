/*
 * Calls the BluetoothDevice methods setPin and createBond by reflection on the given class,
 * passing the PIN as its default-charset bytes and returning each call's boolean result.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 使用java的反射调用蓝牙配对相关的方法
 *
 */
public class BluetoothPairing {

  public static boolean pairWithPin(Class btDeviceInstance, BluetoothDevice device, String pin) throws Exception {
    // getMethod finds only public methods, so a lookup or invocation failure is thrown to the
    // caller.
    final Method paringMethod = btDeviceInstance.getMethod("setPin", byte[].class);
    return (boolean) paringMethod.invoke(device, pin.getBytes());
  }

  public static boolean bondDevice(Class btDeviceInstance, BluetoothDevice device) throws Exception {
    return (boolean) btDeviceInstance.getMethod("createBond").invoke(device);
  }

}
