package com.lorvavik.jx.module.base.commonLogic

import android.app.Application
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.hostsetting.HostSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.PushApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class OKLogoutTest {

    /** an invalid token ends the session once: push session out, user cleared, notice, login page on a new task */
    @Test
    fun invalidTokenEndsTheSessionOnce() {
        val app = signedInWithPush("51", "tk")

        // Both session-ending paths are triggered one after the other. Only the first may take
        // effect.
        OKLogout.handleTokenInvalid("登录已失效")
        OKLogout.handleAccountDisplacement(null)

        assertFalse(OKUser.isLogin())
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast())
        val login = shadowOf(app).nextStartedActivity
        assertEquals("com.lorvavik.jx.module.student.login.PhoneLoginActivity", app.packageManager.resolveActivity(login, 0)!!.activityInfo.name)
        // The login page must start a new task and clear the old one, so the back button cannot
        // return to the session.
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(flags, login.flags and flags)
        // No second login page was started by the displacement call.
        assertNull(shadowOf(app).nextStartedActivity)
        awaitLogoutReported("51")
    }
}

/** the app as ProjectApplication sets it up for a session end: backend, HTTP, push, and [uid] signed in */
fun signedInWithPush(uid: String, token: String): Application {
    val app = RuntimeEnvironment.getApplication()
    // Referenced only so the backend is up before the requests.
    Backend.server
    GlobalApplication.setApplication(app)
    HttpClient.initClient(HttpClientInitConfig())
    // JPush is initialised so a registration id exists for the logout report.
    JPushInterface.init(app)
    OKayPush.setPushServerHost { OkayUrls.pushMessageHost }
    // Saving the token and uid is what makes the user count as signed in.
    UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { this.token = token; this.uid = uid } })
    return app
}

/** the push session of [uid] is reported out */
fun awaitLogoutReported(uid: String) {
    val id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication())
    // The backend records state 2 for this device's registration id under the uid.
    waitFor { PushApi.sessions(uid)[id] == 2 }
    // the answer clears the report's in-flight mark, else the later logout reports of this process are skipped
    val reporting = "session_reporting_${HostSetting.getCurrentHostType()?.name}_false"
    waitFor { OKayPush.getKeyValue(reporting) != true }
}
