/*
 * Receives chat messages in batches; because it is a fun interface, a lambda can implement it.
 */
package com.lorvavik.phone.im.core

fun interface MessageListener {
    fun onMessage(chatMessages: List<ChatMessage>)
}
