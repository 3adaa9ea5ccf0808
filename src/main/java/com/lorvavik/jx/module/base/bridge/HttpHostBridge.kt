/*
 * Supplies the SDK's MagicHttpHost by returning OkayUrls.baseHost as the base host.
 */
package com.lorvavik.jx.module.base.bridge

import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.magic.sdk.http.MagicHttpHost

class HttpHostBridge : MagicHttpHost {
    override fun getBaseHost(): String = OkayUrls.baseHost

}
