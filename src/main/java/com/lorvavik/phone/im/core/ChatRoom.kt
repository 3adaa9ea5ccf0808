package com.lorvavik.phone.im.core

import com.lorvavik.phone.im.core.http.RequestIMCallback

interface ChatRoom {
    /**
     * 获取聊天室id
     */
    val id: Long

    /**
     * 获取聊天室名字
     */
    val uname: String

    val uid: Long

    /**
     * 获取客户端
     */
    val client: Client

    /**
     * 进入/加入
     */
    fun join()

    /**
     * 离开
     */
    fun leave()

    /**
     * 是否已加入
     */
    val isJoined: Boolean

    /**
     * latestId defaults to null and pullNum to 20. Results arrive only through callBack.
     */
    fun loadHistory(
        latestId: Long? = null,
        pullNum: Int = 20,
        callBack: RequestIMCallback<List<Message.Chat>>
    )

    fun loadLastMessage(callBack: RequestIMCallback<List<Message.Chat>>)

    /**
     * 发送聊天消息
     * @param chatMessage 聊天消息
     */
    fun sendChatMessage(chatMessage: Message.Chat)

    /**
     * 发送消息已读回执
     * @param chatMessage 聊天消息
     */
    fun sendChatMessageReadReceipt(chatMessage: Message.Chat)

    /**
     * 添加消息监听
     * @param messageListener 消息监听
     */
    fun addMessageListener(messageListener: MessageListener)

    /**
     * 移除消息监听
     * @param messageListener 消息监听
     */
    fun removeMessageListener(messageListener: MessageListener)

    /**
     * 添加聊天室监听
     * @param listener 监听器
     */
    fun addListener(listener: Listener)

    /**
     * 移除聊天室监听
     * @param listener 监听器
     */
    fun removeListener(listener: Listener)

    interface Listener {
        /**
         * 加入聊天室时触发
         * @param chatRoom 聊天室
         */
        fun onJoin(chatRoom: ChatRoom)

        /**
         * 离开聊天室时触发
         * @param chatRoom 聊天室
         */
        fun onLeave(chatRoom: ChatRoom)
    }

    companion object {
        /**
         * Fixed room id 0.
         */
        const val ID_KF: Long = 0
    }
}
