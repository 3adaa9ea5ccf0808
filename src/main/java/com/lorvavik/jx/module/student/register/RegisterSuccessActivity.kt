/*
 * Shows the account id after registration, lets the user copy it to the clipboard, and sends every
 * exit toward the student main page. onCreate calls initViews once to wire the views. The close
 * button, the main button and the back press all end in loadMain, which finishes the pages held by
 * AppPageRecord and then launches the main activity.
 */
package com.lorvavik.jx.module.student.register

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageButton
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.widget.skin.CommonButton
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.student.R

class RegisterSuccessActivity : OkayBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_success)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.register_success_text_view).let {
            val fullUid = "帐号：${OKUser.uid}"
            val spannable = SpannableString(fullUid)
            val tipsColorSpan = ForegroundColorSpan(Color.argb(255, 52, 52, 61))
            val uidColorSpan = ForegroundColorSpan(Color.argb(255, 104, 195, 214))
            // The first three characters are the 帐号： prefix and get the dark color, and the rest
            // gets the uid color. For uid 12345 the text has length 8, so the spans cover 0–3 and
            // 3–8.
            spannable.setSpan(tipsColorSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannable.setSpan(uidColorSpan, 3, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            it.text = spannable
        }
        findViewById<TextView>(R.id.register_success_tv_copy).setTextColor(Color.argb(255, 104, 195, 214))
        findViewById<TextView>(R.id.register_success_tv_copy).setOnClickListener {
            // Ignore clicks arriving within 500 ms of the last handled one
            val clickKey = "_x-X_x-X-x-X-xx_x-XX_x_"
            val timeKey = "${clickKey.hashCode()}__C_L._"
            // The last click time is kept through the getKeyValue/setKeyValue extensions. When no
            // Long is stored, it falls back to 0, so a first click passes the check.
            val lastClickTime = clickKey.getKeyValue(timeKey) as? Long ?: 0L
            val now = System.currentTimeMillis()
            if (now - lastClickTime > 500) {
                val uid = OKUser.uid
                toast(if (copy(uid)) "复制成功" else "复制失败，请重试")
                // The time is recorded for every handled click, even when the copy failed.
                clickKey.setKeyValue(timeKey, now)
            }
        }
        findViewById<ImageButton>(R.id.register_success_close_image).setOnClickListener {
            loadMain()
        }
        findViewById<CommonButton>(R.id.register_success_button).setOnClickListener {
            loadMain()
        }
    }

    private fun <T, R> T.transform(block: (T) -> R): R = block(this)

    fun copy(copyStr: String?): Boolean {
        // A null or empty uid is reported as a failure without touching the clipboard.
        if (copyStr.isNullOrEmpty()) {
            return false
        }

        return try {
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("Label", copyStr))

            true
        } catch (e: Exception) {
            false
        }
    }

    private fun loadMain() {
        AppPageRecord.getAll().forEach {
            it.finish()
        }
        ActRouteUtil.launchStudentMainActivity(this) {
            it.needRefreshToken = false
        }
    }

    override fun onBackPressed() {
        // loadMain runs after the default back handling, so back also leads to the main page, just
        // like the two buttons.
        super.onBackPressed()
        loadMain()
    }
}
