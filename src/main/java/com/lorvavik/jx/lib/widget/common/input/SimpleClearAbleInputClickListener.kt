/*
 * Clears a SimpleClearAbleInput on click, dropping taps that arrive within interval milliseconds
 * of the last accepted one.
 */
package com.lorvavik.jx.lib.widget.common.input

import android.view.View
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue

class SimpleClearAbleInputClickListener(
    private val interval: Int,
    private val clearable: SimpleClearAbleInput
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val key = "_x-X_x-X-x-X-xx_x-XX_x_"
        val flag = key.hashCode().toString() + "__C_L._"
        // A missing or non-Long stored value counts as 0, so the first click passes. With interval
        // 500 and a last click at 1000, a click at 1400 is dropped and one at 1501 clears.
        val lastClickTime = (key.getKeyValue(flag) as? Long) ?: 0L
        val currentTime = System.currentTimeMillis()
        // Ignore clicks arriving within interval ms of the last accepted one
        if (currentTime - lastClickTime > interval) {
            clearable.input.setText("")
            key.setKeyValue(
                flag,
                currentTime
            )
        }
    }
}
