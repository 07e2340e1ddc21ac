/*
 * Wraps one shared Predictor behind a process-wide singleton to read text from bitmaps.
 * reloadConfig reads model path, label path, CPU thread count, power mode, detection long side and
 * score threshold from string resources, stores the changed ones, and reloads the model only when
 * the model path, thread count or power mode changed. recognize feeds a bitmap to the predictor
 * and returns the first result's label, or null. release frees the model and clears modelPath, so
 * the next reloadConfig compares against an empty path.
 */
package com.orange.note.common.ocr;

import android.graphics.Bitmap;

import androidx.annotation.WorkerThread;

import com.orange.note.common.BaseApp;
import com.orange.note.common.R;
import com.orange.note.common.util.CollectionUtils;

import com.elvishew.xlog.XLog;

import java.util.List;

public class OcrEngine {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final OcrEngine instance = new OcrEngine();

    /**
     * These fields hold the values last applied by reloadConfig; their initial values serve as the
     * baseline for its first comparison.
     */
    protected String modelPath = "";
    protected String labelPath = "";
    protected String modelDir = "";

    protected int cpuThreadNum = 1;
    protected String cpuPowerMode = "";
    protected int detLongSize = 960;
    protected float scoreThreshold = 0.1f;

    protected Predictor predictor = new Predictor();


    private OcrEngine() {
    }

    public static OcrEngine getInstance() {

        return instance;
    }

    /**
     * Any loaded model is released first so only one is held, then the current field values are
     * passed in; label, size and threshold must already be stored before this call.
     */
    private boolean loadModel() {
        if (predictor.isLoaded()) {
            predictor.release();
        }
        return predictor.loadModel(BaseApp.getInstance(), modelPath, labelPath,
                0, cpuThreadNum, cpuPowerMode,
                detLongSize,  scoreThreshold);

    }


    public  @WorkerThread
    void reloadConfig() {

        // The two flags split the settings into a group that forces a model reload and a group
        // that is only stored.
        boolean isPredictorParamChanged = false;
        boolean isLabelPathChanged = false;

        String newModelPath = BaseApp.getInstance().getString(R.string.common_MODEL_PATH_DEFAULT);
        String newLabelPath = BaseApp.getInstance().getString(R.string.common_LABEL_PATH_DEFAULT);
        if (!newModelPath.equalsIgnoreCase(modelPath)) {
            isPredictorParamChanged = true;
        }

        if (!newLabelPath.equalsIgnoreCase(labelPath)) {
            isLabelPathChanged = true;
        }

        // parseInt and parseFloat throw NumberFormatException if the resource text is not a
        // number; since fields are assigned only after all parsing, nothing is changed then.
        int newCpuThreadNum = Integer.parseInt(BaseApp.getInstance().getString(R.string.common_CPU_THREAD_NUM_DEFAULT));
        if (newCpuThreadNum != cpuThreadNum) {
            isPredictorParamChanged = true;
        }

        String newCpuPower = BaseApp.getInstance().getString(R.string.common_CPU_POWER_MODE_DEFAULT);
        if (!newCpuPower.equalsIgnoreCase(cpuPowerMode)) {
            isPredictorParamChanged = true;
        }

        int newDetLongSize = Integer.parseInt(BaseApp.getInstance().getString(R.string.common_DET_LONG_SIZE_DEFAULT));
        if (newDetLongSize != detLongSize) {
            isLabelPathChanged = true;
        }

        float newScoreThreshold = Float.parseFloat(BaseApp.getInstance().getString(R.string.common_SCORE_THRESHOLD_DEFAULT));
        // Floats are compared exactly, so any difference, e.g. 0.1 to 0.3, counts as a change.
        if (newScoreThreshold != scoreThreshold) {
            isLabelPathChanged = true;
        }

        // Example: if only the threshold changes, it is stored here but loadModel is not called,
        // so the running predictor keeps its old threshold until a model setting also changes.
        if (isLabelPathChanged) {
            labelPath = newLabelPath;
            detLongSize = newDetLongSize;
            scoreThreshold = newScoreThreshold;
        }

        if (isPredictorParamChanged) {
            modelPath = newModelPath;
            cpuThreadNum = newCpuThreadNum;
            cpuPowerMode = newCpuPower;
            // The reload also picks up the stored label path, size and threshold.
            loadModel();
        }

    }


    public  @WorkerThread
    void release() {
        if (predictor != null && predictor.isLoaded()) {
            predictor.release();
        }
        // Clearing modelPath makes the next reloadConfig see a model path different from the
        // resource's unless that resource is also empty.
        modelPath = "";
    }

    public  @WorkerThread
    String recognize(final Bitmap originBitmap){
        String resultStr = null;
        // The input is set even when no model is loaded; in that case null is returned.
        predictor.setInput(originBitmap);
        if (predictor.isLoaded()) {
            // Only the first result's label is returned; other results are ignored, and inference
            // time is logged only when results exist.
            List<OcrResult> results = predictor.runModel(1);
            if(!CollectionUtils.isCollectionEmpty(results)){
                XLog.tag("OcrRunner").i("Inference time: " + predictor.getInferenceTime() + " ms");
                final OcrResult ocrResult = results.get(0);
                resultStr = ocrResult.getLabel();
            }
        }
        return resultStr;
    }




}
