/*
 * Follows rotation about the device's z axis by adding up gyroscope readings, and reports each net
 * turn beyond 45 degrees as an increase or a decrease. onSensorChanged multiplies angular speed by
 * the time between events, adds that to a running angle, and compares it in degrees with the last
 * angle that fired. The turn is wrapped into -180..180, and a callback fires once the turn passes
 * ±45, which also resets the baseline. The gyroscope listener is registered at ON_START and
 * removed at ON_STOP, and the object stops observing at ON_DESTROY.
 */
package com.orange.note.camera.camera

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.OrientationEventListener

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class GyroscopeSensorController(context: AppCompatActivity) :
    OrientationEventListener(context),
    LifecycleEventObserver,
    SensorEventListener {
    /**
     * A value of 0 means no earlier event, so the next event only records its timestamp and adds
     * nothing.
     */
    private var lastTimestamp = 0L // 上次传感器事件的时间戳
    /**
     * This is the baseline in degrees that each turn is measured from. It moves only when a
     * callback fires or when an unknown orientation is reported.
     */
    private var lastAngle = 0f  // 自上次超过45度阻尼后最后检测到的角度
    private var listener: AngleChangeListener? = null
    /**
     * Only index 2, the z axis, is updated. It is held in radians because the gyroscope reports
     * rad/s.
     */
    private val angles = floatArrayOf(0f, 0f, 0f) // 角度数组，共三个方向
    private var sensorManager: SensorManager? = null
    private var gyroscope: Sensor? = null
    private var orientation: Int

    /**
     * 设置角度变化监听器
     */
    fun setListener(listener: AngleChangeListener?) {
        this.listener = listener
    }

    /**
     * 方向发生变化时的处理
     */
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            // The baseline is reset to the current angle in the same degree form that
            // onSensorChanged uses, so the next turn starts from here.
            lastAngle = Math.toDegrees(angles[2].toDouble()).toFloat() % 360
        }
    }

    /**
     * 角度发生变化时的处理
     */
    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        if (lastTimestamp != 0L && sensorEvent != null) {
            // Sensor timestamps are in nanoseconds, so for example a 20,000,000 ns gap becomes
            // 0.02 s.
            val elapsedSeconds = (sensorEvent.timestamp - lastTimestamp) * NS2S // 纳秒转秒
            // Angular speed times elapsed time gives the angle turned, for example 1.5 rad/s over
            // 0.02 s adds 0.03 rad.
            angles[2] += sensorEvent.values[2] * elapsedSeconds
            // Kotlin's % keeps the sign of the left side, so this value lies between -360 and 360,
            // not 0..360.
            val currentDegrees = Math.toDegrees(angles[2].toDouble()).toFloat() % 360
            // This wraps the difference into -180..180. For example current 10 and baseline 350
            // give -340, then -340 + 540 = 200, then 200 % 360 = 200, then 200 - 180 = 20, so the
            // turn is +20 rather than -340.
            val turn = ((currentDegrees - lastAngle) % 360 + 540) % 360 - 180
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                // The baseline moves only when a callback fires, so a slow rotation builds up
                // until it passes 45 degrees, and then triggers exactly one callback.
                if (turn > 45) {
                    listener?.onAngleIncreased()
                    lastAngle = currentDegrees
                } else if (turn < -45) {
                    listener?.onAngleDecreased()
                    lastAngle = currentDegrees
                }
            }
        }
        // The timestamp is stored even on the first event. A null event resets it to 0, so the
        // next event adds nothing.
        lastTimestamp = sensorEvent?.timestamp ?: 0L
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * 角度变化时的回调
     */
    interface AngleChangeListener {
        fun onAngleDecreased()
        fun onAngleIncreased()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // If the device has no gyroscope, getDefaultSensor gave null and nothing is
                // registered here or removed at ON_STOP.
                gyroscope?.also { sensor ->
                    sensorManager?.registerListener(
                        this,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL
                    )
                }
            }

            Lifecycle.Event.ON_STOP -> {
                gyroscope?.also { sensor ->
                    sensorManager?.unregisterListener(this, sensor)
                }
            }

            Lifecycle.Event.ON_DESTROY -> {
                source.lifecycle.removeObserver(this)
            }

            else -> {

            }
        }
    }

    companion object {
        /**
         * This factor turns nanosecond timestamps into seconds.
         */
        const val NS2S = 1.0f / 1000000000.0f
    }

    /**
     * This block runs after the property initialisers above, in source order. It adds the
     * lifecycle observer before it looks up the sensor manager and the gyroscope.
     */
    init {
        orientation = OrientationEventListener.ORIENTATION_UNKNOWN
        context.lifecycle.addObserver(this)
        // getDefaultSensor returns null when there is no gyroscope, which leaves gyroscope null.
        sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        gyroscope = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    }
}
