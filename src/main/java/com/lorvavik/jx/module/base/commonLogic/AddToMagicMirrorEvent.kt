package com.lorvavik.jx.module.base.commonLogic

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A knowledge point was added to the magic mirror (from the H5 page or a native screen): the
 * observers refresh that subject. Observers live as long as their owner; a change is not kept for
 * observers that come later.
 */
object AddToMagicMirrorEvent {

    class ChangedInfo(val subjectID: String?, val kId: String?)

    private val observers = LinkedHashMap<LifecycleOwner, MutableList<(ChangedInfo) -> Unit>>()

    fun observeChanged(owner: LifecycleOwner, observer: (ChangedInfo) -> Unit) {
        /**
         * A destroyed owner never sends ON_DESTROY again, so its observers would never be removed.
         */
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        /**
         * Only the first call for an owner adds the lifecycle observer that drops its entry.
         */
        if (!observers.containsKey(owner)) {
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) observers.remove(owner)
            })
        }
        observers.getOrPut(owner) { ArrayList() }.add(observer)
    }

    fun notifyChanged(info: ChangedInfo) {
        // flatten copies into a new list first, so the loop doesn't break when the map changes
        // during a call. Observers are called in the order their owners registered.
        observers.values.flatten().forEach { it(info) }
    }
}
