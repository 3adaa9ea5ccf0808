/*
 * Runs OkSocketSdkLocal end to end against the Backend server. A signed-in uid and token go out as
 * connect headers, the state listener records each transition, and a handler on the "message"
 * event collects the JSON that ImApi.sendFromService pushes. getInstance hands out one shared SDK,
 * so the finally block unregisters both callbacks and disconnects, and later tests see none of
 * this test's state.
 */
package com.lorvavik.oksocketsdk.sdkLocal

import android.os.Looper
import com.lorvavik.oksocketsdk.ISocketMessage
import com.lorvavik.oksocketsdk.OkSocketConnectState
import com.lorvavik.oksocketsdk.sdk.OkSocketSdkOption
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.ImApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class OkSocketSdkLocalTest {


    /** the socket connects to the chat stand-in with its headers and gets what the server pushes */
    @Test
    fun connectsAndReceivesAPushedMessage() {
        // The server must know this uid/token pair, because the same values are sent as headers
        // below.
        ImApi.signIn("7001", "tk7001")
        val sdk = OkSocketSdkLocal.getInstance()
        val states = mutableListOf<String>()
        val received = mutableListOf<JSONObject>()
        val stateListener = object : IOkSocketStateListener {
            override fun onConnecting() { states += "connecting" }
            override fun onConnected() { states += "connected" }
            override fun onConnectFailed() { states += "failed" }
            override fun onReconnectFailed(count: Int) { states += "retry" }
        }
        val messages = object : ISocketMessage {
            override fun call(message: String) {}
            override fun call(message: JSONObject?) { received += message!! }
        }
        sdk.setStateListener(stateListener)
        sdk.onMessage("message", messages)
        try {
            sdk.connect(Backend.server.imSocketUrl(),
                OkSocketSdkOption.Builder().headers(mapOf("uid" to "7001", "token" to "tk7001")).build())
            // The push is sent only once the SDK reports CONNECTED, so the wait on received
            // depends on an open connection.
            waitFor { sdk.getState() == OkSocketConnectState.CONNECTED }
            ImApi.sendFromService("7001", "您好，请问有什么可以帮您？")
            waitFor { received.isNotEmpty() }
            // Exactly two entries are allowed: a failure or retry callback during connect would
            // add one and fail the check.
            assertEquals(listOf("connecting", "connected"), states)
            assertEquals("您好，请问有什么可以帮您？", received.single().getString("body"))
            assertEquals("K", received.single().getString("sender_role"))
        } finally {
            // offMessage takes the hash code of the handler passed to onMessage, so it must be the
            // same object.
            sdk.offMessage("message", messages.hashCode())
            sdk.removeStateListener(stateListener)
            sdk.disconnect()
        }
    }
}
