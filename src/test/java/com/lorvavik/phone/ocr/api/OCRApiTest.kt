package com.lorvavik.phone.ocr.api

import androidx.lifecycle.Observer
import com.lorvavik.phone.ocr.api.internal.event.Event
import com.lorvavik.phone.ocr.bridge.OCRBridge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OCRApiTest {

    /** an event one side sends reaches another side's observer until it is removed */
    @Test
    fun eventSentByOneSideReachesAnother() {
        val received = mutableListOf<Event>()
        val listener = Observer<Event> { received += it }
        OCRApi.commonEventHelper.observeForeverEvent(listener)
        received.clear() // the last event, delivered on registering

        OCRApi.commonEventHelper.notifyJKResult(12, 34)
        OCRApi.commonEventHelper.notifyClapResult(56)
        // The observer is removed before the push notice, so only two events are received.
        OCRApi.commonEventHelper.removeObserve(listener)
        OCRApi.commonEventHelper.notifyNewJKPush()

        assertEquals(listOf(Event.Type.JK_RESULT, Event.Type.CLAP_RESULT), received.map { it.type })
        // The ids come back as Longs.
        assertEquals(12L to 34L, received[0].getJKResult())
        assertEquals(56L, received[1].getClapResult())
    }

    /** the JK red point is counted per student, follows the student switch and keeps the student */
    @Test
    fun redPointIsCountedPerStudent() {
        val app = RuntimeEnvironment.getApplication()
        // The bridge is given the application before the red point helper is used.
        OCRBridge.init(app)
        val redPoint = OCRApi.jKRedPointHelper
        val events = OCRApi.commonEventHelper

        events.notifySwitchStudent("s1")
        redPoint.appendRedPoint()
        redPoint.appendRedPoint()
        events.notifySwitchStudent("s2")
        // Counts are kept per student id, so s2 starts at 0.
        assertEquals(0, redPoint.redPointCount)
        redPoint.appendRedPoint()
        events.notifySwitchStudent("s1")
        // s1's two red points survive the switch away and back.
        assertEquals(2, redPoint.redPointCount)
        redPoint.clearRedPoint()
        events.notifySwitchStudent("s2")
        // The clear applied to s1 only; s2 keeps its 1.
        assertEquals(1, redPoint.redPointCount)
        // the current student is kept, so the next start restores this student's red point
        assertEquals("s2", app.getSharedPreferences("ocr_current_student_cache", 0).getString("studentId", null))
    }
}
