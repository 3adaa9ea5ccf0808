/*
 * Sends app-wide events through one LiveData: each notify method wraps its arguments in an Event
 * and sets it as the current value, and forever observers receive it until removed.
 */
package com.lorvavik.phone.ocr.api.internal.event

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.lorvavik.phone.ocr.api.ICommonEventHelper

internal object CommonEventHelper : ICommonEventHelper {

    /**
     * Setting value calls LiveData.setValue, which must run on the main thread, and a newly added
     * observer gets the last value at once.
     */
    private var internalEvent = MutableLiveData<Event>()

    override fun notifySwitchStudent(studentId: String?) {
        // A null id is sent as an empty string, so CHANGED_STUDENT data is never null.
        internalEvent.value = Event.newChangedStudent(studentId ?: "")
    }

    override fun notifyNewJKPush() {
        internalEvent.value = Event.newNewJkPush()
    }

    override fun notifyJKResult(id: Long, picId: Long) {
        internalEvent.value = Event.newJkResult(id, picId)
    }

    override fun notifyClapResult(picId: Long) {
        internalEvent.value = Event.newClapResult(picId)
    }

    override fun observeForeverEvent(observer: Observer<Event>) {
        internalEvent.observeForever(observer)
    }

    override fun removeObserve(observer: Observer<Event>) {
        internalEvent.removeObserver(observer)
    }
}
