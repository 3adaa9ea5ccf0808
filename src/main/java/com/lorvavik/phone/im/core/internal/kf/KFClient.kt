package com.lorvavik.phone.im.core.internal.kf

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.lorvavik.oksocketsdk.ISocketMessage
import com.lorvavik.oksocketsdk.OkSocketConnectState
import com.lorvavik.oksocketsdk.sdk.OkSocketSdkOption
import com.lorvavik.oksocketsdk.sdkLocal.IOkSocketStateListener
import com.lorvavik.oksocketsdk.sdkLocal.ISocketSdkLocal
import com.lorvavik.phone.bridge.IUploadListener
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.bean.HttpBaseBean
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.bridge.internal.newUploader
import com.lorvavik.phone.im.core.ChatBody
import com.lorvavik.phone.im.core.ChatRoom
import com.lorvavik.phone.im.core.Client
import com.lorvavik.phone.im.core.ClientType
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.core.MessageListener
import com.lorvavik.phone.im.core.ParamProvider
import com.lorvavik.phone.im.core.http.bean.HistoryMessage
import com.lorvavik.phone.im.core.http.request.KeFuMessageRequest
import com.lorvavik.phone.im.core.internal.log.logD
import com.lorvavik.phone.im.core.internal.log.logW
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The customer-service client over the socket SDK. The chat server's commands are not in the
 * tree; these are the fewest the IM classes need, all named in [Protocol]:
 * - connect: the socket URL with the login params (uid, token, loginType, userType, role, tty)
 *   as headers, which the SDK also appends as query parameters;
 * - [Protocol.CMD_MESSAGE], both ways: the client sends {s_send_id, receiver, mimetype, body,
 *   extra, bussiness_id, sender_role}, body being the text or {url, width, height} of an
 *   uploaded picture; the server pushes records in the history's shape (HistoryMessage.R) plus
 *   s_send_id: the echo of the user's own message (ecode other than 0 when it refused it) and
 *   the service's messages;
 * - [Protocol.CMD_TOKEN_INVALID] from the server: the token is no longer valid, the client
 *   disconnects with State.Disconnect.TOKENINVALID;
 * - history (urlProvider + historyUrl, KFChatRoom) and read receipts (urlProvider +
 *   readReceiptUrl: self_id, id of the newest message read, bussiness_id) go over HTTP.
 * Listeners are called on the main thread.
 */
