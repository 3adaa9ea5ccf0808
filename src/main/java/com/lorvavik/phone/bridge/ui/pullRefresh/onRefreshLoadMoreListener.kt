/*
 * Callback pair that setOnRefreshLoadMoreListenerCompat forwards refresh and load-more events to.
 */
package com.lorvavik.phone.bridge.ui.pullRefresh

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface onRefreshLoadMoreListener {
    fun onRefresh(refreshLayout: RefreshLayout);
    fun onLoadMore(refreshLayout: RefreshLayout);
}
