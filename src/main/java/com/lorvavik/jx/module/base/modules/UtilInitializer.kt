package com.lorvavik.jx.module.base.modules

import com.blankj.utilcode.util.Utils
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.GlobalApplication

/**
 * The app-wide helpers: Blankj's utilities get the application, and AppPageRecord starts
 * recording the live activities.
 */
internal object UtilInitializer {
    init {
        val app = GlobalApplication.getApplication()
        Utils.init(app)
        AppPageRecord.register(app)
    }
}
