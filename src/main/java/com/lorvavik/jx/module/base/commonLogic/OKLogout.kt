package com.lorvavik.jx.module.base.commonLogic

import android.content.Intent
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.phone.im.api.manager.IMManager

/**
 * Ends the session: the push session is reported as logged out, the chat disconnected, the stored
 * user and profile are cleared (and the server told when the user asked), the notice shown, and
 * every page closed for the login page.
 */
object OKLogout {

    /** The token is no longer valid; [msg] is the server's notice. */
    fun handleTokenInvalid(msg: String?) = logout(false, msg ?: "登录已失效，请重新登录")

    /** The account signed in on another device; [msg] is the server's notice. */
    fun handleAccountDisplacement(msg: String?) = logout(false, msg ?: "您的账号已在其他设备登录")

    fun handleByUser() = logout(true, null)

    /**
     * Runs on the main thread because it toasts and opens pages. It also makes several logouts run
     * one after another, so the check below sees the first one's clearing.
     */
    private fun logout(byUser: Boolean, notice: String?) = U.runOnMain {
        val uid = OKUser.uid
        val token = OKUser.token
        // Several requests may fail together: only the first one ends a session, the rest find
        // none and leave the login page alone.
        if (uid == null || token == null) {
            // A user's tap still lands on the login page when no session is left.
            if (byUser) openLogin()
            return@runOnMain
        }
        // Reported with the uid and token read above, before the lines below clear the stored
        // user.
        OKayPush.reportPushSessionStatus(false, uid, token)
        IMManager.disConnect()
        // byUser decides whether the server is told. The other causes only clear the local state.
        OKAccountDataInterface.logout(byUser)
        LoadStudentInfoWork.clear()
        toast(notice)
        openLogin()
    }

    private fun openLogin() {
        ActRouteUtil.launchOkayActivity(route = OkayActivityRoute.PhoneLoginActivity) {
            // NEW_TASK with CLEAR_TASK removes every other page, so Back can't return into the
            // ended session.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}
