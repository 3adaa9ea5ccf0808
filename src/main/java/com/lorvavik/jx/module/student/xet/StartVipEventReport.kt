/*
 * Reports page-appear and page-dismiss events for a course page by adding callbacks to
 * OkayLogManager.addCommonEvent. Both events share a JSON description built from the course data
 * and living type, and a URL constant chosen by living type. A tag is stored against the activity:
 * whichever call first needs it creates a random UUID. The stop call removes the tag after adding
 * its event, so a later start on the same activity gets a new UUID.
 */
package com.lorvavik.jx.module.student.xet

import com.alibaba.fastjson.JSONObject
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.dotreport.OkayLogConstants
import com.lorvavik.jx.lib.dotreport.OkayLogInfo
import com.lorvavik.jx.lib.dotreport.OkayLogManager
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.bean.StuLivingListResp
import java.util.UUID

/**
 * 活动事件上报
 */
object StartVipEventReport {

    /**
     * A null course_id, source_type or id becomes an empty string, and course_type is the raw int.
     * For example, all-null data with livingType 2 gives
     * {"course_id":"","source_type":"","course_type":2,"id":""}.
     */
    private fun get_e_desc(data:StuLivingListResp.Data,livingType: Int):String {
        val e_desc = JSONObject()
        e_desc["course_id"] = data.course_id ?: ""
        e_desc["source_type"] = data.source_type ?: ""
        e_desc["course_type"] = livingType
        e_desc["id"] = data.id ?: ""
        return e_desc.toString()
    }

    /**
     * 事件上报Page start
     */
    fun onStartVipPageStart(data:StuLivingListResp.Data,livingType: Int,activity: OkayBaseActivity) {
        // Fields are filled inside supply, so the values are read whenever OkayLogManager invokes
        // the callback, not when this method is called.
        OkayLogManager.addCommonEvent(object : OkayLogManager.SupplyInfoInterface {
            override fun supply(clickInfo: OkayLogInfo.ClickInfo,
                                screenInfo: OkayLogInfo.ScreenInfo) {
                clickInfo.e_key = OkayLogConstants.e_page_appear_point
                clickInfo.e_desc = get_e_desc(data,livingType)
                screenInfo.module = OkayLogConstants.e_ok_cloudclass_module
                screenInfo.url = getActivityUrl(livingType)
                // The tag is reused while it stays stored, so events from one visit carry the same
                // tag.
                screenInfo.tag = getTag(activity)
                screenInfo.source = "app"
            }
        })
    }


    /**
     * 事件上报Page stop
     */
    fun onStartVipPageStop(data:StuLivingListResp.Data,livingType: Int,activity: OkayBaseActivity) {
        OkayLogManager.addCommonEvent(object : OkayLogManager.SupplyInfoInterface {
            override fun supply(clickInfo: OkayLogInfo.ClickInfo,
                                screenInfo: OkayLogInfo.ScreenInfo) {
                clickInfo.e_key = OkayLogConstants.e_page_dismiss_point
                clickInfo.e_desc = get_e_desc(data,livingType)
                screenInfo.module = OkayLogConstants.e_ok_cloudclass_module
                screenInfo.url = getActivityUrl(livingType)
                screenInfo.tag = getTag(activity)
                screenInfo.source = "app"
            }
        })
        // Runs right after addCommonEvent returns, so the next start event for this activity
        // creates and stores a new tag.
        removeTag(activity)
    }


    /**
     * 1 maps to the broadcast constant and 2 to the rebroadcast constant. Any other value, such as
     * the activity's default of 0, gives an empty URL.
     */
    private fun getActivityUrl(livingType: Int):String {
        return if (1 == livingType) {
            OkayLogConstants.e_ok_broadst
        }else if (2 == livingType) {
            OkayLogConstants.e_ok_rebroadcast
        }else{
            ""
        }
    }

    /**
     * Any non-null stored value is used through toString. Only when nothing is stored is a random
     * UUID generated, saved under the key and returned.
     */
    private fun getTag(activity: OkayBaseActivity): String {
        val tag = getKeyValue(activity, "startvip_report_tag_key")?.toString()
        return if (tag != null) {
            tag
        } else {
            val value = UUID.randomUUID().toString()
            setKeyValue(activity, "startvip_report_tag_key", value)
            value
        }
    }

    private fun removeTag(activity: OkayBaseActivity) {
        removeKeyValue(activity, "startvip_report_tag_key")
    }

}
