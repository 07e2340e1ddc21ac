/*
 * Runs a bundled TensorFlow Lite model over a bitmap and returns a yes or no result. One shared
 * instance holds the Interpreter. loadModel must succeed before detect is called, and release
 * closes the Interpreter, after which loadModel must run again.
 */
package com.orange.note.common.action;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.nio.MappedByteBuffer;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.support.common.FileUtil;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class CircleDetector {
    private static volatile CircleDetector instance;
    /**
     * Asset name passed to FileUtil.loadMappedFile, which memory-maps it from the app's assets.
     */
    final String modelFileName = "circle_best.tflite";
    private Interpreter interpreter;

    public static CircleDetector getInstance() {
        if (instance == null) {
            synchronized (CircleDetector.class) {
                if (instance == null) {
                    // Double-checked locking; the volatile field makes the finished instance
                    // visible to other threads.
                    instance = new CircleDetector();
                }
            }
        }
        return instance;
    }

    @WorkerThread
    public void release() {
        if (interpreter != null) {
            try {
                interpreter.close();
                interpreter = null;
            } catch (Exception ignored) {

            }
        }
    }

    @WorkerThread
    public boolean detect(Bitmap bitmap) {
        TensorImage tensorImage = new TensorImage(DataType.FLOAT32);
        tensorImage.load(bitmap);
        ImageProcessor imageProcessor =
                new ImageProcessor.Builder()
                        .add(new ResizeOp(224, 224, ResizeOp.ResizeMethod.BILINEAR))
                        .build();
        tensorImage = imageProcessor.process(tensorImage);
        // The output buffer is sized from the model's first output tensor, so it matches whatever
        // shape the model declares.
        TensorBuffer outputBuffer = TensorBuffer.createFixedSize(interpreter.getOutputTensor(0).shape(), interpreter.getOutputTensor(0).dataType());
        interpreter.run(tensorImage.getBuffer(), outputBuffer.getBuffer());
        float[] output = outputBuffer.getFloatArray();
        // Only the first output value is used, so exactly 0.5 gives false.
        return output[0] > 0.5f;
    }

    @WorkerThread
    public void loadModel(Context context) {
        try {
            MappedByteBuffer modelByteBuffer =
                    FileUtil.loadMappedFile(context, modelFileName);
            // If the file cannot be read, the IOException is dropped and interpreter keeps its
            // previous value.
            interpreter = new Interpreter(modelByteBuffer);
        } catch (IOException ignored) {
        }
    }


}
