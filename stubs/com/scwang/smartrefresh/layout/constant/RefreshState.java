// Stand-in for com.scwang.smartrefresh.layout.constant.RefreshState (SmartRefreshLayout 1.1.x, not
// served by any registry): the states the stand-in SmartRefreshLayout passes through.
package com.scwang.smartrefresh.layout.constant;

/**
 * Lacks the real enum's canceled and two-level states.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish,
    PullUpToLoad,
    ReleaseToLoad,
    LoadReleased,
    Loading,
    LoadFinish
}
