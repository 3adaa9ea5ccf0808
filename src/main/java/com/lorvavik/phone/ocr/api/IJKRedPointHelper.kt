/*
 * Contract for an observable red-point counter for JK items. Callers increment or clear the count
 * and observe it either with a lifecycle owner or without one.
 */
package com.lorvavik.phone.ocr.api

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

interface IJKRedPointHelper {

    val redPointCount: Int

    fun appendRedPoint()

    fun clearRedPoint()

    fun observe(owner: LifecycleOwner, observer: Observer<Int>)

    fun observeForever(observer: Observer<Int>)
}
