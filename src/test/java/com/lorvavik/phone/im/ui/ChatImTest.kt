/*
 * Drives ChatImActivity through its UI against the Backend server, with a fresh user in each test.
 * setUp waits for the connection and for the loading spinner to hide. rows reads the chat
 * adapter's list and row reads the bound item view, so the checks cover both a message's status
 * and what its row shows. The tests cover sending, a refused blank text, resending after a
 * failure, an album picture, the picker's cancelled and pathless results, and a history answer
 * that arrives after the chat fragment is removed.
 */
package com.lorvavik.phone.im.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.hyphenate.helpdesk.easeui.app.im.ui.OKChatAdapter
import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.phone.im.ChatSession
import com.lorvavik.phone.im.ChatSession.tap
import com.lorvavik.phone.im.ChatSession.waitFor
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.im.camera.CameraUtils
import com.lorvavik.phone.im.core.ChatBody
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.ui.activity.ChatImActivity
import com.lorvavik.phone.im.ui.fragment.ChatImFragment
import com.lorvavik.phone.im.ui.widget.OkExtendMenu
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ImApi

@RunWith(RobolectricTestRunner::class)
class ChatImTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only built here. setup runs in setUp after ChatSession.start, so the activity is created
     * with the user and bridge already in place.
     */
    private val controller = Robolectric.buildActivity(ChatImActivity::class.java, Intent(app, ChatImActivity::class.java))
    /**
     * This is a getter, so each use reads the controller's current activity.
     */
    private val chat get() = controller.get()

    @Before
    fun setUp() {
        ChatSession.start(app)
        controller.setup()
        // connected, and the (empty) history shown
        waitFor { IMCore.kfClient.isConnected() && chat.findViewById<View>(R.id.loading_progress).visibility == View.GONE }
    }

    @After
    fun tearDown() {
        controller.destroy()
        IMManager.disConnect()
    }

    /**
     * Checks read the adapter's model list, not the views, so a message counts as soon as it is
     * added.
     */
    private val rows get() = (chat.findViewById<RecyclerView>(R.id.recyclerView).adapter as OKChatAdapter).list

    /**
     * This needs the row to be laid out; the !! throws if the RecyclerView has no holder at that
     * position.
     */
    private fun row(index: Int) = chat.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(index)!!.itemView

    private fun Message.Chat.text() = (body as ChatBody.Text).content

    /**
     * Unlike tap, this doesn't wait out the click throttle or assert that the click was handled,
     * so a refused send shows up only in later checks.
     */
    private fun send(text: String) {
        chat.findViewById<EditText>(R.id.et_input).setText(text)
        chat.findViewById<TextView>(R.id.btn_send).performClick()
    }

    @Test
    fun aSentTextIsAcknowledgedAndAnswered() {
        send("作业批改的结果不对")
        waitFor { rows.size == 2 }
        val (sent, answer) = rows
        assertEquals(Message.Chat.Status.Success.UNREAD, sent.status)
        // The sent row carries the id the server gave the stored message, so the local entry was
        // updated from the acknowledgement.
        assertEquals(ImApi.messages(ChatSession.uid)[0]["id"], sent.id)
        // A hidden progress bar on the sent row shows that the send completed.
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.progress_bar).visibility)
        assertEquals("已收到您的第1条消息，客服会尽快回复您", row(1).findViewById<TextView>(R.id.content).text.toString())
        assertEquals("AI客服助手", row(1).findViewById<TextView>(R.id.tv_name).text.toString())
        // The input field is cleared after a successful send.
        assertEquals("", chat.findViewById<EditText>(R.id.et_input).text.toString())
    }

    /** the send button waits for text; a blank text is refused by the server and shown as failed */
    @Test
    fun anEmptyMessageIsRefused() {
        // This is checked before any text is set. The two spaces set next are enough for the click
        // to go through and reach the server.
        assertFalse(chat.findViewById<TextView>(R.id.btn_send).isEnabled)
        send("  ")
        // singleOrNull waits for exactly one row, in FAIL status, with no reply row after it.
        waitFor { rows.singleOrNull()?.status == Message.Chat.Status.FAIL }
        assertEquals(Message.Chat.Status.FAIL, rows.single().status)
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.msg_status).visibility)
        assertEquals(emptyList<Any>(), ImApi.messages(ChatSession.uid))
    }

    @Test
    fun aFailedMessageIsResent() {
        // Disconnecting before the send makes it fail locally.
        IMManager.disConnect()
        send("在吗")
        waitFor { rows.singleOrNull()?.status == Message.Chat.Status.FAIL }
        IMManager.conncect()
        waitFor { IMCore.kfClient.isConnected() }
        // tap waits out the 500 ms throttle before each of the two clicks. The failure icon opens
        // a dialog, and its tvRepeat item resends the message.
        tap(row(0).findViewById(R.id.msg_status))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvRepeat))
        waitFor { rows.size == 2 }
        // Only two rows means the resend reused the failed row instead of adding another.
        assertEquals(listOf("在吗", "已收到您的第1条消息，客服会尽快回复您"), rows.map { it.text() })
        assertTrue(rows[0].status is Message.Chat.Status.Success)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.msg_status).visibility)
    }

    /** 相册 → the album (storage permission only) → the picture is uploaded and sent with its size */
    @Test
    fun aPictureFromTheAlbumIsSent() {
        // Only storage permission is granted, so the album path must not require the camera
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A 64 x 48 JPEG served through ChatSession.Album, so the upload reads a real file with a
        // known size.
        val picture = ChatSession.picture(app, 64, 48)
        chat.findViewById<View>(R.id.btn_extend).performClick()
        waitFor { chat.findViewById<View>(R.id.fl_extend).visibility == View.VISIBLE }
        (chat.findViewById<OkExtendMenu>(R.id.okextendMenu).getChildAt(0)).performClick()
        waitFor { shadowOf(chat).peekNextStartedActivityForResult() != null }
        // The picker is launched as a chooser intent, and its result is fed straight back to it.
        val chooser = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picture))
        // Two rows and an UNREAD status on the picture row mean that both the upload and the send
        // finished.
        waitFor { rows.size == 2 && rows[0].status == Message.Chat.Status.Success.UNREAD }
        val body = JSON.parseObject(ImApi.messages(ChatSession.uid)[0]["body"] as String)
        // The stored body is JSON holding the picture's width, height and uploaded url.
        assertEquals(listOf(64, 48), listOf(body.getIntValue("width"), body.getIntValue("height")))
        assertTrue(body.getString("url").startsWith("http"))
        // The extend panel closes once the pick is done.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.fl_extend).visibility)
    }

    /** a cancelled album hands back nothing instead of leaving the chat waiting for ever */
    @Test
    fun aCancelledPickGivesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var picked: String? = "waiting"
        // Calls the picker's suspend function directly on the activity's lifecycleScope. picked
        // starts non-null, so null proves the call returned with nothing.
        chat.lifecycleScope.launch { picked = CameraUtils.cameraChooserResult(chat) }
        waitFor { shadowOf(chat).peekNextStartedActivityForResult() != null }
        // A cancelled result with no data intent.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        waitFor { picked == null }
    }

    /** a picked image whose uri gives no file path, as a shared file's does, hands back nothing */
    @Test
    fun aPickWithoutAFilePathGivesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // This authority isn't the one ChatSession.Album registers, so no file path can be
        // resolved for the uri.
        val shared = Uri.parse("content://com.lorvavik.jx.lib.mediaoffer.fileProvider/files/shared.jpg")
        var picked: String? = "waiting"
        chat.lifecycleScope.launch { picked = CameraUtils.cameraChooserResult(chat) }
        waitFor { shadowOf(chat).peekNextStartedActivityForResult() != null }
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(shared))
        waitFor { picked == null }
    }

    /** a history page that answers after the chat's page closed is dropped instead of crashing the app */
    @Test
    fun historyAnsweringAfterThePageClosedIsDropped() {
        // During the test, uncaught exceptions on this thread are stored in crash, and finally
        // restores the old handler. A late callback that throws therefore fails the assert below
        // rather than the whole run.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            // autoRefresh starts a history request, and true means the refresh began.
            assertTrue(chat.findViewById<OKRefreshLayout>(R.id.refreshLayout).autoRefresh())
            val page = chat.supportFragmentManager.fragments.single { it is ChatImFragment }
            // commitNow removes the fragment at once, while the history request is still pending.
            chat.supportFragmentManager.beginTransaction().remove(page).commitNow()
            // About a second of real time, idling the main looper every 10 ms so that the late
            // answer is delivered.
            repeat(100) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertNull(crash)
    }
}
