/*
 * Fetches the privacy protocol config from the server and keeps the result in
 * AgreementUpdateStorage. Both entry points share getAgreementUpdateInfo, which sends the last
 * stored agreement version. The before-login path saves only the returned version. The after-login
 * path saves update_status and, when it is 1, shows the agreement dialog.
 */
package com.lorvavik.jx.module.student.agreement

import android.app.Activity
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.base.agreement.AgreementUpdateResponse
import java.lang.ref.WeakReference

/**
 * @Description :协议更新处理类
 */
object AgreementUpdateModel {
    private var PRIVACY_PROTOCOL = "PRIVACY_PROTOCOL"

    private fun getAgreementUpdateInfo(success: (AgreementUpdateResponse.Data) -> Unit, failed: (String?, Int?) -> Unit) {
        val url = OkayUrls.getBaseHost() + "sapi/platform/app_config/new_protocol"
        OkayHttpPostEntity(url, AgreementUpdateResponse::class.java)
            .params { params ->
                if (OKUser.isLogin()) {
                    // Token and uid are sent only for a logged-in user; otherwise the request goes
                    // without them.
                    params.put("token", OKUser.getToken()).put("uid", OKUser.getUid())
                }
                params.put("config_sign", PRIVACY_PROTOCOL)
                    .put("config_version", AgreementUpdateStorage.agreeVersion)
                    .put("need_data", 2)
                    .put("product_id", 3)
            }
            .onSuccess {
                // A successful response with no data goes to failed with null message and code, so
                // the success lambdas never receive null.
                if (it.data == null) {
                    failed(null, null)
                } else {
                    success(it.data!!)
                }
            }
            .onFailed { msg, code ->
                failed(msg, code)
            }
            .request()
    }

    //启动时使用这个方法拉取版本号
    fun pullAgreeVersForLoginBefore() {
        // Failures are ignored here, so the stored version stays as it was.
        getAgreementUpdateInfo(
            { data ->
                AgreementUpdateStorage.saveAgreeVersion(data.version ?: "")
            }, { _, _ ->

            })
    }

    //login之后
    fun pullAgreeVersForLoginAfter(activity: Activity) {
        getAgreementUpdateInfo({ data ->
            //保存更新的内容，以备用
            AgreementUpdateStorage.saveAgreeStatus(data.update_status.toString())
            // The status is saved before this check, so any returned value, not only 1, replaces
            // the stored one.
            if (data.update_status == 1) {
                OkayTextSpanUtil.showAgreeDialog(WeakReference(activity), data.version)
            }
        }, { _, _ ->

        })
    }

}
