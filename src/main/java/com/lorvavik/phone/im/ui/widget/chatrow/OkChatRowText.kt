/*
 * Shows one plain-text chat message inside a row view. inflatView picks the sent or received
 * layout and binds its child views. settingMessage then takes the message at the given list
 * position, keeps its text body, fills the views and attaches the status listener. inflatView must
 * run first; until then every view field is null and the safe calls draw nothing.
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

open class OkChatRowText(
    context: Context?, attrs: AttributeSet?
) : OkChatRow(context, attrs) {

    var tvTime: TextView? = null
    var tvContent: TextView? = null
    var ivStatus: ImageView? = null
    var ivHeader: ImageView? = null
    var progressBar: ProgressBar? = null
    var tvName:TextView?=null

    /// 消息体
    var msgs: List<Message.Chat>? = null
    var msg: Message.Chat? = null
    var position = 0
    var body: ChatBody.Text? = null

    /**
     * When msgs is non-null, position must be a valid index or get throws. The body changes only
     * for TEXT messages, so any other mimetype keeps the body from an earlier call.
     */
    override fun settingMessage(msgs: List<Message.Chat>?, position: Int) {
        this.msgs = msgs
        this.position = position
        this.msg = msgs?.get(position)
        if (msg?.mimetype == Message.Chat.MimeType.TEXT) {
            body = msg?.body as? ChatBody.Text
        }
        onSetUpView()
        initListener(ivStatus, msg)
    }

    override fun inflatView(parent: ViewGroup, send: Boolean) {
        addView(
            inflater?.inflate(
                if (send) R.layout.ok_chatrow_text_send
                else R.layout.ok_chatrow_text_receive, parent, false
            )
        )
        // Runs after addView so findViewById can reach the inflated children.
        onFindViewById()
    }

    override fun onFindViewById() {
        tvTime = findViewById(R.id.tv_time)
        tvContent = findViewById(R.id.content)
        ivStatus = findViewById(R.id.msg_status)
        ivHeader = findViewById(R.id.headIcon)
        progressBar = findViewById(R.id.progress_bar)
        tvName = findViewById(R.id.tv_name)
    }

    override fun onSetUpView() {
        // A null msg, for example from a null list, returns early and leaves the views unchanged.
        if (msg ==null) return

        handleTimeStamp(
            tvTime,
            TimeUtils.getTimeStringAutoShort(
                Date(msg?.create_time?:msg?.localCreateTime!!),
                true
            ), msgs, position
        )

        tvContent?.setText(body?.content)
        if (msg?.direct === Message.Chat.Direct.RECEIVE){
            // Only roles "I" and "K" set a fixed name label; any other role leaves tvName as it
            // was.
            when (msg?.sender_role) {
                "I" -> handleTextName(tvName, "AI\u5ba2\u670d\u52a9\u624b")
                "K" -> handleTextName(tvName, "\u5ba2\u670d")
            }
        }else{
            handleHeaderIcon(findViewById(R.id.headIcon), IMCore.userIconUrl)
        }
        // The first callback shows or hides the progress bar, and the second does the same for the
        // status icon.
        handleMessageStatusEvent(msg,
            { show -> progressBar?.visibility = if (show) VISIBLE else GONE },
            { show -> ivStatus?.visibility = if (show) VISIBLE else GONE })
    }
    
}
