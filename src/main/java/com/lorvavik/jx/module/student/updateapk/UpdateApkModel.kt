package com.lorvavik.jx.module.student.updateapk

import com.lorvavik.jx.lib.baseutil.o.DeviceInfo
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.bean.OkayUpdateApkResponse

/**
 * Asks the server for the newest release of the student app; success gets null when there is none.
 */
object UpdateApkModel {

    /**
     * success gets null when the response has no data. failed gets the message and code, and
     * either can be null.
     */
    fun getApkUpdateInfo(success: (OkayUpdateApkResponse.Data?) -> Unit, failed: (String?, Int?) -> Unit) {
        OkayHttpPost().url<OkayUpdateApkResponse>(OkayUrls.baseHost + "sapi/platform/app_config/app_update")
            .params {
                put("product_id", 3)
                put("versioncode", DeviceInfo.getVersionCode())
            }
            .onSuccess { success(it.data) }
            .onFailed(failed)
            .request()
    }
}
