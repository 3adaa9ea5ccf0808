/*
 * Watches the accelerometer and reports through onChanged whether the device lies flat: x and y
 * each truncate to at most 1 in magnitude and z truncates to exactly 9. The first reading after
 * register is reported at once. Later changes are reported only if they last keepTime
 * milliseconds, using delayed handler messages as a debounce. finalOk is the last reported state,
 * shared by the listener and the handler.
 */
package com.lorvavik.jx.ocr.internal

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Message
import androidx.annotation.Keep
import kotlin.math.abs

@Keep
internal class HorizontallySensorManager(
    context: Context,
    private val keepTime: Long,
    private val onChanged: (Boolean) -> Unit
) {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Bound to the looper of the thread that builds this object; it commits a pending change only
     * while still registered, so a message that fires after unregister does nothing.
     */
    private val handler = Handler(Handler.Callback { msg ->
        if (MSG_ORIENTATION_CHANGE == msg.what && registered) {
            finalOk = msg.obj as Boolean
            onChanged(finalOk)
        }
        true
    })
    private var finalOk = false
    /**
     * False until the first reading after register, which resets it.
     */
    private var initializer = false

    @Volatile
    private var registered = false
    private val listener = object : SensorEventListener {

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null && event.sensor != null && Sensor.TYPE_ACCELEROMETER == event.sensor.type) {
                // Readings truncate toward zero, so (0.6, -0.9, 9.8) becomes (0, 0, 9) and counts
                // as flat, while a z of 10.2 becomes 10 and does not.
                val x: Int = event.values[0].toInt()
                val y: Int = event.values[1].toInt()
                val z: Int = event.values[2].toInt()
                if (!initializer) {
                    initializer = true
                    finalOk = abs(x) <= 1 && abs(y) <= 1 && abs(z) == 9
                    onChanged(finalOk)
                } else {
                    val thisOk: Boolean = abs(x) <= 1 && abs(y) <= 1 && abs(z) == 9
                    // A reading that matches the reported state cancels any pending change. A
                    // state must therefore hold unbroken for keepTime to be reported, and further
                    // differing readings do not reschedule a pending message.
                    if (thisOk == finalOk) {
                        handler.removeMessages(MSG_ORIENTATION_CHANGE)
                    } else if (!handler.hasMessages(MSG_ORIENTATION_CHANGE)) {
                        val msg = handler.obtainMessage()
                        msg.what = MSG_ORIENTATION_CHANGE
                        msg.obj = thisOk
                        handler.sendMessageDelayed(msg, keepTime)
                    }
                }
            }
        }
    }

    fun register() {
        if (registered) return
        val defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (null != defaultSensor) {
            registered = true
            initializer = false
            sensorManager.registerListener(
                listener,
                defaultSensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    fun unregister() {
        if (registered) {
            registered = false
            sensorManager.unregisterListener(listener)
        }
    }

    companion object {
        private const val MSG_ORIENTATION_CHANGE = 0x1
    }
}
