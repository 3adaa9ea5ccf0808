/*
 * Sends what the scanner read to one of two server endpoints: a QR code for scan-to-login, or an
 * encrypted class code for joining a class. Both requests carry the current user's token and uid.
 * On a request failure, both methods restart spotting on the given ZBarView so the user can scan
 * again. Login-expiry errors on the login path use the shared istokenvalue flag so that only the
 * first such error reacts.
 */
package com.lorvavik.jx.module.student.scan

import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.module.student.bean.OkJoinclsss

object ScanHanderResultInterface {
    /**
     * Shared across every scan in the process. After the first login-expiry error sets it to
     * false, later login errors here show no toast and open no login page, until a new scan page
     * sets it back (StudentScanActivity.onCreate; the expiry closes every page).
     */
    var istokenvalue = true
    /**
     * A success only acts when data.result is 1, opening redirectUrl in a web page with its title
     * bar hidden. Any other result does nothing, and the scanner is not restarted in that case.
     */
    fun requstOauthScan(code: String, scanView: ZBarView) {
        val url = OkayUrls.baseHost + "sapi/passport/scan_login/discern_qrcode"
        OkayHttpPost<ScanResp>().requestLifecycle(url, ScanResp::class.java) {
            params { p -> p.put("token", OKUser.token).put("uid", OKUser.uid).put("code", code) }
            onSuccess { resp ->
                if (resp.data.result == 1) {
                    ActRouteUtil.launchWebActivity(resp.data.redirectUrl, null) {
                        it.hideTitleBar = true
                    }
                }
            }
            // Spotting restarts before the error code is checked, so scanning resumes for every
            // failure code, including the login-expiry ones.
            onFailed { msg, errCode ->
                scanView.startSpotAndShowRect()
                // Only these codes show nothing; the login-related ones close every page and open login once
                when (errCode) {
                    9043032 -> {
                    }

                    9040012 -> {
                    }

                    // The four login-expiry codes 9040003, 1004, 1900 and 1903 have identical
                    // bodies, so a change to one must be repeated in the other three.
                    9040003 -> {
                        if (istokenvalue) {
                            istokenvalue = false
                            toast(msg);
                            // The top page is read before the loop because the loop finishes every
                            // recorded page. It is then passed to launchOkayActivity when opening
                            // phone login.
                            val topActivity = AppPageRecord.getLastActivity()
                            for (activity in AppPageRecord.getAll()) {
                                activity.finish()
                            }
                            ActRouteUtil.launchOkayActivity(topActivity,OkayActivityRoute.PhoneLoginActivity)
                        }

                    }
                    1004-> {
                        if (istokenvalue) {
                            istokenvalue = false
                            toast(msg);
                            val topActivity = AppPageRecord.getLastActivity()
                            for (activity in AppPageRecord.getAll()) {
                                activity.finish()
                            }
                            ActRouteUtil.launchOkayActivity(topActivity,OkayActivityRoute.PhoneLoginActivity)
                        }
                    }
                    1900 -> {
                        if (istokenvalue) {
                            istokenvalue = false
                            toast(msg);
                            val topActivity = AppPageRecord.getLastActivity()
                            for (activity in AppPageRecord.getAll()) {
                                activity.finish()
                            }
                            ActRouteUtil.launchOkayActivity(topActivity,OkayActivityRoute.PhoneLoginActivity)
                        }
                    }
                    1903 -> {
                        if (istokenvalue) {
                            istokenvalue = false
                            toast(msg);
                            val topActivity = AppPageRecord.getLastActivity()
                            for (activity in AppPageRecord.getAll()) {
                                activity.finish()
                            }
                            ActRouteUtil.launchOkayActivity(topActivity,OkayActivityRoute.PhoneLoginActivity)
                        }
                    }
                    else -> {
                        // Every code not listed above, including unknown ones, shows the server's
                        // message as a toast.
                        toast(msg);
                    }
                }

            }
        }
    }

    /**
     * Unlike requstOauthScan, this method takes no UI action on its own result and leaves it to
     * the caller through the success and failed callbacks.
     */
    fun requstJoinClass(
        encryptCcode: String,
        scanView: ZBarView,
        success: (OkJoinclsss.DataBean) -> Unit,
        failed: (msg:String?,code:Int?)->Unit,
    ) {
        val url = OkayUrls.baseHost + "sapi/student/join_class/class_code_info"
        OkayHttpPost<OkJoinclsss>().requestLifecycle(url, OkJoinclsss::class.java) {
            params { p ->
                p.put("token", OKUser.token).put("uid", OKUser.uid)
                    .put("encrypt_code", encryptCcode)
            }
            onSuccess { resp ->
                if (resp.data == null) {
                    failed.invoke(null,null)
                } else {
                    success.invoke(resp.data!!)
                }
            }
            // Spotting restarts first, then the server's msg and code are forwarded unchanged.
            onFailed { msg, code ->
                scanView.startSpotAndShowRect()
                failed(msg,code)
            }
        }
    }


}
