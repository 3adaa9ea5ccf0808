package com.lorvavik.magic.sdk.ui.pullRefresh

import com.lorvavik.phone.bridge.ui.pullRefresh.finishLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.onRefreshLoadMoreListener
import com.lorvavik.phone.bridge.ui.pullRefresh.setEnableAutoLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setOnRefreshLoadMoreListenerCompat
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Load more runs only when the user pulls up, not when the list is scrolled to its end.
 */
fun SmartRefreshLayout.disableAutoLoadMore() {
    setEnableAutoLoadMoreCompat(false)
}

fun SmartRefreshLayout.finishLoadMore2() {
    finishLoadMoreCompat()
}

/**
 * One listener for pull down (refresh) and pull up (load more).
 */
fun SmartRefreshLayout.setOnRefreshLoadMoreListener2(listener: PullLayoutDoubleListener) {
    setOnRefreshLoadMoreListenerCompat(object : onRefreshLoadMoreListener {
        override fun onRefresh(refreshLayout: RefreshLayout) = listener.onRefresh()
        override fun onLoadMore(refreshLayout: RefreshLayout) = listener.onLoadMore()
    })
}
