// Stand-in for org.opencv.android.LoaderCallbackInterface (OpenCV Android SDK).
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
