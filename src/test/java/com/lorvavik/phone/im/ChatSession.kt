package com.lorvavik.phone.im

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.bridge.Bridge
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.core.internal.kf.KFClient
import com.lorvavik.phone.im.notify.Notify
import com.lorvavik.sdk.smartstorage.provider.UploadProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.ImApi
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.random.Random

/** A user newly signed in to the backend stand-in, with the bridge and the chat set up as the app does. */
object ChatSession {
    /**
     * Set by start; reading it before start throws.
     */
    lateinit var uid: String

    fun start(app: Application) {
        System.setProperty("okay.host", Backend.server.url())
        GlobalApplication.setApplication(app)
        HttpClient.initClient(HttpClientInitConfig())
        Bridge.build(app)
        Robolectric.setupContentProvider(UploadProvider::class.java)
        uid = Random.nextLong(100_000, 999_999).toString()
        val token = "tk$uid"
        UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().also { it.uid = uid; it.token = token } })
        ImApi.signIn(uid, token) // the shared session store of the stand-in
        BridgeSDKInterface.notifySwitchUser(uid) // as the main page does after a login
        Notify.init(app, "OK智慧学习")
        // every test's ProjectApplication ran initIm on the one IM client: keep this app's listener only
        (KFClient::class.java.getDeclaredField("messageListeners").apply { isAccessible = true }
            .get(IMCore.kfClient) as MutableList<*>).retainAll(listOf(IMManager.globalMessageListener))
    }

    /** server.waitFor, the main looper's clock going on too (the screens post delayed steps) */
    fun waitFor(done: () -> Boolean) = server.waitFor {
        // Each poll moves the main looper 10 ms forward, so delayed posts run while waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        done()
    }

    /** taps a view under the app's click throttle (one tap per 500 ms) */
    fun tap(view: View) {
        // 510 ms is just over the 500 ms throttle window, so this tap is never swallowed as a
        // repeat.
        Thread.sleep(510)
        // performClick returns false when no click listener is set, which fails the test.
        assertTrue(view.performClick())
    }

    /** a JPEG of width x height in the app's files, as the album hands it out */
    fun picture(app: Application, width: Int, height: Int): Uri {
        // A random name keeps pictures from overwriting one another in filesDir.
        val file = File(app.filesDir, "pic${Random.nextInt()}.jpg")
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // Registered again for each picture under the authority album.test, which the returned URI
        // names.
        Robolectric.setupContentProvider(Album::class.java, "album.test")
        // Uri.encode also encodes the slashes, so the whole path becomes one segment that
        // lastPathSegment decodes back.
        return Uri.parse("content://album.test/${Uri.encode(file.path)}")
    }

    /** the album's media provider: a picture's path, size and type */
    class Album : ContentProvider() {
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val file = File(uri.lastPathSegment!!)
            val columns = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.ImageColumns.ORIENTATION)
            // A single row with orientation 0, so the picture is read as unrotated.
            return MatrixCursor(columns).apply { addRow(arrayOf(file.path, file.length(), "image/jpeg", 0)) }
        }

        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
