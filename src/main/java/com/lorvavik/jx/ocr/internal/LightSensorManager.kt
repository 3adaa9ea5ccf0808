/*
 * Watches the light sensor and reports through onLightChange whether the lux value is strictly
 * above lightCriticalValue. The first reading after register is always reported. After that only
 * transitions are reported, and currentIsLight holds the last reported state. If the device has no
 * light sensor, register does nothing and no callback ever happens.
 */
package com.lorvavik.jx.ocr.internal

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.annotation.Keep

/**
 * 光强参数管理器
 */
@Keep
internal class LightSensorManager(
    context: Context,
    private val lightCriticalValue: Float,
    private val onLightChange: (Boolean) -> Unit,
) {
    private val sensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    @Volatile
    private var registered = false
    /**
     * Here true means the first reading is still awaited, the reverse of the flag in
     * HorizontallySensorManager; register sets it.
     */
    private var initializer = false
    private var currentIsLight = false
    private val listener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null && event.sensor != null && Sensor.TYPE_LIGHT == event.sensor.type) {
                val lux = event.values?.run {
                    get(0)
                } ?: return
                if (initializer) {
                    initializer = false
                    // The comparison is strict, so with a critical value of 50, exactly 50 lux
                    // counts as dark.
                    currentIsLight = lux > lightCriticalValue
                    onLightChange(currentIsLight)
                } else {
                    val nextIsLight = lux > lightCriticalValue
                    if (currentIsLight != nextIsLight) {
                        currentIsLight = nextIsLight
                        onLightChange(nextIsLight)
                    }
                }
            }
        }

    }

    fun register() {
        // Repeated calls are ignored, so the listener is registered at most once.
        if (registered) return
        val defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        if (null != defaultSensor) {
            registered = true
            initializer = true
            sensorManager.registerListener(
                listener,
                defaultSensor,
                SensorManager.SENSOR_DELAY_NORMAL,
            )
        }
    }

    fun unregister() {
        if (registered) {
            registered = false
            sensorManager.unregisterListener(listener)
        }
    }
}
