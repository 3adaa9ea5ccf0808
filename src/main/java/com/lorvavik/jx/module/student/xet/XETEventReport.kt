/*
 * Reports show and hide events for the course web page and keeps, per user, the login response
 * needed to fill them in. saveXETInfoToLocal stores that response as JSON under a key containing
 * the current uid, and getXETUserID reads it back for the event description that get_e_desc
 * builds. onXETPageStart and onXETPageStop each add one event with the same module, URL and
 * source, plus a random tag kept on the activity.
 */
package com.lorvavik.jx.module.student.xet

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lorvavik.jx.lib.baseutil.get
import com.lorvavik.jx.lib.baseutil.getLocalStorage
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.dotreport.OkayLogConstants
import com.lorvavik.jx.lib.dotreport.OkayLogInfo
import com.lorvavik.jx.lib.dotreport.OkayLogManager
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.bean.StuLivingListResp
import java.util.UUID

/**
 * 小鹅通事件上报
 */
object XETEventReport {

    fun saveXETInfoToLocal(data: ValvoZaLoginResp.Data) {
        // Nothing is saved without a uid. Each uid has its own key, so data from different users
        // is kept apart.
        OKUser.getUid()?.let { uid ->
            getLocalStorage().save("valvoza_info_${uid}", JSON.toJSONString(data))
        }
    }

    /**
     * Returns an empty string when there is no uid, nothing stored, an empty value, JSON that
     * fails to parse, or a parsed object with no valvoza_user_id. The report therefore always gets a
     * string.
     */
    private fun getXETUserID(): String {
        return OKUser.getUid()?.let { uid ->
            getLocalStorage().get<String>("valvoza_info_${uid}")
        }?.takeIf {
            it.isNotEmpty()
        }?.run {
            runCatching {
                JSON.parseObject(this, ValvoZaLoginResp.Data::class.java)
            }.getOrNull()?.valvoza_user_id ?: ""
        } ?: ""
    }

    /**
     * Null course fields become empty strings. For example, type 2 with a null id gives
     * course_type 2 and id "".
     */
    fun get_e_desc(
        data: StuLivingListResp.Data,
        livingType: Int,
    ): String {
        val obj = JSONObject()
        obj["course_id"] = data.course_id ?: ""
        obj["source_type"] = data.source_type ?: ""
        obj["course_type"] = livingType
        obj["id"] = data.id ?: ""
        obj["valvoza_user_id"] = getXETUserID()
        return obj.toString()
    }

    /**
     * 页面展示上报
     * @param data 课程数据
     */
    fun onXETPageStart(
        data: StuLivingListResp.Data,
        livingType: Int,
        activity: OkayBaseActivity,
    ) {
        // Fields are filled inside supply, so the user id is read from storage whenever the log
        // manager calls it.
        OkayLogManager.addCommonEvent(object : OkayLogManager.SupplyInfoInterface {
            override fun supply(clickInfo: OkayLogInfo.ClickInfo, screenInfo: OkayLogInfo.ScreenInfo) {
                clickInfo.e_key = OkayLogConstants.e_page_appear_point
                clickInfo.e_desc = get_e_desc(data, livingType)

                screenInfo.module = OkayLogConstants.e_ok_cloudclass_module
                // The URL is chosen from the type, so a type other than 1 or 2 reports an empty
                // URL.
                screenInfo.url = getActivityUrl(livingType)
                screenInfo.tag = getTag(activity)
                screenInfo.source = "app"
            }
        })
    }

    /**
     * 页面关闭上报
     * @param data 课程数据
     */
    fun onXETPageStop(
        data: StuLivingListResp.Data,
        livingType: Int,
        activity: OkayBaseActivity,
    ) {
        OkayLogManager.addCommonEvent(object : OkayLogManager.SupplyInfoInterface {
            override fun supply(clickInfo: OkayLogInfo.ClickInfo, screenInfo: OkayLogInfo.ScreenInfo) {
                clickInfo.e_key = OkayLogConstants.e_page_dismiss_point
                clickInfo.e_desc = get_e_desc(data, livingType)

                screenInfo.module = OkayLogConstants.e_ok_cloudclass_module
                screenInfo.url = getActivityUrl(livingType)
                screenInfo.tag = getTag(activity)
                screenInfo.source = "app"
            }
        })
        // The tag is removed after the stop event is added, so the next start on this activity
        // creates a new tag.
        removeTag(activity)
    }

    private fun getActivityUrl(livingType: Int): String {
        // Type 1 maps to the live URL constant and type 2 to the replay one.
        return when {
            1 == livingType -> OkayLogConstants.e_ok_broadst       // 直播
            2 == livingType -> OkayLogConstants.e_ok_rebroadcast   // 回放
            else -> ""
        }
    }

    private fun getTag(activity: OkayBaseActivity): String {
        // The tag is stored on the activity under a fixed key, so repeated calls return the same
        // UUID until removeTag clears it.
        return activity.getKeyValue("valvoza_report_tag_key")?.toString() ?: run {
            val tag = UUID.randomUUID().toString()
            activity.setKeyValue("valvoza_report_tag_key", tag)
            tag
        }
    }

    private fun removeTag(activity: OkayBaseActivity) {
        activity.removeKeyValue("valvoza_report_tag_key")
    }
}
