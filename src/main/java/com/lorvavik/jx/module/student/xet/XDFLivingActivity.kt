/*
 * A web page activity that reports XDF appear and dismiss events from onStart and onStop. It reads
 * the course data and living type from the intent extras that launch writes.
 */
package com.lorvavik.jx.module.student.xet

import com.lorvavik.jx.module.base.ui.WebActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.bean.StuLivingListResp

class XDFLivingActivity : WebActivity() {

    private fun getLessonData(): StuLivingListResp.Data? {
        // Yields null when the "data" extra is absent or is not a StuLivingListResp.Data. In that
        // case onStart and onStop report nothing.
        return intent?.getSerializableExtra("data") as? StuLivingListResp.Data
    }

    private fun getLivingType(): Int {
        // A missing "type" extra defaults to 0, which the reporter turns into an empty URL.
        return intent?.getIntExtra("type", 0) ?: 0
    }

    override fun onStart() {
        super.onStart()
        if (this.getLessonData() != null) {
            // The check runs on every onStart, so returning from the background reports a new
            // appear event with a new tag.
            XDFEventReport.onXDFPageStart(this.getLessonData()!!,this.getLivingType(),this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (this.getLessonData() != null) {
            XDFEventReport.onXDFPageStop(this.getLessonData()!!,this.getLivingType(),this)
        }
    }

    companion object {
        /**
         * The "data" and "type" extras written here must match the keys the getters above read.
         */
        internal fun launch(url: String,data: StuLivingListResp.Data,livingType: Int) {
            ActRouteUtil.launchSubWebActivity(
                url, "", OkayActivityRoute.XDFLivingActivity
            ) {
                    it.intent.putExtra("data", data)
                    it.intent.putExtra("type", livingType)
            }
        }
    }

}
