package com.lorvavik.jx.lib.flutter

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.flutter.plugin.common.MethodChannel

/**
 * Stand-in for the Flutter engine's page host (FlutterActivity with an initial route; the engine
 * is not served by any registry): it shows the route's name instead of the Dart page, and its
 * method channel is bound to OKFlutter, so calls played on it (MethodChannel.receiveFromDart)
 * reach the app's handler as the Dart page's would. The route comes in the extra "route".
 */
open class OKFlutterActivity : AppCompatActivity() {

    /**
     * Lazy, because the intent is only available once the activity is created; empty when the
     * extra is missing.
     */
    val route: String by lazy { intent.getStringExtra(EXTRA_ROUTE) ?: "" }

    /**
     * A new channel for each activity instance, including one recreated after a configuration
     * change.
     */
    val channel = MethodChannel(OKFlutter.CHANNEL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = route
        })
        // Bound on every create, so a recreated activity's channel reaches the handler with the
        // same route.
        OKFlutter.bind(route, this, channel)
    }

    companion object {
        const val EXTRA_ROUTE = "route"
    }
}
