/*
 * Wraps two POST calls to the member endpoints, each sending the current token and uid. One asks
 * whether the user must still open membership, and the other opens it. Results come back only
 * through the passed callbacks.
 */
package com.lorvavik.jx.module.base.commonLogic

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.bean.VIPInfoResponse
import com.lorvavik.jx.module.base.values.OkayUrls

object VIPInfoProvider {

    fun queryIsVIP(
        yes: () -> Unit,
        no: () -> Unit,
        error: (errMsg: String?, errCode: Int?) -> Unit
    ) {
        OkayHttpPost<VIPInfoResponse>(OkayUrls.baseHost + "sapi/user/member/info")
            .params {
                it
                    .put("need_right_info", 0)
                    .put("token", OKUser.token)
                    .put("uid", OKUser.uid)
            }
            .onSuccess {
                // A need_open_member of 0 means no opening is needed, so yes() runs, and 1 runs
                // no(). A missing data object or any other value is reported as an error with a
                // null message and code.
                when (it.data?.need_open_member) {
                    0 -> yes()
                    1 -> no()
                    else -> error(null, null)
                }
            }
            .onFailed { msg, code -> error(msg, code) }
            .request()
    }

    fun confirmVIP(success: () -> Unit, error: (errMsg: String?, errCode: Int?) -> Unit) {
        OkayHttpPost<OkayHttpBaseResponse>(OkayUrls.baseHost + "sapi/user/member/open")
            .params {
                it
                    .put("token", OKUser.token)
                    .put("uid", OKUser.uid)
            }
            .onSuccess { success() }
            .onFailed { msg, code ->
                error(msg, code)
            }
            .request()
    }
}
