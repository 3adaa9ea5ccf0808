/*
 * Reports a micro-lesson video play by sending a POST to a fixed path under OkayUrls.baseHost. The
 * request carries the current user's token and uid plus every field of ReportBean1, with restype
 * and scene fixed at 3 and 5.
 */
package com.lorvavik.jx.module.base.commonLogic.event

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls

object LessonVideoReporter {

    /**
     * Fire and forget: the success and failure callbacks are empty and the method returns nothing,
     * so callers cannot learn whether the report arrived.
     */
    fun reportVideoPlayed(bean: ReportBean1) {
        val url = OkayUrls.baseHost + "sapi/record/user_log/micro_data_report"
        OkayHttpPostEntity(url, OkayHttpBaseResponse::class.java)
            .params { p ->
                p.put("token", OKUser.token).put("uid", OKUser.uid)
                p.put("duration", bean.duration)
                p.put("kid", bean.kid)
                p.put("klevel", bean.klevel)
                p.put("ktype", bean.ktype)
                p.put("micduation", bean.micduation)
                p.put("refereeid", bean.refereeid)
                p.put("resid", bean.resid)
                p.put("restype", 3)   //恒定是3
                p.put("scene", 5) //恒定是5
                p.put("sid", bean.sid)
                p.put("stayduration", bean.stayduration)
                p.put("type", bean.type)
            }
            .onSuccess { }
            .onFailed { msg, _ -> }
            .request()
    }

    //微课资源报录接口字段
    class ReportBean1 {
        /**
         * All fields start as null, and the caller fills them before calling reportVideoPlayed.
         * The time fields hold millisecond values as strings.
         */
        var sid //项目
                : Int? = null
        var ktype //课程类型
                : Int? = null
        var resid //微课资源id
                : Int? = null
        var kid //课程id
                : Int? = null
        var klevel //课程层级
                : Int? = null
        var micduation //微课总时长精确到毫秒
                : String? = null
        var refereeid //引入该资源的课程c/t id map集合
                : String? = null
        var stayduration //资源结束的时间，精确到毫秒
                : String? = null
        var duration //持续在当前页面的时间/播放持续的时间，精确到毫秒
                : String? = null
        var type //纸质微课类型
                : Int? = null
    }
}
