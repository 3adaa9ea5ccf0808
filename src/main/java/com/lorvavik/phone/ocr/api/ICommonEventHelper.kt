/*
 * Contract for a shared Event channel. Observers added forever receive the events that the notify
 * methods publish for clap and JK results, new JK pushes and student switches.
 */
package com.lorvavik.phone.ocr.api

import androidx.lifecycle.Observer
import com.lorvavik.phone.ocr.api.internal.event.Event

interface ICommonEventHelper {

    fun observeForeverEvent(observer: Observer<Event>)

    fun removeObserve(observer: Observer<Event>)

    fun notifyClapResult(picId: Long)

    fun notifyJKResult(id: Long, picId: Long)

    fun notifyNewJKPush()

    fun notifySwitchStudent(studentId: String?)
}
