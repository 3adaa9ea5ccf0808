/*
 * Keeps a process-wide set of chat room listeners and calls onJoinChatRoom on each one in
 * notifyJoinChatRoom. The set is created on first registration and ignores null listeners. As a
 * HashSet, it keeps one entry for a listener registered twice.
 */
package com.lorvavik.phone.im.api.manager

object IMChatRoomManager  {

     private var roomListeners: HashSet<IMChatRoomListener>? = null
     fun registerIMChatRoomListener(listener: IMChatRoomListener?) {
          listener?.apply {
               if (roomListeners == null) {
                    roomListeners = HashSet()
               }
               roomListeners!!.add(this)
          }
     }

     fun unRegisterChatRoomListener(listener: IMChatRoomListener?) {
          listener?.let {
               roomListeners?.remove(it)
          }
     }

     fun notifyJoinChatRoom() {
          // Before any registration the set is null, so notifying does nothing.
          roomListeners?.let { listenerSet ->
               listenerSet.forEach {
                    it.onJoinChatRoom()
               }
          }
     }

}
