/*
 * Chat room that keeps its own joined flag, passes incoming messages on to room-level listeners,
 * and hands sends and history loads to other components. At construction it registers one
 * forwarding listener on the client, so each message batch the client delivers reaches every
 * MessageListener added here. join and leave flip the flag and notify ChatRoom.Listener instances
 * through MainExecutor. Message listeners are called directly on whatever thread the client uses.
 */
package com.lorvavik.phone.im.core.internal.kf

import com.lorvavik.phone.im.core.ChatRoom
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.core.MessageListener
import com.lorvavik.phone.im.core.http.RequestIMCallback
import com.lorvavik.phone.im.core.http.request.KeFuMessageRequest
import com.lorvavik.phone.im.core.internal.log.logD
import com.lorvavik.phone.im.core.internal.log.logW
import com.lorvavik.phone.im.core.internal.utils.MainExecutor

internal class KFChatRoom(
    override val id: Long,
    override val client: KFClient,
    private val paramProvider: KFParamProvider
) : ChatRoom {

    private var _isJoined = false
    /**
     * uid and uname are copied once at construction, whereas loadHistory reads the provider again
     * on every call.
     */
    override val uid: Long = paramProvider.uid
    override val uname: String = paramProvider.uname
    override val isJoined: Boolean
        get() = _isJoined

    private val listeners = mutableListOf<ChatRoom.Listener>()
    private val messageListeners = mutableListOf<MessageListener>()

    init {
        client.addMessageListener(object : MessageListener {
            override fun onMessage(chatMessages: List<Message.Chat>) {
                messageListeners.forEach {
                    it.onMessage(chatMessages)
                }
            }
        })
    }

    override fun join() {
        // A repeated join is ignored with a warning and does not notify listeners again.
        if (_isJoined) {
            logW("已经在房间里，无需再次加入！id：${id}")
            return
        }

        _isJoined = true

        logD("进入房间成功，id：${id}")

        onJoin()
    }

    override fun leave() {
        // leave has no joined check, so it still fires onLeave when the room was never joined.
        _isJoined = false

        logD("离开房间成功，id：${id}")

        onLeave()
    }

    override fun loadLastMessage(callBack: RequestIMCallback<List<Message.Chat>>) {
        // Requests a single record and passes no latestId.
        loadHistory(pullNum = 1, callBack = callBack)
    }

    override fun loadHistory(
        latestId: Long?,
        pullNum: Int,
        callBack: RequestIMCallback<List<Message.Chat>>
    ) {
        val url = paramProvider.historyUrl
        val selfId = paramProvider.uid
        // The failure lambda receives (errorMsg, httpCode), but the callback takes the code first,
        // so the two are swapped here.
        KeFuMessageRequest.pullMessageHistoryEx(
            url, selfId, latestId, pullNum,
            onSuccess = {
                callBack.onResultSuccess(it)
            },
            onFailed = { errorMsg, httpCode ->
                callBack.onResultFailed(httpCode, errorMsg)
            }
        )
    }

    override fun sendChatMessage(chatMessage: Message.Chat) {
        client.sendChatMessage(id, chatMessage)
    }

    override fun sendChatMessageReadReceipt(chatMessage: Message.Chat) {
        client.sendChatMessageReadReceipt(id, chatMessage)
    }

    override fun addListener(listener: ChatRoom.Listener) {
        // contains compares with equals, so a listener equal to one already added is rejected with
        // a warning.
        if (listeners.contains(listener)) {
            logW("已经添加的listener：$listener")
            return
        }

        listeners.add(listener)
    }

    override fun removeListener(listener: ChatRoom.Listener) {
        listeners.remove(listener)
    }

    override fun addMessageListener(messageListener: MessageListener) {
        if (messageListeners.contains(messageListener)) {
            logW("已经添加的messageListener：$messageListener")
            return
        }

        messageListeners.add(messageListener)
    }

    override fun removeMessageListener(messageListener: MessageListener) {
        messageListeners.remove(messageListener)
    }

    private fun onJoin() {
        // The list is read when the posted task runs, so listeners added or removed before then
        // change who is notified.
        MainExecutor.execute {
            listeners.forEach {
                it.onJoin(this)
            }
        }
    }

    private fun onLeave() {
        MainExecutor.execute {
            listeners.forEach {
                it.onLeave(this)
            }
        }
    }
}
