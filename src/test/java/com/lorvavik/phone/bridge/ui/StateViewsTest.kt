/*
 * Covers two state views. ErrorLayout picks its message from the INetHelper installed on
 * BridgeSDKInterface and picks it again when made visible. LoadingLayout runs its frame animation
 * while shown and stops it when hidden.
 */
package com.lorvavik.phone.bridge.ui

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.TextView
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.phone.bridge.INetHelper
import com.lorvavik.phone.bridge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateViewsTest {

    /** the error view tells a lost network from a failed load; the loading view animates only while shown */
    @Test
    fun stateViewsFollowNetworkAndVisibility() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The helper below captures this variable, so flipping it changes what isConnected reports
        // without installing a new helper.
        var online = true
        BridgeSDKInterface.setNetHelper(object : INetHelper {
            override fun isConnected() = online
        })
        val error = ErrorLayout(activity, null)
        val text = error.findViewById<TextView>(R.id.textTextView)
        assertEquals("加载失败", text.text.toString())
        online = false
        // Passing through GONE makes the next call a real change to VISIBLE, and the text is
        // refreshed on that change.
        error.visibility = View.GONE
        error.visibility = View.VISIBLE
        assertEquals("世界上最遥远的距离就是没有网", text.text.toString())

        val loading = LoadingLayout(activity, null)
        activity.setContentView(loading)
        val animation = loading.components.loadingImageView.drawable as AnimationDrawable
        assertTrue(animation.isRunning)
        // Hiding the view is the only step between the two animation checks, so visibility alone
        // stops it.
        loading.visibility = View.GONE
        assertFalse(animation.isRunning)
    }
}
