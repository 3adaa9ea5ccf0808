/*
 * Parsed payload with nullable device and part lists; fastjson reads byXdf from the JSON key
 * isXdf, and it defaults to 0.
 */
package com.lorvavik.jx.module.service.model.bean.origin

import com.alibaba.fastjson.annotation.JSONField

class Data {
    var deviceInfo: List<Device>? =null
    var partList: List<Part>? = null
    @JSONField(name = "isXdf")
    var byXdf: Int? = 0
}
