/*
 * Turns plain text into a SpannableString with one OkayClickableSpan per entry and sets it on a
 * TextView so the spans can be tapped. Each tap first checks U.isFastDoubleClick(). If that
 * returns true, the tap is dropped; otherwise the optional spanClick receives the entry's url.
 */
package com.lorvavik.jx.lib.widget.textspan

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.U

object OkayTextSpanUtil {
    /**
     * 替换Text的Span事件
     */
    fun resetSpanContent(
        st_content: TextView?,
        content: String,
        textSpans: List<TextSpanEntity>?,
        spanClick: ((host: String)->Unit)?
    ) {

        //替换字段
        val span = SpannableString(content)
        textSpans.let {
            if (!it.isNullOrEmpty()) {
                // Indices point into content, with the end excluded: for "Read terms" with
                // startIndex 5 and endIndex 10, the span covers "terms". Indices outside the text
                // make setSpan throw.
                it.forEach { item ->
                    span.setSpan(
                        item.url?.let { host ->
                            OkayClickableSpan(
                                host,
                                item.spanColor,
                                object : OkayClickableSpan.OkayClickSpanListenter {
                                    override fun spanOnclick(url: String) {
                                        if (U.isFastDoubleClick()) {
                                            return
                                        }
                                        spanClick?.let {
                                            spanClick.invoke(url)
                                        }

                                    }
                                })
                        },
                        item.startIndex, item.endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }

            }
        }

        // Without LinkMovementMethod, the TextView does not pass taps to a ClickableSpan, so no
        // span would fire.
        st_content?.movementMethod = LinkMovementMethod.getInstance()//添加span点击监听事件
        st_content?.text = span
        // A transparent highlight hides the background that is normally drawn on a pressed link.
        st_content?.highlightColor = android.graphics.Color.TRANSPARENT
    }
}
