package com.lorvavik.jx.lib.baseutil

import android.net.Uri
import com.lorvavik.jx.module.base.values.OkayUrls

object UrlDomainUtil {

    /**
     * Whether a scanned text is an http(s) URL of the app's own domains: the host of the API, H5
     * or student-space address, or another host under the same parent domain (an IP host only
     * as it is).
     */
    fun isSelectDomainName(url: String?): Boolean {
        val uri = url?.trim()?.let { Uri.parse(it) } ?: return false
        val host = uri.host?.lowercase() ?: return false
        // The scheme is compared lowercased. A text with no scheme is rejected.
        if (uri.scheme?.lowercase() !in listOf("http", "https")) return false
        // For an own host of api.example.com, any host ending in .example.com also matches. An own
        // host without letters, such as an IP, matches only exactly.
        return listOf(OkayUrls.baseHost, OkayUrls.h5Host, OkayUrls.studentSpaceHost).mapNotNull { Uri.parse(it).host?.lowercase() }
            .any { own -> host == own || (own.any { it.isLetter() } && host.endsWith("." + own.substringAfter('.'))) }
    }
}
