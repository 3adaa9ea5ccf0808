/*
 * Checks VipRightUtil.checkIsVip and JoinMemberAlert for a signed-in student against the test
 * member backend. For a non-member the gate shows an offer dialog. Confirming the offer asks the
 * backend to open membership, and the backend refuses. The dialog stays up, a toast appears and
 * the callback isn't run. Once the test makes the student a member on the backend, the gate runs
 * the callback. The join notice is recorded in localStorage under a per-student key after it is
 * shown.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.view.View
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.localStorage
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.module.student.obser.clearClickThrottle
import com.lorvavik.jx.module.student.obser.settle
import com.lorvavik.jx.module.student.obser.signedInStudent
import server.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.MemberApi

@RunWith(RobolectricTestRunner::class)
class MembershipGateTest {

    /** a non-member gets the offer, whose confirm is refused by the backend; a member made by the test goes through */
    @Test
    fun gateRefusesANonMemberAndLetsAMemberThrough() {
        AppPageRecord.register(signedInStudent("7401"))
        val page = Robolectric.buildActivity(android.app.Activity::class.java).setup()
        var passed = 0
        VipRightUtil.checkIsVip { passed++ }
        // offer shown
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.st_center) != null }
        val offer = ShadowDialog.getLatestDialog()
        // Resets the click throttle so the confirm tap isn't dropped as coming too soon after an
        // earlier one.
        clearClickThrottle()
        offer.findViewById<View>(R.id.st_center).performClick()
        // opening refused
        waitFor { ShadowToast.getTextOfLatestToast() == "暂不能开通会员" }
        assertTrue(offer.isShowing)
        assertEquals(0, passed)
        // The refusal leaves the backend unchanged: the student is still not a member.
        assertFalse(MemberApi.isMember("7401"))

        MemberApi.makeMember("7401")
        // After makeMember the gate lets this second call through; passed counts only this call,
        // as the first never ran its callback.
        VipRightUtil.checkIsVip { passed++ }
        // member let through
        waitFor { passed == 1 }
        page.destroy()
    }

    /** the join-member notice is fetched and shown once per student */
    @Test
    fun joinMemberNoticeShowsOnce() {
        signedInStudent("7402")
        val page = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        var shown = 0
        JoinMemberAlert.showIfNeededDialog(page, { shown++ }, {})
        // notice shown
        waitFor { shown == 1 }
        // The key is jn_oim_ plus the student id, holding 1; the second call finds it and shows
        // nothing.
        assertEquals("1", localStorage.get("jn_oim_7402"))
        JoinMemberAlert.showIfNeededDialog(page, { shown++ }, {})
        // A notice that isn't shown can't be waited for, so settle() gives the second call time to
        // run before the count is checked.
        settle()
        assertEquals(1, shown)
    }
}
