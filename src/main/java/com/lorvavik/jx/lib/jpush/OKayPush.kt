/*
 * Reports this device's JPush registration ID, and its login or logout session status, to a push
 * server whose base URL comes from a supplied function. setPushServerHost must run before either
 * report, because the host function is read while the request URL is built. Each report guards
 * against overlapping calls with a boolean flag in key-value storage, set before the POST and
 * cleared in both the success and failure callbacks. Registration also stores a "1" marker per
 * host and registration ID, so each ID is sent only once per host.
 */
package com.lorvavik.jx.lib.jpush

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import cn.jpush.android.api.JPushInterface

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.getLocalStorage
import com.lorvavik.jx.lib.http.OkayHttpBaseResponse
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.hostsetting.HostSetting

import org.json.JSONObject

object OKayPush {

    /**
     * Uninitialized until setPushServerHost runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hostOffer: () -> String

    /** Set by handlePushEvent; pushes that come before it are dropped. */
    internal var pushEventHandle : PushEventHandle? = null

    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        // Returns early below Android 8.0, where NotificationChannel is not available.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val channel = NotificationChannel(channelId, channelName, importance)
        val service = GlobalApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        service?.createNotificationChannel(channel)
    }

    fun setPushServerHost(hostOffer: () -> String) {
        this.hostOffer = hostOffer
    }

    fun handlePushEvent( handle: PushEventHandle){
        pushEventHandle = handle
    }

    /**
     * Returns without sending when there is no registration ID yet, no network, a report already
     * in flight, or a stored "1" marker for this host and ID.
     */
    fun registerJPushIDWithDeviceID() {
        val jPushId = JPushInterface.getRegistrationID(GlobalApplication.getApplication())
        if (jPushId.isNullOrEmpty()) {
            return
        }
        val keyIsReporting = "register_reporting_${HostSetting.getCurrentHostType()?.name}"
        // Putting jPushId in the key means a new registration ID is reported even after an earlier
        // one was; a null host type puts "null" into both keys.
        val keyHasReported = "register_jp_id_rep_${HostSetting.getCurrentHostType()?.name}_$jPushId"
        if (!U.isNetworkAvailable()) {
            return
        }
        if (getKeyValue(keyIsReporting) == true) {
            return
        }
        if ("1" == getLocalStorage().get(keyHasReported)) {
            return
        }
        // Set before the request, so a second call made during the POST returns at the flag check.
        setKeyValue(keyIsReporting, true)

        // The path is appended with no separator, so the host string must supply its own trailing
        // slash.
        val url = "${hostOffer()}sapi/device/manage/register"
        OkayHttpPost().particular(OkayHttpPostEntity(url, OkayHttpBaseResponse::class.java)
            .params { p ->
                p.put("app_id", 2).put("third_register_info", JSONObject().apply {
                    put("jpush_id", jPushId)
                })
            }
            .onSuccess {
                setKeyValue(keyIsReporting, false)
                // Only success stores the marker, while failure just clears the flag, so a later
                // call tries again.
                getLocalStorage().save(keyHasReported, "1")
            }
            .onFailed { _, _ ->
                setKeyValue(keyIsReporting, false)
            }
            .ignoreGlobalAbnormalCodeListener(true)
        ).request()
    }

    fun reportPushSessionStatus(isLogin: Boolean, stuID: String, token: String) {
        if (!U.isNetworkAvailable()) {
            return
        }
        // Login and logout use separate flags, so a logout report can start while a login report
        // is still pending.
        val key = "session_reporting_${HostSetting.getCurrentHostType()?.name}_$isLogin"
        if (getKeyValue(key) == true) {
            return
        }

        val jPushId = JPushInterface.getRegistrationID(GlobalApplication.getApplication())
        if (jPushId.isNullOrEmpty()) {
            return
        }
        setKeyValue(key, true)

        val url = "${hostOffer()}sapi/device/manage/session"
        OkayHttpPost().particular(OkayHttpPostEntity(url, OkayHttpBaseResponse::class.java)
            .params { p ->
                p.put("app_id", 2).put("session_status", if (isLogin) 1 else 2)
                p.put("third_register_info", JSONObject().apply {
                    put("jpush_id", jPushId)
                })
                p.put("user_info", JSONObject().apply {
                    put("student_uid", stuID)
                })
            }
            .header { h ->
                h.put("u", stuID)
                h.put("token", token)
            }
            .onSuccess {
                setKeyValue(key, false)
            }
            .onFailed { msg, _ ->
                setKeyValue(key, false)
            }
            .ignoreGlobalAbnormalCodeListener(true)
        ).request()
    }
}
