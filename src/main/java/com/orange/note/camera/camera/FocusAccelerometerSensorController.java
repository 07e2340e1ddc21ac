/*
 * Watches the accelerometer while its activity is started and calls the FocusStableListener once
 * the device settles after moving. ON_START resets state and registers for samples, ON_STOP
 * unregisters, and ON_DESTROY removes the observer. Each sample is compared with the previous one:
 * a change above 1.4 marks MOVING, and calm samples lasting more than 200 ms after that fire the
 * callback.
 */
package com.orange.note.camera.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 描述: 相机对焦稳定传感器控制
 */
public class FocusAccelerometerSensorController implements LifecycleEventObserver, SensorEventListener {
    private static final long STABLE_DELAY_MS = 200;  // 状态变化频率和稳定判定时机
    public final static int STATE_IDLE = 0;
    public final static int STATE_STABLE = 1;
    public final static int STATE_MOVING = 2;
    private final SensorManager sensorManager;
    private Sensor accelerometer;
    private FocusStableListener focusListener;
    private double lastX = 0;
    private double lastY = 0;
    private double lastZ = 0;
    private long lastChangeTime = 0;
    /**
     * Set only when a calm sample follows a MOVING one, so a phone held still from the start never
     * triggers the callback.
     */
    private boolean waitingStable = false;
    public int state = STATE_IDLE;

    public FocusAccelerometerSensorController(AppCompatActivity activity) {
        Lifecycle lifecycle = activity.getLifecycle();
        lifecycle.addObserver(this);
        sensorManager = ((SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE));
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    private void resetState() {
        state = STATE_IDLE;

        waitingStable = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void setFocusListener(FocusStableListener sensorResultListener) {
        this.focusListener = sensorResultListener;
    }

    public interface FocusStableListener {
        void onFocusStable();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor == null) {
            return;
        }
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            double x = event.values[0];  // x 轴的加速度
            double y = event.values[1];  // y 轴的加速度
            double z = event.values[2];  // z 轴的加速度

            long currentTime = System.currentTimeMillis();
            // The first sample after a reset just seeds the baseline, avoiding a false jump from
            // the zeroed values.
            if (state == STATE_IDLE) {
                lastChangeTime = currentTime;
                state = STATE_STABLE;
            } else {  // STATE_STABLE || STATE_MOVING
                double deltaX = Math.abs(lastX - x);
                double deltaY = Math.abs(lastY - y);
                double deltaZ = Math.abs(lastZ - z);

                // 计算加速度的变化量
                double deltaXYZ = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                // 判定移动
                if (deltaXYZ > 1.4) {
                    // Needs a change vector longer than 1.4, a higher bar than the 0.5 used for
                    // shake detection; nothing is reported while moving.
                    state = STATE_MOVING;
                } else {
                    if (state == STATE_MOVING) {
                        // The timer starts at the first calm sample after movement, not at the
                        // last moving one. Further movement before it expires restarts it on the
                        // next calm sample.
                        lastChangeTime = currentTime;
                        waitingStable = true;
                    }
                    // Trace: moving at t=0, then a calm sample at t=60 starts the timer. A calm
                    // sample at t=200 gives 140 and waits, and one at t=280 gives 220 > 200 and
                    // fires once. Clearing waitingStable keeps later calm samples silent.
                    if (waitingStable && (currentTime - lastChangeTime > STABLE_DELAY_MS)) {
                        waitingStable = false;
                        if (focusListener != null) {
                            focusListener.onFocusStable();
                        }
                    }
                    state = STATE_STABLE;
                }
            }

            // Saved on every sample, so the threshold is checked between consecutive samples
            // rather than against a fixed rest position.
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            resetState();
            if (sensorManager != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this, accelerometer);
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
        }
    }
}
