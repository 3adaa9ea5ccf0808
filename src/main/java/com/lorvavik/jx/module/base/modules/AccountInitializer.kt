/*
 * Registers, on first access to this object, a lambda that supplies the account layer's host from
 * OkayUrls.
 */
package com.lorvavik.jx.module.base.modules

import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.base.values.OkayUrls

internal object AccountInitializer {
    init {
        OKAccountDataInterface.offerHost { OkayUrls.baseHost }
    }
}
