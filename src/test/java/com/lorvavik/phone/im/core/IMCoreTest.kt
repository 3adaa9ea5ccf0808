package com.lorvavik.phone.im.core

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.HttpDelegate
import com.lorvavik.phone.bridge.http.bean.HttpBaseBean
import com.lorvavik.phone.im.api.manager.IMChatRoomManager
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.im.core.Message.Chat.Direct.RECEIVE
import com.lorvavik.phone.im.core.Message.Chat.Direct.SEND
import com.lorvavik.phone.im.core.http.RequestIMCallback
import com.lorvavik.phone.im.notify.Notify
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.ImApi
import kotlin.random.Random
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class IMCoreTest {

    companion object {
        /** read by the providers on every use: each test signs in a user of its own */
        var uid = 0L
        var token = ""
    }

    /** the bridge's HTTP as the app's Bridge gives it: the user's uid and token with every request */
    private object UserHttp : HttpDelegate {
        override fun <T : HttpBaseBean> post(clazz: Class<T>, url: String, params: (JSONObject) -> Unit, cancelHandle: HttpCancel,
                                             success: (T) -> Unit, failed: (String, Int?) -> Boolean) {
            OkayHttpPostEntity(url, clazz).params { it.put("uid", "$uid"); it.put("token", token); params(it) }
                .onSuccess(success).onFailed { m, c -> failed(m, c) }.request()
        }

        override fun <T : HttpBaseBean> get(clazz: Class<T>, url: String, params: (MutableMap<String, String>) -> Unit,
                                            cancelHandle: HttpCancel, success: (T) -> Unit, failed: (String, Int?) -> Boolean) =
            throw UnsupportedOperationException()
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun <T> provide(value: () -> T) = object : Provider<T> { override fun get() = value() }


    @Before
    fun setUp() {
        Backend.server
        GlobalApplication.setApplication(app)
        HttpClient.initClient(HttpClientInitConfig())
        BridgeSDKInterface.setHttpDelegate(UserHttp)
        uid = Random.nextLong(100_000, 999_999)
        token = "tk$uid"
        ImApi.signIn("$uid", token)
        // the app's user too: when the account tests' init (providers reading OKUser) came first
        UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().also { it.uid = "$uid"; it.token = token } })
        // as the app's initIm does; a second init is ignored
        IMManager.init(app, ClientType.PHONE_STUDENT, ParamProvider(
            provide { OkayUrls.imMiddleHost }, provide { uid }, provide { "小明" }, provide { token },
            provide { OkayUrls.imHost }, provide { "" },
            "v1/ailearn/warehouse/im/kefu/history_message", "v1/ailearn/warehouse/im/kefu/report_satatuse"))
    }

    @After
    fun tearDown() = IMManager.disConnect()

    private fun connectedRoom(): ChatRoom {
        IMManager.conncect()
        waitFor { IMCore.kfClient.isConnected() }
        return IMCore.kfClient.getChatRoom(ChatRoom.ID_KF)
    }

    private fun Message.Chat.text() = (body as ChatBody.Text).content

    @Test
    fun aSentTextIsEchoedAndAnsweredAndAnEmptyOneFails() {
        val room = connectedRoom()
        val got = mutableListOf<Message.Chat>()
        room.addMessageListener { got += it }
        val text = Message.createSendChatMessage(ChatBody.createText("作业批改的结果不对"))
        room.sendChatMessage(text)
        waitFor { got.size == 2 }
        val (echo, reply) = got
        assertEquals(listOf(text.s_send_id, SEND, Message.Chat.Status.Success.UNREAD), listOf(echo.s_send_id, echo.direct, echo.status))
        assertEquals(listOf(RECEIVE, "I", "已收到您的第1条消息，客服会尽快回复您"), listOf(reply.direct, reply.sender_role, reply.text()))

        val empty = Message.createSendChatMessage(ChatBody.createText(" "))
        room.sendChatMessage(empty)
        waitFor { got.size == 3 }
        assertEquals(empty.s_send_id to Message.Chat.Status.FAIL, got[2].s_send_id to got[2].status)
        assertEquals(listOf("作业批改的结果不对", reply.text()), ImApi.messages("$uid").map { it["body"] })
    }

    @Test
    fun historyPagesBackwardsOldestFirstAndTheReceiptMarksItRead() {
        val room = connectedRoom()
        repeat(3) { ImApi.sendFromService("$uid", "第${it + 1}条") }
        val pages = mutableListOf<List<Message.Chat>>()
        val callback = object : RequestIMCallback<List<Message.Chat>>() {
            override fun onResultSuccess(result: List<Message.Chat>) { pages += result }
            override fun onResultFailed(code: Int?, exceptionMsg: String?) = fail("$code $exceptionMsg")
        }
        room.loadHistory(null, 2, callback)
        waitFor { pages.size == 1 }
        room.loadHistory(pages[0].first().id, 2, callback)
        waitFor { pages.size == 2 }
        assertEquals(listOf(listOf("第2条", "第3条"), listOf("第1条")), pages.map { page -> page.map { it.text() } })
        assertTrue(pages.flatten().all { it.direct == RECEIVE && it.status == Message.Chat.Status.Success.UNREAD })

        room.sendChatMessageReadReceipt(pages[0].last())
        waitFor { ImApi.messages("$uid").all { it["status"] == 2 } }
        assertEquals(listOf(2, 2, 2), ImApi.messages("$uid").map { it["status"] })
    }

    /** as initIm: a message while the chat is closed is a notification opening the chat; none in the chat */
    @Test
    fun anAgentMessageOutsideTheChatBecomesANotificationThatOpensIt() {
        val room = connectedRoom()
        Notify.init(app, "OK智慧学习")
        val chat = Intent().setClassName(app, "com.lorvavik.phone.im.ui.activity.ChatImActivity")
        val unread = mutableListOf<Message.Chat>()
        val listener = object : IMManager.IMHandleMessageListener {
            override fun onNotification(list: List<Message.Chat>) =
                list.forEach { Notify.sendNotification(app, it, android.R.drawable.sym_def_app_icon, chat) }
            override fun onUnread(list: List<Message.Chat>) { unread += list }
            override fun onMessageCome(list: List<Message.Chat>) {}
            override fun onEnterChatRoom() = Notify.cancel()
        }
        IMManager.addIMHandleMessageListener(listener)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        try {
            ImApi.sendFromService("$uid", "您反馈的问题已处理")
            waitFor { notifications.allNotifications.isNotEmpty() }
            val notification = notifications.allNotifications.single()
            assertEquals("您反馈的问题已处理", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
            assertEquals("OK智慧学习", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals(ComponentName(app, "com.lorvavik.phone.im.ui.activity.ChatImActivity"),
                shadowOf(notification.contentIntent).savedIntent.component)
            assertEquals(1, unread.size)

            room.join()
            IMChatRoomManager.notifyJoinChatRoom()
            val inChat = mutableListOf<Message.Chat>()
            room.addMessageListener { inChat += it }
            ImApi.sendFromService("$uid", "还有其他问题吗？")
            waitFor { inChat.isNotEmpty() }
            assertEquals(0, notifications.allNotifications.size)
            assertEquals(1, unread.size)
        } finally {
            room.leave()
            IMManager.removeIMHandleMessageListener(listener)
        }
    }

    /** the app's state listener (initIm) hears TOKENINVALID when the account signs in elsewhere */
    @Test
    fun aDisplacedTokenReachesTheStateListener() {
        connectedRoom()
        val states = mutableListOf<Client.State>()
        val listener = object : Client.StateListener {
            override fun onStateChanged(state: Client.State) { states += state }
        }
        IMManager.addStateListener(listener)
        try {
            ImApi.signIn("$uid", "another-device")
            waitFor { states.isNotEmpty() }
            assertEquals(listOf<Client.State>(Client.State.Disconnect.TOKENINVALID), states)
            assertEquals(Client.State.Disconnect.TOKENINVALID, IMCore.kfClient.state)
        } finally {
            IMManager.removeStateListener(listener)
        }
    }
}
