package com.lorvavik.jx.module.base.modules

import com.blankj.utilcode.util.Utils
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.o.DeviceInfo

/**
 * The app-wide helpers: Blankj's utilities and DeviceInfo (device id, channel, network type of the
 * dot reports and request params) get the application, and AppPageRecord starts recording the
 * live activities.
 */
internal object UtilInitializer {
    init {
        val app = GlobalApplication.getApplication()
        // Done here so that later callers of the Blankj utilities and DeviceInfo find the
        // application.
        Utils.init(app)
        DeviceInfo.init(app)
        // Only activities created after this registration are recorded.
        AppPageRecord.register(app)
    }
}
