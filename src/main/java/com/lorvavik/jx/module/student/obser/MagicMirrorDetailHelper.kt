/*
 * Opens a knowledge-point detail web page whose menu button shows a bottom popup for marking that
 * point as learned. Tapping the popup posts the change at once when the mastery degree is "A", "a"
 * or "1", and otherwise asks for confirmation first. On success the page closes,
 * AddToMagicMirrorEvent is notified with the stored subjectId, and a two-second guide bubble may
 * appear over the "mine" tab. A local flag "mm_detail_first" ("" unset, "1" pending, "0" shown)
 * lets that bubble appear at most once; logged-out users always read "0".
 */
package com.lorvavik.jx.module.student.obser

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.PopupWindowCompat
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.localStorage
import com.lorvavik.jx.lib.http.OkayHttpBaseResponse
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.lib.widget.popwindow.GuidePopWindow
import com.lorvavik.jx.lib.widget.popwindow.OKPopupWindow
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.AddToMagicMirrorEvent
import com.lorvavik.jx.module.base.commonLogic.activityAbility.StudentMainActivityAbility
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp
import java.lang.ref.WeakReference

object MagicMirrorDetailHelper {

    /**
     * Kept so the click listener built in initBottomView can dismiss it; each showBottomWindow
     * call replaces it.
     */
    var popupWindow: OKPopupWindow.CommonOnePopupWindow? = null

    /**
     * Written by the latest onItemMirrorDetailClick and read later by the success callbacks, so
     * those callbacks report whichever subject was opened last.
     */
    var subjectId = ""

    fun onItemMirrorDetailClick(data: MMKnowledgeListResp.Item) {
        subjectId = data.subject_id
        // A null k_detail_url is passed on as an empty string.
        ActRouteUtil.launchSubWebActivity(
            data.k_detail_url ?: "",
            "",
            OkayActivityRoute.MMKnowledgeDetailPage
        ) {
            it.enablePullRefresh = true
            it.titleBarStyle = 2
            it.menu1Icon = R.drawable.ic_magic_detail_learn
            // The callback receives the web page's activity, so the popup and the dialog attach to
            // that page.
            it.menu1Clicked = { _, activity ->
                showBottomWindow(activity, data)
            }

            it.intent.putExtra("kdata", data)
        }
    }

    fun showBottomWindow(context: Activity, data: MMKnowledgeListResp.Item) {
        // The activity is held only through a WeakReference.
        popupWindow = OKPopupWindow.CommonOnePopupWindow(
            WeakReference<Activity>(context),
            initBottomView(context, data)
        )
            .also {
                it.show()
            }
    }

