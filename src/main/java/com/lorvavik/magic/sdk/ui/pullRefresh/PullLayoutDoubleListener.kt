/*
 * Callback interface with two no-argument hooks, one for refresh and one for loading more.
 */
package com.lorvavik.magic.sdk.ui.pullRefresh

interface PullLayoutDoubleListener {
    fun onRefresh()

    fun onLoadMore()
}
