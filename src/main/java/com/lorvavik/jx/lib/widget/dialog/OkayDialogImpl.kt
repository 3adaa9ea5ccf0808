/*
 * Maps each info type to one RemindDialog inner class, builds a fresh instance per call and calls
 * show on it. Only showDoubleButtonDialog passes the Dialog returned by show back to the caller;
 * the others return nothing. Two methods take OkaySingleButtonDialogInfo and two take
 * OkayDoubleButtonDialogInfo, differing only in which RemindDialog class draws it.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Dialog

class OkayDialogImpl : OkayDialogInterface {

    override fun showReceiveWebViewDialog(info: WebViewDialogInfo) {
        RemindDialog.ReceiveWebViewDialog(info).show()
    }

    override fun showRichText2ButtonDialog(info: RichText2ButtonDialogInfo) {
        RemindDialog.CommonRichTextDialog(info).show()
    }

    override fun showIfNeededWebViewDialog(info: IfNeededWebViewDialogInfo) {
        RemindDialog.IfNeededWebViewDialog(info).show()
    }

    override fun showContentDoubleButtonDialog(info: OkayDoubleButtonDialogInfo) {
        RemindDialog.ContentTwnBtnDialog(info).show()
    }

    override fun showNotitleSingleButtonDialog(info: OkaySingleButtonDialogInfo) {
        RemindDialog.NoTitleSingleBtnDialog(info).show()
    }

    override fun showSingleButtonDialog(info: OkaySingleButtonDialogInfo) {
        RemindDialog.TitleSingleBtnDialog(info).show()
    }

    override fun showDoubleButtonDialog(info: OkayDoubleButtonDialogInfo): Dialog? {
        return RemindDialog.TitleTwnBtnDialog(info).show()
    }

    override fun showForceUpdateDialog(info: OkayForceUpdateDialogInfo) {
        RemindDialog.ForceUpdateDialog(info).show()
    }

    override fun showTackDialog(info: TackAuthDialogInfo) {
        //权限申请弹框
        RemindDialog.TackDialog(info).show()
    }

}
