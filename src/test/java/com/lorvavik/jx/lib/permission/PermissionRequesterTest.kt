/*
 * Tests PermissionRequester, which answers at once when a permission is already held and otherwise
 * starts PermissionHolderActivity to ask for it. The holder's onRequestPermissionsResult passes
 * the answer to the callback and finishes. The tests call that method directly with request code
 * 7788 to stand for the system answer. They check a grant delivered twice, a later call once held,
 * and a refusal.
 */
package com.lorvavik.jx.lib.permission

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager
import com.lorvavik.jx.lib.startedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {
    /**
     * A getter, so the application of the current test is read at each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** a missing permission is asked for by the holder screen, whose answer reaches the callback once */
    @Test
    fun requestIsAnsweredThroughTheHolderScreen() {
        val caller = startedActivity()
        val answers = mutableListOf<Boolean>()
        PermissionRequester.request(caller, CAMERA) { answers += it }
        // Nothing is answered yet, because the request waits for the holder screen.
        assertEquals(emptyList<Boolean>(), answers)

        val holder = Robolectric.buildActivity(PermissionHolderActivity::class.java,
            shadowOf(caller).nextStartedActivity).setup().get()
        assertEquals(CAMERA, shadowOf(holder).lastRequestedPermission.requestedPermissions.single())
        // The grant is recorded before the answer is delivered, so the later request finds CAMERA
        // already held.
        shadowOf(app).grantPermissions(CAMERA)
        holder.onRequestPermissionsResult(7788, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The answer is delivered a second time; the callback below still holds a single true.
        holder.onRequestPermissionsResult(7788, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(true), answers)
        assertTrue(holder.isFinishing)

        // once held, the answer comes at once and no screen opens
        shadowOf(caller).clearNextStartedActivities()
        PermissionRequester.request(caller, CAMERA) { answers += it }
        assertEquals(listOf(true, true), answers)
        // No holder intent was started for the second request.
        assertNull(shadowOf(caller).nextStartedActivity)
    }

    /** a refusal answers false */
    @Test
    fun refusalAnswersFalse() {
        val caller = startedActivity()
        var answer: Boolean? = null
        PermissionRequester.request(caller, CAMERA) { answer = it }
        val holder = Robolectric.buildActivity(PermissionHolderActivity::class.java,
            shadowOf(caller).nextStartedActivity).setup().get()
        // No grant is recorded here, and the denied result answers false.
        holder.onRequestPermissionsResult(7788, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(false, answer)
    }
}
