/*
 * Gates features on VIP status by asking VIPInfoProvider and handling members and non-members
 * differently. Non-members are shown either a protocol web-view dialog loaded from the server or a
 * tack authorization dialog. Accepting the protocol dialog confirms membership and then passes
 * control to JoinMemberAlert. One shared loadingDialog covers these network waits. Each check
 * dismisses the old one and creates a new one on the most recently recorded activity.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.app.Activity
import android.util.Log
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.dialog.TackAuthDialogInfo
import com.lorvavik.jx.lib.widget.dialog.WebViewDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.bean.JoinMemberStuResp
import com.lorvavik.jx.module.base.values.OkayUrls

object VipRightUtil {

    /**
     * Shared by every flow here. The confirm handler reuses it if it already exists, while
     * checkIsVip and checkIsVipForTack always replace it.
     */
    private var loadingDialog: OKLoadingDialog? = null

    fun showReceiveWebViewDialog(activity: Activity) {
        // The response's protocol_info.content becomes the dialog body. If the request fails, only
        // the server message is toasted and no dialog appears.
        OkayHttpPost(OkayUrls.baseHost + "sapi/platform/app_config/new_protocol")
            .setKClass<JoinMemberStuResp>()
            .params {
                it.put("token", OKUser.token)
                    .put("uid", OKUser.uid)
                    .put("config_sign", "STUDENT_RECEIVE_ONE_STAR_MEMBER")
                    .put("need_data", 1)
                    .put("product_id", 3)
            }
            .onSuccess { resp ->
                if (U.isDebugAPK()) {
                    Log.e(
                        "showIfNeededDialog",
                        "\n|\n|\n    resp.data.protocol_info.content: ${resp.data.protocol_info.content}\n|\n|\n                    "
                    )
                }
                okayDialog.showReceiveWebViewDialog(
                    WebViewDialogInfo(activity).also {
                        it.content = resp.data.protocol_info.content
                        // Touching outside the dialog does not close it, but the cancelAble flag
                        // still allows a normal cancel.
                        it.cancelOnTouchOutside = false
                        it.cancelAble = true
                        it.onConfirmClick = {
                            if (loadingDialog == null) {
                                // Built on lastActivity rather than the activity passed in, and
                                // only the first time. The !! throws if no activity has been
                                // recorded.
                                loadingDialog = OKLoadingDialog(AppPageRecord.lastActivity!!)
                            }
                            loadingDialog?.show(false)
                            VIPInfoProvider.confirmVIP({
                                // runCatching swallows any exception from dismiss, so the
                                // follow-up alert still runs.
                                runCatching {
                                    it.dismiss()
                                }
                                AppPageRecord.lastActivity?.apply {
                                    // Both JoinMemberAlert callbacks dismiss the loading dialog,
                                    // so it stays on screen until the alert flow ends.
                                    JoinMemberAlert.showIfNeededDialog(this, {
                                        loadingDialog?.dismiss()
                                    }, {
                                        loadingDialog?.dismiss()
                                    })
                                }

                            }, { msg, _ ->
                                if (msg == null) toastNetworkError() else toast(msg)
                                // When confirmation fails, the protocol dialog is left open and
                                // confirm can be pressed again.
                                loadingDialog?.dismiss()
                            })
                        }
                        //取消点击后
                        it.onCloseClick = {
                            runCatching {
                                it.dismiss()
                            }

                        }
                    }
                )
            }
            .onFailed {msg,_ ->
                toast(msg)
            }
            .request()
    }

    /**
     * Called back once a judgeIsVip outcome has been handled.
     */
    interface QueryIsVipListener {
        fun complete()
    }

    fun judgeIsVip(listener: QueryIsVipListener) {
        VIPInfoProvider.queryIsVIP({
            listener.complete()
        }, {
            //非会员，显示领取弹窗
            AppPageRecord.lastActivity?.apply {
                showReceiveWebViewDialog(this)
                // In the non-member branch, complete() runs only when an activity is recorded. It
                // fires right after the dialog request starts, without waiting for it to finish.
                listener.complete()
            }
        }, { msg, _ ->
            if (msg == null) toastNetworkError() else toast(msg)
            listener.complete()
        })
    }

    fun checkIsVip(yes: () -> Unit) {
        // Dismisses any earlier loading dialog before the reference is overwritten.
        if (loadingDialog != null) {
            runCatching {
                loadingDialog?.dismiss()
            }
        }
        loadingDialog = OKLoadingDialog(AppPageRecord.lastActivity!!)
        loadingDialog?.show(false)
        VIPInfoProvider.queryIsVIP({
            //查询是会员
            yes.invoke()
            // yes runs before the loading dialog closes.
            loadingDialog?.dismiss()
        }, {
            //非会员，显示领取弹窗
            AppPageRecord.lastActivity?.apply {
                showReceiveWebViewDialog(this)
                // This dismissal happens only when lastActivity is non-null, because it sits
                // inside apply.
                loadingDialog?.dismiss()
            }

        }, { msg, _ ->
            if (msg == null) toastNetworkError() else toast(msg)
            loadingDialog?.dismiss()
        })
    }

    fun checkIsVipForTack(yes: () -> Unit) {
        if (loadingDialog != null) {
            runCatching {
                loadingDialog?.dismiss()
            }
        }
        loadingDialog = OKLoadingDialog(AppPageRecord.lastActivity!!)
        loadingDialog?.show(false)
        VIPInfoProvider.queryIsVIP({
            //查询是会员
            yes.invoke()
            loadingDialog?.dismiss()
        }, {
            //非会员，显示领取弹窗
            AppPageRecord.lastActivity?.apply {
                // This is the only difference from checkIsVip: non-members get the tack
                // authorization dialog instead of the protocol dialog.
                okayDialog.showTackDialog(TackAuthDialogInfo(this))
                loadingDialog?.dismiss()
            }
        }, { msg, _ ->
            if (msg == null) toastNetworkError() else toast(msg)
            loadingDialog?.dismiss()
        })
    }
}
