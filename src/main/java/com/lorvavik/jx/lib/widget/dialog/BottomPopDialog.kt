/*
 * Shows a caller-supplied view at the bottom of a full-width dialog, slides it up from below, and
 * lets a tap on the surrounding area close the dialog. The view goes into an inflated FrameLayout,
 * which becomes the content handed to showCommonDialog through a DialogInfo. The outside-tap
 * handler is attached only once the slide starts, and it throttles taps with a timestamp stored
 * through getKeyValue and setKeyValue.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.dismiss2
import com.lorvavik.jx.lib.baseutil.ext.DialogInfo
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.showCommonDialog
import com.lorvavik.jx.lib.widget.R

object BottomPopDialog {
    fun show(view: View, activity: Activity): Dialog? {
        // Returns null without building anything when the activity is finishing.
        if (activity.isFinishing) {
            return null
        }
        val contentView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_bottom_pop, activity.window.decorView as ViewGroup, false)

        val layout = contentView as FrameLayout
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view spans the width, keeps its own
        // height and sits at the bottom.
        val layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
            gravity = Gravity.BOTTOM
        }
        layout.addView(view, layoutParams)

        val info = DialogInfo()
        info.width = -1
        info.height = U.getPhoneScreenHeight()-U.getStatusBarHeight()
        info.cancelAble = true
        info.contentView = layout
        info.gravity = Gravity.BOTTOM
        val dialog = activity.showCommonDialog(info)

        val origAlpha = view.alpha
        // Hidden until the post block moves it below the screen, so it never flashes at its final
        // spot first.
        view.alpha = 0f
        // A clickable view consumes its own taps, so only taps outside it reach the layout
        // listener.
        view.isClickable = true

        view.post {
            // The height is read inside post so it reflects layout: a 300 px view starts 300 px
            // down and slides to 0 in 200 ms.
            view.translationY = view.height.toFloat()
            view.alpha = origAlpha
            view.animate().translationY(0f).setDuration(200).start()
            layout.setOnClickListener {
                // ignore clicks repeated within 500 ms
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                val now = System.currentTimeMillis()
                if (now - lastClick > 500) {
                    // Dismisses only after the slide has ended; a tap during the slide still
                    // records its time, so it blocks the next 500 ms.
                    if (view.translationY == 0f) {
                        dialog.dismiss2()
                    }
                    "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                }
            }
        }
        return dialog
    }
}
