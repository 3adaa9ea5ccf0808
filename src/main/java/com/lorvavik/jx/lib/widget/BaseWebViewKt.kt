/*
 * Passes a settings map enabling the speedy class loader and dex-loader service to the TBS core
 * first, so it applies before the X5 environment starts on the application context with callbacks
 * that do nothing.
 */
package com.lorvavik.jx.lib.widget

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.tencent.smtt.export.external.TbsCoreSettings
import com.tencent.smtt.sdk.QbSdk

fun initX5WebView() {
    val map: MutableMap<String, Any> = HashMap()
    map[TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER] = true
    map[TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE] = true
    QbSdk.initTbsSettings(map)

    //x5内核初始化回调
    QbSdk.initX5Environment(GlobalApplication.getApplication(), object : QbSdk.PreInitCallback {
        override fun onViewInitFinished(p0: Boolean) {
        }

        override fun onCoreInitFinished() {
        }
    })
}
