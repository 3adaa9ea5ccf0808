/*
 * Shows an about screen with a titled page, the app name, the version name and a red marker on the
 * update row when a newer version is stored. Three rows react to clicks: two open protocol web
 * pages under OkayUrls.h5Host, and one starts an update check that ends in a toast or an update
 * dialog. The layout is set first because every init method looks up its views with findViewById.
 */
package com.lorvavik.jx.module.student

import android.os.Bundle
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.o.DeviceInfo
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.lib.widget.skin.list.ListItem3
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.updateapk.UpdateNetUtil
import com.lorvavik.jx.module.student.updateapk.VersionUpdateStorage

class StudentAboutFangxiangActivtiy : OkayBaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stu_activity_about_fangxiang)

        initTitleLayout()
        initView()
        initListener()
    }

    fun initTitleLayout() {
        findViewById<OKTitleLayout>(R.id.titleLayout)
            .changeUI {
                it.setShowBackArrow(true)
                it.setTitleString("关于我们")
                // The back arrow just finishes the activity.
                it.setBackArrowPressed { finish() }
            }
    }

    fun initView() {
        // A stored update version above the installed version code shows the red marker on the
        // update row; none stored shows no marker.
        if ((VersionUpdateStorage.getUpdateVersion() ?: 0) > DeviceInfo.getVersionCode()){
            findViewById<ListItem3>(R.id.li_version_update).setRedShow(true)
        }else{
            findViewById<ListItem3>(R.id.li_version_update).setRedShow(false)
        }
       // ot_version_update receives the app name, while ot_version receives the version name after
       // a fixed prefix.
       findViewById<OKTextView>(R.id.ot_version_update)
           .setText(U.getAppName())
        findViewById<OKTextView>(R.id.ot_version)
            .setText("版本号"+U.getApkVersionName())
    }

    fun initListener() {
        findViewById<ListItem3>(R.id.li_privacy)
            .setOnClickListener {
                // A fast repeat click is dropped before anything starts; each row's action has the
                // same guard.
                if (U.isFastDoubleClick()) {
                    return@setOnClickListener
                }

                // config_sign picks the page, PRIVACY_PROTOCOL here and USER_PROTOCOL in the next
                // row; the second argument is an empty string.
                ActRouteUtil.launchWebActivity(OkayUrls.h5Host + "plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=3", "")
            }

        findViewById<ListItem3>(R.id.li_user_protocol)
            .setOnClickListener {
                if (U.isFastDoubleClick()) {
                    return@setOnClickListener
                }

                ActRouteUtil.launchWebActivity(OkayUrls.h5Host + "plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=3", "")
            }

        findViewById<ListItem3>(R.id.li_version_update)
            .setOnClickListener {
                if (U.isFastDoubleClick()) {
                    return@setOnClickListener
                }

                // The callback handles outcomes with no update to show, and the updateApk lambda
                // passes the result data and force flag to showUpdateDiag with an empty trailing
                // block.
                UpdateNetUtil(this, true, object :UpdateNetUtil.UpdateApkCallBack{
                    override fun isUpdateApk(callType: Int) {
                        // Only callType 1 and 2 produce a toast; other values are ignored.
                        when (callType) {
                            1 -> toast("当前已是最新版本")
                            2 ->toast("网络不给力")
                        }
                    }
                }).updateApk{resultData, force ->
                    UpdateNetUtil.showUpdateDiag(this, resultData, force){}
                    }
            }
    }
}