internal class KFClient(
    private val socket: ISocketSdkLocal,
    private val clientType: ClientType,
    private val paramProvider: ParamProvider
) : Client {

    object Protocol {
        const val CMD_MESSAGE = "message"
        const val CMD_TOKEN_INVALID = "token_invalid"
        const val BUSSINESS_ID = "1"
        /** a sent message without its echo by then fails, so it can be sent again */
        const val SEND_TIMEOUT_MS = 15_000L
    }

    /** the params of the last connect */
    private var params: KFParamProvider? = null
    private val rooms = HashMap<Long, KFChatRoom>()
    private val messageListeners = CopyOnWriteArrayList<MessageListener>()
    private val roomListeners = CopyOnWriteArrayList<ChatRoom.Listener>()
    private val stateListeners = CopyOnWriteArrayList<Client.StateListener>()
    /** sent messages awaiting their echo, by s_send_id */
    private val pending = ConcurrentHashMap<String, Message.Chat>()
    /**
     * Every listener call is posted here, whatever thread the socket or the uploader calls back
     * on.
     */
    private val main = Handler(Looper.getMainLooper())

    override var state: Client.State = Client.State.IDEA
        private set
    override val currentConnectUid: Long? get() = params?.uid
    override val currentConnectUname: String? get() = params?.uname

    init {
        socket.setStateListener(object : IOkSocketStateListener {
            override fun onConnecting() = changeState(Client.State.Connecting(false))
            override fun onConnected() = changeState(Client.State.CONNECTED)
            override fun onConnectFailed() = changeState(Client.State.CONNECTEDFAILED)
            // A failed reconnect still counts as connecting, marked true, while the SDK keeps
            // retrying.
            override fun onReconnectFailed(count: Int) = changeState(Client.State.Connecting(true))
        })
        socket.onMessage(Protocol.CMD_MESSAGE, object : ISocketMessage {
            override fun call(message: String) {}
            override fun call(message: JSONObject?) {
                // Message pushes are handled only in their JSON form. The string form is ignored.
                message?.let { onRecord(it) }
            }
        })
        socket.onMessage(Protocol.CMD_TOKEN_INVALID, object : ISocketMessage {
            override fun call(message: String) {
                logW("token失效，断开连接")
                socket.disconnect()
                // force lets TOKENINVALID replace an earlier Disconnect state too.
                changeState(Client.State.Disconnect.TOKENINVALID, true)
            }

            override fun call(message: JSONObject?) {}
        })
    }

    private fun newParams() = paramProvider.run {
        KFParamProvider(clientType, socketUrlProvider.get(), uidProvider.get(), unameProvider.get(),
            tokenProvider.get(), urlProvider.get() + historyUrl)
    }

    override fun connect() {
        val p = newParams()
        // rooms made for another user keep that user's uid and name
        rooms.values.removeAll { it.uid != p.uid }
        params = p
        // A Disconnect state would make changeState drop the new socket's events. Resetting to
        // IDEA lets them through.
        if (state is Client.State.Disconnect) state = Client.State.IDEA
        logD("连接 ${p.socketUrl}，uid：${p.uid}")
        // a socket that failed may still be retrying: close it, or both would deliver
        if (socket.getState() == OkSocketConnectState.CONNECT_FAILED) socket.disconnect()
        socket.connect(p.socketUrl, OkSocketSdkOption.Builder().headers(mapOf(
            "uid" to p.uid.toString(), "token" to p.token, "loginType" to p.loginType,
            "userType" to p.userType, "role" to p.role, "tty" to p.tty
        )).build())
    }

    override fun disconnect() {
        socket.disconnect()
        changeState(Client.State.Disconnect.ORDINARY, true)
    }

    /** After a disconnect only a new connect changes the state: late socket events are dropped. */
    private fun changeState(newState: Client.State, force: Boolean = false) {
        if (state is Client.State.Disconnect && !force) return
        state = newState
        // newState is captured here, so listeners get each state in turn even if state has changed
        // again by the time the post runs.
        main.post { stateListeners.forEach { it.onStateChanged(newState) } }
    }

    override fun getChatRoom(id: Long): ChatRoom = rooms.getOrPut(id) {
        // A room asked for before any connect takes freshly read params. Every registered room
        // listener joins the new room.
        KFChatRoom(id, this, params ?: newParams()).also { room -> roomListeners.forEach { room.addListener(it) } }
    }

    private fun onRecord(json: JSONObject) {
        // Records that arrive before any connect are dropped.
        val self = params?.uid ?: return
        val record = JSON.parseObject(json.toString(), HistoryMessage.R::class.java)
        // The pushed record is wrapped as a one-record history so it goes through the same
        // conversion as history.
        val chat = KeFuMessageRequest.transformMessage(self, HistoryMessage().apply { data.msg_record = listOf(record) })[0]
        // A missing or empty s_send_id becomes null.
        chat.s_send_id = json.optString("s_send_id").ifEmpty { null }
        // The echo takes the message out of pending, so its timeout does nothing.
        chat.s_send_id?.let { pending.remove(it) }
        // optInt gives 0 when ecode is absent, so only an explicit non-zero ecode marks the
        // message failed.
        if (json.optInt("ecode") != 0) chat.status = Message.Chat.Status.FAIL
        deliver(chat)
    }

    private fun deliver(chat: Message.Chat) {
        main.post { messageListeners.forEach { it.onMessage(listOf(chat)) } }
    }

    private fun fail(chat: Message.Chat) {
        chat.status = Message.Chat.Status.FAIL
        deliver(chat)
    }

    override fun sendChatMessage(receiver: Long, chatMessage: Message.Chat) {
        chatMessage.localSentReceiver = receiver
        chatMessage.status = Message.Chat.Status.INPROGRESS
        // A File body is uploaded first. Any other image object is sent as its string, the url.
        // Other body kinds fail at once.
        when (val body = chatMessage.body) {
            is ChatBody.Text -> emit(chatMessage, body.content)
            is ChatBody.Image -> (body.obj as? File)?.let { upload(chatMessage, body, it) }
                ?: emit(chatMessage, imageBody(body.obj.toString(), body))
            else -> fail(chatMessage)
        }
    }

    private fun imageBody(url: String, image: ChatBody.Image) =
        JSONObject().put("url", url).put("width", image.width).put("height", image.height).toString()

    /** The uploaded picture's URL replaces the file in the message, so a resend needs no upload. */
    private fun upload(chat: Message.Chat, image: ChatBody.Image, file: File) {
        // Nothing is uploaded while offline. The message fails and keeps its file for a resend.
        if (!isConnected()) return fail(chat)
        newUploader().uploadFile(file.absolutePath, object : IUploadListener {
            override fun onStart() {}
            override fun onProgress(progress: Double) {}
            override fun onSuccess(url: String) {
                // The body is replaced before the send, so a resend after a failure takes the url
                // path.
                chat.body = ChatBody.createImage(url, image.width, image.height)
                // Only a temporary file is deleted. A file the user picked stays.
                if (image.hasTemporaryFile) file.delete()
                emit(chat, imageBody(url, image))
            }

            override fun onError(code: Int, msg: String?): Boolean {
                logW("图片上传失败：$code $msg")
                fail(chat)
                return true
            }

            override fun onCancel() = fail(chat)
        })
    }

    private fun emit(chat: Message.Chat, body: String) {
        val p = params
        // No params means there was never a connect.
        if (p == null || !isConnected()) return fail(chat)
        socket.sendMessage(Protocol.CMD_MESSAGE, JSONObject()
            .put("s_send_id", chat.s_send_id).put("receiver", chat.localSentReceiver)
            .put("mimetype", chat.mimetype.symbol).put("body", body).put("extra", chat.extra)
            .put("bussiness_id", Protocol.BUSSINESS_ID).put("sender_role", p.messageRole))
        val sendId = chat.s_send_id
        sendId?.let { pending[it] = chat }
        main.postDelayed({
            // After 15 s the message fails only if it is still in progress and pending still maps
            // its id to this very chat. An echo, or a resend under the same id, stops the failure.
            // Without an id only the status decides.
            if (chat.status == Message.Chat.Status.INPROGRESS && (sendId == null || pending.remove(sendId, chat))) fail(chat)
        }, Protocol.SEND_TIMEOUT_MS)
    }

    override fun sendChatMessageReadReceipt(roomId: Long, chatMessage: Message.Chat) {
        // A message without a server id gets no receipt.
        val id = chatMessage.id ?: return
        // Before any connect the uid comes straight from the provider.
        val self = params?.uid ?: paramProvider.uidProvider.get()
        httpDelegate.post(HttpBaseBean::class.java, paramProvider.urlProvider.get() + paramProvider.readReceiptUrl, {
            it.put("self_id", self).put("id", id).put("bussiness_id", Protocol.BUSSINESS_ID)
        }, HttpCancel(), {}, { msg, _ ->
            logW("已读回执失败：$msg")
            true
        })
    }

    override fun addMessageListener(messageListener: MessageListener) {
        messageListeners.addIfAbsent(messageListener)
    }

    override fun removeMessageListener(messageListener: MessageListener) {
        messageListeners.remove(messageListener)
    }

    override fun addChatRoomListener(chatRoomListener: ChatRoom.Listener) {
        // A new listener also joins every existing room. A listener already added is ignored.
        if (roomListeners.addIfAbsent(chatRoomListener)) rooms.values.forEach { it.addListener(chatRoomListener) }
    }

    override fun removeChatRoomListener(chatRoomListener: ChatRoom.Listener) {
        roomListeners.remove(chatRoomListener)
        // The listener is removed from every room, even one it joined some other way.
        rooms.values.forEach { it.removeListener(chatRoomListener) }
    }

    override fun addStateListener(stateListener: Client.StateListener) {
        stateListeners.addIfAbsent(stateListener)
    }

    override fun removeStateListener(stateListener: Client.StateListener) {
        stateListeners.remove(stateListener)
    }
}
