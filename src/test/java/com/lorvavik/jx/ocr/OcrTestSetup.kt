package com.lorvavik.jx.ocr

import android.os.Looper
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.bridge.Bridge
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.OcrApi
import java.time.Duration

/** Signs a student in on the app and the backend stand-in; the bridges are wired as at the app's start. */
fun signInStudent(uid: String) {
    val app = RuntimeEnvironment.getApplication()
    // Read only to initialise the server before the client and the sign-in use it.
    Backend.server
    GlobalApplication.setApplication(app)
    HttpClient.initClient(HttpClientInitConfig())
    // The same token is given to OcrApi below, so the app's requests are accepted.
    UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().also { it.token = "tk-$uid"; it.uid = uid } })
    OcrApi.signIn(uid, "tk-$uid")
    Bridge.build(app)
}

/** Runs the main looper (and its frames) until done, or fails. */
fun waitFor(what: String, done: () -> Boolean) {
    // 400 rounds: about 2 s of real sleep for background threads, and 8 s of looper time.
    repeat(400) {
        if (done()) return
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    // A final check, so a timeout fails with the `what` message.
    assertTrue(what, done())
}
