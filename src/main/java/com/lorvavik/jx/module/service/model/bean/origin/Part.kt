package com.lorvavik.jx.module.service.model.bean.origin

/**
 * A part of the student's machine, as data.partList gives it (asked for with isPart=1).
 */
class Part {
    /**
     * Each field stays null until set, and a reply may leave any of them out.
     */
    var name: String? = null
    var pic: String? = null
    var id: String? = null
    var url: String? = null
}
