/*
 * Connects a RecyclerView to a ChatRoom. It shows messages from the room, sends text and image
 * messages and tracks the delivery status of each one. Callers set the room, context and lifecycle
 * scope before using the other methods. initAdapter builds an OKChatAdapter with six row types and
 * attaches it to the view. The message listener adds incoming unread messages to that adapter's
 * list. It updates locally added outgoing messages in place when the room reports them back,
 * matching on s_send_id. The adapter's list is the only message store: addMessage, addMessageList,
 * updateMessageStatus and the scroll check all read or change it by index.
 */
package com.lorvavik.phone.im.ui.helper

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hyphenate.helpdesk.easeui.app.im.ui.OKChatAdapter
import com.lorvavik.phone.im.api.manager.IMExtra
import com.lorvavik.phone.im.api.manager.ImageStruct
import com.lorvavik.phone.im.camera.CameraUtils
import com.lorvavik.phone.im.core.ChatBody
import com.lorvavik.phone.im.core.ChatRoom
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.core.MessageListener
import com.lorvavik.phone.im.ui.R
import com.lorvavik.phone.im.ui.activity.ChatImageActivity
import com.lorvavik.phone.im.ui.adapter.OKChatViewItem
import com.lorvavik.phone.im.ui.widget.chatrow.OkChatRow
import com.lorvavik.phone.im.ui.widget.chatrow.OkChatRowImage
import com.lorvavik.phone.im.ui.widget.chatrow.OkChatRowText
import com.lorvavik.phone.im.ui.widget.chatrow.OkChatRowUnsupported
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OkChatImHelper(var recyclerView: RecyclerView){

    val TAG = "OkChatImHelper"

    /**
     * Kept so unRegisterMessageListener can remove the same instance that registerMessageListener
     * added.
     */
    private var messageListener: MessageListener? = null

    private var roomListener: ChatRoom.Listener? = null

    /**
     * Read at each call, so register and unregister act on whichever room is set at that moment.
     * Unregister before replacing the room, or the old room keeps the listener.
     */
    private var _chatRoom: ChatRoom? = null

    private var _lifeScope: LifecycleCoroutineScope? = null

    /**
     * Must be non-null before any image row is clicked, because loadDrawable uses it with !!.
     */
    var context: Context? = null

    fun setChatRoom(chatRoom: ChatRoom?){
        _chatRoom = chatRoom
    }

    fun setLifeScope(lifeScope: LifecycleCoroutineScope){
        _lifeScope = lifeScope
    }

    /**
     * Attaches to the room set at call time. If setChatRoom has not run yet, nothing is added.
     * joinEvent only ever gets true, from onJoin, and leave events are ignored.
     */
    fun registerRoomListener(joinEvent: (isSuccess: Boolean, room: ChatRoom) -> Unit) {
        roomListener = object : ChatRoom.Listener {
            override fun onJoin(chatRoom: ChatRoom) {
                joinEvent(true, chatRoom)
            }

            override fun onLeave(chatRoom: ChatRoom) {

            }

        }
        _chatRoom?.addListener(roomListener!!)
    }

    fun unRegisterRoomListener(){
        roomListener?.also {room->
            _chatRoom?.removeListener(room)
        }
    }

    /**
     * Needs setChatRoom and initAdapter first. Without the room the listener is never added, and
     * without the adapter incoming messages are dropped.
     */
    fun registerMessageListener(){
        messageListener = object : MessageListener{
            override fun onMessage(chatMessages: List<Message.Chat>) {
                chatMessages.forEach { msg->
                    when(msg.direct){
                        Message.Chat.Direct.RECEIVE ->{
                            // Received messages with any other status, such as ones already read,
                            // are not shown. Each one shown gets a read receipt straight after it
                            // is added.
                            if (msg.status == Message.Chat.Status.Success.UNREAD){
                                Log.d(TAG, "onMessage: s_send_id = ${msg.s_send_id},id = ${msg.id},direct = ${msg.direct},status = ${msg.status},createtime = ${msg.create_time},")
                                addMessage(msg)
                                sendChatMessageReadReceipt(msg)
                            }
                        }
                        Message.Chat.Direct.SEND -> {
                            Log.d(TAG, "onMessage: msgtype = ${msg.msgtype}," +
                                    "s_send_id = ${msg.s_send_id},id = ${msg.id},direct = ${msg.direct},status = ${msg.status},createtime = ${msg.create_time},")
                            // A SEND callback echoes a message this helper already added. Every
                            // list entry with the same s_send_id gets the room's status, time and
                            // server id. Callbacks with no s_send_id change nothing.
                            if (msg.s_send_id != null && msg.s_send_id?.length!! > 0){
                                adapter?.list?.forEachIndexed { index, chat ->
                                    if (chat.s_send_id == msg.s_send_id){
                                        updateMessageStatus(index ,msg)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        _chatRoom?.addMessageListener(messageListener!!)
    }

    fun unRegisterMessageListener(){
        messageListener?.also {
            _chatRoom?.removeMessageListener(it)
        }
    }

    var adapter: OKChatAdapter? = null

    fun initAdapter(){
        // Each registered item pairs a row view type with create and bind logic. The send and
        // receive variants differ only in the inflatView flag and, for images, in payload
        // handling.
        adapter = OKChatAdapter().apply {

            register(CHATROW_TEXT_SEND,object : OKChatViewItem<Message.Chat>(){

                override fun onCreateView(parent: ViewGroup): View {
                    val textRow = OkChatRowText(context, null)
                    textRow.inflatView(parent,true)
                    registerChatRowText(textRow, parent)
                    return textRow
                }

                override fun onBind(
                    holder: RecyclerView.ViewHolder,
                    data: Message.Chat,
                    position: Int,
                    payload: List<Any>?
                ) {
                    (holder.itemView as OkChatRowText).apply {
                        // The row gets the whole list and its position, not just data. The row's
                        // own code decides which entries it reads.
                        settingMessage(adapter?.list,position)
                        // The tag holds the id of the list's last entry at bind time, or its
                        // s_send_id while the server id is still null. It does not hold the bound
                        // message's id. judgeBottomDistance compares this tag.
                        setTag(R.id.ok_chat_msg_id_tag, adapter?.list?.get(adapter?.list?.size!! - 1)?.id ?: adapter?.list?.get(adapter?.list?.size!! - 1)?.s_send_id)
                    }
                }

            })

            register(CHATROW_TEXT_RECEIVE,object :OKChatViewItem<Message.Chat>(){

                override fun onCreateView(parent: ViewGroup): View {
                    val view = OkChatRowText(context, null)
                    view.inflatView(parent,false)
                    registerChatRowText(view, parent)
                    return view
                }

                override fun onBind(
                    holder: RecyclerView.ViewHolder,
                    data: Message.Chat,
                    position: Int,
                    payload: List<Any>?
                ) {
                    (holder.itemView as OkChatRowText).apply {
                        settingMessage(adapter?.list,position)
                        setTag(R.id.ok_chat_msg_id_tag, adapter?.list?.get(adapter?.list?.size!! - 1)?.id ?: adapter?.list?.get(adapter?.list?.size!! - 1)?.s_send_id)
                    }
                }

            })

            register(CHATROW_IMAGE_SEND,object :OKChatViewItem<Message.Chat>(){

                override fun onCreateView(parent: ViewGroup): View {
                    val view = OkChatRowImage(context, null)
                    view.inflatView(parent,true)
                    registerChatRowImage(view)
                    return view
                }

                override fun onBind(
                    holder: RecyclerView.ViewHolder,
                    data: Message.Chat,
                    position: Int,
                    payload: List<Any>?
                ) {
                    // A non-empty payload comes from updateMessageStatus. In that case only the
                    // loading and status views refresh, and the full settingMessage rebind is
                    // skipped.
                    if (payload?.isNotEmpty() == true){
                        (holder.itemView as OkChatRowImage).apply {
                            setTag(R.id.ok_chat_msg_id_tag, adapter?.list?.get(adapter?.list?.size!! - 1)?.id ?: adapter?.list?.get(adapter?.list?.size!! - 1)?.s_send_id)
                            handleLoadingAndStatus(data)
                        }
                    }else{
                        (holder.itemView as OkChatRowImage).run {
                            settingMessage(adapter?.list,position)
                            setTag(R.id.ok_chat_msg_id_tag, adapter?.list?.get(adapter?.list?.size!! - 1)?.id ?: adapter?.list?.get(adapter?.list?.size!! - 1)?.s_send_id)
                        }
                    }
                }
            })

            register(CHATROW_IMAGE_RECEIVE,object :OKChatViewItem<Message.Chat>(){

                override fun onCreateView(parent: ViewGroup): View {
                    val view = OkChatRowImage(context, null)
                    view.inflatView(parent,false)
                    registerChatRowImage(view)
                    return view
                }

                override fun onBind(
                    holder: RecyclerView.ViewHolder,
                    data: Message.Chat,
                    position: Int,
                    payload: List<Any>?
                ) {
                    (holder.itemView as OkChatRowImage).run {
                        settingMessage(adapter?.list,position)
                        setTag(R.id.ok_chat_msg_id_tag, adapter?.list?.get(adapter?.list?.size!! - 1)?.id ?: adapter?.list?.get(adapter?.list?.size!! - 1)?.s_send_id)
                    }
                }
            })

            register(CHATROW_UNSUPPORT_SEND,object :OKChatViewItem<Message.Chat>(){

                override fun onCreateView(parent: ViewGroup): View {
                    val view = OkChatRowUnsupported(context, null)
                    view.inflatView(parent,true)
                    // Resend clicks on unsupported rows do nothing.
                    view.addRepeatSendClick {

                    }
                    return view
                }

                override fun onBind(
                    holder: RecyclerView.ViewHolder,
                    data: Message.Chat,
                    position: Int,
                    payload: List<Any>?
                ) {
                    (holder.itemView as OkChatRowUnsupported).run {
                        settingMessage(adapter?.list,position)
                        setTag(R.id.ok_chat_msg_id_tag,adapter?.list?.get(adapter?.list?.size!! - 1)?.id ?: adapter?.list?.get(adapter?.list?.size!! - 1)?.s_send_id)
                    }
                }
            })

            register(CHATROW_UNSUPPORT_RECEIVE,object :OKChatViewItem<Message.Chat>(){

                override fun onCreateView(parent: ViewGroup): View {
                    val view = OkChatRowUnsupported(context, null)
                    view.inflatView(parent,false)
                    view.addRepeatSendClick {

                    }
                    return view
                }

                override fun onBind(
                    holder: RecyclerView.ViewHolder,
                    data: Message.Chat,
                    position: Int,
                    payload: List<Any>?
                ) {
                    (holder.itemView as OkChatRowUnsupported).run {
                        settingMessage(adapter?.list,position)
                        setTag(R.id.ok_chat_msg_id_tag,adapter?.list?.get(adapter?.list?.size!! - 1)?.id ?: adapter?.list?.get(adapter?.list?.size!! - 1)?.s_send_id)
                    }
                }
            })

        }
        recyclerView.adapter = adapter
    }

    /**
     * Resend hands the row's message back to the room unchanged. Null messages from the row are
     * ignored.
     */
    private fun registerChatRowText(item: OkChatRowText, parent: ViewGroup) {
        item.addRepeatSendClick {
            it?.also { chatMsg->
                Log.d(TAG, "sendChatMessage repeat")
                _chatRoom?.sendChatMessage(chatMsg)
            }
        }
    }

    private fun registerChatRowImage(view: OkChatRowImage) {
        view.addRepeatSendClick {
            it?.also { chatMsg->
                _chatRoom?.sendChatMessage(chatMsg)
            }
        }
        // The image viewer opens once the drawable has loaded. If loading fails, it opens with the
        // error placeholder.
        view.addImageClick { v, url ->
            v?.also {view_image->
                _lifeScope?.launch {
                    loadDrawable(url){
                        ChatImageActivity.startWithAnimation(view.context as Activity, it ?: view.context.resources.getDrawable(R.drawable.ok_chat_pic_error_bg), view_image)
                    }
                }
            }
        }
    }

    /**
     * Glide's submit().get() blocks, so the load runs on Dispatchers.IO. onSucced runs after
     * withContext returns, on the caller's dispatcher. Any exception is printed and turns into a
     * null drawable, not a thrown error.
     */
    suspend fun  loadDrawable(url: String?,onSucced:(Drawable?)-> Unit) {
        var drawable: Drawable? = null
        withContext(Dispatchers.IO) {
            try {
                drawable = Glide.with(context!!)
                    .asDrawable()
                    .load(url)
                    .submit()
                    .get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        onSucced(drawable)
    }



    /**
     * The message is appended and inserted at the end. Sent messages always scroll to the bottom.
     * Received ones scroll only if judgeBottomDistance finds the user was already at the previous
     * last message.
     */
    fun addMessage(msg: Message.Chat?){
        msg?.also {
            adapter?.list?.add(it)
            adapter?.notifyItemInserted(adapter?.list?.size!! - 1)
            if (msg.direct == Message.Chat.Direct.SEND){
                scrollLastPosition()
            }else{
                if (judgeBottomDistance(60)){
                    scrollLastPosition()
                }
            }
        }
    }

    /**
     * Older history goes in front at index 0. The entry that used to be first now sits at
     * msgList.size and is rebound, because its preceding entry has changed. Example: adding 20
     * messages to a list of 5 inserts positions 0–19 and refreshes position 20.
     */
    fun addMessageList(msgList: List<Message.Chat>?){
        msgList?.also {
            adapter?.list?.addAll(0,msgList)
            adapter?.notifyItemRangeInserted(0,msgList.size)
            adapter?.notifyItemChanged(msgList.size)
        }
    }

    /**
     * The entry's status, create_time and id are updated in place. The index is sent as a
     * non-empty payload so image send rows take their light refresh path. index must be valid in
     * the adapter list.
     */
    fun updateMessageStatus(index: Int,msg: Message.Chat?){
        msg?.run {
            adapter?.list?.get(index)?.status = msg.status
            adapter?.list?.get(index)?.create_time = msg.create_time
            adapter?.list?.get(index)?.id = msg.id
            notifyItemChanged(index,index)
        }
    }

    fun notifyDataSetChanged(){
        adapter?.notifyDataSetChanged()
    }

    fun notifyItemChanged(position: Int){
        adapter?.notifyItemChanged(position)
    }

    fun notifyItemChanged(position: Int, payload: Int){
        adapter?.notifyItemChanged(position, payload)
    }


    /**
     * Delegates to CameraUtils.
     */
    suspend fun cameraChooserResult(activity: Activity,type: Int) : String?{
        return CameraUtils.cameraChooserResult(activity,type)
    }

    // 图片 发送
    fun sendImageMessage(image: ImageStruct,extra: IMExtra?){
        // image.file must be non-null. The message is handed to the room first, then shown
        // locally. The room's later SEND callback updates it through its s_send_id.
        val chatMsg = getComposeMessage(ChatBody.createImage(image.file!!,image.width,image.height,image.isTemporaryFile), extra)
        _chatRoom?.sendChatMessage(chatMsg)
        addMessage(chatMsg)
    }

    // 文本 发送
    fun sendTextMessage(content: String,extra: IMExtra?){
        val chatMsg = getComposeMessage(ChatBody.createText(content),extra)
        _chatRoom?.sendChatMessage(chatMsg)
        addMessage(chatMsg)
    }

    private fun getComposeMessage(body: ChatBody,extra: IMExtra?) : Message.Chat{
        // All three extras are always written. A null extra puts a null value under each key.
        return Message.createSendChatMessage(body).apply {
            writeExtra {
                put("source",extra?.source)
                put("shop_id",extra?.shopId)
                put("channel",extra?.channel)
            }
        }
    }

    // 消息回执
    fun sendChatMessageReadReceipt(chatMessage: Message.Chat){
        _chatRoom?.sendChatMessageReadReceipt(chatMessage)
    }


    fun scrollLastPosition(){
        // Posted to the view so the scroll runs on a later main-thread turn, after the current
        // insert has been processed. Needs a non-null adapter list.
        recyclerView.postDelayed({
            recyclerView.scrollToPosition(adapter?.list?.size!! - 1)
        },1)
    }

    /**
     * Meant to run right after a message is appended, so size-1 is the new entry and size-2 the
     * one that was last before. The list needs at least two entries. Returns true only when the
     * last attached child is an OkChatRow at adapter position itemCount-2 and its tag matches that
     * previous entry's id, or its s_send_id.
     */
    fun judgeBottomDistance(distance: Int): Boolean{
        val layoutManager = recyclerView.layoutManager!!
        recyclerView.layoutManager!!.let {
            var bottomRow: View? = null
            // With no children, getChildAt(-1) gives null, bottomRow stays null and the result is
            // false.
            layoutManager.getChildAt(it.childCount - 1).also {view->
                if (view is OkChatRow) {
                    bottomRow = view
                }
            }
            if (bottomRow != null){
                val bottomPosition =  it.getPosition(bottomRow!!)
                Log.d(TAG, "tag = ${bottomRow!!.getTag(R.id.ok_chat_msg_id_tag)}")
                Log.d(TAG, "id = ${adapter?.list?.get(adapter?.list?.size!! - 2)?.id}")
                Log.d(TAG, "s_send_id = ${adapter?.list?.get(adapter?.list?.size!! - 2)?.s_send_id}")
                // Example: the list grows from 10 to 11 entries, so itemCount is 11. The bottom
                // row must be at position 9 and carry the id of entry 9. Entry 9 was the last
                // entry when that row was bound.
                if (bottomPosition == it.itemCount - 2 ){
                    if (bottomRow!!.getTag(R.id.ok_chat_msg_id_tag).equals((adapter?.list?.get(adapter?.list?.size!! - 2)?.id ?: adapter?.list?.get(adapter?.list?.size!! - 2)?.s_send_id))){
                        return true
                    }else{
                        return false
                    }
                }else{
                    return false
                }
            }else return false
        }
    }

    // 获取 最后一条的 AI信息
    fun getLastReceiveMessage() : Message.Chat?{
        // Searches from the end for a received message whose sender_role is K or I. The
        // sender_name of that list entry is overwritten in place with a fixed label, so the
        // adapter sees the change as well. Returns null if no entry matches or there is no
        // adapter.
        return adapter?.list?.lastOrNull {
            it.direct == Message.Chat.Direct.RECEIVE && (it.sender_role == "K" || it.sender_role == "I")
        }?.apply {
            when(sender_role){
                "K" ->{
                    sender_name = "AI服务咨询"
                }
                "I" ->{
                    sender_name = "AI服务咨询"
                }
            }
        }
    }

}
