/*
 * Checks the wiring that Bridge.build sets up for the bridge modules: the HTTP delegate, the
 * view-state helpers, the click throttle, the OCR URLs and the IM complaint jump. setUp hands the
 * app to GlobalApplication and initialises the HTTP client before Bridge.build runs. Each test
 * then calls a module's API and inspects what came out. The HTTP test runs against the local test
 * backend with a stored user, and puts the app's abnormal-code listener back at its end.
 */
package com.lorvavik.jx.module.base.bridge

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.OkayHttp
import com.lorvavik.jx.lib.http.serverAbnormalCodeListener
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.bean.HttpBaseBean
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.im.api.IMApi
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.ocrUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.BackendServer
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    /**
     * Response bean whose data holds the backend's echo of the request params as a JSON object.
     */
    class EchoBean : HttpBaseBean() {
        var data: JSONObject? = null
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        GlobalApplication.setApplication(app)
        HttpClient.initClient(HttpClientInitConfig())
        Bridge.build(app)
    }

    /** a bridge request carries the signed-in user; the session codes never reach the caller */
    @Test
    fun httpDelegateAddsTheUserAndHidesSessionCodes() {
        // echoes the params; a param "ecode" makes it refuse with that code
        Backend.server.on("test/bridge") { req ->
            req.param("ecode")?.let { throw BackendServer.ApiError(it.toInt(), "登录已失效") }
            req.params
        }
        // The stored token tk and uid 42 are what the delegate is expected to add to every
        // request.
        UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { token = "tk"; uid = "42" } })
        val answered = mutableListOf<Int?>()
        // Keeps the app's listener so it can be restored after the test replaces it.
        val appListener = serverAbnormalCodeListener
        OkayHttp.setServerAbnormalCodeListener { answered += it.ecode }
        val url = OkayUrls.baseHost + "test/bridge"
        var echo: JSONObject? = null
        val failed = mutableListOf<Int?>()
        // The success request sends only a = 1; its failure callback fails the test.
        httpDelegate.post(EchoBean::class.java, url, { it.put("a", 1) }, HttpCancel(), { echo = it.data }) { _, _ -> fail(); true }
        // One request per code, each with an ecode param that makes the backend refuse with that
        // code; success callbacks fail the test.
        for (code in listOf(9040003, 70004, 5)) {
            httpDelegate.post(EchoBean::class.java, url, { it.put("ecode", code) }, HttpCancel(), { fail() }) { _, c -> failed += c; true }
        }
        // All four requests are asynchronous; the wait ends once the echo is in and the listener
        // has seen three codes.
        waitFor { echo != null && answered.size >= 3 }
        // The echo carries token tk, uid 42 and studentId 42 from the stored user, next to the
        // caller's a = 1.
        assertEquals(listOf("tk", "42", "42", 1), listOf("token", "uid", "studentId", "a").map { echo!![it] })
        assertEquals(3, answered.size)
        // All three codes reach the abnormal-code listener, but only 5 reaches the caller's
        // failure callback; 9040003 and 70004 are kept from it.
        assertEquals(listOf<Int?>(5), failed)
        serverAbnormalCodeListener = appListener
    }

    /** the container shows one of its four state views at a time */
    @Test
    fun viewStateHelperShowsOneStateAtATime() {
        // Four plain views stand in the loading, error, empty and data slots, in that argument
        // order.
        val views = List(4) { View(app) }
        val container = FrameLayout(app)
        container.initLayoutChangeAble(views[0], views[1], views[2], views[3])
        // After each show call, record the index of the first visible view and how many are
        // visible; every pair must have a count of 1.
        val shown = listOf(
            { container.showLoadingLayout() }, { container.showErrorLayout() },
            { container.showEmptyLayout() }, { container.showDataLayout() }
        ).map { show -> show(); views.indexOfFirst { it.visibility == View.VISIBLE } to views.count { it.visibility == View.VISIBLE } }
        assertEquals(listOf(0 to 1, 1 to 1, 2 to 1, 3 to 1), shown)
    }

    /** a second tap inside the interval is dropped, one after it is handled */
    @Test
    fun clickThrottleDropsASecondTap() {
        val button = View(Robolectric.buildActivity(Activity::class.java).setup().get())
        var clicks = 0
        // The second tap comes right after the first, inside the 100 interval, and is dropped; the
        // tap after the 150 ms sleep is past the interval and counts.
        button.setOnClickListener2(100) { clicks++ }
        button.performClick()
        button.performClick()
        assertEquals(1, clicks)
        // The throttle goes by real time, so the test sleeps rather than advancing the looper
        // clock.
        Thread.sleep(150)
        button.performClick()
        assertEquals(2, clicks)
    }

    /** the OCR SDK gets the app's host and its paths; the IM complaint opens the selector page */
    @Test
    fun buildWiresTheOcrUrlsAndTheImComplaint() {
        // baseHost is the app's host and the OCR paths are relative, so joined they must give the
        // app's URLs; clapRecordUrl is checked as the bare path.
        assertEquals(OkayUrls.baseHost + "sapi/content/magic/notice", baseHost + ocrUrls.fetchNewTaskUrl)
        assertEquals(OkayUrls.baseHost + "sapi/content/teacher_instruct/detail", baseHost + ocrUrls.jkDetailUrl)
        assertEquals("sapi/content/teacher_magic/history_list", ocrUrls.clapRecordUrl)

        // The started intent is resolved through the package manager, and its four string extras
        // must hold the arguments in the order they were passed.
        IMApi.jumpIMComplaint(app, "学生", "42", "客服", "7")
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.lorvavik.jx.module.student.message.IMComplaintSelectorActivity",
            app.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        assertEquals(listOf("学生", "42", "客服", "7"),
            listOf("COMPLAINER", "COMPLAINER_ID", "BE_COMPLAINER", "BE_COMPLAINER_ID").map { started.getStringExtra(it) })
    }
}
