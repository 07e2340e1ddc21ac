/*
 * Watches the accelerometer while its activity is started and calls the ShakeListener, if set,
 * whenever consecutive samples differ by more than 0.5 in combined magnitude. The constructor
 * joins the activity lifecycle: ON_START resets state and registers for samples, ON_STOP
 * unregisters, and ON_DESTROY removes the observer. State goes from IDLE to STABLE on the first
 * sample, then switches between STABLE and MOVING as each sample is compared with the one stored
 * before it.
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
 * 描述: 加速度传感器控制
 */
public class AccelerometerSensorController implements LifecycleEventObserver, SensorEventListener {
    private static final long STABLE_DELAY_MS = 200;  // 状态变化频率和稳定判定时机
    public final static int STATE_IDLE = 0;
    public final static int STATE_STABLE = 1;
    public final static int STATE_MOVING = 2;
    private final SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeListener shakeListener;
    private double lastX = 0;
    private double lastY = 0;
    private double lastZ = 0;
    private long lastChangeTime = 0;
    private boolean waitingStable = false;
    public int state = STATE_IDLE;

    public AccelerometerSensorController(AppCompatActivity activity) {
        Lifecycle lifecycle = activity.getLifecycle();
        // Adding the observer here means an activity that is already started receives the catch-up
        // ON_START at once, so sampling begins without a separate call.
        lifecycle.addObserver(this);
        sensorManager = ((SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE));
        // With no sensor service, the manager stays null and registering is skipped, so the
        // listener never fires.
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

    public void setShakeListener(ShakeListener sensorResultListener) {
        this.shakeListener = sensorResultListener;
    }

    public interface ShakeListener {
        void onShake();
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
            // The first sample after a reset only seeds the baseline; comparing it with the zeroed
            // values would count gravity itself as a jolt.
            if (state == STATE_IDLE) {
                lastChangeTime = currentTime;
                state = STATE_STABLE;
            } else {  // STATE_STABLE || STATE_MOVING
                double deltaX = Math.abs(lastX - x);
                double deltaY = Math.abs(lastY - y);
                double deltaZ = Math.abs(lastZ - z);

                // 计算加速度的变化量
                double deltaXYZ = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                // 如果变化量较大，则判断手机晃动
                if (deltaXYZ > 0.5) {
                    // Reached when the change vector is longer than 0.5. From (0.1, 9.8, 0.2) to
                    // (0.5, 9.4, 0.2), the deltas 0.4, 0.4, 0 give about 0.57, so onShake fires,
                    // while deltas 0.3, 0.3, 0 give about 0.42 and stay STABLE. The call repeats
                    // on every such sample.
                    state = STATE_MOVING;
                    if (shakeListener != null) {
                        shakeListener.onShake();
                    }
                } else {
                    if (state == STATE_MOVING) {
                        lastChangeTime = currentTime;
                        waitingStable = true;
                    }
                    if (waitingStable && (currentTime - lastChangeTime > STABLE_DELAY_MS)) {
                        waitingStable = false;
                    }
                    state = STATE_STABLE;
                }
            }

            // Stored after both branches so the next sample is compared with this one.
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
