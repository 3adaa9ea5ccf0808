package com.lorvavik.jx.module.student.obser

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.BackendServer

/** The app set up as its Application does, with student uid signed in. */
fun signedInStudent(uid: String): Application {
    val app = RuntimeEnvironment.getApplication()
    // Read only to bring the backend up before any request.
    Backend.server
    GlobalApplication.setApplication(app)
    HttpClient.initClient(HttpClientInitConfig())
    // Stored token and backend token are the same, e.g. uid "7501" gives "tk7501", so requests
    // pass the backend's check.
    UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { token = "tk$uid"; this.uid = uid } })
    BackendServer.signIn(uid, "tk$uid")
    return app
}

/** The row views of a list, laid out. */
fun RecyclerView.rows(): List<View> {
    // 1080 by 20000 px so every row is laid out, not just one screen; rows beyond 20000 px are
    // left out.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { getChildAt(it) }
}

/** Forgets the last click of the shared 500 ms click throttle. */
fun clearClickThrottle() = "_x-X_x-X-x-X-xx_x-XX_x_".removeKeyValue("${"_x-X_x-X-x-X-xx_x-XX_x_".hashCode()}__C_L._")

/** Starts the activity that [intent] (as the app sent it) resolves to. */
@Suppress("UNCHECKED_CAST")
fun startRouted(intent: Intent): Activity {
    // Resolved through the package manager so action-only intents work; fails if nothing resolves.
    val name = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
}

/** The next activity the app started, which must be one. */
fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!

/** Lets what the app sent reach the backend and come back (for checking that nothing happens). */
fun settle() = repeat(50) {
    // 50 rounds of at least 10 ms, so at least half a second in all.
    Thread.sleep(10)
    shadowOf(Looper.getMainLooper()).idle()
}
