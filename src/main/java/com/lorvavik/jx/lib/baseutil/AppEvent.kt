package com.lorvavik.jx.lib.baseutil

import android.os.Handler
import android.os.Looper

/**
 * App-wide event bus keyed by string. postAppEvent(key, data) calls every listener registered
 * under key, on the main thread (at once when posted from it, else posted to it).
 */
interface AppEvent {
    /** One listener per key and handle: a second registration replaces the first. */
    fun registerAppEvent(key: String, listener: (key: String, data: Any?) -> Unit)

    /** Drops this handle's listener for key; other handles' listeners stay. */
    fun unregisterAppEvent(key: String)

    fun postAppEvent(key: String, data: Any? = null)
}

/** The app's own handle on the bus, for code that is no page. */
@get:JvmName("appEventOfApp")
val appEvent: AppEvent = getAppEvent()

/**
 * A new handle on the one bus. Pages delegate to a handle of their own (`AppEvent by
 * getAppEvent()`), so each registers and unregisters only its own listeners.
 */
fun getAppEvent(): AppEvent = AppEventHandle()

private class AppEventHandle : AppEvent {

    override fun registerAppEvent(key: String, listener: (key: String, data: Any?) -> Unit) {
        // Keyed by handle, so each handle keeps one listener per key and removes only its own.
        // LinkedHashMap delivers in registration order.
        synchronized(listeners) { listeners.getOrPut(key) { LinkedHashMap() }[this] = listener }
    }

    override fun unregisterAppEvent(key: String) {
        synchronized(listeners) { listeners[key]?.remove(this) }
    }

    override fun postAppEvent(key: String, data: Any?) {
        val deliver = Runnable {
            // The listeners are copied under the lock and called outside it, so a listener may
            // register or unregister during delivery.
            synchronized(listeners) { listeners[key]?.values?.toList() }?.forEach { it(key, data) }
        }
        // From the main thread, listeners run before this returns. From any other thread, they run
        // later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else Handler(Looper.getMainLooper()).post(deliver)
    }

    companion object {
        /**
         * Shared by every handle; each access locks on it.
         */
        private val listeners = HashMap<String, MutableMap<AppEventHandle, (String, Any?) -> Unit>>()
    }
}
