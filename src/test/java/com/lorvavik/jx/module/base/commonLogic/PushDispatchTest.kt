/*
 * Follows a push from delivery to the page it opens. JPushDelivery.notify posts a notification,
 * and its content intent is sent. The main looper is drained, and the DispatchEmptyActivity that
 * was started is built from its intent. Whatever that activity starts is the result, read from the
 * type and fields in the push's JSON extras. An activity is set up first so the app counts as
 * running.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushDelivery
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.obser.signedInStudent
import com.lorvavik.jx.ocr.view.OcrClapRecordDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushDispatchTest {

    /** base-8: a push shows its notification; its click goes OutsideDispatch -> DispatchEmptyActivity -> the clap record or web page it names; without a picId nothing opens */
    @Test
    fun clickedPushOpensTheScreenItsTypeNames() {
        val app = signedInStudent("7601")
        AppPageRecord.register(app)
        buildActivity(Activity::class.java).setup() // the app is running
        val shadowApp = shadowOf(app)
        // Each call uses its own notification id, so getNotification(id) reads only this push's
        // notification and nextStartedActivity sees only what this click caused.
        fun clickPush(id: Int, extras: String): Intent? {
            JPushDelivery.notify(app, "m$id", id, "名师点评", "点评好了", extras)
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val shown = shadowOf(manager).getNotification(id)
            assertEquals("名师点评", shadowOf(shown).contentTitle)
            shown.contentIntent.send()
            // Runs any work the send queued before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle()
            val dispatch = shadowApp.nextStartedActivity
            assertEquals(DispatchEmptyActivity::class.java.name, dispatch.component?.className)
            buildActivity(DispatchEmptyActivity::class.java, dispatch).setup()
            // Whatever the dispatch activity started, or null when it started nothing.
            return shadowApp.nextStartedActivity
        }
        val clap = clickPush(1, """{"type":1206,"picId":42}""")!!
        assertEquals(OcrClapRecordDetailActivity::class.java.name, clap.component?.className)
        // picId 42 in the JSON is passed on as the long extra photoId.
        assertEquals(42L, clap.getLongExtra("photoId", 0))
        assertNull(clickPush(2, """{"type":1206}"""))
        assertEquals(OkayActivityRoute.WebActivity.action, clickPush(3, """{"type":1001,"loadUrl":"http://h5/p"}""")!!.action)
    }
}
