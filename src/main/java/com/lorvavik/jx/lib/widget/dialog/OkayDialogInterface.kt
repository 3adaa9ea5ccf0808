package com.lorvavik.jx.lib.widget.dialog

import android.app.Dialog

/**
 * 统一弹框 规范，标题、正文、双按钮样式
 */
interface OkayDialogInterface {

    /**
     * 使用公用的ReceiveWebViewDialog
     */
    fun showReceiveWebViewDialog(info: WebViewDialogInfo)

    /**
     * 文字、确定取消
     */
    fun showRichText2ButtonDialog(info: RichText2ButtonDialogInfo)

    /**
     * 标题、内容、前往处理按钮
     */
    fun showIfNeededWebViewDialog(info: IfNeededWebViewDialogInfo)

    /**
     * Android双按钮弹框 标题、内容、取消、确定
     */
    fun showContentDoubleButtonDialog(info: OkayDoubleButtonDialogInfo)

    /**
     * 无标题单按钮弹框 内容、确定
     */
    fun showNotitleSingleButtonDialog(info: OkaySingleButtonDialogInfo)

    /**
     * 单按钮模板 标题、内容、确定
     */
    fun showSingleButtonDialog(info: OkaySingleButtonDialogInfo)

    /**
     * 双按钮弹框 标题、内容、左右按钮
     */
    fun showDoubleButtonDialog(info: OkayDoubleButtonDialogInfo):Dialog?

    /**
     * 升级弹窗
     */
    fun showForceUpdateDialog(info: OkayForceUpdateDialogInfo)

    /**
     * 权限申请弹框
     */
    fun showTackDialog(info: TackAuthDialogInfo)
}
