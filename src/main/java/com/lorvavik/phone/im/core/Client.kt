package com.lorvavik.phone.im.core

interface Client {
    /**
     * 获取当前连接的用户id
     */
    val currentConnectUid: Long?

    /**
     * 获取当前连接的用户名
     */
    val currentConnectUname: String?

    /**
     * 获取聊天客户端状态
     */
    val state: State

    /**
     * 当前连接是否正常
     * @return 连接正常返回true，否则返回false
     */
    fun isConnected(): Boolean = state is State.CONNECTED

    /**
     * 连接聊天服务器
     */
    fun connect()

    /**
     * 断开聊天服务器
     */
    fun disconnect()

    /*
     * 获取聊天室
     * @param id 房间id
     * @return 聊天室
     */
    fun getChatRoom(id: Long): ChatRoom

    /**
     * 发送聊天消息
     * @param receiver 接收消息的用户的id
     * @param chatMessage 聊天消息
     */
    fun sendChatMessage(receiver: Long, chatMessage: Message.Chat)

    /**
     * 发送消息已读回执
     * @param roomId 房间id
     * @param chatMessage 聊天消息
     */
    fun sendChatMessageReadReceipt(roomId: Long, chatMessage: Message.Chat)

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
     * @param chatRoomListener 监听器
     */
    fun addChatRoomListener(chatRoomListener: ChatRoom.Listener)

    /**
     * 移除聊天室监听
     * @param chatRoomListener 监听器
     */
    fun removeChatRoomListener(chatRoomListener: ChatRoom.Listener)

    /**
     * 添加连接状态监听
     * @param stateListener 监听器
     */
    fun addStateListener(stateListener: StateListener)

    /**
     * 移除连接状态监听
     * @param stateListener 监听器
     */
    fun removeStateListener(stateListener: StateListener)

    interface StateListener {
        /**
         * 状态变化时触发
         * @param state 当前状态
         */
        fun onStateChanged(state: State)
    }

    /**
     * Sealed, so a when over State can be exhaustive. Disconnect is itself sealed, letting callers
     * match both disconnect cases as one group.
     */
    sealed class State {
        /**
         * 已连接
         */
        object CONNECTED : State()

        /**
         * 连接失败
         */
        object CONNECTEDFAILED : State()

        sealed class Disconnect : State() {
            object TOKENINVALID : Disconnect()
            object ORDINARY : Disconnect()
        }

        object IDEA : State()

        /**
         * isRetry tells a repeated connect attempt apart from the first one.
         */
        class Connecting(val isRetry: Boolean) : State()
    }
}
