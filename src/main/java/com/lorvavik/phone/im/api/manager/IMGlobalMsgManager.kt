/*
 * Filters a batch of chat messages into lists for the IMManager wrapper. handleOnNotification and
 * handleOnUnread apply the same test: received, UNREAD, and in a chat room the client reports as
 * not joined. handleMessageOnComing keeps every message whose status is any kind of Success. Each
 * method reuses its own list and clears it first, so it returns the same list object every time,
 * and that list's contents are replaced on the next call.
 */
package com.lorvavik.phone.im.api.manager

import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.core.Message

class IMGlobalMsgManager {

    var chatNotification:ArrayList<Message.Chat>? = null


    fun handleOnNotification(list: List<Message.Chat>) :List<Message.Chat>? {
        if(chatNotification==null){
            chatNotification = arrayListOf()
        }
        chatNotification?.clear()
        list.forEach {
            if (it.direct == Message.Chat.Direct.RECEIVE &&
                it.status == Message.Chat.Status.Success.UNREAD &&
                !IMCore.kfClient.getChatRoom(it.chatRoomId).isJoined) {

                chatNotification?.add(it)
            }
        }
        return chatNotification
    }

    var chatUnRead:ArrayList<Message.Chat>? = null
    fun handleOnUnread(list: List<Message.Chat>):List<Message.Chat>?{
        if(chatUnRead==null){
            chatUnRead = arrayListOf()
        }
        chatUnRead?.clear()
        list.forEach {
            if (it.direct == Message.Chat.Direct.RECEIVE &&
                it.status == Message.Chat.Status.Success.UNREAD &&
                !IMCore.kfClient.getChatRoom(it.chatRoomId).isJoined) {
                chatUnRead?.add(it)
            }
        }
        return chatUnRead
    }

    var chatComing:ArrayList<Message.Chat>? = null
    fun handleMessageOnComing(list: List<Message.Chat>):List<Message.Chat>?{
        if(chatComing==null){
            chatComing = arrayListOf()
        }
        chatComing?.clear()
        list.forEach {
            // The is check accepts every Success subtype, unlike the UNREAD equality tests above.
            if (it.status is Message.Chat.Status.Success) {
                chatComing?.add(it)
            }
        }
        return chatComing
    }
}
