/*
 * Fills a horizontal strip of subject labels for one record item: makeSubject clears the given
 * LinearLayout, hides it when the item has no subjects, and otherwise appends one styled TextView
 * per non-blank subject name.
 */
package com.lorvavik.jx.ocr.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvavik.jx.ocr.model.bean.OcrJkRecordResp
import com.lorvavik.jx.ocr.widget.dp2px

object H {
    fun makeSubject(bean: OcrJkRecordResp.Item, container: LinearLayout) {
        val subjectList = bean.subject
        container.removeAllViews()
        // A null or empty list hides the container; if every name is blank, the container stays
        // visible but empty.
        if (subjectList.isNullOrEmpty()) {
            container.visibility = View.GONE
        } else {
            container.visibility = View.VISIBLE
            subjectList.forEachIndexed { _, subject ->
                subject.subjectName?.let { sub ->
                    if (sub.isNotBlank()) {
                        container.addView(createSubjectTextView(container.context, sub))
                    }
                }
            }

            // Each label is shifted right by its index times spaces, so the third label (i = 2)
            // moves 2 * spaces pixels; translationX moves only the drawing, not the layout slots.
            val spaces = container.context.dp2px(6)
            val childCount = container.childCount
            for (i in 0 until childCount) {
                val child = container.getChildAt(i)
                child.translationX = (i * spaces).toFloat()
            }
        }
    }

    private fun createSubjectTextView(context: Context, str: String): TextView {
        val tvSub = TextView(context)
        tvSub.text = str
        tvSub.setTextSize(12f)
        tvSub.gravity = Gravity.CENTER
        // The width wraps the text and the height fills the container, so every label takes the
        // strip's height.
        tvSub.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        tvSub.setPadding(context.dp2px(5), 0, context.dp2px(5), 0)
        tvSub.setBackgroundColor(Color.parseColor("#1015B0D6"))
        tvSub.setTextColor(Color.parseColor("#22B2D6"))
        return tvSub
    }
}
