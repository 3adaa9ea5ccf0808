/*
 * Shows a horizontal row of text tabs, one for each page title of a ViewPager whose adapter is a
 * FragmentPagerAdapter, and keeps the pager's current page marked as the selected tab.
 * bindViewPager builds the tabs, listens for page changes and arms a single layout pass that
 * places the tabs left to right, while a tab click moves the pager. On each page change an
 * ObjectAnimator drives the translationTabX property toward the offset that would center that tab
 * on the indicator center. When the animation ends, bold, color and text size move from the tab at
 * lastIndex to the pager's current tab.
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
import com.lorvavik.jx.ocr.internal.screen.PxScaleCore

class OcrCameraTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Set only by bindViewPager; while it is null, getCurrentPosition returns null and layout,
     * restyling and clicks do nothing.
     */
    private var viewPager: ViewPager? = null
    /**
     * Replaced with a new list by each generateTabs call; index i matches adapter page i.
     */
    private var tabs: MutableList<TextView> = mutableListOf()

    //tab间距
    private val tabMargin = PxScaleCore.getScaleWidth(56f)
    private val tabHeight = PxScaleCore.getScaleWidth(20f)
    private val tabDefaultTextSize = PxScaleCore.getScaleWidth(13f)
    private val tabSelectTextSize = PxScaleCore.getScaleWidth(15f)

    private val tabDefaultColor = 0xFFFFFFFF.toInt()
    private val tabSelectColor = Color.parseColor("#00FFFF")

    //底部滚动线条long颜色
    private val indicatorColor = 0xFFFFFFFF.toInt()

    //滚动线与Tab
    private val indicatorTabMargin = PxScaleCore.getScaleWidth(5)

    /**
     * Its half is subtracted from the view height to get indicatorCenterY.
     */
    private val indicatorHeight = PxScaleCore.getScaleWidth(0)
    private val indicatorWeight = PxScaleCore.getScaleWidth(30)

    //线条画笔
    private val linePaint :Paint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }


    //指示器中心点x坐标
    private var indicatorCenterX = 0f

    //指示器中心点y坐标
    private var indicatorCenterY = 0f

    /**
     * Offset the animator moves from and toward; each new animation starts at this value, and
     * bindViewPager resets it to 0.
     */
    private var translationTabX = 0f
    /**
     * Armed by bindViewPager and cleared by the first onLayout that finds tabs, so tabs are
     * positioned only once per bind.
     */
    private var initializer = false
    /**
     * Created on first use and reused for every page change; its target, property and values are
     * set again in translationTabXOnPageSelect before each start.
     */
    private val mAnim by lazy {
        ObjectAnimator().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // A pending page index is jumped to without smooth scrolling, then reset
                        // to -1 so it is applied once.
                        if (mPrePosition != -1) {
                            viewPager?.setCurrentItem(mPrePosition, false)
                            mPrePosition = -1
                        }
                        // Restyles whichever page the pager reports now, so a later selection that
                        // cancelled this animation is still honored when its own animation ends.
                        getCurrentPosition()?.let { current ->
                            lastIndex.let { last ->
                                val lastTab = tabs[last]
                                val currentTab = tabs[current]
                                //取消恢复字体
                                lastTab.paint.isFakeBoldText = false
                                lastTab.setTextColor(tabDefaultColor)
                                setTabTextSize(lastTab, tabDefaultTextSize)
                                //选中
                                currentTab.paint.isFakeBoldText = true
                                currentTab.setTextColor(tabSelectColor)
                                setTabTextSize(currentTab, tabSelectTextSize)
                                lastIndex = current
                            }
                        }

                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                })
        }
    }


    /**
     * -1 means no pending page.
     */
    private var mPrePosition = -1
    /**
     * Index of the tab styled as selected; -1 until generateTabs finds a current page.
     */
    private var lastIndex = -1

    /**
     * Used only in onMeasure to measure title widths.
     */
    val paint = Paint()


    init {
        // ViewGroups skip onDraw by default; this turns drawing on.
        setWillNotDraw(false)
    }


    fun bindViewPager(viewPager: ViewPager, onPageSelected: (index: Int) -> Unit) {
        // Stops an animation still running from a previous binding before its tabs are removed.
        mAnim.cancel()
        removeAllViews()
        this.viewPager = viewPager
        // The callback first gets the page shown at bind time, then every later selection from the
        // listener.
        onPageSelected.invoke(viewPager.currentItem)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                translationTabXOnPageSelect(position)
                onPageSelected.invoke(position)
            }
        })
        // Adds the tab views, so removeAllViews must run first or the old tabs would stay as
        // children.
        generateTabs()
        initializer = true
        requestLayout()
        invalidate()
        translationTabX = 0f
    }

    /**
     * ObjectAnimator finds this setter from the property name "translationTabX", so renaming it
     * breaks the animation.
     */
    @Suppress("PropertyName", "FunctionName")
    fun setTranslationTabX(tabTranslation: Float) {
    }

    /**
     * 选中页面时，以动画移动tab到指示器中心
     */
    private fun translationTabXOnPageSelect(position: Int) {
        mAnim.cancel()
        // A position with no tab, e.g. when the adapter is not a FragmentPagerAdapter and no tabs
        // exist, ends here.
        val tabLeft = tabs.getOrNull(position) ?: return

        // Distance from the tab's center to the indicator center; e.g. width 1080 gives center
        // 540, and a tab at x 600 with width 80 (center 640) gives -100.
        val pageSelectTranslationX = indicatorCenterX - (tabLeft.x + tabLeft.width / 2)
        val targetTranslationX = pageSelectTranslationX + translationTabX
        // A zero offset skips the animation, so onAnimationEnd does not run and the tab styles
        // stay as they are.
        if (targetTranslationX == translationTabX) {

            return
        }
        mAnim.target = this
        mAnim.setPropertyName("translationTabX")
        mAnim.setFloatValues(translationTabX, targetTranslationX)
        // 100 ms; a selection inside that window cancels the running animation and starts from the
        // current translationTabX.
        mAnim.duration = 100L
        mAnim.start()
    }

    private fun generateTabs() {
        tabs.clear()
        (viewPager?.adapter as? FragmentPagerAdapter)?.let { adapter ->
            val count = adapter.count
            // Each tab is built, styled and added as a child inside this initializer; the list
            // holds them in page order.
            tabs = MutableList(count) { index ->
                val tab = TextView(context)
                val pageTitle = adapter.getPageTitle(index)
                Log.e("OCR_CameraTabLayout","pageTitle:$pageTitle")
                tab.text = pageTitle
                tab.gravity = Gravity.CENTER
                // Every tab starts bold; layoutRightTab later clears bold on all tabs except the
                // first.
                tab.paint.isFakeBoldText = true
                tab.setTextColor(tabDefaultColor)
                setTabTextSize(tab, tabDefaultTextSize)
                val params = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    tabHeight
                )
                // The index captured here is checked against the adapter count at click time, so a
                // tab whose page has since been removed does nothing.
                tab.setOnClickListener {
                    val tabCount = adapter.count
                    if (index < tabCount) {
                        viewPager?.let { pager ->
                            if (pager.canScrollHorizontally(index - pager.currentItem)) {
                                pager.setCurrentItem(index, false)
                            }
                        }
                    }
                }
                addView(tab,params)
                tab
            }

        }
        // Marks the starting page with color and size only and records it as lastIndex for the
        // first restyle.
        getCurrentPosition()?.takeIf { it in tabs.indices }?.let { current ->
            val currentTab = tabs[current]
            lastIndex = current
            currentTab.setTextColor(tabSelectColor)
            setTabTextSize(currentTab, tabSelectTextSize)
        }
    }

    fun getCurrentPosition(): Int? {
        return viewPager?.currentItem
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width: Int
        val height: Int
        width = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)

        var contentWidth = 0
        tabs.forEach { tabView ->
            paint.textSize = Math.max(tabDefaultTextSize, tabSelectTextSize).toFloat()
            val textWidth = paint.measureText(tabView.text.toString())
            tabView.measure(
                MeasureSpec.makeMeasureSpec(textWidth.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY)
            )
            contentWidth += tabView.measuredWidth
        }
        // Adds one gap between each neighboring pair; e.g. three 60 px tabs with a 56 px gap give
        // 180 + 112 = 292.
        contentWidth += tabMargin * (tabs.size - 1)
        // EXACTLY keeps the given width, AT_MOST clamps it to the content width, UNSPECIFIED
        // yields 0.
        when (widthMode) {
            MeasureSpec.EXACTLY -> {
            }
            MeasureSpec.AT_MOST -> {
                width = Math.min(width, contentWidth)
            }
            MeasureSpec.UNSPECIFIED -> {
                width = 0
            }
        }
        // Tab height plus the indicator gap above and below.
        height = tabHeight + indicatorTabMargin + indicatorTabMargin
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The indicator center is the horizontal middle of the view, which
        // translationTabXOnPageSelect aims each tab at.
        indicatorCenterX = w / 2f
        indicatorCenterY = h - indicatorHeight / 2f
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        getCurrentPosition()?.let {
            // Later layout passes leave the children where this pass put them.
            if (initializer && tabs.isNotEmpty()) {
                initializer = false
                val centerLeft = 0
                var centerRight = centerLeft
                val tabView = tabs[0]
                centerRight += tabView.measuredWidth
                tabView.layout(
                    centerLeft,
                    0,
                    centerRight,
                    tabHeight
                )
                // Places tab 1 onward, each starting tabMargin to the right of the previous tab's
                // right edge.
                layoutRightTab(
                    0,
                    centerLeft,
                    0,
                    centerRight,
                    tabHeight
                )
            }
        }
    }

    /**
     * 依次布局右侧的tab
     */
    private fun layoutRightTab(centerPosition: Int, l: Int, t: Int, r: Int, b: Int) {
        // Recursion stops at the last tab, so its depth equals the tab count.
        if (centerPosition < tabs.size - 1) {
            val rightTab = tabs[centerPosition + 1]
            val rightTabLeft = r + tabMargin
            val rightTabRight = rightTabLeft + rightTab.measuredWidth
            rightTab.layout(
                rightTabLeft,
                t,
                rightTabRight,
                b
            )
            rightTab.paint.isFakeBoldText = false
            layoutRightTab(centerPosition + 1, rightTabLeft, t, rightTabRight, b)
        }


    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * 设置TabTextSize
     */
    private fun setTabTextSize(view: TextView, textSize: Int) {
        // Sizes are passed in pixel units, so TextView applies no further scaling.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled TextView does not run its click listener, so this also stops tab clicks from
        // changing the page.
        tabs.forEach {
            it.isEnabled = enabled
        }
    }


}
