package com.lorvavik.jx.module.base.ui.ext

import java.io.Serializable

/**
 * What the student space page opens: [path] below the space host (null: the host root) and the
 * [title] its title bar shows.
 */
class StudentSpaceActivityExtra : Serializable {
    /**
     * Serializable so the whole extra can travel in an Intent.
     */
    var path: String? = null
    var title: String? = null
}
