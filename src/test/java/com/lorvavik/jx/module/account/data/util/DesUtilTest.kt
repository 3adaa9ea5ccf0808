/*
 * Round-trips a password through the account encryption against the local test backend. Reading
 * Backend.server brings the backend up, HTTP is initialised, and the host is offered before
 * getEncryptKey runs. DesUtil encrypts with the fetched key, and the backend's own decrypt must
 * return the input.
 */
package com.lorvavik.jx.module.account.data.util

import android.os.Looper
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.base.values.OkayUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AccountApi
import server.Backend
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class DesUtilTest {

    /** the key from sapi/passport/user/key encrypts a password that the server side decrypts */
    @Test
    fun passwordEncryptedWithTheServersKeyDecryptsOnTheServer() {
        Backend.server
        GlobalApplication.setApplication(RuntimeEnvironment.getApplication())
        HttpClient.initClient(HttpClientInitConfig())
        OKAccountDataInterface.offerHost { OkayUrls.baseHost }
        var key: String? = null
        OKAccountDataInterface.getEncryptKey({ key = it }, { m, c -> fail("$m $c") })
        // The key arrives on a callback, so the test polls until it is set; the error callback
        // fails the test instead.
        waitFor { key != null }
        // The input mixes multi-byte characters with ASCII, so both sides must agree on the text
        // encoding for the round trip to hold.
        val secret = DesUtil.encrypt("密码 pass-1234", key!!)
        assertEquals("密码 pass-1234", AccountApi.decrypt(secret, key!!))
    }
}
