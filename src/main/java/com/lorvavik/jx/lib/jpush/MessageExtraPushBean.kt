/*
 * A plain holder whose nullable fields all stay null until they are assigned.
 */
package com.lorvavik.jx.lib.jpush

class MessageExtraPushBean {
    var type: Int? = null
    var loadUrl: String? = null
    var taskId: String? = null
    var publishId: String? = null
    var publishName: String? = null
    var msgType: String? = null
    var msgName: String? = null
    var hideTitleBar: Int? = null
}
