/*
 * Builds the JSON object of app and device fields sent with requests, and each instance fills
 * itself when constructed. Device identifiers that are costly to read are cached in the companion
 * across instances. Empty or placeholder values are left out rather than sent blank.
 */
package com.lorvavik.jx.lib.http

import android.os.Build
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.o.DeviceInfo
import org.json.JSONObject

/**
 * 基础参数，提供一些系统参数例如渠道之类的，在应用启动的时候先准备好
 */
class OkayHttpBaseParams : JSONObject() {

    /**
     * Shared by all instances. Null means the value has not been read yet, while an empty string
     * means it was read but is unavailable, so the lookup is not repeated.
     */
    companion object {
        private var mac: String? = null
        private var imei: String? = null
        private var udid: String? = null
    }

    init {
        runCatching{
            put("os", "Android")
            put("vc",  U.getApkVersionCode().toString())
            put("vn", U.getApkVersionName())
            put("vs", DeviceInfo.getDeviceVersionName())
            put("sw",  U.getPhoneScreenWidth().toString())
            put("sh",  U.getPhoneScreenHeight().toString())
            put("channel",  DeviceInfo.getChannel())
            put("contype",  DeviceInfo.getNetType())
            val ua = (if (Build.MODEL.isNullOrBlank()) "" else Build.MODEL)
            ua
        }.getOrNull()?.also {
            runCatching {
                if (it.isNotBlank()) {
                    put("ua", it)
                }
                val serial = if (Build.SERIAL.isNullOrBlank()) "" else Build.SERIAL
                if (serial.isNotBlank() && !serial.contains("unknown")) {
                    put("serial", serial)
                }
                if (udid == null) {
                    udid = DeviceInfo.getDeviceID() ?: ""
                }
                if (udid!!.isNotBlank()) {
                    put("udid", udid!!)
                }
                if (mac == null) {
                    mac = DeviceInfo.getLocalMacAddress() ?: ""
                }
                // A MAC containing the all-zero prefix is treated as a placeholder and skipped,
                // like values containing unknown or isFake.
                if (mac!!.isNotEmpty() && !mac!!.contains("00:00:00:00")) {
                    put("mac", mac!!)
                }
                if (imei == null) {
                    imei = DeviceInfo.getIMEI() ?: ""
                }
                if (imei!!.isNotBlank() && !imei!!.contains("isFake")) {
                    put("imei", imei!!)
                }
            }
        }
    }

}
