/*
 * Copies a JPush custom message's extra, message and title into nullable fields.
 */
package com.lorvavik.jx.lib.jpush

import cn.jpush.android.api.CustomMessage

class PushMessageBean(base: CustomMessage) {
    val extras: String? = base.extra
    var content: String? = base.message
    var title: String? = base.title
}
