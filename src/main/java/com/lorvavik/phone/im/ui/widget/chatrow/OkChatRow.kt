/*
 * Base row view for chat messages. Subclasses inflate and bind their own views, while this class
 * supplies shared helpers for timestamps, avatars, names and send-status indicators. Clicking the
 * status icon of a failed outgoing message opens the resend dialog, and the repeat button passes
 * the message to the listener set by addRepeatSendClick. Clicking it on a successful image message
 * passes the message to the listener set by addRepeatLoadImage.
 */
package com.lorvavik.phone.im.ui.widget.chatrow

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.im.core.Message.Chat
import com.lorvavik.phone.im.ui.R
import com.lorvavik.phone.im.ui.widget.RepeatSendDialog

/**
 * okay 聊天框基类
 */
abstract class OkChatRow : LinearLayout {

    /**
     * Defaults to a no-op, so confirming a resend does nothing until addRepeatSendClick replaces
     * it.
     */
    private var repeatClick: (Chat) -> Unit = {}
    private var repeatLoadImage: (Chat) -> Unit = {}
    var inflater: LayoutInflater = LayoutInflater.from(context)

    constructor(context: Context) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    abstract fun onFindViewById()
    abstract fun onSetUpView()
    /**
     * The message is captured in the click lambda, so a row rebound to another message must call
     * this again.
     */
    fun initListener(iv_status: ImageView?, message: Chat?) {
        iv_status?.setOnClickListener2 {
            if (message?.status == Chat.Status.FAIL) {
                if (context == null) return@setOnClickListener2
                // Only outgoing failed messages offer a resend, and failed incoming ones ignore
                // the click. Cancel only closes the dialog.
                if (message.direct == Chat.Direct.SEND) {
                    RepeatSendDialog.showRepeatSendDialog(
                        context as Activity,
                        repeat = {
                            repeatClick.invoke(message)
                        },
                        cancel = {})
                }
            } else if (message?.status is Chat.Status.Success && message.mimetype == Chat.MimeType.IMAGE) {
                repeatLoadImage.invoke(message)
            }
        }
    }

    abstract fun inflatView(parent: ViewGroup, send: Boolean)
    abstract fun settingMessage(msgs: List<Chat>?, position: Int)


    fun handleTimeStamp(message_time: TextView?, time: String?, msgs: List<Chat>?, position: Int) {
        if (position == 0) {
            showTimeStampOnView(message_time, time)
            message_time?.visibility = View.VISIBLE
        } else if (position > 0) {
            //如果当前顺序的msg 与他的前一个msg发出的时间排序略大于3分钟，那么显示 时间戳。
            val lastestMsgTimeStamp = msgs?.get(position)?.create_time ?: msgs?.get(position)?.localCreateTime
            // The server create_time is preferred, falling back to localCreateTime when it is
            // null.
            val previousMsgTimeStamp = msgs?.get(position - 1)?.create_time ?: msgs?.get(position - 1)?.localCreateTime
            // Example: messages at 10:00:00 and 10:02:59 are 179000 ms apart, which is under
            // 180000, so the timestamp is hidden.
            if (isCloseEnough(lastestMsgTimeStamp!!, previousMsgTimeStamp!!)) {
                message_time?.visibility = View.GONE
            } else {
                //message not close enough, show timestamp.
                showTimeStampOnView(message_time, time)
                message_time?.visibility = View.VISIBLE
            }
        } else {
            message_time?.visibility = View.GONE
        }
    }

    private fun showTimeStampOnView(message_time: TextView?, time: String?) {
        message_time?.text = time ?: ""
    }

    fun handleHeaderIcon(ivHeader: ImageView?, url: String?) {
        ivHeader?.run {
            Glide.with(this@OkChatRow.context)
                .load(url)
                .placeholder(R.drawable.ok_chat_sender_header_default)
                .error(R.drawable.ok_chat_sender_header_default)
                .into(this)
        }
    }

    fun handleTextName(tvName: TextView?, name: String?) {
        tvName?.run { text = name }
    }

    /**
     * Maps status to loading and send-failed flags: FAIL gives false/true, Success gives
     * false/false, and INPROGRESS and CREATED give true/false. A null or other status calls
     * neither callback.
     */
    fun handleMessageStatusEvent(message: Chat?, loadingStatus: (Boolean) -> Unit, sendStatus: (Boolean) -> Unit) {
        when (message?.status) {
            Chat.Status.FAIL -> {
                loadingStatus.invoke(false)
                sendStatus.invoke(true)
            }
            is Chat.Status.Success -> {
                loadingStatus.invoke(false)
                sendStatus.invoke(false)
            }
            Chat.Status.INPROGRESS -> {
                loadingStatus.invoke(true)
                sendStatus.invoke(false)
            }
            Chat.Status.CREATED -> {
                loadingStatus.invoke(true)
                sendStatus.invoke(false)
            }
            else -> {
            }
        }
    }

    fun isCloseEnough(latestTime: Long, previousTime: Long): Boolean {
        val minTimeIntervalThreshold = 3 * 60 * 1000
        val time1 =  latestTime - previousTime
        // Taking the absolute difference means the order of the two times does not matter. Exactly
        // 180000 ms counts as not close.
        val time2 = if (time1  < 0) -time1 else time1
        return time2 < minTimeIntervalThreshold
    }

    fun addRepeatSendClick(listener: (Chat) -> Unit) {
        repeatClick = listener
    }

    fun addRepeatLoadImage(listener: (Chat) -> Unit) {
        repeatLoadImage = listener
    }
}
