/*
 * Tests the HTTP request classes against the local test backend. setUp registers an echo route
 * that returns the params and the token and u headers, plus a route that answers HTML. It also
 * sets up the client, gives tk and 42 as token and uid, and collects every meta the abnormal-code
 * listener receives. Calls ending in request(false) or upload(false) are checked right after they
 * return, while requestLifecycle is awaited with waitFor. The tests cover posting and getting, the
 * global listener, abnormal codes, failures, cancelling and a multipart upload.
 */
package com.lorvavik.jx.lib.http

import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.lib.http.core.UploadFileInfo
import com.lorvavik.jx.module.base.values.OkayUrls
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.BackendServer
import server.UploadApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class OkayHttpTest {

    class EchoResp : OkayHttpBaseResponse() {
        var data: JSONObject? = null
    }

    class UploadResp : OkayHttpBaseResponse() {
        var data: JSONObject? = null
    }

    private lateinit var echo: String
    /**
     * Every meta the abnormal-code listener receives; each test checks that it stays empty or
     * grows by exactly one.
     */
    private val abnormal = mutableListOf<OkayHttpMeta>()
    /**
     * The message and code of the last onFailed call.
     */
    private var failed: Pair<String, Int?>? = null

    @Before
    fun setUp() {
        // echoes what arrived; a param "ecode" makes it refuse with that code
        Backend.server.on("test/echo") { req ->
            req.param("ecode")?.let { throw BackendServer.ApiError(it.toInt(), "登录已失效") }
            mapOf("params" to req.params, "token" to req.header("token"), "u" to req.header("u"))
        }
        Backend.server.on("test/html") { BackendServer.Raw("<html>busy</html>") }
        echo = OkayUrls.baseHost + "test/echo"
        GlobalApplication.setApplication(RuntimeEnvironment.getApplication())
        HttpClient.initClient(HttpClientInitConfig())
        OkayHttp.offerUserInfo({ "tk" }, { "42" })
        OkayHttp.setServerAbnormalCodeListener { abnormal += it }
        // Reset to a no-op before each test, because the listener is global and
        // asyncRequestPassesTheGlobalListenerBeforeTheCallback installs one that rewrites codes.
        OkayHttp.setGlobalResponseListenerBeforeCallback { _, _ -> }
    }

    /** both params styles, the base params and the user headers reach the backend; the bean is parsed */
    @Test
    fun postSendsParamsAndHeadersAndParsesTheBean() {
        var bean: EchoResp? = null
        // Params arrive in two forms, a receiver block and one using it; the "os" = "Android" seen
        // in the echo is a base param the test never sets.
        OkayHttpPost<EchoResp>(echo).params { put("a", 1) }.params { it.put("b", "x") }.gzip(true)
            .onSuccess { bean = it }.onFailed { m, c -> fail("$m $c") }.request(false)
        val data = bean!!.data!!
        val params = data.getJSONObject("params")
        assertEquals(listOf(1, "x", "Android"), listOf(params["a"], params["b"], params["os"]))
        // The token and u headers in the echo come from the two providers given to offerUserInfo.
        assertEquals(listOf("tk", "42"), listOf(data["token"], data["u"]))
    }

    /** async by default: the global listener sees the bean first and may turn a code into success */
    @Test
    fun asyncRequestPassesTheGlobalListenerBeforeTheCallback() {
        // The echo refuses with code 1015, and this listener rewrites it to 0 before the callback.
        // So onSuccess runs, the bean shows code 0 and the abnormal-code listener gets nothing.
        OkayHttp.setGlobalResponseListenerBeforeCallback { _, resp -> if (resp.meta?.ecode == 1015) resp.meta?.ecode = 0 }
        var bean: EchoResp? = null
        OkayHttpPost<EchoResp>().requestLifecycle(echo, EchoResp::class.java) {
            params { p -> p.put("ecode", 1015) }
            onSuccess { bean = it }
        }
        waitFor { bean != null }
        assertEquals(0, bean!!.meta!!.ecode)
        assertEquals(listOf<OkayHttpMeta>(), abnormal)
    }

    @Test
    fun abnormalCodeReachesFailedAndTheGlobalListenerUnlessIgnored() {
        OkayHttpPost().url<EchoResp>(echo).params { put("ecode", 9040003) }
            .onFailed { m, c -> failed = m to c }.request(false)
        assertEquals("登录已失效" to 9040003, failed)
        assertEquals(9040003, abnormal.single().ecode)

        failed = null
        // With the flag set, onFailed still gets the message and code, but the abnormal list keeps
        // its single entry.
        OkayHttpPost().url<EchoResp>(echo).params { put("ecode", 9040003) }.ignoreGlobalAbnormalCodeListener(true)
            .onFailed { m, c -> failed = m to c }.request(false)
        assertEquals("登录已失效" to 9040003, failed)
        assertEquals(1, abnormal.size)
    }

    /** no answer, a body that is no bean, and an HTTP error all fail with the common message */
    @Test
    fun networkErrorAndBadBodyFail() {
        // Port 1 refuses the connection, test/html answers a body that is no bean, and test/none
        // has no route. Each must fail with commonRequestErrorMessage and a null code, and the URL
        // labels whichever case fails.
        for (url in listOf("http://127.0.0.1:1/x", OkayUrls.baseHost + "test/html", OkayUrls.baseHost + "test/none")) {
            failed = null
            OkayHttpPost<EchoResp>(url).onSuccess { fail(url) }.onFailed { m, c -> failed = m to c }.request(false)
            assertEquals(url, commonRequestErrorMessage to null, failed)
        }
        // None of these failures reaches the abnormal-code listener.
        assertEquals(listOf<OkayHttpMeta>(), abnormal)
    }

    @Test
    fun cancelledRequestCallsNeitherCallback() {
        // The route takes 2 s and another thread cancels after 300 ms; the test passes when
        // request(false) returns with neither callback called.
        Backend.server.on("test/slow") { Thread.sleep(2000); null }
        val handle = HttpCancelHandle()
        Thread { Thread.sleep(300); handle.cancel() }.start()
        OkayHttpPost<EchoResp>(OkayUrls.baseHost + "test/slow").cancelHandle(handle)
            .onSuccess { fail() }.onFailed { m, c -> fail("$m $c") }.request(false)
    }

    @Test
    fun getSendsQueryParams() {
        var bean: EchoResp? = null
        // The echo returns the GET query value as the string "7".
        OkayHttpGetEntity(echo, EchoResp::class.java).params { it["q"] = "7" }.onSuccess { bean = it }.request(false)
        assertEquals("7", bean!!.data!!.getJSONObject("params")["q"])
    }

    @Test
    fun multipartUploadStoresTheFile() {
        val bytes = byteArrayOf(1, 2, 3)
        var symbol: String? = null
        // Signs user 42 in with token tk on the backend, the same uid and token that the upload
        // sends as params.
        BackendServer.signIn("42", "tk")
        OkayHttpFileUploadEntity(OkayUrls.baseHost + "sapi/message/complain/uploadFile", UploadResp::class.java)
            .files { it.add(UploadFileInfo().apply { key = "screenshot"; this.bytes = bytes; fileName = "a.png" }) }
            .params { p -> p.put("uid", "42").put("token", "tk") }
            .onSuccess { symbol = it.data!!.getString("symbol") }.onFailed { m, c -> fail("$m $c") }
            .upload(false)
        // The symbol in the answer names the stored file; its bytes and file name must match what
        // was sent, and an unknown symbol gives null.
        assertArrayEquals(bytes, UploadApi.file(symbol).content)
        assertEquals("a.png", UploadApi.file(symbol).fileName)
        assertNull(UploadApi.file("complain/none"))
    }
}
