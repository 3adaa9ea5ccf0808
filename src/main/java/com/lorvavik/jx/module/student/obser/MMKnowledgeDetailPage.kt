/*
 * Hosts a web page for one knowledge item, received through the intent, and plays videos the page
 * asks for. An H5 request launches the video player, but only when the network is available and,
 * for a bean whose label_sign is 1, only after a VIP check. Each launch returns a sign, which is
 * stored together with the requesting bean. Player lifecycle callbacks are passed to
 * ObserMMVideoEvent only when their sign matches the stored one and both the item and the bean are
 * present. Both listeners are registered in onCreate and removed in onDestroy.
 */
package com.lorvavik.jx.module.student.obser

import android.os.Bundle
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.module.base.commonLogic.VideoPlayEventListener
import com.lorvavik.jx.module.base.commonLogic.VideoPlayInfo
import com.lorvavik.jx.module.base.commonLogic.VideoPlayPageEvent
import com.lorvavik.jx.module.base.commonLogic.VipRightUtil
import com.lorvavik.jx.module.base.commonLogic.event.EventKeys
import com.lorvavik.jx.module.base.commonLogic.event.bean.H5RequestPlayVideoBean
import com.lorvavik.jx.module.base.ui.WebActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp
import com.lorvavik.jx.module.student.obser.event.ObserMMVideoEvent

class MMKnowledgeDetailPage: WebActivity() {

    companion object {
        /**
         * Intent extra key for the serializable item; it is read once in onCreate.
         */
        const val key_data = "kdata"
    }

    private var itemData: MMKnowledgeListResp.Item? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is null if the extra is absent; videos still launch, but no player events are
        // reported.
        itemData = intent.getSerializableExtra(key_data) as MMKnowledgeListResp.Item?


        VideoPlayPageEvent.register(videoEventListener)

        // Paired with the unregister in onDestroy so the listener does not outlive the activity.
        registerAppEvent(EventKeys.h5RequestVideo, onH5RequestVideoListener)
    }


    override fun onDestroy() {
        super.onDestroy()
        VideoPlayPageEvent.unregister(videoEventListener)
        unregisterAppEvent(EventKeys.h5RequestVideo)
    }


    // =============================================== 请求H5播放一个视频 开始 =========================================================


    private var currentH5Bean: H5RequestPlayVideoBean? = null
    /**
     * Only the most recent launch is tracked, so callbacks from an earlier player page no longer
     * match.
     */
    private var currentVideoPageSign: String? = null

    // 请求播放视频事件
    private val onH5RequestVideoListener: (String, Any?)->kotlin.Unit = {
        what:String, o:Any? ->

        if (!U.isNetworkAvailable()) {
            toastNetworkError()
        } else if (o is H5RequestPlayVideoBean) {

            val bean = o
            // A null label_sign or any value other than 1 launches directly; only 1 needs VIP. A
            // missing url or title is passed as an empty string.
            if (bean.label_sign == null || 1 != bean.label_sign) {

                currentH5Bean = bean
                currentVideoPageSign = ActRouteUtil.launchVideoPlayActivity(this@MMKnowledgeDetailPage,
                        bean.url?:"", bean.title?:"")

            } else {

                // The state is updated only inside the callback, so a failed check leaves the
                // previous bean and sign in place.
                VipRightUtil.checkIsVip {
                    val bean2 = o as H5RequestPlayVideoBean
                    currentH5Bean = bean2
                    currentVideoPageSign = ActRouteUtil.launchVideoPlayActivity(this@MMKnowledgeDetailPage,
                            bean2.url?:"", bean2.title?:"")
                }

            }

        }
    }


    private val videoEventListener = object : VideoPlayEventListener {
        override fun pageCreate(info: VideoPlayInfo) {
            super.pageCreate(info)
        }

        override fun pageStart(info: VideoPlayInfo) {
            // For example, if A was launched and then B, A's callbacks carry A's sign, which no
            // longer equals currentVideoPageSign, so they are dropped.
            if (info.sign == currentVideoPageSign && currentH5Bean != null && itemData != null) {
                ObserMMVideoEvent.onMMVideoPageStart(itemData!!, currentH5Bean!!,
                    info)
            }
        }

        override fun pageStop(info: VideoPlayInfo) {
            if (info.sign == currentVideoPageSign && currentH5Bean != null && itemData != null) {
                ObserMMVideoEvent.onMMVideoPageStop(itemData!!, currentH5Bean!!,
                    info)
            }
        }

        override fun pageDestroy(info: VideoPlayInfo) {
            if (info.sign == currentVideoPageSign && currentH5Bean != null && itemData != null) {
                ObserMMVideoEvent.onMMVideoPageDestroy(itemData!!, currentH5Bean!!,
                    info)
            }
        }
    }

    // ========================================= 请求H5播放一个视频 结束 =============================================
}
