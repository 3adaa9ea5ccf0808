/*
 * Handles send-button clicks on a VerifyCodeInput, throttled by interval milliseconds.
 */
package com.lorvavik.jx.lib.widget.common.input

import android.view.View
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue

class VerifyCodeInputSendClickListener(
    private val interval: Int,
    private val input: VerifyCodeInput
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val key = "_x-X_x-X-x-X-xx_x-XX_x_"
        val flag = key.hashCode().toString() + "__C_L._"
        // A missing stored time counts as 0, so the first click passes the throttle.
        val lastClickTime = (key.getKeyValue(flag) as? Long) ?: 0L
        val currentTime = System.currentTimeMillis()
        // Ignore clicks arriving within interval ms of the last accepted one
        if (currentTime - lastClickTime > interval) {
            // A click that passes the throttle is recorded even when this check fails, so a tap on
            // a disabled button still restarts the interval window.
            if (!input.isCountingDown && input.isSendButtonEnabled) {
                input.onSendButtonClicked.invoke()
            }

            key.setKeyValue(
                flag,
                currentTime
            )
        }
    }
}
