/*
 * Shows a dialog for a phone number that has no bound account, with register, bind-account and
 * close actions whose callbacks the caller supplies. The inflated layout becomes the content of a
 * cancelable common dialog that is 79% of the screen width and wraps its height. Every action goes
 * through the same 500 ms throttle key used by the confirm button in PasswordResetCheckActivity. A
 * handled click on any of these buttons therefore blocks all of them for that window.
 */
package com.lorvavik.jx.module.student.login

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.dismiss2
import com.lorvavik.jx.lib.baseutil.ext.DialogInfo
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.showCommonDialog
import com.lorvavik.jx.module.student.R

object PhoneNotBindAccountAlert {

    fun show(activity: Activity, registerClick: () -> Unit, accountBindClick: () -> Unit) {
        // The decor view is passed only so the inflated view gets layout params; with attachToRoot
        // false the dialog hosts the view instead.
        val root = activity.window.decorView as ViewGroup
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.stu_dialog_phone_not_bind, root, false)
        val dialog = activity.showCommonDialog(
            DialogInfo().apply {
                cancelAble = true
                contentView = inflate
                // For example, a 1080 px wide screen gives 1080 × 0.79 = 853.2, truncated to 853
                // px.
                width = (U.getPhoneScreenWidth() * 0.79f).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        )
        // Clicks within timeGap ms of the last handled click (shared tag) are ignored
        inflate.findViewById<TextView>(R.id.register).setOnClickListener {
            val timeGap = 500
            val tagKey = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
            val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(tagKey) as? Long ?: 0L
            val now = System.currentTimeMillis()
            if (now - lastClick > timeGap) {
                // The dialog is dismissed before the register callback runs.
                dialog.dismiss2()
                registerClick.invoke()
                "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(tagKey, now)
            }
        }
        inflate.findViewById<TextView>(R.id.accountBind).setOnClickListener {
            val timeGap = 500
            val tagKey = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
            val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(tagKey) as? Long ?: 0L
            val now = System.currentTimeMillis()
            if (now - lastClick > timeGap) {
                // Unlike register and close, this handler does not dismiss the dialog itself.
                accountBindClick.invoke()
                "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(tagKey, now)
            }
        }
        inflate.findViewById<ImageView>(R.id.close).setOnClickListener {
            val timeGap = 500
            val tagKey = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
            val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(tagKey) as? Long ?: 0L
            val now = System.currentTimeMillis()
            if (now - lastClick > timeGap) {
                // Close only dismisses the dialog and calls neither callback.
                dialog.dismiss2()
                "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(tagKey, now)
            }
        }
    }
}
