package com.lorvavik.jx.module.service.model.bean

/**
 * Display entry with required title, background and shadow ints, and an optional local or string
 * icon and path.
 */
class Service(
    var title: String,
    var bgResource: Int,
    var localIcon: Int? = null,
    var icon: String? = null,
    var shadow: Int,
    var path: String? = null
)
