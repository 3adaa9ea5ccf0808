/*
 * Builds and shows a bottom pop-up menu of grasp levels. show fills a vertical LinearLayout with
 * one text row per item, each followed by a separator, then a final cancel row, and hands the
 * layout to BottomPopDialog. makeItem tags each row with its item, or with the string "cancel",
 * and one shared click listener reads that tag to either call onClick with the item and the dialog
 * or dismiss the dialog. A timestamp stored under a fixed key limits handled clicks to one per 500
 * ms.
 */
package com.lorvavik.jx.module.student.obser.helper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.dismiss2
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.widget.dialog.BottomPopDialog
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.bean.StudentKGraspResp

object GraspLevelBottomMenu {

    fun show(context: Activity, list: List<StudentKGraspResp.GraspLevelItem>, onClick: (StudentKGraspResp.GraspLevelItem, Dialog) -> Unit) {
        val inflate = View.inflate(context, R.layout.obser_dialog_grasp_level, null) as LinearLayout
        inflate.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        for (item in list) {
            inflate.addView(makeItem(context, item, Color.parseColor("#34343E"), item.name), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, U.dp2px(50)))
            // The separator is half a dp tall, rounded to the nearest pixel. For example, if
            // dp2px(1) is 3, then 3/2 + 0.5 = 2.0, which gives 2 px.
            inflate.addView(makeLine(context), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (U.dp2px(1) / 2f + 0.5f).toInt()))
        }
        inflate.addView(makeItem(context, null, Color.parseColor("#45C4D9"), "取消"), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, U.dp2px(50)))
        // Listeners are attached only when show returns a dialog. Every child gets the same
        // listener, including the separators.
        BottomPopDialog.show(inflate, context)?.also { dialog ->
            repeat(inflate.childCount) { index ->
                inflate.getChildAt(index)?.setOnClickListener { v ->
                    // ignore clicks that follow the previous handled click within 500 ms
                    val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                    // A missing or non-Long stored value counts as 0, so the first click passes
                    // the check.
                    val last = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                    val now = System.currentTimeMillis()
                    // The timestamp is saved after any click that passes this check, even one on a
                    // separator whose tag matches neither branch, so that click also starts a new
                    // 500 ms window.
                    if (now - last > 500) {
                        if (v.tag is StudentKGraspResp.GraspLevelItem) {
                            onClick(v.tag as StudentKGraspResp.GraspLevelItem, dialog)
                        } else if (v.tag == "cancel") {
                            dialog.dismiss2()
                        }
                        "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                    }
                }
            }
        }
    }

    private fun makeLine(context: Context): View = View(context).apply {
        setBackgroundColor(Color.parseColor("#DCE0E9"))
        alpha = 0.6f
    }

    private fun makeItem(context: Context, item: StudentKGraspResp.GraspLevelItem?, @ColorInt color: Int, text: String): TextView = TextView(context).apply {
        // A null item marks the cancel row, and the click listener compares against this same
        // string.
        tag = item ?: "cancel"
        gravity = Gravity.CENTER
        setSingleLine()
        setText(text)
        setTextColor(color)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
    }
}
