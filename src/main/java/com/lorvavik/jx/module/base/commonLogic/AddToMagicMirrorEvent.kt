package com.lorvavik.jx.module.base.commonLogic

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/**
 * A knowledge point joined or left the magic mirror (learned, added from a lesson list or an H5
 * page). Observers get the changes made after they start observing, while their owner is active
 * (a stopped page gets the last one when it comes back).
 */
object AddToMagicMirrorEvent {

    class ChangedInfo(val subjectID: String?, val kpointID: String?)

    private val changed = MutableLiveData<ChangedInfo>()

    fun notifyChanged(info: ChangedInfo) {
        if (Looper.myLooper() == Looper.getMainLooper()) changed.value = info else changed.postValue(info)
    }

    fun observeChanged(owner: LifecycleOwner, block: (ChangedInfo) -> Unit) {
        val before = changed.value
        changed.observe(owner) { if (it !== before) block(it) }
    }
}
