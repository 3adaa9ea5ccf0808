/*
 * Inflates a header layout into this FrameLayout and exposes its icon and name views to the owner.
 * Clicks on the inner container are passed to onClick only when more than 500 ms have passed since
 * the last passed click. The time of that click is kept through getKeyValue and setKeyValue under
 * a fixed key pair.
 */
package com.lorvavik.jx.module.student.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.widget.skin.OKRelativeLayout
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.module.student.R

class StudentMineHeader : FrameLayout {

    val icon: ImageView
    val name: TextView

    /**
     * Set by the owner. When it is null, a click that passes the interval check still updates the
     * stored time, but nothing is notified.
     */
    var onClick: View.OnClickListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // attachToRoot is true, so the inflated views become children of this view, and the
        // findViewById calls below can find them.
        LayoutInflater.from(GlobalApplication.getApplication())
                .inflate(R.layout.stu_layout_mine_header, this, true)
        val container: OKRelativeLayout = findViewById(R.id.container)
        container.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                val timeD = getKeyValue("_x-X_x-X-x-X-xx_x-XX_x_", key)
                // A missing or non-Long stored value falls back to 0, so the first click always
                // passes the check.
                val clickTime = if (timeD is Long) {
                    timeD
                } else {
                    0L
                }
                val currentTime = System.currentTimeMillis()
                //重复点击判断间隔
                if (currentTime - clickTime > 500) {
                    onClick?.onClick(view)
                    setKeyValue("_x-X_x-X-x-X-xx_x-XX_x_", key, currentTime)
                }
            }

        })
        // Both vals are assigned here because a val property must be set before the constructor
        // ends.
        icon = findViewById(R.id.headerIcon)
        name = findViewById<OKTextView>(R.id.nameText)
    }

}
