/*
 * Passes setup to IMCore and sends connect, disconnect and state listener calls to
 * IMCore.kfClient; of these, disConnect alone checks initialization first.
 * addIMHandleMessageListener wraps each app listener in a client MessageListener that splits every
 * batch through an IMGlobalMsgManager into notification, unread and incoming lists. It stores the
 * wrapper in a map keyed by the app listener so removal can find it. One IMChatRoomListener is
 * registered with IMChatRoomManager on the first add, and it forwards joins to every listener in
 * the map at that moment.
 */
package com.lorvavik.phone.im.api.manager

import android.content.Context
import com.lorvavik.phone.im.core.Client
import com.lorvavik.phone.im.core.ClientType
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.core.MessageListener
import com.lorvavik.phone.im.core.ParamProvider
import com.lorvavik.phone.im.core.log.IMLogger

object IMManager {

    fun init(
        context: Context,
        clientType: ClientType,
        paramProvider: ParamProvider,
        logger: IMLogger? = null
    ) {
        IMCore.init(context,clientType,paramProvider,logger)
    }


    fun conncect(){
        IMCore.kfClient.connect()
    }

    /** Does nothing before init: there is no client to close. */
    fun disConnect(){
        if (IMCore.initialized) IMCore.kfClient.disconnect()
    }

    fun addStateListener(listener: Client.StateListener?) {
        listener?.let {
            IMCore.kfClient.addStateListener(it)
        }
    }

    fun removeStateListener(listener: Client.StateListener?) {
        listener?.let {
            IMCore.kfClient.removeStateListener(it)
        }
    }

    /**
     * Each add replaces this field. Every wrapper reads it when a message arrives, so all wrappers
     * filter through the newest manager and receive the same reused list objects.
     */
    var globalMsgManager: IMGlobalMsgManager? = null
    var globalMessageListener : MessageListener? = null
    /**
     * Keys are compared by equals and hashCode, so an equal listener counts as the same one.
     */
    private val handleMessageListeners = mutableMapOf<IMHandleMessageListener, MessageListener>()
    private var chatRoomListenerRegistered = false
    /**
     * Each listener gets its own client listener; adding the same listener again replaces its
     * earlier one, and removeIMHandleMessageListener removes it.
     */
    fun addIMHandleMessageListener(listener: IMHandleMessageListener?){
        listener?.let {
            globalMsgManager = IMGlobalMsgManager()
            globalMessageListener = object :MessageListener{
                override fun onMessage(chatMessages: List<Message.Chat>) {
                    // The three lists are built and delivered one after another, in the order
                    // notification, unread, incoming, for each batch.
                    globalMsgManager?.handleOnNotification(chatMessages)?.let { messages->
                        it.onNotification(messages)
                    }
                    globalMsgManager?.handleOnUnread(chatMessages)?.let { messages->
                        it.onUnread(messages)
                    }
                    globalMsgManager?.handleMessageOnComing(chatMessages)?.let { messages->
                        it.onMessageCome(messages)
                    }
                }
            }
            IMCore.kfClient.addMessageListener(globalMessageListener!!)
            // put returns the wrapper stored earlier for this listener; removing it from the
            // client stops the listener from being called twice per batch.
            handleMessageListeners.put(it, globalMessageListener!!)?.let { old ->
                IMCore.kfClient.removeMessageListener(old)
            }
            // The room listener is registered once and notifies the listeners currently added.
            if (!chatRoomListenerRegistered) {
                chatRoomListenerRegistered = true
                IMChatRoomManager.registerIMChatRoomListener(object :IMChatRoomListener{
                    override fun onJoinChatRoom() {
                        // Copying the keys lets a listener add or remove listeners during the
                        // callback without hitting ConcurrentModificationException on the map.
                        handleMessageListeners.keys.toList().forEach { l -> l.onEnterChatRoom() }
                    }

                    // Leaving a room is ignored.
                    override fun onLeaveChatRoom() {

                    }
                })
            }
        }
    }

    /**
     * Removes the client listener that was added for the given listener.
     */
    fun removeIMHandleMessageListener(listener: IMHandleMessageListener?){
        listener?.let {
            // A listener that was never added removes nothing. The room listener stays registered
            // even once the map is empty, and then a join reaches no one.
            handleMessageListeners.remove(it)?.let { ml ->
                IMCore.kfClient.removeMessageListener(ml)
            }
        }
    }

    interface IMHandleMessageListener{
        fun onUnread(list:List<Message.Chat>)
        fun onNotification(list:List<Message.Chat>)
        fun onMessageCome(list:List<Message.Chat>)
        fun onEnterChatRoom()
    }
}
