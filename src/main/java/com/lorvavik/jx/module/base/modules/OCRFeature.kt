/*
 * Operations the OCR feature offers: fetching a task, launching the camera from an Activity, and
 * reading toggles. Results come back through callbacks that take a code, a message and data.
 */
package com.lorvavik.jx.module.base.modules

import android.app.Activity
import com.lorvavik.component.module.Feature

interface OCRFeature : Feature {

    fun fetchNewTask(block: (code: Int, message: String, data: Boolean, out: String) -> Unit)

    fun launchCamera(activity: Activity, supportTask: Boolean)

    fun fetchCameraToggle(block: (code: Int, message: String, data: Boolean) -> Unit)

    fun fetchToggle(block: (code: Int, message: String, data: Boolean) -> Unit)
}
