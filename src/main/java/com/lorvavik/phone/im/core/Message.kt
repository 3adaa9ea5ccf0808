/*
 * Models IM messages as a sealed hierarchy. Chat carries routing fields, a status, a direction and
 * a body whose MIME type fixes the Chat's type. CMD carries a command body, and NotSupported
 * stands for any other message. The companion builds outgoing chats with a fresh UUID send id and
 * the local time, or builds chats that a caller's block fills in.
 */
package com.lorvavik.phone.im.core

import java.util.UUID
import kotlin.jvm.JvmStatic
import org.json.JSONObject

sealed class Message private constructor() {

    object NotSupported : Message()

    class Chat(
        val mimetype: MimeType
    ) : Message() {
        var s_send_id: String? = null
        var sender: Long? = null
        var sender_name: String? = null
        var sender_role: String? = null
        var receiver: Long? = null
        var receiver_name: String? = null
        var receiver_role: String? = null
        var create_time: Long? = null
        var bussiness_id: Int? = null
        var msgtype: String? = null
        var status: Status = Status.CREATED
        var direct: Direct = Direct.SEND
        internal var processed = false
        internal var localSentReceiver: Long? = null
        internal var localReceivedSender: Long? = null
        var body: ChatBody? = null
            internal set

        internal var _localCreateTime: Long? = null
        val localCreateTime get() = _localCreateTime

        internal var _extra: JSONObject? = null
        val extra: JSONObject?
            get() = _extra

        var id: Long? = null

        /**
         * The room is the other party: localSentReceiver for SEND and localReceivedSender for
         * RECEIVE. Reading this while the matching field is null throws IllegalStateException.
         */
        val chatRoomId: Long get() {
            return when (direct) {
                Direct.SEND -> localSentReceiver
                    ?: throw IllegalStateException("请在发送消息之后获取！")

                Direct.RECEIVE -> localReceivedSender
                    ?: throw IllegalStateException("未知错误，请在创建接收消息时填写\"receivedSender\"！")
            }
        }

        /**
         * Hands the existing extra object, or a new empty one, to the block as both receiver and
         * argument, then stores it. Repeated calls therefore add to the same JSON object.
         */
        fun writeExtra(applyBlock: JSONObject.(JSONObject) -> Unit) {
            val json = _extra ?: JSONObject()
            applyBlock(json, json)
            _extra = json
        }

        enum class Direct {
            SEND, RECEIVE
        }

        companion object {
            const val ID_INVALID = -1
        }

        /**
         * Success groups UNREAD, READ and UNKNOWN, so one `is Success` check covers every
         * delivered state.
         */
        sealed class Status {
            object CREATED : Status()
            object INPROGRESS : Status()

            sealed class Success : Status() {
                object UNREAD : Success()
                object READ : Success()
                object UNKNOWN : Success()
            }

            object FAIL : Status()
        }

        sealed class MimeType(val symbol: String) {
            object TEXT : MimeType("text")
            object IMAGE : MimeType("image")
            class NotSupported(symbol: String?) : MimeType(symbol ?: "")
        }
    }

    class CMD() : Message() {
        var body: CMDBody? = null
            private set
    }

    companion object {
        @JvmStatic
        fun createSendChatMessage(
            body: ChatBody,
        ): Chat {
            return Chat(body.mimeType).apply {
                this.status = Chat.Status.CREATED
                this.s_send_id = UUID.randomUUID().toString()
                this.body = body
                this.direct = Chat.Direct.SEND
                this._localCreateTime = System.currentTimeMillis()
            }
        }

        /**
         * Unlike createSendChatMessage, this sets no send id and no local create time. Status and
         * direct stay at CREATED and SEND unless applyBlock changes them.
         */
        @JvmStatic
        fun createChatMessage(
            body: ChatBody,
            applyBlock: (Chat) -> Unit
        ): Chat {
            return Chat(body.mimeType).apply {
                this.body = body
                applyBlock(this)
            }
        }
    }
}

typealias ChatMessage = Message.Chat
typealias CMDMessage = Message.CMD
