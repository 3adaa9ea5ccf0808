/*
 * Declares operations on a scrolling layout with a collapsible header: reading offset, scroll
 * range and pager height, toggling scrolling, expanding the header, and updating the new-task
 * message.
 */
package com.lorvavik.jx.module.student.obser

interface MagicMirrorLayoutInterface {

    fun getVerticalOffset(): Int

    fun getTotalScrollRange(): Int

    fun getViewPagerHeight(): Int

    fun enableScroll(enable: Boolean)

    fun setHeaderExpanded(expanded: Boolean, animate: Boolean)

    fun updateNewTaskMessage()

}
