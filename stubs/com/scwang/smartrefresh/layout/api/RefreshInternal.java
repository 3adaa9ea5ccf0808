// Stand-in for com.scwang.smartrefresh.layout.api.RefreshInternal (SmartRefreshLayout 1.1.x, not
// served by any registry): what SmartRefreshLayout tells a header or footer while it moves.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshInternal extends OnStateChangedListener {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Once it is laid out in the layout: its height and the farthest the spinner can be dragged. */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /** The spinner moved; percent = offset / height (1 = the trigger point), offset in pixels. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** Released past the trigger point. */
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh / load-more started. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** It finished; returns the milliseconds to wait before the spinner goes back. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();
}
