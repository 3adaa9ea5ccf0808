/*
 * Checks ActRouteUtil's launch helpers by reading back the intents they start. The first test
 * walks every OkayActivityRoute except four, launches each from the application, and resolves the
 * intent through the package manager to the activity declared for its action. The second launches
 * the main page from a real activity and checks its flags and serialized extra.
 */
package com.lorvavik.jx.module.base.ui.util

import android.app.Activity
import android.content.Intent
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.module.base.ui.ext.StudentMainActivityExtra
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActRouteUtilTest {

    /** each route with a screen opens it through the manifest's action, from any context */
    @Test
    fun everyRouteOpensItsActivityByAction() {
        val app = RuntimeEnvironment.getApplication()
        GlobalApplication.setApplication(app)
        // Routes left out of the walk: for any route that resolves to no activity, the !! below
        // would throw.
        val noScreen = setOf("TestActivity", "HostSettingActivity", "LAnalysisListActivity", "MessageCenterActivity")
        for (route in OkayActivityRoute.values().filter { it.name !in noScreen }) {
            ActRouteUtil.launchOkayActivity(route = route) { it.putExtra("k", route.name) }
            val started = shadowOf(app).nextStartedActivity
            assertEquals(route.name, started.getStringExtra("k"))
            // The mask checks only that NEW_TASK is set, whatever other flags are added; Android
            // needs it for a start from an application context.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
            val screen = app.packageManager.resolveActivity(started, 0)!!.activityInfo.name
            // The route name must equal the resolved class's simple name with "OCR_" read as
            // "OCR": a class named OCR_X compares as OCRX.
            assertEquals(route.name, screen.substringAfterLast('.').replace("OCR_", "OCR"))
        }
    }

    /** the main page opened from a page clears the task and carries its extra */
    @Test
    fun mainPageClearsTheTask() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActRouteUtil.launchStudentMainActivity(activity) { it.targetTab = StudentMainActivityExtra.tabMine }
        val started = shadowOf(activity).nextStartedActivity
        val clear = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(clear, started.flags and clear)
        // The extra travels as a Serializable under "key_extra___"; tabMine reads back as "mine".
        assertEquals("mine", (started.getSerializableExtra("key_extra___") as StudentMainActivityExtra).targetTab)
    }
}
