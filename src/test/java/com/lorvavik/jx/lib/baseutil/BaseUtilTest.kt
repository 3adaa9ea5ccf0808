/*
 * Robolectric tests of the baseutil helpers. They check storage shared by every instance with the
 * same file name and AppPageRecord following activities as they are created and destroyed. They
 * also check app events reaching registered page handles and the URL check that accepts only the
 * app's own hosts. Before each test, setUp hands GlobalApplication the test application.
 */
package com.lorvavik.jx.lib.baseutil

import android.app.Activity
import android.os.Looper
import com.lorvavik.jx.module.base.values.OkayUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BaseUtilTest {

    /**
     * A second Activity class, so that the record can be queried by class.
     */
    class OtherActivity : Activity()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        GlobalApplication.setApplication(app)
    }

    /** what one instance saves another reads; saving null removes; the typed read */
    @Test
    fun localStorageKeepsValuesAcrossInstances() {
        assertTrue(getLocalStorage().save("k", "v1"))
        // Made with that file name, this separate instance reads what getLocalStorage() saved, so
        // the default storage uses the same file.
        val other = SharedPreferencesLocalStorage("ok_local_storage")
        assertEquals("v1", other["k"])
        assertEquals("v1", other.get<String>("k"))
        // Saving null removes the key, and localStorage, a third way in, then reads null.
        other.save("k", null)
        assertNull(localStorage["k"])
    }

    @Test
    fun appPageRecordTracksStartedAndDestroyedActivities() {
        // Registers before any activity is created, so both activities are recorded in creation
        // order; lastActivity and getLastActivity() are the same getter.
        AppPageRecord.register(app)
        val first = Robolectric.buildActivity(Activity::class.java).create()
        val second = Robolectric.buildActivity(OtherActivity::class.java).create()
        assertEquals(listOf(first.get(), second.get()), AppPageRecord.getAll())
        assertSame(second.get(), AppPageRecord.lastActivity)
        assertEquals(listOf(second.get()), AppPageRecord.getExistsActivities(OtherActivity::class.java))
        second.destroy()
        assertSame(first.get(), AppPageRecord.getLastActivity())
        assertFalse(AppPageRecord.isActivityExist(OtherActivity::class.java))
        first.destroy()
        assertEquals(listOf<Activity>(), AppPageRecord.all)
    }

    /** each page's handle gets the event (on the main thread) until it unregisters */
    @Test
    fun appEventReachesRegisteredPagesUntilTheyUnregister() {
        val page1 = getAppEvent()
        val page2 = getAppEvent()
        val got = mutableListOf<String>()
        page1.registerAppEvent("refresh") { key, data -> got += "1 $key $data" }
        page2.registerAppEvent("refresh") { _, data -> got += "2 $data ${Looper.myLooper() == Looper.getMainLooper()}" }
        appEvent.postAppEvent("refresh", 5)
        page1.unregisterAppEvent("refresh")
        // Posted from a background thread after page 1 unregistered. Idling the main looper
        // delivers it, so the expected list holds three entries: both pages for the first post,
        // only page 2 with null data for this one, and none after page 2 unregistered.
        thread { appEvent.postAppEvent("refresh") }.join()
        shadowOf(Looper.getMainLooper()).idle()
        page2.unregisterAppEvent("refresh")
        appEvent.postAppEvent("refresh")
        assertEquals(listOf("1 refresh 5", "2 5 true", "2 null true"), got)
    }

    /** scanned codes count only as http(s) URLs on the app's own hosts */
    @Test
    fun urlDomainUtilAcceptsOnlyTheAppsHosts() {
        assertTrue(UrlDomainUtil.isSelectDomainName(OkayUrls.h5Host + "/s?okapp_stu_scan=1001&code=1"))
        // The app's host appearing only inside another host's query does not count.
        assertFalse(UrlDomainUtil.isSelectDomainName("https://other.example/?to=" + OkayUrls.h5Host))
        // Swapping the first "http" for "ftp" keeps the host but makes the scheme ftp or ftps.
        assertFalse(UrlDomainUtil.isSelectDomainName(OkayUrls.h5Host.replaceFirst("http", "ftp")))
        assertFalse(UrlDomainUtil.isSelectDomainName("plain text"))
    }
}
