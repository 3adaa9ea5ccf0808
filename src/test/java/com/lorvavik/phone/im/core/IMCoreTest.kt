/*
 * Exercises the IM core's customer-service chat room against the Backend server, with a fresh user
 * from ChatSession.start in each test. connectedRoom connects through IMManager and takes the room
 * only after the shared kfClient reports connected. tearDown disconnects so that no connection
 * carries into the next test. One test covers sending: an echo and a reply for each text, and a
 * FAIL status for a blank one. The other covers paging history backwards and a read receipt that
 * sets every stored message's status to 2.
 */
package com.lorvavik.phone.im.core

import com.lorvavik.phone.im.ChatSession
import com.lorvavik.phone.im.ChatSession.waitFor
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.im.core.Message.Chat.Direct.RECEIVE
import com.lorvavik.phone.im.core.Message.Chat.Direct.SEND
import com.lorvavik.phone.im.core.http.RequestIMCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ImApi

@RunWith(RobolectricTestRunner::class)
class IMCoreTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var uid: String

    @Before
    fun setUp() {
        // a user of its own, with the app's bridge and chat set-up
        ChatSession.start(app)
        uid = ChatSession.uid
    }

    @After
    fun tearDown() = IMManager.disConnect()

    private fun connectedRoom(): ChatRoom {
        // Connecting doesn't finish inside this call, so the room is looked up only after waitFor
        // sees the client connected.
        IMManager.conncect()
        waitFor { IMCore.kfClient.isConnected() }
        return IMCore.kfClient.getChatRoom(ChatRoom.ID_KF)
    }

    /**
     * The cast is unguarded, so it holds only for text bodies, which is all these tests send or
     * receive.
     */
    private fun Message.Chat.text() = (body as ChatBody.Text).content

    @Test
    fun aSentTextIsEchoedAndAnsweredAndAnEmptyOneFails() {
        val room = connectedRoom()
        val got = mutableListOf<Message.Chat>()
        room.addMessageListener { got += it }
        val text = Message.createSendChatMessage(ChatBody.createText("作业批改的结果不对"))
        room.sendChatMessage(text)
        // One send yields two listener calls: the sender's own message carrying its server status,
        // then the reply.
        waitFor { got.size == 2 }
        val (echo, reply) = got
        // The echo keeps the local s_send_id, which matches it to the message created above.
        assertEquals(listOf(text.s_send_id, SEND, Message.Chat.Status.Success.UNREAD), listOf(echo.s_send_id, echo.direct, echo.status))
        assertEquals(listOf(RECEIVE, "I", "已收到您的第1条消息，客服会尽快回复您"), listOf(reply.direct, reply.sender_role, reply.text()))

        val empty = Message.createSendChatMessage(ChatBody.createText(" "))
        room.sendChatMessage(empty)
        waitFor { got.size == 3 }
        // A blank text still reaches the listener, with FAIL status and its own s_send_id.
        assertEquals(empty.s_send_id to Message.Chat.Status.FAIL, got[2].s_send_id to got[2].status)
        // The server stored only the real text and its reply, so the blank message never reached
        // storage.
        assertEquals(listOf("作业批改的结果不对", reply.text()), ImApi.messages(uid).map { it["body"] })
    }

    @Test
    fun historyPagesBackwardsOldestFirstAndTheReceiptMarksItRead() {
        val room = connectedRoom()
        // There are three service messages. With a page size of 2, the newest page holds the
        // second and third, oldest first, and the page before it holds only the first.
        repeat(3) { ImApi.sendFromService(uid, "第${it + 1}条") }
        val pages = mutableListOf<List<Message.Chat>>()
        val callback = object : RequestIMCallback<List<Message.Chat>>() {
            override fun onResultSuccess(result: List<Message.Chat>) { pages += result }
            override fun onResultFailed(code: Int?, exceptionMsg: String?) = fail("$code $exceptionMsg")
        }
        room.loadHistory(null, 2, callback)
        waitFor { pages.size == 1 }
        // The cursor for the older page is the id of the oldest message on the newer page.
        room.loadHistory(pages[0].first().id, 2, callback)
        waitFor { pages.size == 2 }
        assertEquals(listOf(listOf("第2条", "第3条"), listOf("第1条")), pages.map { page -> page.map { it.text() } })
        assertTrue(pages.flatten().all { it.direct == RECEIVE && it.status == Message.Chat.Status.Success.UNREAD })

        // A receipt for the newest message alone must mark all three read, which the wait and the
        // check below confirm on the server.
        room.sendChatMessageReadReceipt(pages[0].last())
        waitFor { ImApi.messages(uid).all { it["status"] == 2 } }
        assertEquals(listOf(2, 2, 2), ImApi.messages(uid).map { it["status"] })
    }
}
