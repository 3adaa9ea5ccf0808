/*
 * Builds a horizontal row of text tabs, one per page of a bound ViewPager whose adapter is a
 * FragmentPagerAdapter, and keeps the selected tab styled. bindViewPager creates the TextViews,
 * arms a one-shot layout flag and requests layout. onMeasure sizes each tab to its text, and
 * onLayout places the tabs left to right, tabMargin apart. Selecting a page, by swiping or by
 * tapping a tab, runs translationTabXOnPageSelect, which animates the translationTabX property.
 * When that animation ends, the previous tab reverts to default styling, the current one takes
 * selected styling, and any pending mPrePosition is applied.
 */
package com.lorvavik.jx.ocr.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.lib.widget.screen.PxScaleCore
import kotlin.math.max
import kotlin.math.min

class OCR_CameraTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Set by bindViewPager; while it is null, currentPosition is null and onLayout does nothing.
     */
    internal var viewPager: ViewPager? = null
    /**
     * Replaced as a whole by generateTabs and indexed by page position, so tab i belongs to page
     * i.
     */
    internal var tabs: MutableList<TextView> = mutableListOf()
    private val tabMargin = PxScaleCore.getScaleWidth(56f)
    private val tabHeight = PxScaleCore.getScaleWidth(20f)
    /**
     * These are already scaled pixel values, which is why setTabTextSize applies them with
     * COMPLEX_UNIT_PX.
     */
    internal val tabDefaultTextSize = PxScaleCore.getScaleWidth(13f)
    internal val tabSelectTextSize = PxScaleCore.getScaleWidth(15f)
    internal val tabDefaultColor = Color.WHITE
    internal val tabSelectColor = Color.parseColor("#00FFFF")

    private val indicatorColor = Color.WHITE
    private val indicatorTabMargin = PxScaleCore.getScaleWidth(5)
    private val indicatorHeight = PxScaleCore.getScaleWidth(0)
    private val indicatorWeight = PxScaleCore.getScaleWidth(30)

    private var indicatorCenterX = 0f
    private var indicatorCenterY = 0f

    /**
     * Only bindViewPager writes this, resetting it to 0; the animator's setter does not store into
     * it, so every animation starts from this value.
     */
    private var translationTabX: Float = 0f

    private val linePaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    /**
     * Created on first use and reused for every page selection. Its end listener is what moves the
     * selected styling. Cancelling a running animation also fires onAnimationEnd, so each cancel()
     * call here can restyle tabs.
     */
    private val mAnim: ObjectAnimator by lazy {
        ObjectAnimator().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator) {
                    // A pending page index other than -1 is jumped to without smooth scrolling and
                    // then cleared.
                    if (mPrePosition != -1) {
                        viewPager?.setCurrentItem(mPrePosition, false)
                        mPrePosition = -1
                    }
                    // There is nothing to restyle when no pager is bound.
                    val current = currentPosition ?: return
                    val tempCurrent =
                        current
                    // lastIndex must already be a valid tab index; generateTabs sets it to the
                    // pager's current item.
                    val lastView = tabs[lastIndex]
                    val currentView = tabs[tempCurrent]
                    lastView.paint.isFakeBoldText = false
                    lastView.setTextColor(tabDefaultColor)
                    setTabTextSize(lastView, tabDefaultTextSize)
                    currentView.paint.isFakeBoldText = true
                    currentView.setTextColor(tabSelectColor)
                    setTabTextSize(currentView, tabSelectTextSize)
                    // Remembered so that the next animation end can revert this tab.
                    lastIndex = tempCurrent
                }
            })
        }
    }
    /**
     * -1 means no pending jump; any other value is consumed when the animation ends.
     */
    internal var mPrePosition = -1
    /**
     * One-shot flag: bindViewPager sets it, and the first onLayout that places the tabs clears it,
     * so later layout passes leave tab positions unchanged.
     */
    private var initializer = false
    /**
     * -1 until generateTabs records the current page.
     */
    internal var lastIndex = -1

    init {
        // ViewGroups skip onDraw by default; this turns drawing on.
        setWillNotDraw(false)
    }

    fun bindViewPager(viewPager: ViewPager, onPageSelected: (Int) -> Unit) {
        // Cancelled before the old tabs are removed, so its end listener runs against the old tab
        // list first.
        mAnim.cancel()
        removeAllViews()
        this.viewPager = viewPager
        // Each bind adds a new listener. The selected position goes both to the tab animation and
        // to the caller's callback.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                translationTabXOnPageSelect(position)
                onPageSelected(position)
            }
        })
        // The tabs must exist before the flag is set and layout is requested, because onLayout
        // reads tabs[0].
        generateTabs()
        initializer = true
        requestLayout()
        invalidate()
        translationTabX = 0f
    }

    internal fun translationTabXOnPageSelect(position: Int) {
        mAnim.cancel()
        // position must be a valid index into tabs.
        val selectedTabView = tabs[position] // 根据页面滑动状态设置tab滑动数值变化
        val selectTabCenterX = selectedTabView.x + selectedTabView.width / 2
        // This is the offset that would put the selected tab's center on the view's center.
        // Example: a width of 400 gives indicatorCenterX 200; a tab at x 10 with width 60 has
        // center 40, so with translationTabX 0 the target is 160.
        val tabTranslationTabX = indicatorCenterX - selectTabCenterX + translationTabX
        // When the target equals the current value, no animation starts, and so the tabs are not
        // restyled.
        if (tabTranslationTabX != translationTabX) {
            mAnim.setTarget(this)
            mAnim.setPropertyName("translationTabX")
            mAnim.setFloatValues(translationTabX, tabTranslationTabX)
            mAnim.duration = 100
            mAnim.start()
        }

    }

    private fun generateTabs() {
        tabs.clear()
        // Only a FragmentPagerAdapter yields tabs; any other adapter, or none, leaves tabs empty.
        viewPager?.adapter.let {
            when (it) {
                is FragmentPagerAdapter -> {
                    // One TextView per page, titled by getPageTitle and styled bold with the
                    // default colour and size. Each one is also added as a child.
                    tabs = MutableList(it.count) { index ->
                        TextView(context).apply {
                            val pageTitle = it.getPageTitle(index)
                            Log.e("OCR_CameraTabLayout", "pageTitle:${pageTitle}")
                            text = pageTitle
                            gravity = Gravity.CENTER
                            paint.isFakeBoldText = true
                            setTextColor(tabDefaultColor)
                            setTabTextSize(this, tabDefaultTextSize)
                            layoutParams =
                                LayoutParams(LayoutParams.WRAP_CONTENT, tabHeight)
                            // A tap sets the pager's item, which reaches the page-change listener
                            // registered in bindViewPager.
                            setOnClickListener { viewPager?.currentItem = index }
                            addView(this)
                        }
                    }
                }
                else -> {}
            }
        }
        // The page that is current at bind time gets selected styling directly, because no
        // animation runs for it.
        currentPosition?.let { current ->
            val selectedTabView = tabs[current]
            lastIndex = current
            selectedTabView.setTextColor(tabSelectColor)
            setTabTextSize(selectedTabView, tabSelectTextSize)
        }
    }

    val currentPosition: Int?
        get() = viewPager?.currentItem

    val paint = Paint()
    /**
     * Each tab is measured to exactly its text width at the larger of the two text sizes. Example:
     * three 40 px tabs with a 56 px margin sum to 120 + 112 = 232, so under AT_MOST 300 the width
     * becomes 232.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        var mWidth = mWidthSize
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var childVisibleWidthSum = 0
        for (child in tabs) {
            paint.textSize = max(tabDefaultTextSize, tabSelectTextSize).toFloat()
            val textSize = paint.measureText(child.text.toString())
            child.measure(MeasureSpec.makeMeasureSpec(textSize.toInt(),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(tabHeight,MeasureSpec.EXACTLY))
            childVisibleWidthSum += child.measuredWidth
        }
        childVisibleWidthSum += tabMargin * (tabs.size - 1)
        when (widthMode) {
            // An unbounded width measures to 0; EXACTLY keeps the width it is given.
            MeasureSpec.UNSPECIFIED -> mWidth = 0
            MeasureSpec.AT_MOST -> mWidth = min(mWidthSize, childVisibleWidthSum)
            MeasureSpec.EXACTLY -> { /*留白*/
            }
        }
        // The height is the tab height plus indicatorTabMargin above and below.
        setMeasuredDimension(mWidth, tabHeight + indicatorTabMargin + indicatorTabMargin)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The view's horizontal center; translationTabXOnPageSelect aligns the selected tab's
        // center to it.
        indicatorCenterX = w / 2F
        indicatorCenterY = h - indicatorHeight / 2F
    }

    /**
     * Needs at least one tab, since tabs[0] is read.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (currentPosition == null) return
        if (!initializer) return
        initializer = false
        val firstView = tabs[0]
        var rightBound = firstView.measuredWidth
        var topBound = 0
        val bottomBound = topBound + tabHeight
        firstView.layout(0, topBound, rightBound, bottomBound)
        layoutRightTab(0, 0, topBound, rightBound, bottomBound)
    }

    /**
     * Recursive: places tab index+1 at tabMargin to the right of the previous right edge r, then
     * continues until the last tab. It also clears fake bold on every tab after the first.
     */
    private fun layoutRightTab(index: Int, l: Int, t: Int, r: Int, b: Int) {
        if (index < tabs.lastIndex) {
            val currentPosition = index + 1
            val currentView = tabs[currentPosition]
            var rightBound = r
            var leftBound = rightBound + tabMargin
            rightBound = leftBound + currentView.measuredWidth
            currentView.layout(
                leftBound,
                t,
                rightBound,
                b
            )
            currentView.paint.isFakeBoldText = false
            layoutRightTab(currentPosition, leftBound, t, rightBound, b)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }


    internal fun setTabTextSize(textView: TextView, textSize: Int) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
    }

    /**
     * Passed on to each tab, so disabling the layout also disables tab clicks.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tabs.forEach {
            it.isEnabled = enabled
        }
    }

    /**
     * Setter reached by mAnim through the "translationTabX" property name; the value is not applied.
     */
    fun setTranslationTabX(translationTabX: Float) {}
}
