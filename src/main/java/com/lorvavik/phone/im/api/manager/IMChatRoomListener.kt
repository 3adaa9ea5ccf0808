/*
 * Callbacks kept by IMChatRoomManager, which dispatches onJoinChatRoom through notifyJoinChatRoom.
 */
package com.lorvavik.phone.im.api.manager

interface IMChatRoomListener {
     fun onJoinChatRoom()
     fun onLeaveChatRoom()
}
