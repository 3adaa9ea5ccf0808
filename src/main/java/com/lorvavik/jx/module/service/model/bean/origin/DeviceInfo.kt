/*
 * Response type that extends OkayHttpBaseResponse with a nullable Data payload, null by default.
 */
package com.lorvavik.jx.module.service.model.bean.origin

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

class DeviceInfo : OkayHttpBaseResponse() {
    var data: Data? = null
}
