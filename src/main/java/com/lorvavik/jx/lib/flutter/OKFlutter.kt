package com.lorvavik.jx.lib.flutter

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The app's side of the Flutter pages' method channel: every page's channel hands its calls to the
 * one handler the app sets, with the page's route and activity.
 */
object OKFlutter {

    const val CHANNEL = "com.lorvavik.okay/native"

    /**
     * One handler for every page. Bound channels read it at call time, so replacing it affects
     * channels already bound.
     */
    private var handle: ((route: String, ctx: Activity, method: MethodCall, result: MethodChannel.Result, channel: MethodChannel) -> Unit)? = null

    fun setMethodChannelHandle(handle: (route: String, ctx: Activity, method: MethodCall, result: MethodChannel.Result, channel: MethodChannel) -> Unit) {
        this.handle = handle
    }

    /** Binds a page's channel: calls from its Dart side go to the handler (none set: not implemented). */
    fun bind(route: String, activity: Activity, channel: MethodChannel) {
        // Replaces any earlier handler on this channel. With no app handler set, each call is
        // answered notImplemented.
        channel.setMethodCallHandler { call, result ->
            handle?.invoke(route, activity, call, result, channel) ?: result.notImplemented()
        }
    }
}
