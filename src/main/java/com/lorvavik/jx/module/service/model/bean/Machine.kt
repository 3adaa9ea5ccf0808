/*
 * Mutable title and integer image pair, both nullable and null by default.
 */
package com.lorvavik.jx.module.service.model.bean

class Machine(
    var title: String? = null,
    var image: Int? = null
    )
