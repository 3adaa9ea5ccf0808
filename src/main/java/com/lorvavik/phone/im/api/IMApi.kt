/*
 * Exposes the IM client to app code as plain calls. loadLastMessage turns the chat room's callback
 * into a suspend result. contrastNewMessage picks the later of two messages. jumpIMComplaint
 * forwards to whatever function was placed on the shared IMBridge.
 */
package com.lorvavik.phone.im.api

import android.content.Context
import com.lorvavik.phone.im.core.IMCore
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.core.http.RequestIMCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object IMApi {

    suspend fun loadLastMessage():List<Message.Chat> {

        // Failure resumes with an empty list rather than an exception, so callers cannot tell an
        // error from having no messages.
        return suspendCoroutine {
            IMCore.kfClient.getChatRoom(0L).loadLastMessage(object :RequestIMCallback<List<Message.Chat>>(){
                override fun onResultSuccess(result: List<Message.Chat>) {
                    it.resume(result)
                }

                override fun onResultFailed(code: Int?, exceptionMsg: String?) {
                    it.resume(mutableListOf())
                }
            })
        }
    }

    val bridge = IMBridge()

    fun contrastNewMessage(oldMessage:Message.Chat?,newMessage: Message.Chat?):Message.Chat?{
        // A null message or null create_time counts as time 0. With old at 100 and new at 100, the
        // old one is kept, since only a strictly later new message wins.
        val oldTime = oldMessage?.create_time?:0L
        val newTime = newMessage?.create_time?:0L
        return if(oldTime < newTime)newMessage else oldMessage
    }


    fun jumpIMComplaint(context: Context,
                        complainer:String,
                        complainerId:String,
                        beComplainer:String,
                        beComplainerId:String){
        // Reading the lateinit invoker before anything assigned it throws
        // UninitializedPropertyAccessException.
        bridge.jumpIMComplaintInvoker.invoke(context,complainer,complainerId,beComplainer,beComplainerId)
    }
}
