/*
 * Reports page-appear and page-dismiss events for the XDF living page through
 * OkayLogManager.addCommonEvent. The description JSON, the URL chosen by living type and the
 * per-activity tag are all filled inside supply callbacks. XDFLivingActivity calls the start
 * method from onStart and the stop method from onStop. The stop method removes the stored tag
 * after adding its event, so each new visit gets a fresh UUID.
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
object XDFEventReport {

    /**
     * This method is public, unlike its twin in StartVipEventReport. Null course_id, source_type
     * or id are written as empty strings, and course_type holds the int as given.
     */
    fun get_e_desc(data:StuLivingListResp.Data,livingType: Int):String {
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
    fun onXDFPageStart(data:StuLivingListResp.Data,livingType: Int,activity: OkayBaseActivity) {
        // The callback reads data, livingType and activity when OkayLogManager invokes supply, not
        // when this method runs.
        OkayLogManager.addCommonEvent(object : OkayLogManager.SupplyInfoInterface {
            override fun supply(clickInfo: OkayLogInfo.ClickInfo,
                                screenInfo: OkayLogInfo.ScreenInfo) {
                clickInfo.e_key = OkayLogConstants.e_page_appear_point
                clickInfo.e_desc = get_e_desc(data,livingType)
                screenInfo.module = OkayLogConstants.e_ok_cloudclass_module
                screenInfo.url = getActivityUrl(livingType)
                // The tag is stored under its own key, separate from StartVipEventReport's key, so
                // the two reporters tag the same activity independently.
                screenInfo.tag = getTag(activity)
                screenInfo.source = "app"
            }
        })
    }


    /**
     * 事件上报Page stop
     */
    fun onXDFPageStop(data:StuLivingListResp.Data,livingType: Int,activity: OkayBaseActivity) {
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
        // Clearing the tag here means the next onStart produces a new UUID, even on the same
        // activity instance.
        removeTag(activity)
    }


    /**
     * 1 maps to the broadcast constant and 2 to the rebroadcast constant. Every other value,
     * including the default type 0 from the activity, yields an empty URL.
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
     * Returns the stored value as text if there is one. Otherwise it stores a new random UUID
     * under the key and returns it.
     */
    private fun getTag(activity: OkayBaseActivity): String {
        val tag = getKeyValue(activity, "xdf_report_tag_key")?.toString()
        return if (tag != null) {
            tag
        } else {
            val value = UUID.randomUUID().toString()
            setKeyValue(activity, "xdf_report_tag_key", value)
            value
        }
    }

    private fun removeTag(activity: OkayBaseActivity) {
        removeKeyValue(activity, "xdf_report_tag_key")
    }

}
