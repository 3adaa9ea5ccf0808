/*
 * Shows a single-button dialog about the privacy policy update that cannot be cancelled. Its
 * button dismisses the dialog and stores status "0" and the given version, or an empty string when
 * the version is null.
 */
package com.lorvavik.jx.module.student.agreement

import android.app.Activity
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.dialog.OkaySingleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayUrls
import java.lang.ref.WeakReference

object OkayTextSpanUtil {
    //点击后不依赖于网络情况，存储当前是否弹出还是不弹出
    fun showAgreeDialog(context: WeakReference<Activity?>, version: String?) {

        // The activity must still be reachable, because a cleared WeakReference makes get()!!
        // throw.
        val dialogInfo = OkaySingleButtonDialogInfo(context.get()!!)
        //回调
        dialogInfo.onClick = {
            //保存标志位
            it.dismiss()
            AgreementUpdateStorage.saveAgreeStatus("0")
            AgreementUpdateStorage.saveAgreeVersion(version ?: "")
        }

        // The link uses the same config_sign and product_id as the request in
        // AgreementUpdateModel, and quick repeat taps are dropped.
        dialogInfo.onSpanOnclick = {
            val url: String =
                OkayUrls.h5Host + "plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=3"
            if (!U.isFastDoubleClick()) {
                ActRouteUtil.launchWebActivity(url, "")
            }
        }

        dialogInfo.title = "协议更新提示"
        dialogInfo.content =
            "我们依据最新的法律要求更新了《隐私政策》的相关内容，特向您推送此提示，请您仔细阅读并充分理解相关条款，我们将严格按照条款内容向您提供服务。若不同意更新内容则会退出登录，我们将无法继续为您提供服务。"
        dialogInfo.buttonText = "我知道了"
        //span点击
        dialogInfo.spanOnclickable = true
        dialogInfo.cancelAble = false

        okayDialog.showSingleButtonDialog(dialogInfo)

    }

}
