/*
 * Shows one image message as a chat list row. It picks the send or receive layout, then loads the
 * image body's URL with Glide into a view sized to a thumbnail. inflatView must run before
 * settingMessage, because it binds the child views that onSetUpView and the loader use.
 * settingMessage stores the list and position, picks the image body, and then runs onSetUpView.
 * onSetUpView fills in the timestamp and the sender name or avatar, and starts the load. A new
 * LoadImageRequestListener for each load, together with the handleMessageStatusEvent callbacks,
 * switches the spinner and status icon.
 */
package com.lorvavik.phone.im.ui.widget.chatrow

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.im.core.ChatBody
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.ui.R
import com.lorvavik.phone.im.ui.helper.TimeUtils
import java.util.Date

/**
 * @Description: 图片类消息的聊天条目
 */
class OkChatRowImage(context: Context?, attrs: AttributeSet?) :
    OkChatRow(context, attrs) {

    val TAG = "OkChatRowImage"

    //Data
    var msg: Message.Chat? = null

    //数据集合
    var msgs: List<Message.Chat>? = null

    //消息体
    var body: ChatBody.Image? = null

    //Widget
    var ivContent: ImageView? = null
    var ivStatus: ImageView? = null//状态
    var progressBar: ProgressBar? = null //loading
    var tvTime: TextView? = null

    var position = 0

    var ivHeader: ImageView? = null
    var tvName: TextView? = null
    var ivRequestListener: LoadImageRequestListener? = null

    private var imageClick: (ImageView?,String?) -> Unit = {_,_ ->

    }

    override fun settingMessage(msgs: List<Message.Chat>?, position: Int) {
        this.msgs = msgs
        this.position = position
        // A null list gives a null msg, and a position outside the list throws. body is only
        // replaced for IMAGE messages, so another mimetype keeps the body from the previous
        // binding.
        msg = msgs?.get(position)
        if (msg?.mimetype == Message.Chat.MimeType.IMAGE) {
            body = msg?.body as? ChatBody.Image
        }
        onSetUpView()
        initListener(ivStatus, msg)
    }

    override fun inflatView(parent: ViewGroup, send: Boolean) {
        val inflater = inflater
        val layoutId: Int = if (send) {
            R.layout.ok_chatrow_image_send
        } else {
            R.layout.ok_chatrow_image_receive
        }
        addView(inflater?.inflate(layoutId, parent, false))
        onFindViewById()
    }

    override fun onFindViewById() {
        ivContent = findViewById<ImageView>(R.id.content)
            ?.apply {
                // The URL is read when the click happens, so a recycled row passes its current
                // body.
                setOnClickListener2 {
                    imageClick(ivContent,body?.obj?.toString())
                }
            }

        // Retry shows the spinner again and reloads the same URL.
        addRepeatLoadImage {
            handleLoadingStatus(true)
            setDrawable(body?.obj?.toString())
        }
        tvTime = findViewById(R.id.tv_time)
        ivStatus = findViewById(R.id.msg_status)
        ivHeader = findViewById(R.id.headIcon)
        progressBar = findViewById(R.id.progress_bar)
        tvName = findViewById(R.id.tv_name)
    }

    override fun onSetUpView() {
        // create_time wins when present; if it and localCreateTime are both null, the !! throws.
        handleTimeStamp(
            tvTime,
            TimeUtils.getTimeStringAutoShort(
                Date(msg?.create_time ?: msg?.localCreateTime!!), true
            ),
            msgs,
            position
        )
        //设置状态回调
        handleMessageStatusEvent(msg, ::handleLoadingStatus, ::handleSendStatus)
        ivContent?.scaleType = ImageView.ScaleType.CENTER_CROP
        if (msg?.direct === Message.Chat.Direct.RECEIVE) {
            //接收的消息
            when(msg?.sender_role){
                "I" -> handleTextName(tvName,"AI客服助手")
                "K" -> handleTextName(tvName,"客服")
            }
            // The spinner starts visible on received rows; the load listener hides it on success
            // or failure.
            progressBar?.visibility = View.VISIBLE
        } else {
            //发送的消息
            val headIcon = findViewById<ImageView>(R.id.headIcon)
            handleHeaderIcon(headIcon, IMCore.userIconUrl)
        }
        setDrawable(body?.obj?.toString())
    }

    private fun handleLoadingStatus(loadingStatus: Boolean) {
        // The early return covers layouts without a progress bar.
        progressBar?:return
        progressBar?.visibility = if (loadingStatus) View.VISIBLE else View.GONE
    }

    private fun handleSendStatus(sendStatus: Boolean) {
        ivStatus?:return
        ivStatus?.visibility = if (sendStatus) View.VISIBLE else View.GONE
    }

    /**
     * Refreshes the spinner and status icon for a new message state without rebinding the row.
     */
    fun handleLoadingAndStatus(msg: Message.Chat?) {
        handleMessageStatusEvent(msg, ::handleLoadingStatus, ::handleSendStatus)
    }

    fun setDrawable(url: String?) {
        if (context == null || ivContent == null) {
            return
        }
        // Each load gets a new listener holding the current msg, so its callbacks judge that
        // message's direction.
        ivRequestListener = LoadImageRequestListener(this, ivContent, msg)
        // A null size loads the image at full size and lets the view wrap its content.
        loadRoundImage(url, OkThumbHelper.getThumbImageSize(body?.width,body?.height))
    }

    fun addImageClick(listener:(ImageView?,String?)->Unit) {
        imageClick = listener
    }

    fun loadRoundImage(url: String?, size: ImageSize?) {
        if (size != null) {
            Glide.with(context)
                .load(url)
                .override(size.width, size.height)
                .addListener(ivRequestListener)
                .placeholder(R.drawable.ok_chat_pic_error_bg)
                .error(R.drawable.ok_chat_default_pic)
                .into(ivContent!!)
        } else {
            Glide.with(context)
                .load(url)
                .addListener(ivRequestListener)
                .placeholder(R.drawable.ok_chat_pic_error_bg)
                .error(R.drawable.ok_chat_default_pic)
                .into(ivContent!!)
        }
        //根据size重新设置ImageView的大小
        handleThumbLayoutParam(size)
    }

    fun handleThumbLayoutParam(imageSize: ImageSize?) {
        // Setting the params back requests a new layout. A view without params keeps null.
        ivContent?.layoutParams = ivContent?.layoutParams?.apply {
            // For example, a null size gives WRAP_CONTENT for both width and height.
            width = imageSize?.width?:ViewGroup.LayoutParams.WRAP_CONTENT
            height = imageSize?.height?:ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    class LoadImageRequestListener(
        var chatRowImage: OkChatRowImage?,
        var imageView: ImageView?,
        var message: Message.Chat?
    ) : RequestListener<Drawable> {
        val TAG = "LoadImageRequestListener"
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // The posted block runs after Glide has applied its own error drawable, so
            // ok_chat_pic_error_bg replaces ok_chat_default_pic. It also hides the spinner and
            // shows the status icon.
            imageView?.post {
                chatRowImage?.handleLoadingStatus(false)
                chatRowImage?.handleSendStatus(true)
                imageView?.setImageDrawable(imageView?.resources?.getDrawable(R.drawable.ok_chat_pic_error_bg))
            }
            // Returning false lets Glide still handle the failure on the target itself.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            //接收的消息加载完成后隐藏loading
            if (message?.direct === Message.Chat.Direct.RECEIVE) {
                // Sent rows leave the spinner to the message status callbacks.
                chatRowImage?.handleLoadingStatus(false)
            }
            // Returning false lets Glide put the decoded drawable into the view.
            return false
        }
    }
}
