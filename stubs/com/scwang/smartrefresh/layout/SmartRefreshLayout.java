// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout 1.1.x (not served by any
// registry): a small pull layout around one content child. Dragging down where the content cannot
// scroll up, past the header height, and releasing starts a refresh (OnRefreshListener.onRefresh,
// state Refreshing); dragging up where the content cannot scroll down starts a load-more when it
// is enabled and there is no "no more data". autoRefresh()/autoLoadMore() start them from code,
// finishRefresh()/finishLoadMore() go back to None. Header and footer views get the RefreshInternal
// calls. Every method that OKRefreshLayoutKt.kt looks up with getDeclaredMethod is declared here.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * The library's SmartRefreshLayout also follows nested scrolling and supplies default header and
 * footer views when none are set. This stub reacts to touch events only, and with no header or
 * footer it moves the content alone, using the 60 dp trigger distance.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Trigger distance when there is no header/footer or it has no height yet. */
    private static final int DEFAULT_TRIGGER_DP = 60;
    /** The spinner follows the finger at this fraction of the finger's travel. */
    private static final float DRAG_RATE = 0.5f;
    /** The spinner goes at most this many header (footer) heights far. */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_MS = 250;

    private final int touchSlop;
    private final int defaultTrigger;
    private final RefreshKernel kernel = () -> SmartRefreshLayout.this;

    private RefreshHeader header;
    private RefreshFooter footer;
    private boolean headerInitialized;
    private boolean footerInitialized;
    // Listeners may be dynamic proxies that re-enter themselves on equals/hashCode/toString
    // (OKRefreshLayoutKt.kt), so they are only ever compared by reference and called.
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean loadMoreSetByCode;
    private boolean enableAutoLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;

    /** > 0: pulled down by that many pixels (header visible); < 0: pulled up (footer visible). */
    private int spinner;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float dragStartY;
    private int dragBaseSpinner;
    /** 1 while dragging down, -1 while dragging up, 0 otherwise. */
    private int dragDirection;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTrigger = (int) (DEFAULT_TRIGGER_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- configuration ----

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        headerInitialized = false;
        if (newHeader != null) {
            addView(newHeader.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        footerInitialized = false;
        if (newFooter != null) {
            addView(newFooter.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            newFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        loadMoreSetByCode = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    /** Stored only: this stand-in loads more on a pull up or autoLoadMore(), never by itself. */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Whether a pull up may load more when the content is too short to scroll at all. */
    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        enableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Also turns load-more on, unless setEnableLoadMore was called before. */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByCode && listener != null) {
            enableLoadMore = true;
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadMoreListener(listener);
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    // ---- starting and finishing ----

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public boolean autoLoadMore(int delayed) {
        return autoLoadMore(delayed, 1f);
    }

    /** dragRate: how far the footer is pulled out, in footer heights. */
    @Override
    public boolean autoLoadMore(int delayed, final float dragRate) {
        if (state != RefreshState.None || !canLoadMore()) {
            return false;
        }
        Runnable start = () -> {
            if (state == RefreshState.None && canLoadMore()) {
                startLoadMore(dragRate);
            }
        };
        if (delayed > 0) {
            postDelayed(start, delayed);
        } else {
            start.run();
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The library's no-argument finishRefresh and finishLoadMore keep the header or footer
        // shown for a short minimum time after it opened. This stub finishes at once, waiting only
        // for the time that onFinish returns.
        finish(true, 0, true);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success) {
        finish(false, delayed, success);
        return this;
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData;
    }

    private void startRefresh() {
        int height = headerHeight();
        setState(RefreshState.RefreshReleased);
        if (header != null) {
            header.onReleased(this, height, maxDrag(height));
        }
        animateSpinner(height);
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onStartAnimator(this, height, maxDrag(height));
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore(float dragRate) {
        int height = footerHeight();
        setState(RefreshState.LoadReleased);
        if (footer != null) {
            footer.onReleased(this, height, maxDrag(height));
        }
        animateSpinner(-Math.round(height * dragRate));
        setState(RefreshState.Loading);
        if (footer != null) {
            footer.onStartAnimator(this, height, maxDrag(height));
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /** Ends a running refresh (or load-more): the header/footer's onFinish, then back to None. */
    private void finish(final boolean refresh, int delayed, final boolean success) {
        if (delayed > 0) {
            postDelayed(() -> finish(refresh, 0, success), delayed);
            return;
        }
        RefreshInternal view = refresh ? header : footer;
        if (refresh ? state != RefreshState.Refreshing : state != RefreshState.Loading) {
            return;
        }
        int wait = view != null ? view.onFinish(this, success) : 0;
        setState(refresh ? RefreshState.RefreshFinish : RefreshState.LoadFinish);
        final RefreshState finishing = state;
        Runnable back = () -> {
            if (state == finishing) {
                setState(RefreshState.None);
                animateSpinner(0);
            }
        };
        if (wait > 0) {
            postDelayed(back, wait);
        } else {
            back.run();
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null && footer != header) {
            footer.onStateChanged(this, old, newState);
        }
    }

    // ---- spinner ----

    private int headerHeight() {
        int h = header != null ? header.getView().getMeasuredHeight() : 0;
        return h > 0 ? h : defaultTrigger;
    }

    private int footerHeight() {
        int h = footer != null ? footer.getView().getMeasuredHeight() : 0;
        return h > 0 ? h : defaultTrigger;
    }

    private static int maxDrag(int height) {
        return (int) (height * MAX_DRAG_RATE);
    }

    private void moveSpinner(int offset, boolean dragging) {
        spinner = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.getView().setTranslationY(offset);
            if (offset >= 0) {
                int h = headerHeight();
                header.onMoving(dragging, offset / (float) h, offset, h, maxDrag(h));
            }
        }
        if (footer != null) {
            footer.getView().setTranslationY(offset);
            if (offset <= 0) {
                int h = footerHeight();
                footer.onMoving(dragging, -offset / (float) h, -offset, h, maxDrag(h));
            }
        }
    }

    private void animateSpinner(int target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (spinner == target) {
            return;
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue(), false));
        animator.start();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfPossible(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDragIfPossible(event.getX(), event.getY());
                }
                if (dragDirection != 0) {
                    drag(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    release();
                }
                dragDirection = 0;
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPossible(float x, float y) {
        float dy = y - downY;
        if (state != RefreshState.None || Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(x - downX)) {
            return;
        }
        View content = getContent();
        boolean canUp = content != null && canScroll(content, -1, x, y);
        boolean canDown = content != null && canScroll(content, 1, x, y);
        if (dy > 0 && enableRefresh && !canUp) {
            dragDirection = 1;
            dragStartY = downY + touchSlop;
        } else if (dy < 0 && canLoadMore() && !canDown && (canUp || enableLoadMoreWhenContentNotFull)) {
            dragDirection = -1;
            dragStartY = downY - touchSlop;
        } else {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // A spinner still on its way back from the other side starts from 0.
        dragBaseSpinner = dragDirection > 0 ? Math.max(spinner, 0) : Math.min(spinner, 0);
    }

    private void drag(float y) {
        int offset = dragBaseSpinner + Math.round((y - dragStartY) * DRAG_RATE);
        if (dragDirection > 0) {
            int h = headerHeight();
            offset = Math.max(0, Math.min(offset, maxDrag(h)));
            moveSpinner(offset, true);
            setState(offset >= h ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            int h = footerHeight();
            offset = Math.min(0, Math.max(offset, -maxDrag(h)));
            moveSpinner(offset, true);
            setState(-offset >= h ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadMore(1f);
        } else {
            setState(RefreshState.None);
            animateSpinner(0);
        }
    }

    /** Whether view, or a descendant under (x, y) (in view's parent coordinates), can scroll. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        float px = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
        float py = y - view.getTop() - view.getTranslationY() + view.getScrollY();
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == VISIBLE
                    && px >= child.getLeft() + child.getTranslationX() && px < child.getRight() + child.getTranslationX()
                    && py >= child.getTop() + child.getTranslationY() && py < child.getBottom() + child.getTranslationY()
                    && canScroll(child, direction, px, py)) {
                return true;
            }
        }
        return false;
    }

    // ---- children and layout ----

    /** Header or footer views declared in XML are taken by position: before the content = header. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boolean contentSeen = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof RefreshInternal)) {
                contentSeen = true;
            } else if (!contentSeen && header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (contentSeen && footer == null && child instanceof RefreshFooter) {
                footer = (RefreshFooter) child;
            } else if (header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            }
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == content) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                contentWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                contentHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            }
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        View content = getContent();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int x = left + lp.leftMargin;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == content) {
                child.layout(x, top + lp.topMargin, x + w, top + lp.topMargin + h);
            } else if (header != null && child == header.getView()) {
                child.layout(x, top - lp.bottomMargin - h, x + w, top - lp.bottomMargin);
            } else if (footer != null && child == footer.getView()) {
                child.layout(x, bottom + lp.topMargin, x + w, bottom + lp.topMargin + h);
            }
        }
        if (header != null && !headerInitialized) {
            headerInitialized = true;
            header.onInitialized(kernel, headerHeight(), maxDrag(headerHeight()));
        }
        if (footer != null && !footerInitialized) {
            footerInitialized = true;
            footer.onInitialized(kernel, footerHeight(), maxDrag(footerHeight()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
