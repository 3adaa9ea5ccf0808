/*
 * Reports lesson-video watch events for two sources: the obser flow (lesson and knowledge items,
 * tagged obserType) and the MM flow (knowledge item plus H5 play request, tagged mirrorType).
 * Start and stop methods forward ids and the hosting activity to ObserMirrorEventReport, while
 * destroy methods send a ReportBean1 through LessonVideoReporter. Start/stop bodies run inside
 * runCatching, so any failure silently drops that event. Nothing here tracks whether start was
 * called before stop or destroy.
 */
package com.lorvavik.jx.module.student.obser.event

import com.lorvavik.jx.module.base.commonLogic.VideoPlayInfo
import com.lorvavik.jx.module.base.commonLogic.event.LessonVideoReporter
import com.lorvavik.jx.module.base.commonLogic.event.bean.H5RequestPlayVideoBean
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp
import com.lorvavik.jx.module.student.obser.bean.ObserLessonListResp
import com.lorvavik.jx.module.student.obser.reprot.ObserMirrorEventReport

/**
 * 名师微课看课
 */
object ObserMMVideoEvent {

    /**
     * 看课（讲座）主动预览
     */
    fun onObserVideoPageStart(
        lessonInfo: ObserLessonListResp.LessonInfo?,
        kinfo: ObserKListResp.DataItem?,
        info: VideoPlayInfo
    ) {
        // runCatching absorbs a failing toInt or a ClassCastException when the activity is not an
        // OkayBaseActivity; the event is then simply not sent.
        kotlin.runCatching {
            // Missing knowledge info is reported as id 0 rather than skipping the report.
            val kid = kinfo?.kinfo?.kid ?: 0
            val ktype = kinfo?.kinfo?.ktype ?: 0
            // A null lessonInfo or resid becomes 0.
            val parseInt = lessonInfo?.resid?.toInt() ?: 0
           ObserMirrorEventReport.onStartVipPageStart(
                ObserMirrorEventReport.obserType,
                kid,
                ktype,
                parseInt,
                info.activity as OkayBaseActivity
            )
        }
    }

    /**
     * 看课（讲座）主动结束
     */
    fun onObserVideoPageStop(
        lessonInfo: ObserLessonListResp.LessonInfo?,
        kinfo: ObserKListResp.DataItem?,
        info: VideoPlayInfo
    ) {
        // Derives ids exactly as the start method does, so a start/stop pair carries matching
        // values.
        kotlin.runCatching {
            val kid = kinfo?.kinfo?.kid ?: 0
            val ktype = kinfo?.kinfo?.ktype ?: 0
            val parseInt = lessonInfo?.resid?.toInt() ?: 0
           ObserMirrorEventReport.onStartVipPageStop(
                ObserMirrorEventReport.obserType,
                kid,
                ktype,
                parseInt,
                info.activity as OkayBaseActivity
            )
        }
    }

    /**
     * 看课（讲座）被动结束
     */
    fun onObserVideoPageDestroy(
        lessonInfo: ObserLessonListResp.LessonInfo?,
        kinfo: ObserKListResp.DataItem?,
        videoInfo: VideoPlayInfo,
    ) {
        // Reports only when playback advanced: a null or 0 position, for example leaving before
        // the video starts, sends nothing. This body has no runCatching, so an exception from
        // toInt reaches the caller.
        if (videoInfo.videoPlayPosition != null && videoInfo.videoPlayPosition != 0L) {
            LessonVideoReporter.reportVideoPlayed(LessonVideoReporter.ReportBean1().apply {
                // Positions and durations go out as strings; a null value stays null instead of
                // becoming "null".
                duration = videoInfo.videoPlayPosition?.toString()            //历史播放时长，位置

                kid = kinfo?.kinfo?.kid                    //知识点ID
                klevel = kinfo?.kinfo?.klevel                //知识点级别
                ktype = kinfo?.kinfo?.ktype                //知识点类型

                micduation = videoInfo.videoTotalDuration?.toString()        //当前视频总时长

                refereeid = lessonInfo?.teacher_id          //老师ID

                resid = lessonInfo?.resid?.toInt()                 //微课ID

                this.sid = kinfo?.sinfo?.sid?.toInt()                 //学科ID

                stayduration = videoInfo.currentPageStayDurationFromCreated?.toString()  //实际停留的时长

                // Fixed type code for the obser flow; the MM destroy sends 14 instead.
                type = 13    //上报类型
            })
        }
    }

    /**
     * 主动开始
     */
    fun onMMVideoPageStart(kinfo: MMKnowledgeListResp.Item, lessonInfo: H5RequestPlayVideoBean, videoInfo: VideoPlayInfo) {
        // Each !! throws inside runCatching, so a missing k_id, k_type or weike_id drops the whole
        // event, unlike the obser variant, which reports 0.
        kotlin.runCatching {
          ObserMirrorEventReport.onStartVipPageStart(
                ObserMirrorEventReport.mirrorType,
                kinfo.k_id!!.toInt(),
                kinfo.k_type!!.toInt(),
                lessonInfo.weike_id!!,
                videoInfo.activity as OkayBaseActivity
            )
        }
    }

    /**
     * 主动停止
     */
    fun onMMVideoPageStop(kinfo: MMKnowledgeListResp.Item, lessonInfo: H5RequestPlayVideoBean, videoInfo: VideoPlayInfo) {
        kotlin.runCatching {
          // Same id handling as onMMVideoPageStart, so start and stop report matching ids.
          ObserMirrorEventReport.onStartVipPageStop(
                ObserMirrorEventReport.mirrorType,
                kinfo.k_id!!.toInt(),
                kinfo.k_type!!.toInt(),
                lessonInfo.weike_id!!,
                videoInfo.activity as OkayBaseActivity
            )
        }
    }

    /**
     * 被动停止
     */
    fun onMMVideoPageDestroy(kinfo: MMKnowledgeListResp.Item, lessonInfo: H5RequestPlayVideoBean, videoInfo: VideoPlayInfo,) {
        // Same nonzero play-position gate as onObserVideoPageDestroy.
        if (videoInfo.videoPlayPosition != null && videoInfo.videoPlayPosition != 0L) {
            LessonVideoReporter.reportVideoPlayed(LessonVideoReporter.ReportBean1().apply {
                duration = videoInfo.videoPlayPosition?.toString()            //历史播放时长，位置

                kid = kinfo.k_id?.toInt()                    //知识点ID
                // klevel is copied as-is, while the id fields are converted with toInt.
                klevel = kinfo.k_level_int                //知识点级别
                ktype = kinfo.k_type?.toInt()                //知识点类型

                micduation = videoInfo.videoTotalDuration?.toString()        //当前视频总时长

                refereeid = lessonInfo.teacher_id          //老师ID

                resid = lessonInfo.weike_id                 //微课ID

                this.sid = kinfo.subject_id?.toInt()                 //学科ID

                stayduration = videoInfo.currentPageStayDurationFromCreated?.toString()  //实际停留的时长

                // Type code for the MM flow, distinct from the obser flow's 13.
                type = 14    //上报类型
            })
        }
    }
}
