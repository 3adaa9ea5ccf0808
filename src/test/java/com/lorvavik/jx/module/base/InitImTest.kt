/*
 * Exercises the IM setup against the test chat server. Before each test a chat session starts, the
 * IM client connects, and the test waits until the kf client reports connected. After each test
 * the client disconnects. One test follows an agent message to a notification, the unread counts
 * and the last message, then opens the chat and expects the count to reset. The other signs the
 * same uid in elsewhere and expects the local session to end.
 */
package com.lorvavik.jx.module.base

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.event.MessageCenterCache
import com.lorvavik.phone.im.ChatSession
import com.lorvavik.phone.im.ChatSession.waitFor
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.im.core.ChatBody
import com.lorvavik.phone.im.core.Client
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.ui.activity.ChatImActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ImApi

/** initIm's wiring: notifications, the unread count, and the end of a displaced session */
@RunWith(RobolectricTestRunner::class)
class InitImTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the notification manager's shadow anew instead of holding one
     * from construction.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        ChatSession.start(app)
        IMManager.conncect()
        // Tests begin only once the connection is up, so the server messages they send reach the
        // client.
        waitFor { IMCore.kfClient.isConnected() }
    }

    @After
    fun tearDown() = IMManager.disConnect()

    /** with the chat closed an agent's message is a notification opening the chat, counted unread; opening it reads them */
    @Test
    fun anAgentMessageIsNotifiedAndCountedUntilTheChatOpens() {
        ImApi.sendFromService(ChatSession.uid, "您反馈的问题已处理")
        waitFor { notifications.allNotifications.isNotEmpty() }
        // single() also asserts that exactly one notification was posted for the one message.
        val notification = notifications.allNotifications.single()
        assertEquals("您反馈的问题已处理", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(ComponentName(app, ChatImActivity::class.java), shadowOf(notification.contentIntent).savedIntent.component)
        assertEquals(1, MessageCenterCache.kfUnreadCountArchive.value)
        // With only this kf message unread, the total is expected to match the kf count.
        assertEquals(1, MessageCenterCache.getTotalUnreadCountArchive().value)
        assertEquals("您反馈的问题已处理", (MessageCenterCache.kfLastMsgArchive.value!!.body as ChatBody.Text).content)

        val chat = Robolectric.buildActivity(ChatImActivity::class.java, Intent(app, ChatImActivity::class.java)).setup()
        // Opening the chat is what resets the unread count, and by then the notification must also
        // be cancelled.
        waitFor { MessageCenterCache.kfUnreadCountArchive.value == 0 }
        assertEquals(0, notifications.allNotifications.size)
        chat.destroy()
    }

    /** the account signing in elsewhere ends this session: chat closed, user cleared, notice, login page */
    @Test
    fun aTokenInvalidMessageEndsTheSession() {
        // Signing the same uid in from another device makes the server send this client the
        // token-invalid message.
        ImApi.signIn(ChatSession.uid, "another-device")
        waitFor { !OKUser.isLogin() }
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast())
        val login = shadowOf(app).nextStartedActivity
        assertEquals("com.lorvavik.jx.module.student.login.PhoneLoginActivity", app.packageManager.resolveActivity(login, 0)!!.activityInfo.name)
        // Besides clearing the user, the toast and the login page, the kf client must end in the
        // Disconnect state.
        assertTrue(IMCore.kfClient.state is Client.State.Disconnect)
    }
}
