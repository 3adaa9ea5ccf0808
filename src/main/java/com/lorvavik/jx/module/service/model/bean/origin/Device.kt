package com.lorvavik.jx.module.service.model.bean.origin

/**
 * A machine bound to the student, as sapi/mall/goods/device_and_goods_list gives it in
 * data.deviceInfo.
 */
class Device {
    var deviceModel: String? = null
    /**
     * The SN the header shows beside the model.
     */
    var sn: String? = null
    var deviceSign: String? = null
    var pic: String? = null
}
