/*
 * Sets up the log report manager with the application, the point host and a fixed tag the first
 * time this object is accessed.
 */
package com.lorvavik.jx.module.base.modules

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.dotreport.OkayLogManager
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls

internal object DotReportInitializer {
    init {
        OkayLogManager.init(GlobalApplication.getApplication(), OkayUrls.pointHost, "okayplus")

        // Token and uid are passed as lambdas, so OKUser is read whenever the manager invokes
        // them, not once here.
        OkayLogManager.setTokenProvider { OKUser.token }
        OkayLogManager.setUidProvider { OKUser.uid }
    }
}
