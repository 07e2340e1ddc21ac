package app.hex;

import com.sun.jna.Library;
import com.sun.jna.Native;

import ble.DataListener;

public interface NativeFilter extends Library {
    String LIBRARY_NAME = "tqlfilter";
    /**
     * Loaded when the interface initializes, so a missing native library fails on first access.
     */
    NativeFilter INSTANCE = Native.loadLibrary(LIBRARY_NAME, NativeFilter.class);

    // method names are bound to the symbols exported by the native library
    void configure(int size, boolean filterDups, int precision);
    void filter(byte[] buf, int len);
    void setDotListener(DataListener l);
}
