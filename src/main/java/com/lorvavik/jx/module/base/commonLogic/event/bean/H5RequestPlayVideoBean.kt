package com.lorvavik.jx.module.base.commonLogic.event.bean

/**
 * The H5 page's request to play a lesson video (JS message 6003), as fastjson reads it.
 * label_sign 1 marks a members-only video.
 */
class H5RequestPlayVideoBean {
    /**
     * Property names must match the message's JSON keys, or fastjson leaves the fields null.
     */
    var url: String? = null
    var title: String? = null
    var label_sign: Int? = null
    var weike_id: Int? = null
    var teacher_id: String? = null
}
