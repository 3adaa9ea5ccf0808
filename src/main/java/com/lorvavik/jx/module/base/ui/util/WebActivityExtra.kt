/*
 * Holds per-launch options for a web page screen: title bar visibility and style, title, first
 * menu icon with its click handler, and pull-to-refresh. Each instance gets a random UUID string
 * id.
 */
package com.lorvavik.jx.module.base.ui.util

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import java.util.UUID

class WebActivityExtra(val intent: Intent) {

    var hideTitleBar = false
    /**
     * Defaults to 1; the only other defined style is 2.
     */
    var titleBarStyle = TITLE_STYLE_NORMAL

    internal val id = UUID.randomUUID().toString()

    internal var titleStr: String? = null

    var menu1Icon: Int? = null

    /**
     * The page is named as an Activity, so routing needs no WebActivity class.
     */
    var menu1Clicked: ((view: ImageView, activity: Activity) -> Unit)? = null

    var enablePullRefresh = false

    companion object {

        const val TITLE_STYLE_NORMAL = 1
        const val TITLE_STYLE_FADE = 2

    }

}
