/*
 * Opens the student space page through its route helper and checks the order the page needs: first
 * it puts the student's token and a request id into the WebView cookies, then it loads its path
 * with the same request id as a header. The title comes from the launch configuration, and an
 * error reported by the WebView client shows the error layout.
 */
package com.lorvavik.jx.module.student.space

import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.space.base.SpaceWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StudentTaskActivityTest {

    /** the space page gets the student's cookies first, then loads its path with the request id */
    @Test
    fun spacePageLoadsWithTheStudentsCookies() {
        val app = RuntimeEnvironment.getApplication()
        Backend.server
        GlobalApplication.setApplication(app)
        // The cookie checked below must carry this token as student_web_id.
        UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { token = "tk20"; uid = "2001" } })
        ActRouteUtil.launchStudentSpace(null) {
            it.path = "homework"
            it.title = "巩固"
        }
        // The route helper was called with a null context and starts the page through the
        // application, so the intent is taken from the app's shadow.
        val activity = Robolectric.buildActivity(StudentTaskActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val url = OkayUrls.studentSpaceHost + "/homework"
        val space = activity.findViewById<SpaceWebView>(R.id.studentSpace)
        val web = shadowOf(space.view as WebView)
        assertEquals(url, web.lastLoadedUrl)
        // The header must exist, or the !! fails here. Its value must match the requestId cookie.
        val requestId = web.lastAdditionalHttpHeaders["requestId"]!!
        val cookies = CookieManager.getInstance().getCookie(url)
        assertTrue(cookies, cookies.contains("student_web_id=tk20") && cookies.contains("requestId=$requestId"))
        assertEquals("巩固", activity.findViewById<TextView>(R.id.title).text.toString())

        // a failed load shows the error page
        web.webViewClient.onReceivedError(space.view as WebView, -2, "offline", url)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorLayout).visibility)
    }
}
