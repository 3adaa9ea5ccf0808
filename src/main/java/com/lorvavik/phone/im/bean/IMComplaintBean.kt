/*
 * Serializable holder for the two parties of a complaint, each given by nickname and id, all
 * nullable and mutable.
 */
package com.lorvavik.phone.im.bean

import java.io.Serializable

class IMComplaintBean : Serializable {
    // 投诉人昵称
    var complainer: String? = null

    // 投诉人id
    var complainerId: String? = null

    // 被投诉人昵称
    var beComplainer: String? = null

    // 被投诉人id
    var beComplainerId: String? = null
}
