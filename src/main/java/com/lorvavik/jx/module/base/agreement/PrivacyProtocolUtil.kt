/*
 * Builds and shows three non-cancelable agreement dialogs: the first-launch consent prompt, the
 * update prompt, and a follow-up confirmation. Each takes the Activity through a WeakReference and
 * shows nothing if it has already been collected. Each passes the caller's callbacks straight to
 * the buttons, leaving dismissal and any saved consent to the caller. Link taps in the first two
 * dialogs open the tapped URL as a web page with an empty title.
 */
package com.lorvavik.jx.module.base.agreement

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.RichText2ButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.getOkayDialog
import com.lorvavik.jx.lib.widget.textspan.TextSpanEntity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayUrls
import java.lang.ref.WeakReference

object PrivacyProtocolUtil {
    /**
     * 首次启动，展示啊隐私协议
     */
    fun showPrivacyProtocolDialog(context: WeakReference<Activity>,
                                  onDisagree: (dialog: Dialog) -> Unit,
                                  onAgree: (dialog: Dialog) -> Unit){
        // Each span carries the full page URL as its click payload. The offsets index into
        // content, where the bracketed user and privacy agreement names start at characters 57 and
        // 64 and each run six characters, so any edit to the text before them must shift these
        // numbers.
        val spans = mutableListOf<TextSpanEntity>().apply {
            val userAgreementUrl = OkayUrls.h5Host + PrivacyProtocolUrls.userProtocol
            add(
                TextSpanEntity(
                    userAgreementUrl,
                    57,
                    63,
                    Color.parseColor("#45C4D9")
                )
            )

            val privacyAgreementUrl = OkayUrls.h5Host + PrivacyProtocolUrls.agreementUrl
            add(
                TextSpanEntity(
                    privacyAgreementUrl,
                    64,
                    70,
                    Color.parseColor("#45C4D9")
                )
            )
        }
        val content =
            "感谢您选择本产品，我们非常重视您的个人信息和隐私保护。为更好地保障您的个人权益，在使用我们的产品前，请务必审慎阅读《用户协议》和《隐私政策》内的所有条款，如您对以上协议内容有任何疑问，可通过协议内的邮箱与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务！"
        val title = "用户协议与隐私政策"

        // Null when the Activity is gone, which turns the apply and show steps below into no-ops.
        var okayDoubleButtonDialogInfo = context.get()?.let {
            OkayDoubleButtonDialogInfo(it)
        }
        okayDoubleButtonDialogInfo?.apply {
            this.title = title
            this.content = content
            this.setOnLeftClick(onDisagree)
            this.setOnRightClick(onAgree)
            this.cancelAble = false
            this.spanOnclickable = true
            // The click value is the span's URL; a null value opens nothing.
            this.setOnSpanTextClick{
                it?.let {
                    ActRouteUtil.launchWebActivity(url = it, title = "")
                }
            }
            this.buttonTextLeft = "不同意"
            this.buttonTextRight = "同意"
            this.setTextSpans(spans)
        }
        okayDoubleButtonDialogInfo?.let {
            getOkayDialog().showDoubleButtonDialog(it)
        }
    }

    /**
     * 协议更新提示，需要确定是否同意
     */
    fun showPrivacyProtocolUpdateDialog(context: WeakReference<Activity>,
                                        onDisagree: (dialog: Dialog) -> Unit,
                                        onAgree: (dialog: Dialog) -> Unit){
        val title = "协议更新提示"
        val richText2ButtonDialogInfo = context.get()?.let {
            RichText2ButtonDialogInfo(it)
        }
        richText2ButtonDialogInfo?.apply {
            this.title = title
            // Content is whatever pullProtocolVersion last stored, or empty if nothing was stored.
            this.content = PrivacyProtocolStorage.getPrivacyProtocolUpdateContent()
            this.onLeftClick = onDisagree
            this.onRightClick = onAgree
            this.cancelAble = false
            this.richTextClickable = true
            // The clicked text is used directly as the page URL.
            this.onRichTextClick = { _, text ->
                text?.let {
                    ActRouteUtil.launchWebActivity(url = it, title = "")
                }
            }
            this.buttonLeftText = "不同意"
            this.buttonRighttext = "同意"
        }
        richText2ButtonDialogInfo?.let {
            getOkayDialog().showRichText2ButtonDialog(it)
        }
    }

    /**
     * 协议更新第二次弹窗提醒，确定是否继续使用
     */
    fun showPrivacyProtocolUpdateSecondConfigDialog(context: WeakReference<Activity>,
                                                    onDisagree: (dialog: Dialog) -> Unit,
                                                    onLatter: (dialog: Dialog) -> Unit){
        val content =
            "我们将严格按照条款内容向您提供服务。若不同意协议的更新，您可以点击“不同意”则会退出登录，我们将无法继续为您提供服务。"

        // Shown through showContentDoubleButtonDialog, unlike the first dialog, and with no title
        // or link spans.
        var okayDoubleButtonDialogInfo = context.get()?.let {
            OkayDoubleButtonDialogInfo(it)
        }
        okayDoubleButtonDialogInfo?.apply {
            this.cancelAble = false
            this.content = content
            this.buttonTextLeft = "不同意并退出"
            this.buttonTextRight = "我再想想"
            this.setOnLeftClick(onDisagree)
            this.setOnRightClick(onLatter)
        }

        okayDoubleButtonDialogInfo?.let {
            getOkayDialog().showContentDoubleButtonDialog(it)
        }
    }
}
