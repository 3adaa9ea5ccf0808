package com.lorvavik.jx.module.base.values

import com.lorvavik.jx.module.hostsetting.HostConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class OkayUrlsTest {

    /** the setting as other tests left it (the backend stand-in's), given back afterwards */
    private val setting: String? = System.getProperty("okay.host")

    @After
    fun restoreSetting() {
        // System.setProperty rejects a null value, so an absent setting is cleared instead.
        if (setting == null) System.clearProperty("okay.host") else System.setProperty("okay.host", setting)
    }

    @Test
    fun hostsComeFromHostConfigAndFollowTheSetting() {
        // With no property set, every host falls back to HostConfig's release values.
        System.clearProperty("okay.host")
        assertEquals(HostConfig[HostConfig.key_Release_baseUrl], OkayUrls.baseHost)
        assertEquals(HostConfig[HostConfig.key_Release_point], OkayUrls.pointHost)

        System.setProperty("okay.host", "http://127.0.0.1:9999")
        // hosts keep their own form: with or without the trailing slash
        assertEquals("http://127.0.0.1:9999/", OkayUrls.baseHost)
        assertEquals("http://127.0.0.1:9999/", OkayUrls.h5Host)
        assertEquals("http://127.0.0.1:9999", OkayUrls.studentSpaceHost)
    }
}
