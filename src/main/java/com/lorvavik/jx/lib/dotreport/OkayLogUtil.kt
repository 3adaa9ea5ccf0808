/*
 * Builds the common user, device and app part of a log report, which OkayLogManager.addCommonEvent
 * then completes with event and page data.
 */
package com.lorvavik.jx.lib.dotreport

import android.os.Build
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.o.DeviceInfo

object OkayLogUtil {
    private val imei: String? = null
    private val mac: String? = null
    private val udid: String? = null

    /**
     * Builds a new object on each call. It calls getUid, so the uid provider of OkayLogManager
     * must be set first.
     */
    fun getCommonParams(): OkayLogInfo {
        val logInfo = OkayLogInfo()
        logInfo.user_info.system_type = 2
        logInfo.user_info.system_id = getUid()
        // Replaces the default log_type of 2 set in OkayLogInfo.
        logInfo.log_type = 4
        // Nullable device values are stored as empty strings instead of null.
        logInfo.device_info.udid = DeviceInfo.getDeviceID() ?: ""
        // A blank model is reported as an empty string.
        logInfo.device_info.ua = if (Build.MODEL.isNullOrBlank()) "" else Build.MODEL
        logInfo.device_info.s_width = U.getPhoneScreenWidth().toString()
        logInfo.device_info.s_height = U.getPhoneScreenHeight().toString()
        logInfo.device_info.os_v = DeviceInfo.getDeviceVersionName()
        logInfo.device_info.os = "Android"
        // The network type is sent as its toString text.
        logInfo.device_info.net = DeviceInfo.getNetType().toString()
        logInfo.device_info.mac = DeviceInfo.getLocalMacAddress() ?: ""
        logInfo.device_info.imei = DeviceInfo.getIMEI() ?: ""
        // The version code is kept in app_version_n, and the version name is kept in app_version.
        logInfo.app_info.app_version_n = U.getApkVersionCode().toString()
        logInfo.app_info.app_version = U.getApkVersionName()
        logInfo.app_info.app_id = 4
        return logInfo
    }

}