    fun initBottomView(context: Activity, data: MMKnowledgeListResp.Item): View =
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.mm_detail_learned_layout_already_grasp, null).apply {

                // The listener sits on the root view, so a tap anywhere on the inflated layout
                // triggers it.
                setOnClickListener {
                    popupWindow?.dismiss()

                    // Only these three exact strings skip the confirmation dialog; "B" or null,
                    // for example, goes to showUnGraspDialog.
                    if (data.k_degree == "A" || data.k_degree == "a" || data.k_degree == "1") {
                        // A
                        requestAlreadyLearn(data, {
                            toast("已成功加入我已学会")
                            context.finish()
                            AddToMagicMirrorEvent.notifyChanged(
                                AddToMagicMirrorEvent.ChangedInfo(
                                    subjectId,
                                    data.k_id
                                )
                            )

                            // The application context is used because the detail activity has just
                            // been finished.
                            showMagicMirrorFirstLearn(GlobalApplication.getApplication())
                        }, { message, _ ->
                            if (message == null) {
                                toastNetworkError()
                            } else {
                                toast(message)
                            }
                        })
                    } else {
                        showUnGraspDialog(context, data)
                    }
                }


            }

    fun showUnGraspDialog(context: Activity, data: MMKnowledgeListResp.Item) {
        val dialogInfo = OkayDoubleButtonDialogInfo(context)

        dialogInfo.content = "当前知识点未达到掌握层级A，是否确定学会了？"
        dialogInfo.buttonTextLeft = "取消"
        dialogInfo.buttonTextRight = "学会了"
        // The dialog cannot be cancelled, so the user must press one of the two buttons.
        dialogInfo.cancelAble = false

        dialogInfo.onLeftClick = {
            runCatching { it.dismiss() }
        }

        dialogInfo.onRightClick = {
            requestAlreadyLearn(data, { _ ->
                runCatching { it.dismiss() }

                toast("已成功加入我已学会")
                context.finish()
                AddToMagicMirrorEvent.notifyChanged(
                    AddToMagicMirrorEvent.ChangedInfo(
                        subjectId,
                        data.k_id
                    )
                )

                showMagicMirrorFirstLearn(GlobalApplication.getApplication())
            }, { message, _ ->
                if (message == null) {
                    toastNetworkError()
                } else {
                    toast(message)
                }
            })
        }

        okayDialog.showContentDoubleButtonDialog(dialogInfo)
    }

    fun requestAlreadyLearn(
        data: MMKnowledgeListResp.Item, success: (String?) -> Unit, failed: (String?, Int?) -> Unit
    ) {
        val url = OkayUrls.baseHost + "sapi/content/witch/change_k_state"

        OkayHttpPost().post(OkayHttpPostEntity(url, OkayHttpBaseResponse::class.java).apply {
            params {
                it.put("k_id", data.k_id)
                it.put("k_type", data.k_type)
                // A study_status of 1 marks the point as learned.
                it.put("study_status", 1)
                it.put("token", OKUser.token)
                it.put("uid", OKUser.uid)
            }
        }.onSuccess {
            // Only ecode 0 counts as success; a missing meta gives a null ecode and reaches
            // failed(null, null), which shows the network-error toast.
            if (it.meta?.ecode == 0) {
                // The flag moves to "1" only while it is unset; once the bubble has shown it is
                // "0" and stays there.
                if (getFirstLearnRemindState() == "") {
                    saveFirstLearnRemindState()
                }

                success(it.meta?.emsg)
            } else {
                failed(it.meta?.emsg, it.meta?.ecode)
            }
        }.onFailed { message, code ->
            failed(message, code)
        })

    }

    fun showMagicMirrorFirstLearn(context: Context) {
        // Returns unless the flag holds a non-empty value other than "0", so the bubble shows only
        // after a learn with the flag at "1".
        if (getFirstLearnRemindState() == "0" || getFirstLearnRemindState() == "") {
            return
        } else {
            // If the tab view is not found, nothing is shown and the flag stays "1", so a later
            // call can still show the bubble.
            StudentMainActivityAbility.getTabViewByKey("mine")?.let { anchor ->

                val anchorWidth = anchor.width

                val remindPopupWindow = GuidePopWindow(context)
                remindPopupWindow.setDrawable(R.drawable.magic_first_learn_remind)
                remindPopupWindow.setImageWidth(U.dp2px(174))

                // The bubble is shifted left so the point 146dp into it sits over the tab's
                // center; with a 100px tab and dp2px(146)=438, xoff = -(438 - 50) = -388.
                val xoff = -(U.dp2px(146) - anchorWidth / 2)
                // showAsDropDown places the bubble below the anchor, so lifting it by twice the
                // tab's height plus 12dp puts it above the tab.
                val yoff = -(U.dp2px(12) + anchor.height * 2)

                PopupWindowCompat.showAsDropDown(
                    remindPopupWindow, anchor, xoff, yoff, Gravity.START
                )

                // The flag is set to "0" as soon as the bubble shows, so it never shows again.
                resetFirstLearnRemindState()

                // Handler() binds to the calling thread's looper; the bubble is dismissed after
                // 2000 ms.
                Handler().postDelayed({
                    remindPopupWindow.dismiss()
                }, 2000)
            }
        }
    }

    fun saveFirstLearnRemindState() {
        if (OKUser.isLogin()) {
            localStorage.save("mm_detail_first", "1")
        }
    }

    fun getFirstLearnRemindState(): String {
        // A logged-out user gets "0", which suppresses the bubble; save and reset are then no-ops.
        if (OKUser.isLogin()) {
            localStorage.get("mm_detail_first").let {
                if (it.isNullOrEmpty()) {
                    return ""
                }
                else {
                    return it
                }
            }
        } else {
            return "0"
        }
    }

    fun resetFirstLearnRemindState() {
        if (OKUser.isLogin()) {
            localStorage.save("mm_detail_first", "0")
        }
    }

}
