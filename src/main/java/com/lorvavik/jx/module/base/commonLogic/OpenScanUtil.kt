/*
 * Opens the student scan page once camera permission is granted. If permission is refused, it
 * shows a two-button prompt that can send the user to this app's system settings. It also finishes
 * every recorded activity whose class simple name differs from a given one.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.Manifest
import android.app.Activity
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.permission.PermissionRequester
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute

object OpenScanUtil {

    /**
     * 是否是作业加入
     */
    var joinSource: Boolean = false

    //打开扫描页，没有相机权限时弹窗引导去设置
    fun openScanPage(activity:Activity) {
        // The callback receives whether the camera permission was granted, and only a true result
        // launches the scan activity.
        PermissionRequester.request(activity, Manifest.permission.CAMERA) {
            if (it) {
                ActRouteUtil.launchOkayActivity(activity, OkayActivityRoute.StudentScanActivity)
            } else {
                val info = OkayDoubleButtonDialogInfo(activity)
                info.apply {
                    onLeftClick = { dialog ->
                        dialog.dismiss()
                    }

                    // The right button both closes the prompt and opens the app's system settings
                    // page.
                    onRightClick = { dialog ->
                        dialog.dismiss()
                        U.jumpToAppSystemSetting(activity)
                    }
                    title = "温馨提示"
                    content = "您的相机功能好像有问题哦～\n去\"设置>权限>相机\"开启一下吧"
                    buttonTextLeft = "取消"
                    buttonTextRight = "去设置"
                    okayDialog.showDoubleButtonDialog(this)
                }
            }
        }
    }

    /**
     * Matching uses the simple class name only, so if no recorded activity matches, all of them
     * are finished.
     */
    fun closeOtherActivity(simpleName: String) {
        for (activity in AppPageRecord.getAll()) {
            if (activity::class.java.simpleName != simpleName) {
                activity.finish()
            }
        }
    }



}
