/*
 * Reports page-appear and page-dismiss events for two kinds of video page to OkayLogManager,
 * filling the click and screen info inside a supply callback. Both events use the same description
 * JSON built from kid, ktype and course_id, and the same type-based choice of module and url. A
 * UUID tag kept on the activity under one key pairs a start event with its stop event. Call the
 * start method first and the stop method last, because stop deletes the tag.
 */
package com.lorvavik.jx.module.student.obser.reprot

import com.alibaba.fastjson.JSONObject
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.dotreport.OkayLogConstants
import com.lorvavik.jx.lib.dotreport.OkayLogInfo
import com.lorvavik.jx.lib.dotreport.OkayLogManager
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import java.util.UUID

/**
 * <pre>
 *     desc   : 观课照妖镜上报
 * </pre>
 */
object ObserMirrorEventReport {

    /**
     * Accepted values for the type parameter; any other value makes the module and url empty
     * strings.
     */
    val obserType = 1
    val mirrorType = 2

    /**
     * kid:设备id,必需要加
     * ktype:机型，必需要加
     * course_id:课程id，必需要加
     * */
    private fun get_e_desc(kid: Int, ktype: Int, course_id: Int):String{

        // For kid 3, ktype 5 and course_id 7, the result is a JSON object string holding those
        // three keys with those numbers.
        val jsonObject = JSONObject()
        jsonObject.put("kid",kid)
        jsonObject.put("ktype",ktype)
        jsonObject.put("course_id",course_id)
        return jsonObject.toString()

    }

    /**
     * 进入页面事件
     * e_module:module(默认app)
     * e_tag:页面事件tag，用来确保页面事件一致，标记为当前acitvity属性
     * @param type 观课：[obserType],照妖镜:[mirrorType]
     * kid:设备id,必需要加
     * ktype:机型，必需要加
     * course_id:课程id，必需要加
     * @param  activity 当前activity
     **/
    fun onStartVipPageStart(type:Int,kid: Int, ktype: Int, course_id: Int,activity: OkayBaseActivity){
        // The page-appear event is built inside the callback, so the tag is read, or created,
        // whenever supply runs.
        OkayLogManager.addCommonEvent(object : OkayLogManager.SupplyInfoInterface {
            override fun supply(
                clickInfo: OkayLogInfo.ClickInfo,
                screenInfo: OkayLogInfo.ScreenInfo
            ) {
                clickInfo.e_key = OkayLogConstants.e_page_appear_point
                clickInfo.e_desc = get_e_desc(kid, ktype, course_id)
                screenInfo.module = getActivityModule(type)
                screenInfo.url = getActivityUrl(type)
                screenInfo.tag = getTag(activity)
                screenInfo.source = "app"
            }
        })
    }

    /**
     * 退出页面事件
     * e_module:module(默认app)
     * e_tag:页面事件tag，用来确保页面事件一致，标记为当前acitvity属性
     * @param type 观课：[obserType],照妖镜:[mirrorType]
     * kid:设备id,必需要加
     * ktype:机型，必需要加
     * course_id:课程id，必需要加
     * @param  activity 当前activity
     **/
    fun onStartVipPageStop(type:Int,kid: Int, ktype: Int, course_id: Int,activity: OkayBaseActivity) {
        // Sends the same description, module and url as the start event, differing only in the
        // dismiss key, so the two events can be matched.
        OkayLogManager.addCommonEvent(object : OkayLogManager.SupplyInfoInterface {
            override fun supply(
                clickInfo: OkayLogInfo.ClickInfo,
                screenInfo: OkayLogInfo.ScreenInfo
            ) {
                clickInfo.e_key = OkayLogConstants.e_page_dismiss_point
                clickInfo.e_desc = get_e_desc(kid, ktype, course_id)
                screenInfo.module = getActivityModule(type)
                screenInfo.url = getActivityUrl(type)
                screenInfo.tag = getTag(activity)
                screenInfo.source = "app"
            }
        })
        // Runs right after addCommonEvent returns, so the next start event on this activity gets a
        // new UUID. The tag is read inside supply, so the stop event carries the start event's tag
        // only if supply has already run by this point.
        removeTag(activity)
    }

     private fun getActivityUrl(type: Int):String{
        // For example, type 1 gives the observation video url, and type 3 gives "".
        return when(type){
            obserType->OkayLogConstants.e_obser_video
            mirrorType->OkayLogConstants.e_mirror_video
            else-> ""
        }

    }

    private fun getActivityModule(type: Int):String{
        // Uses the same type mapping as getActivityUrl.
        return when(type){
            obserType->OkayLogConstants.e_gxt_module
            mirrorType->OkayLogConstants.e_mj_module
            else-> ""
        }

    }

 private   fun getTag(activity: OkayBaseActivity):String{
      // Whatever is stored under the key is turned into text, and null means no tag has been made
      // yet.
      val value=  activity.getKeyValue("obser_mirror_report_tag_key")?.toString()
        if(value!=null){
            return value
        }
        // The first call for an activity creates and stores the tag, and later calls return that
        // stored tag until removeTag runs.
        val newTag=UUID.randomUUID().toString()
        activity.setKeyValue("obser_mirror_report_tag_key",newTag)
        return newTag
    }

    private fun removeTag(activity: OkayBaseActivity){
        activity.removeKeyValue("obser_mirror_report_tag_key")
    }

}
