package com.lorvavik.phone.im.core.http.bean

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean

/** The chat server's message records (history_message), oldest first; also one pushed record. */
class HistoryMessage : HttpBaseBean() {
    var data: Data = Data()

    class Data {
        var msg_record: List<R>? = null
    }

    class R {
        var id: Long? = null
        var bussiness_id: Int? = null
        var create_time: Long? = null
        var sender: Long? = null
        var receiver: Long? = null
        var mimetype: String? = null
        var body: String = ""
        /** 0 unread, 2 read */
        var status: Int? = null
        var msgtype: String? = null
        var receiver_role: String? = null
        var sender_role: String? = null
    }
}
