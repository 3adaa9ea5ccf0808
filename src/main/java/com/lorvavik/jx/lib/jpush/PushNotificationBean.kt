package com.lorvavik.jx.lib.jpush

import cn.jpush.android.api.NotificationMessage

/**
 * Copies the fields from a NotificationMessage; any of them may be null. extras is the push's
 * JSON text (type, loadUrl ... as OutsideDispatch reads them).
 */
class PushNotificationBean(base: NotificationMessage) {
    /**
     * Only extras is fixed. title, content, msgId and notificationId may be rewritten after the
     * copy.
     */
    val extras: String? = base.notificationExtras
    var title: String? = base.notificationTitle
    var content: String? = base.notificationContent
    var msgId: String? = base.msgId
    var notificationId: Int = base.notificationId
}
