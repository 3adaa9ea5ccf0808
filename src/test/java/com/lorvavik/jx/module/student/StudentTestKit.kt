package com.lorvavik.jx.module.student

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.o.DeviceInfo
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.time.Duration

/** What the application sets up before the student screens open, pointed at the backend stand-in. */
fun studentApp() {
    val app = RuntimeEnvironment.getApplication()
    Backend.server
    GlobalApplication.setApplication(app)
    forgetPages()
    AppPageRecord.register(app)
    DeviceInfo.init(app)
    HttpClient.initClient(HttpClientInitConfig())
}

/** The pages of a test leave the app's page record (Robolectric does not destroy them). */
fun forgetPages() = AppPageRecord.getAll().forEach(AppPageRecord::onActivityDestroyed)

/** A tap, past the app's double-click guards; list rows take clicks on their inner row. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    if (view is ViewGroup && !view.hasOnClickListeners()) view.getChildAt(0).performClick() else view.performClick()
}
