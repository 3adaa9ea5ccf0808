package com.lorvavik.jx.module.student

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.baseutil.o.DeviceInfo
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.student.login.AccountKit
import com.lorvavik.jx.module.student.login.AccountScreenTest
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import server.waitFor
import java.time.Duration

/** A test of the student's own screens: the account wiring, the page record and device info as the Application sets them. */
abstract class StudentScreenTest : AccountScreenTest() {
    @Before
    fun setUpStudent() {
        val app = RuntimeEnvironment.getApplication()
        // Clears pages a previous test left before this test's pages are recorded.
        forgetPages()
        AppPageRecord.register(app)
        DeviceInfo.init(app)
        U.getApkVersionCode() // blankj's Utils first find the app on the main thread: from a worker thread that fails for good
    }

    /** The pages of a test leave the app's page record (Robolectric does not destroy them). */
    @After
    fun forgetPages() = AppPageRecord.getAll().forEach(AppPageRecord::onActivityDestroyed)
}

/** the owner of the screens' shared 500 ms click guard */
private const val GUARD = "_x-X_x-X-x-X-xx_x-XX_x_"

/**
 * The password every test account is given.
 */
const val PASSWORD = "Okay2024pw"

/** A student signed in on the stand-in and in the app (password PASSWORD, phone bound when given), the profile loaded; the uid. */
fun signedInStudent(phone: String? = null): String {
    val uid = AccountKit.newAccount(PASSWORD, phone)
    // The backend accepts "tk<uid>", and the same token is stored in the app below.
    BackendServer.signIn(uid, "tk$uid")
    UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { token = "tk$uid"; this.uid = uid } })
    var loaded = false
    // loaded stays false when the refresh fails, so the wait never holds.
    LoadStudentInfoWork.refresh { loaded = it.isSuccess }
    waitFor { loaded }
    // Runs the main-thread work the refresh posted, so screens built next see the profile.
    shadowOf(Looper.getMainLooper()).idle()
    return uid
}

/** Whether the passport signs uid in with pwd. */
fun signsIn(uid: String, pwd: String): Boolean {
    var answer: Boolean? = null
    // answer stays null until one of the callbacks runs.
    OKAccountDataInterface.passwordLogin(uid, pwd, { answer = true }, { _, _ -> answer = false })
    waitFor { answer != null }
    return answer!!
}

/** U's last tap time (U.isFastDoubleClick) */
private val uLastClick = U::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }

/**
 * Clears the app's double-tap guards, U's last tap time and the screens' shared 500 ms key: they
 * run on the wall clock and outlive a test, so a tap soon after another (or after another test's) is dropped.
 */
fun passGuards() {
    uLastClick.setLong(null, 0L)
    // The stored key is GUARD's hash code as a string followed by "__C_L._".
    GUARD.removeKeyValue(GUARD.hashCode().toString() + "__C_L._")
}

/** A tap, past the app's double-tap guards. List rows take clicks on their inner row. */
fun tap(view: View) {
    // Runs posts delayed by up to 1 s, letting the previous tap's work finish first.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    passGuards()
    // A group with no listener of its own passes the click to its first child.
    if (view is ViewGroup && !view.hasOnClickListeners()) view.getChildAt(0).performClick() else view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
