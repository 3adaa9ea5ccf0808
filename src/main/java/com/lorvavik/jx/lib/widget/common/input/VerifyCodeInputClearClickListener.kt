/*
 * Empties the VerifyCodeInput text on click, throttled by interval and using the same key and flag
 * as the other two click listeners in this package.
 */
package com.lorvavik.jx.lib.widget.common.input

import android.view.View
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue

class VerifyCodeInputClearClickListener(
    private val interval: Int,
    private val clearable: VerifyCodeInput
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val key = "_x-X_x-X-x-X-xx_x-XX_x_"
        val flag = key.hashCode().toString() + "__C_L._"
        val lastClickTime = (key.getKeyValue(flag) as? Long) ?: 0L
        val currentTime = System.currentTimeMillis()
        // Ignore clicks arriving within interval ms of the last accepted one
        if (currentTime - lastClickTime > interval) {
            // Emptying the text fires the view's text watcher, which then hides the clear icon.
            clearable.input.setText("")
            key.setKeyValue(
                flag,
                currentTime
            )
        }
    }
}
