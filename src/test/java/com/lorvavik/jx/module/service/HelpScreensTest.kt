/*
 * Opens the hardware and software help screens directly, with a device extra, and checks their
 * lists, buttons and error path. open builds the activity from an explicit intent. items waits
 * until the RecyclerView holds a child, then reads its visible texts. So items only returns rows
 * the backend has already delivered.
 */
package com.lorvavik.jx.module.service

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.module.student.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import server.ServiceApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class HelpScreensTest {

    private fun <T : android.app.Activity> open(screen: Class<T>, device: String): T =
        Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen).putExtra("device", device)).setup().get()

    private fun android.app.Activity.items(): List<String> {
        val rv = findViewById<RecyclerView>(R.id.rv)
        // Rows arrive after the backend answers; reading earlier would give an empty list.
        waitFor { rv.childCount > 0 }
        return rv.texts()
    }

    /** the hardware screen lists the machine's help items; an item opens its page, the phone and chat buttons theirs */
    @Test
    fun hardwareScreenListsHelpItemsAndOpensOne() {
        signIn("stu-h")
        ServiceApi.bindDevice("stu-h", "X2", "SN002", "sign-h")
        val url = ServiceApi.addHelp("stu-h", 3, "屏幕问题", "sign-h", false)
        // An item for another device sign, which the hardware list must leave out.
        ServiceApi.addHelp("stu-h", 3, "别的机型", "sign-other", false)
        val screen = open(HardwareServiceActivity::class.java, "sign-h")
        assertEquals(listOf("屏幕问题"), screen.items())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvLabel1).visibility)
        val page = screen.window.decorView.viewWithText("屏幕问题")!!.clickStarts()
        // A help item opens the web page by its action, carrying the seeded URL.
        assertEquals("okay_activity.WebActivity" to url, page.action to page.getStringExtra("__web_load_url"))
        // The phone menu starts an intent whose data is the service number as a tel: URI.
        assertEquals("tel:4000000000", screen.findViewById<View>(R.id.menuRight1).clickStarts().dataString)
        // The hardware screen's chat uses source 2.
        assertEquals(listOf("ChatImActivity", "2", "2", null), screen.findViewById<View>(R.id.llKf).clickStarts().chatSource())
    }

    /** the software screen lists all software items (not only the highlighted ones); its chat has source 5 */
    @Test
    fun softwareScreenListsAllSoftwareItems() {
        signIn("stu-s")
        val screen = open(SoftwareServiceActivity::class.java, "")
        assertEquals(listOf("使用指南", "账号与会员"), screen.items())
        assertEquals(listOf("ChatImActivity", "2", "5", null), screen.findViewById<View>(R.id.llKf).clickStarts().chatSource())
    }

    /** a refused request reaches the screen through the toastError binding */
    @Test
    fun refusalIsToasted() {
        signIn("stu-x")
        // Requests now go out with a null token, so the backend refuses them and the screen shows
        // its refusal text.
        com.lorvavik.jx.lib.http.OkayHttp.offerUserInfo({ null }, { "stu-x" })
        open(HardwareServiceActivity::class.java, "")
        // The toast follows the asynchronous answer, so it is polled rather than checked at once.
        waitFor { ShadowToast.getTextOfLatestToast() == "登录已失效" }
    }
}
