/*
 * Shows a chat message of a type with no dedicated row, using the unsupported send or receive
 * layout. inflatView chooses the layout and binds its child views. settingMessage then takes the
 * message at the given position and keeps a NotSupported body if there is one. It fills the time,
 * the status visibility and the sender name or header icon, then attaches the status listener to
 * the status icon. inflatView must run before settingMessage, or the view fields stay null.
 */
package com.lorvavik.phone.im.ui.widget.chatrow

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lorvavik.phone.im.core.ChatBody
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.ui.R
import com.lorvavik.phone.im.ui.helper.TimeUtils
import java.util.Date

class OkChatRowUnsupported(context: Context?, attrs: AttributeSet?
) : OkChatRow(context, attrs) {

    var body: ChatBody.NotSupported? = null
    var tvContent: TextView? = null
    var tvTime: TextView? = null
    var ivStatus: ImageView? = null
    var ivHeader: ImageView? = null
    var progressBar: ProgressBar? = null
    var tvName:TextView?=null
    /// 消息体
    var msgs: List<Message.Chat>? = null
    var msg: Message.Chat? = null
    var position = 0
    override fun settingMessage(msgs: List<Message.Chat>?, position: Int) {
        this.msgs = msgs
        this.position = position
        // When msgs is non-null, position must be a valid index or get throws.
        this.msg = msgs?.get(position)
        // Any NotSupported mimetype (whatever its symbol) sets the body; other values leave body as
        // it was.
        if (msg?.mimetype is Message.Chat.MimeType.NotSupported) {
            body = msg?.body as? ChatBody.NotSupported
        }
        onSetUpView()
        initListener(ivStatus, msg)
    }

    override fun inflatView(parent: ViewGroup, send: Boolean) {
        addView(
            inflater?.inflate(
                if (send) R.layout.ok_chatrow_unsupport_send
                else R.layout.ok_chatrow_unsupport_receive , parent, false
            )
        )
        // Called after addView so the lookups find the inflated children.
        onFindViewById()
    }

    override fun onFindViewById() {
        tvContent = findViewById(R.id.content)
        tvTime = findViewById(R.id.tv_time)
        ivStatus = findViewById(R.id.msg_status)
        ivHeader = findViewById(R.id.headIcon)
        progressBar = findViewById(R.id.progress_bar)
        tvName = findViewById(R.id.tv_name)
    }

    override fun onSetUpView() {
        // Returns before touching any view when there is no message, such as a null list.
        if (msg==null) return
        handleTimeStamp(tvTime,
            TimeUtils.getTimeStringAutoShort(
                Date(msg?.create_time?:msg?.localCreateTime!!),
                true
            ), msgs, position
        )
        // Here the status visibility is set before the sender details: one callback toggles the
        // progress bar and the other toggles the status icon.
        handleMessageStatusEvent(msg,
            { show -> progressBar?.visibility = if (show) VISIBLE else GONE },
            { show -> ivStatus?.visibility = if (show) VISIBLE else GONE })
        if (msg?.direct === Message.Chat.Direct.RECEIVE){
            // Only roles "I" and "K" set a fixed name label; any other role leaves tvName
            // untouched.
            when (msg?.sender_role) {
                "I" -> handleTextName(tvName, "AI\u5ba2\u670d\u52a9\u624b")
                "K" -> handleTextName(tvName, "\u5ba2\u670d")
            }
        }else{
            // Only sent messages load the user's icon from IMCore.userIconUrl; received rows get
            // no header icon here.
            handleHeaderIcon(findViewById(R.id.headIcon), IMCore.userIconUrl)
        }
    }

}
