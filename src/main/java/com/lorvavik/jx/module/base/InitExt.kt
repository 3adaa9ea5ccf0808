/*
 * Connects the IM client to the account state at startup. Its providers read the current user,
 * host and profile each time they are asked. A message listener keeps MessageCenterCache's unread
 * count and last message up to date and raises system notifications. A state listener forces a
 * logout when the connection reports an invalid token. JvmName exposes initIm to Java as
 * InitExt.initIm.
 */
@file:JvmName("InitExt")

package com.lorvavik.jx.module.base

import android.content.Context
import android.content.Intent
import android.util.Log
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import com.lorvavik.jx.module.base.event.MessageCenterCache
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.phone.im.api.IMApi
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.im.bean.IMComplaintBean
import com.lorvavik.phone.im.core.Client
import com.lorvavik.phone.im.core.ClientType
import com.lorvavik.phone.im.core.Message
import com.lorvavik.phone.im.core.ParamProvider
import com.lorvavik.phone.im.core.Provider
import com.lorvavik.phone.im.core.log.IMLogger
import com.lorvavik.phone.im.manager.IMComplaintManager
import com.lorvavik.phone.im.notify.Notify
import com.lorvavik.phone.im.ui.activity.ChatImActivity
import okhttp3.internal.toLongOrDefault

fun initIm(context: Context) {

    IMManager.init(
        context,
        ClientType.PHONE_STUDENT,
        paramProvider = ParamProvider(
            urlProvider = object : Provider<String> {
                // Each provider works out its value inside get instead of capturing it here, so a
                // user who logs in after startup is still seen.
                override fun get(): String {
                    return OkayUrls.imHost
                }
            },
            uidProvider = object : Provider<Long> {
                // A missing or non-numeric uid falls back to 0: null gives 0 through the elvis,
                // "abc" gives 0 through toLongOrDefault, and "1024" gives 1024.
                override fun get(): Long {
                    // 用户ID
                    return OKUser.uid?.toLongOrDefault(0) ?: 0
                }
            },
            unameProvider = object : Provider<String> {
                // Empty until LoadStudentInfoWork has published student info.
                override fun get(): String {
                    // 用户姓名
                    return LoadStudentInfoWork.studentInfoData.value?.name ?: ""
                }

            },
            tokenProvider = object : Provider<String> {
                // Empty string when no valid token is stored, for example after UserInfoStorage
                // has deleted an invalid record.
                override fun get(): String {
                    // 用户token
                    return OKUser.token ?: ""
                }
            },

            socketUrlProvider = object : Provider<String> {
                override fun get(): String {
                    return OkayUrls.imMiddleHost
                }
            },
            userIconProvider = object : Provider<String> {
                override fun get(): String {
                    // 用户头像
                    return LoadStudentInfoWork.studentInfoData.value?.head_img_url ?: ""
                }
            },
            historyUrl = "v1/ailearn/warehouse/im/kefu/history_message",
            readReceiptUrl = "v1/ailearn/warehouse/im/kefu/report_satatuse",
        ), // ParamProvider
        logger = object : IMLogger {
            // Sends each of the four listed levels to the matching android.util.Log call under one
            // tag, passing the throwable so a stack trace is printed when one is present.
            override fun log(level: IMLogger.Level, msg: String, throwable: Throwable?) {
                when (level) {
                    IMLogger.Level.DEBUG -> {
                        Log.d("IMLogger", msg, throwable)
                    }

                    IMLogger.Level.ERROR -> {
                        Log.e("IMLogger", msg, throwable)
                    }

                    IMLogger.Level.INFO -> {
                        Log.i("IMLogger", msg, throwable)
                    }

                    IMLogger.Level.WARNING -> {
                        Log.w("IMLogger", msg, throwable)
                    }

                    else -> {

                    }
                }
            }
        }
    ) // IMManager.init

    // Complaints filed from IM go to a fixed complainee name with id "0".
    IMComplaintManager.initImComplaintParam(
        IMComplaintBean().apply {
            beComplainer = "OK智慧学习"
            beComplainerId = "0"
        }
    )

    IMManager.addIMHandleMessageListener(
        object : IMManager.IMHandleMessageListener {
            //消息通知
            override fun onNotification(messageList: List<Message.Chat>) {
                // Raises one system notification per message, each with an intent that opens
                // ChatImActivity.
                for (message in messageList) {
                    //处理接收到的消息通知
                    Notify.sendNotification(
                        context = context,
                        message = message,
                        icon = R.mipmap.logo,
                        msgIntent = Intent(
                            context,
                            ChatImActivity::class.java
                        )
                    )
                }
            }

            //未读消息
            override fun onUnread(messageList: List<Message.Chat>) {
                // An empty batch returns early and leaves both the count and the last message
                // untouched.
                if (messageList.isEmpty()) return
                // The unread count grows by the batch size, for example 2 stored plus a batch of 3
                // gives 5. onEnterChatRoom resets it.
                MessageCenterCache.kfUnreadCountArchive.value =
                    MessageCenterCache.kfUnreadCountArchive.value + messageList.size
                // The stored last message is replaced only when contrastNewMessage returns
                // non-null for the old message and the newest one in the batch.
                IMApi.contrastNewMessage(
                    oldMessage = MessageCenterCache.kfLastMsgArchive.value,
                    newMessage = messageList.lastOrNull()
                )?.let {
                    MessageCenterCache.kfLastMsgArchive.value = it
                }
            }


            //消息已读
            override fun onEnterChatRoom() {
                //消息已读
                Notify.cancel()
                // Resetting to 0 pairs with the adding up done in onUnread.
                MessageCenterCache.kfUnreadCountArchive.value = 0
            }

            //收到新消息
            override fun onMessageCome(messageList: List<Message.Chat>) {
                // New messages update only the last-message archive, not the unread count.
                if (messageList.isEmpty()) return

                IMApi.contrastNewMessage(
                    oldMessage = MessageCenterCache.kfLastMsgArchive.value,
                    newMessage = messageList.lastOrNull(),
                )?.let {
                    MessageCenterCache.kfLastMsgArchive.value = it
                }
            }

        }
    )

    IMManager.addStateListener(object : Client.StateListener {
        override fun onStateChanged(state: Client.State) {
            // 客户端断开
            if (state is Client.State.Disconnect) {
                // Token失效
                if (state is Client.State.Disconnect.TOKENINVALID) {
                    // Only the TOKENINVALID disconnect leads to the displacement logout; other
                    // disconnect states are ignored here.
                    OKLogout.handleAccountDisplacement("您的账号已在其他设备登录")
                }
            }
        }
    })
}
