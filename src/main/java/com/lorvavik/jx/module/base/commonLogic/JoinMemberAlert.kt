/*
 * Shows a server-supplied protocol dialog at most once per user, tracked by a flag in local
 * storage keyed by uid. showIfNeededDialog checks the flag and fetches the protocol content. On
 * success it shows the content in a web-view dialog, saves the flag and calls yes; on failure it
 * calls no and shows a toast.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.app.Activity
import android.util.Log
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.localStorage
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.widget.dialog.IfNeededWebViewDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.bean.JoinMemberStuResp
import com.lorvavik.jx.module.base.values.OkayUrls

object JoinMemberAlert {


    /**
     * When the flag is already set, neither yes nor no is called, so callers get no callback.
     */
    fun showIfNeededDialog(activity: Activity, yes: () -> Unit, no: () -> Unit) {
        if (!hasShown) {
            val url = OkayUrls.baseHost + "sapi/platform/app_config/new_protocol"
            OkayHttpPost()
            OkayHttpPostEntity(url, JoinMemberStuResp::class.java)
                .params {
                    it.put("token", OKUser.getToken())
                        .put("uid", OKUser.getUid())
                        .put("config_sign", "STUDENT_ONE_FREE_MEMBER")
                        .put("need_data", 1)
                        .put("product_id", 3)

                }.onSuccess {
                    // The protocol content is logged only in debug builds.
                    if (U.isDebugAPK()) {
                        Log.e("showIfNeededDialog",
                            "\n|\n|\n    resp.data.protocol_info.content: ${it.data.protocol_info.content}\n|\n|\n                    ")

                    }
                    val param = IfNeededWebViewDialogInfo(activity).apply {
                        content = it.data.protocol_info.content
                        cancelAble = true
                        cancelOnTouchOutside = false
                        // Dismiss calls are wrapped in runCatching, so an exception while
                        // dismissing is swallowed.
                        setOnClick { dialog -> runCatching { dialog.dismiss() } }
                        setOnCloseClick { runCatching { it.dismiss() } }
                    }
                    okayDialog.showIfNeededWebViewDialog(param)
                    // The flag is saved only after a successful fetch, so a failed request leaves
                    // it unset and a later call tries again.
                    setShown()
                    yes()
                }.onFailed { msg, _ -> no(); toast(msg) }
                .request()


        }

    }

    /**
     * Key is "jn_oim_" plus the uid, e.g. uid 42 gives "jn_oim_42"; the caller ignores the
     * returned save result.
     */
    private fun setShown(): Boolean {
        return localStorage.save("jn_oim_${OKUser.uid}", "1")
    }


    /**
     * True only when the stored value equals "1"; a missing key gives false.
     */
    private val hasShown: Boolean
        get() = localStorage.get("jn_oim_${OKUser.uid}") == "1"
}
