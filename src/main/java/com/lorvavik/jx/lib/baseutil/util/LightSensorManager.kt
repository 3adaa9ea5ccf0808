/*
 * Watches the ambient light sensor and reports dark and light changes against a threshold.
 * register attaches the listener only when the device has a light sensor, and it sets initializer
 * so that the first reading always fires the callback. After that, the callback fires only when a
 * reading crosses the threshold. unregister detaches the listener, and a later register sets up a
 * fresh first report.
 */
package com.lorvavik.jx.lib.baseutil.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

class LightSensorManager(
    private val context: Context,
    // 传感器读数不大于此值时，认为是暗
    private val lightCriticalValue: Float,
    // 环境变暗还是变亮，light为true表示变亮
    private val onLightChange: (light: Boolean) -> Unit
) {

    private val sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val TAG = "LightSensorManager"
    private var currentIsLight = false
    private var initializer = false

    @Volatile
    private var registed = false

    private val listener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }

        override fun onSensorChanged(event: SensorEvent?) {
            // A null event or values array is ignored.
            event?.values?.run {
                val lightValue = this[0]
                // Example with threshold 10: a first reading of 5 reports false, then 8 reports
                // nothing, and 12 reports true.
                if (initializer) {
                    initializer = false
                    currentIsLight = lightValue > lightCriticalValue
                    onLightChange(currentIsLight)
                } else {
                    // 比较最新的状态与当前环境状态是否有变化
                    if (currentIsLight != (lightValue > lightCriticalValue)) {
                        // 有变化时，调用回调 onLightChange
                        currentIsLight = lightValue > lightCriticalValue
                        onLightChange(currentIsLight)
                    }
                }
            }
        }
    }

    fun register() {
        // Returns early while already registered, so the listener is not attached twice.
        if (registed) {
            return
        }
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        // Without a light sensor, registed stays false and the callback never fires.
        if (sensor != null) {
            Log.e(TAG, "注册成功，有光线传感器")
            registed = true
            initializer = true
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            Log.e(TAG, "注册失败，无光线传感器")
        }
    }

    fun unregister() {
        if (registed) {
            registed = false
            sensorManager.unregisterListener(listener)
            Log.e(TAG, "解绑成功")
        }
    }
}
