/*
 * Binds a mutable property reference to one detector so its mCurrentDownEvent can be read and
 * written through the reflection interfaces, with get and set casting the receiver to the detector
 * type.
 */
package com.lorvavik.jx.ocr.util

import android.view.MotionEvent
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class InternalGestureDetectorOnTouchEvent(detector: OcrRectMarker.InternalGestureDetector) :
        MutablePropertyReference0(detector) {
    override fun get() = (receiver as OcrRectMarker.InternalGestureDetector).mCurrentDownEvent

    /**
     * Null is stored as is, and any value that is not a MotionEvent makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as OcrRectMarker.InternalGestureDetector).mCurrentDownEvent = value as MotionEvent?
    }

    override fun getName(): String = "mCurrentDownEvent"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(OcrRectMarker
            .InternalGestureDetector::class.java)

    /**
     * Describes a getter on the detector class that returns a MotionEvent.
     */
    override fun getSignature(): String = "getMCurrentDownEvent()Landroid/view/MotionEvent;"
}
