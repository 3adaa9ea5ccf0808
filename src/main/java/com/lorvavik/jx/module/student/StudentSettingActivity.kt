/*
 * Student settings screen that shows the account uid and phone binding state, and links to the
 * about page, password change and logout. onCreate must run title, default views, the info
 * observer and then the listeners in that order. initView first shows the default phone row with
 * "--". Each student-info emission then switches between the bound-phone row and the bind-phone
 * row. popupWindow is shared between the logout tap that creates the popup and the popup view's
 * click that dismisses it.
 */
package com.lorvavik.jx.module.student

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.popwindow.OKPopupWindow
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.lib.widget.skin.list.ListItem2
import com.lorvavik.jx.lib.widget.skin.list.ListItem3
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.account.data.bean.UserInfoResp
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import java.lang.ref.WeakReference

class StudentSettingActivity : OkayBaseActivity() {

    /**
     * Holds the latest logout popup so the popup's own click handler can dismiss it. It is
     * replaced on every logout tap.
     */
    var popupWindow: OKPopupWindow.CommonOnePopupWindow?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stu_activity_setting)

        initTitleLayout()
        initView()
        initViewModel()
        initListener()
    }

    fun initTitleLayout() {
        findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
            it.showBackArrow = true
            it.titleString = "设置"
            it.backArrowPressed = ::finish
        }
    }

    fun initView(){
        // A null uid shows "--", and that text is also what the name-row copy listener copies.
        findViewById<ListItem2>(R.id.li_name).rightText = OKUser.uid?:"--"
        // "--" is not empty, so until info arrives the default row also gets a click that opens
        // phone binding with "--" as the extra.
        showDefaultTelView("--")
        findViewById<ListItem3>(R.id.li_about).setUIInfo(ListItem3.UIInfo().apply {
            showLine = true
            title = "关于我们"
        })
    }

    /**
     * Makes the default row the visible one. Only a non-empty tel attaches a click that opens
     * PhoneBindActivity with tel under "key_extra___". For null or empty tel only text and
     * visibility change, and any earlier listener stays in place.
     */
    private fun showDefaultTelView(tel: String?) {
        findViewById<ListItem3>(R.id.li_tel_default).rightText = tel
        findViewById<ListItem3>(R.id.li_tel_bind).visibility = View.GONE
        findViewById<ListItem3>(R.id.li_tel_default).visibility = View.VISIBLE
        if (!tel.isNullOrEmpty()) {
            findViewById<ListItem3>(R.id.li_tel_default).rightText = tel
            findViewById<ListItem3>(R.id.li_tel_default).setOnClickListener2(500) {
                ActRouteUtil.launchOkayActivity(
                    this@StudentSettingActivity,
                    OkayActivityRoute.PhoneBindActivity
                ) {
                    it.putExtra("key_extra___", tel)
                }
            }
        }
    }

    /**
     * Opens PhoneBindActivity with no extra, unlike the default row, then hides the default row.
     */
    private fun showBindTelView() {
        findViewById<ListItem3>(R.id.li_tel_bind).setOnClickListener2(500){
            ActRouteUtil.launchOkayActivity(
                this@StudentSettingActivity,
                OkayActivityRoute.PhoneBindActivity
            )
        }
        findViewById<ListItem3>(R.id.li_tel_bind).visibility = View.VISIBLE
        findViewById<ListItem3>(R.id.li_tel_default).visibility = View.GONE
    }

    private fun initViewModel() {
        LoadStudentInfoWork.studentInfoData.observe(this, Observer {
            // A null info object gives a null tel, so it shows the bind row the same way an empty
            // tel does.
            val tel = it?.tel
            if (tel.isNullOrEmpty()) {
                showBindTelView()
            } else {
                showDefaultTelView(tel)
            }
        })
    }

    fun initListener() {
        findViewById<ListItem2>(R.id.li_name).setOnClickListener {
            // Copies whatever text the row currently shows, including the "--" fallback.
            val copied = copy(findViewById<ListItem2>(R.id.li_name).rightText)
            if (copied) {
                toast("帐号已复制到剪切板")
            }
        }

        findViewById<ListItem3>(R.id.li_about).setOnClickListener {
            ActRouteUtil.launchOkayActivity(
                this,
                OkayActivityRoute.StudentAboutFangxiangActivtiy
            )
        }

        findViewById<ListItem3>(R.id.li_modify_pwd).setOnClickListener {
            ActRouteUtil.launchOkayActivity(this,OkayActivityRoute.ModifyPasswordActivity)
        }

        findViewById<OKTextView>(R.id.ot_logout).setOnClickListener {
            // A new popup and view are built on each tap. The activity is passed only through a
            // WeakReference.
            popupWindow = OKPopupWindow.CommonOnePopupWindow(WeakReference(this), initLogoutView())
            popupWindow?.show()
        }
    }

    fun initLogoutView(): View {
        // Inflated with a null root, so layout params declared on the XML root element are not
        // applied here.
        val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.stu_logout_popwindow_layout, null)
        // The whole inflated view is the click target, so any tap inside it dismisses the popup
        // first and then starts the user logout.
        view.setOnClickListener { v ->
            popupWindow?.dismiss()
            OKLogout.handleByUser()
        }
        return view
    }

    /**
     * 复制
     */
    private fun copy(copyStr: String): Boolean {
        // Any exception from the clipboard service returns false, and the caller then shows no
        // toast.
        return try {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            //创建ClipData对象
            //第一个参数只是一个标记，随便传入。
            //第二个参数是要复制到剪贴板的文本。
            val clipData = ClipData.newPlainText("Label", copyStr)
            //传递clipData对象
            cm.setPrimaryClip(clipData)
            true
        } catch (e: Exception) {
            false
        }

    }
}
