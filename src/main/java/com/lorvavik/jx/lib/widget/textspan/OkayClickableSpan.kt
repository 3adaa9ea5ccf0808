/*
 * A clickable span that, when tapped inside a TextView, passes its stored url to its listener, and
 * draws its text without the usual link underline.
 */
package com.lorvavik.jx.lib.widget.textspan

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

class OkayClickableSpan(
    url: String,
    spanColor: Int,
    listener: OkayClickSpanListenter
) :
    ClickableSpan() {
    /** [是否进行监听] 为空即不监听 */
    var mUrl: String? = url
    var mColor: Int = spanColor
    var mListenter: OkayClickSpanListenter? = listener

    override fun onClick(view: View) {
        if (view is TextView) {
            val lsten = mListenter
            // The listener is called only when both the listener and the url are non-null, so
            // setting mUrl to null turns clicks off.
            if (lsten != null && mUrl != null) mListenter?.spanOnclick(mUrl!!)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    interface OkayClickSpanListenter {
        /**
         * span点击监听事件
         */
        fun spanOnclick(url: String)
    }
}
