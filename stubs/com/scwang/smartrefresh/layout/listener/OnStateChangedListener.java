// Stand-in for com.scwang.smartrefresh.layout.listener.OnStateChangedListener (SmartRefreshLayout
// 1.1.x, not served by any registry): told each state change of the layout.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface OnStateChangedListener {
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
