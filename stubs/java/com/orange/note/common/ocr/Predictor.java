/*
 * Stand-in for the app's on-device OCR predictor (Paddle-Lite with its OCR model; neither the
 * native library nor the model can be had here). A plain stand-in: no model ever loads, so
 * nothing is recognised.
 */
package com.orange.note.common.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Predictor {

    private boolean loaded;
    private Bitmap input;

    public boolean isLoaded() {
        return loaded;
    }

    public void release() {
        loaded = false;
    }

    public boolean loadModel(Context context, String modelPath, String labelPath, int useOpencl, int cpuThreadNum,
                             String cpuPowerMode, int detLongSize, float scoreThreshold) {
        loaded = false;
        return false;
    }

    public void setInput(Bitmap bitmap) {
        input = bitmap;
    }

    public List<OcrResult> runModel(int runTimes) {
        return new ArrayList<>();
    }

    public float getInferenceTime() {
        return 0;
    }
}
