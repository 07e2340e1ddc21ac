/*
 * Static JNI bridge to the native security library, which is loaded when the class first
 * initializes. Each byte-array call takes the data length as a separate argument. SecuritySDK sets
 * the default image path from its background copy before it calls the variants that take no path.
 */
package com.orange.note.security;

import androidx.annotation.Keep;

@Keep
public class NativeSecuritySDK {
    static {
        System.loadLibrary("security");
    }

    public static native void setDefaultJpgFilePath(String filePath);

    public static native byte[] decryptDataWithJpgFilePath(byte[] bytes, int size, String jpgFilePath);

    public static native byte[] decryptData(byte[] bytes, int size);

    public static native byte[] encryptDataWithJpgFilePath(byte[] bytes, int size, String jpgFilePath);

    public static native byte[] encryptData(byte[] bytes, int size);

    public static native String signEncryptWithJpgFilePath(String domain, String jpgFilePath);

    public static native String signEncrypt(String domain);
}
