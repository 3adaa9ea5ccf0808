package com.lorvavik.phone.im.api.manager

import java.io.Serializable

/** Where the chat was opened from; written into each sent message's extra (channel, source, shop_id). */
class IMExtra : Serializable {
    var channel: String? = null
    var source: String? = null
    var shopId: String? = null
}
