/*
 * Covers both paths of PermissionRequester. When some permissions are denied, it starts
 * PermissionHolderActivity, which requests them, answers the callback with false and the
 * still-denied list, and finishes. When all are granted, the callback gets true and a null list
 * before request returns, and no activity is started.
 */
package com.lorvavik.phone.common.android_permission

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager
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

    /** the holder screen asks for the denied permissions and answers with those still denied */
    @Test
    fun multiPermissionRequestIsAnswered() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // This keeps the previous answer until it is overwritten, so the second check shows that a
        // new answer arrived synchronously.
        var answer: Pair<Boolean, List<String>?>? = null
        PermissionRequester.request(caller, arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE)) { ok, denied -> answer = ok to denied }

        // The holder screen is built from the intent the requester started, and that intent
        // carries the permission list checked below.
        val intent = shadowOf(caller).nextStartedActivity
        val holder = Robolectric.buildActivity(PermissionHolderActivity::class.java, intent).setup().get()
        assertEquals(listOf(CAMERA, WRITE_EXTERNAL_STORAGE),
            shadowOf(holder).lastRequestedPermission.requestedPermissions.toList())
        // The shadow grant state and the result array agree: CAMERA is granted and storage denied,
        // so the answer lists only storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        holder.onRequestPermissionsResult(7788, arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(false to listOf(WRITE_EXTERNAL_STORAGE), answer)
        assertTrue(holder.isFinishing)

        // nothing denied any more: answered at once, no holder screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // Cleared so that the null check below sees only what the second request started.
        shadowOf(caller).clearNextStartedActivities()
        PermissionRequester.request(caller, arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE)) { ok, denied -> answer = ok to denied }
        assertEquals(true to null, answer)
        assertNull(shadowOf(caller).nextStartedActivity)
    }
}
