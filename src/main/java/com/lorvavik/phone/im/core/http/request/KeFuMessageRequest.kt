/*
 * Fetches chat history over HTTP and turns the returned records into chat messages.
 * pullMessageHistoryEx builds a JSON request body and posts it through httpDelegate, which parses
 * the reply as a HistoryMessage. The result then goes through transformMessage before the list
 * reaches onSuccess, while failures go straight to onFailed. transformMessage works out each
 * record's body type, read status and direction relative to the caller's id.
 */
package com.lorvavik.phone.im.core.http.request

import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.im.core.ChatBody
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.core.Message.Companion.createChatMessage
import com.lorvavik.phone.im.core.http.bean.HistoryMessage

import org.json.JSONObject

object KeFuMessageRequest {
    /**
     * Private operator that lets the request builder write p["key"] = value on the JSONObject; it
     * just forwards to put.
     */
    private operator fun JSONObject.set(key: String, value: Any) { put(key, value) }

    fun pullMessageHistoryEx(
        url: String,
        self_id: Long,
        latestId: Long? = null,
        pullNum: Int = 20,
        bussinessId: String = "1",
        onSuccess: (List<Message.Chat>) -> Unit,
        onFailed: (String?, Int?) -> Unit
    ) {
        httpDelegate.post(HistoryMessage::class.java, url, { p ->
            p["self_id"] = self_id
            // When latestId is null, latest_id is left out of the body rather than sent as null.
            latestId?.let {
                p["latest_id"] = it
            }
            p["pull_num"] = pullNum
            p["bussiness_id"] = bussinessId
        }, HttpCancel(), { result ->
            val chatMessages = transformMessage(self_id, result)
            // Records are converted with the same self_id that was sent, so direction is judged
            // against the requesting user.
            onSuccess(chatMessages)
        }, { errorMsg, httpCode ->
            onFailed(errorMsg, httpCode)
            return@post true
        })
    }

    fun transformMessage(selfId: Long, historyMessage: HistoryMessage): List<Message.Chat> {
        // A null msg_record gives an empty mutable list instead of null.
        return historyMessage.data.msg_record?.map {
            val body = when (it.mimetype) {
                Message.Chat.MimeType.TEXT.symbol -> ChatBody.createText(it.body)
                Message.Chat.MimeType.IMAGE.symbol -> {
                    // Image bodies are JSON. A missing url gives an empty string and a missing
                    // width or height gives 0, while unparseable JSON falls back to NotSupported
                    // with the raw mimetype and body.
                    try {
                        val jsonObj = JSONObject(it.body)
                        val url = jsonObj.optString("url")
                        val width = jsonObj.optInt("width")
                        val height = jsonObj.optInt("height")
                        ChatBody.createImage(url, width, height)
                    } catch (e: Exception) {
                        ChatBody.NotSupported(
                            it.mimetype,
                            it.body
                        )
                    }
                }
                else -> ChatBody.NotSupported(
                    it.mimetype,
                    it.body
                )
            }
            // Example: status 0 maps to UNREAD, 2 maps to READ, and any other value, such as 1,
            // maps to UNKNOWN.
            val status = when (it.status) {
                0 -> Message.Chat.Status.Success.UNREAD
                2 -> Message.Chat.Status.Success.READ
                else -> Message.Chat.Status.Success.UNKNOWN
            }
            createChatMessage(body) { chat ->
                chat.id = it.id
                chat.bussiness_id = it.bussiness_id
                chat.create_time = it.create_time
                chat.sender = it.sender
                chat.receiver = it.receiver
                val receiverId = 0L
                val senderId = it.sender
                // Example with selfId 5: sender 7 or a null sender gives RECEIVE, and sender 5
                // gives SEND.
                if (senderId == null || selfId != senderId) {
                    chat.direct = Message.Chat.Direct.RECEIVE
                    chat.localReceivedSender = receiverId
                } else {
                    chat.direct = Message.Chat.Direct.SEND
                    chat.localSentReceiver = receiverId
                }

                chat.msgtype = it.msgtype
                chat.status = status
                chat.receiver_role = it.receiver_role
                chat.sender_role = it.sender_role
            }
        } ?: mutableListOf()
    }
}
