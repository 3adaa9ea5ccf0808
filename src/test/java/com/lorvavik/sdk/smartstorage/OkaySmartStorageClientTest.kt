/*
 * Drives OkaySmartStorageClient end to end against the test backend: setUp signs user 42 in,
 * registers UploadProvider and writes a 100,000-byte file, then each test builds a request through
 * upload() and checks what Recorder captured. upload() pumps the main looper until a success or
 * failure callback has stored results, because the backend answers on other threads.
 * assertUploaded checks the callback order, status, path and final progress, and compares the
 * stored bytes found under the key taken from the file URL. The tests differ only in the token,
 * the upload type and the configured upload host.
 */
package com.lorvavik.sdk.smartstorage

import android.os.Looper
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.sdk.smartstorage.callback.UploadCallback
import com.lorvavik.sdk.smartstorage.manager.UploadType
import com.lorvavik.sdk.smartstorage.model.OSSCResult
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest
import com.lorvavik.sdk.smartstorage.provider.UploadProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.BackendServer
import server.SmartStorageApi
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OkaySmartStorageClientTest {

    /**
     * Keeps callbacks as strings in arrival order, plus every progress percent; results is set
     * only by onSuccess or onFailure, so it stays null while an upload runs, which upload() polls
     * on.
     */
    private class Recorder : UploadCallback<OSSCResult> {
        val events = mutableListOf<String>()
        val progress = mutableListOf<Double>()
        var results: List<OSSCResult>? = null
        override fun onStart(path: String?) { events += "start" }
        override fun onProgress(result: OSSCResult?, percent: Double) { progress += percent }
        override fun onSuccess(results: List<OSSCResult>) { events += "success"; this.results = results }
        override fun onFailure(results: List<OSSCResult>) { events += "failure"; this.results = results }
        override fun onCancel() { events += "cancel" }
    }

    private lateinit var file: File

    @Before
    fun setUp() {
        // other tests may clear the setting that points the hosts at the backend stand-in
        System.setProperty("okay.host", Backend.server.url())
        // Pairs user 42 with token t-42, the token the succeeding tests send;
        // rejectedTokenIsReportedAsFailure sends a different one.
        BackendServer.signIn("42", "t-42")
        // as Android does at process start for the manifest's provider
        Robolectric.setupContentProvider(UploadProvider::class.java)
        file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg")
        // Byte i is i mod 251 (byte 300 is 49), so a body sent short, shifted or out of order
        // fails the byte-for-byte assertArrayEquals.
        file.writeBytes(ByteArray(100_000) { (it % 251).toByte() })
    }

    /** Uploads as UploaderBridge does; runs the main looper until the callback has an outcome. */
    private fun upload(token: String, type: UploadType? = null): Recorder {
        val recorder = Recorder()
        // Tag and path are both the file path, which assertUploaded expects back as result.path;
        // uid and studentId match the signed-in user.
        val request = OkayUploadRequest.Builder()
            .baseUrl(OkayUrls.uploadFileHost)
            .addHeaders(mutableMapOf("uid" to "42", "studentId" to "42", "token" to token, "role" to "2"))
            .addCode(-1)
            .type(type)
            .addUploadCallback(recorder)
            .mode(false)
            .tag(file.path)
            .addPath(file.path)
            .build()
        OkaySmartStorageClient.getInstance().uploadFile(request)
        // After 20 s the loop gives up and returns the recorder anyway, so a stuck upload surfaces
        // as a failed assertion in the caller rather than a hang.
        val end = System.currentTimeMillis() + 20_000
        while (recorder.results == null && System.currentTimeMillis() < end) {
            // Callbacks posted to the paused main looper run only when it is idled; the sleep
            // leaves the backend's threads time between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return recorder
    }

    private fun assertUploaded(recorder: Recorder) {
        assertEquals(listOf("start", "success"), recorder.events)
        // single() requires exactly one result, matching the one path added to the request.
        val result = recorder.results!!.single()
        assertEquals(200, result.statusCode)
        assertEquals(file.path, result.path)
        // the file URL ends with the key the file was stored under
        val key = result.fileUrl.substringAfterLast('/')
        assertTrue(key, key.startsWith("img_"))
        assertArrayEquals(file.readBytes(), SmartStorageApi.file(key))
        assertTrue(recorder.progress.isNotEmpty())
        // The last reported progress must be exactly 100.0, with zero tolerance.
        assertEquals(100.0, recorder.progress.last(), 0.0)
    }

    @Test
    fun fileGoesUpThroughQiniuWithTokenAndKey() {
        val recorder = upload("t-42")
        assertUploaded(recorder)
        assertTrue(recorder.results!!.single().fileUrl.endsWith(".jpg"))
    }

    @Test
    fun idcUploadIsAMultipartPost() {
        assertUploaded(upload("t-42", UploadType.OKAY_IDC))
    }

    @Test
    fun unreachableQiniuFallsBackToIdc() {
        val qiniuHost = System.getProperty("qiniu.upload.host")
        // Points the upload host at loopback port 1, where the first attempt is expected to fail;
        // the retry brings a second onStart, hence two "start" events. finally restores the
        // property so later tests reach the backend again.
        System.setProperty("qiniu.upload.host", "127.0.0.1:1")
        try {
            val recorder = upload("t-42")
            assertEquals(listOf("start", "start", "success"), recorder.events)
            val key = recorder.results!!.single().fileUrl.substringAfterLast('/')
            assertArrayEquals(file.readBytes(), SmartStorageApi.file(key))
        } finally {
            System.setProperty("qiniu.upload.host", qiniuHost)
        }
    }

    @Test
    fun rejectedTokenIsReportedAsFailure() {
        val recorder = upload("expired")
        // No "start" is expected, so the rejection is reported without onStart; status code and
        // message are what the backend answers for this token.
        assertEquals(listOf("failure"), recorder.events)
        val result = recorder.results!!.single()
        assertEquals(70005, result.statusCode)
        assertEquals("登录已失效，请重新登录", result.error)
    }
}
