/*
 * Hosts two list pages in a ViewPager under a tab strip. onCreate fills fs, reusing pages the
 * child fragment manager restored, and initView, run from onActivityCreated, gives those same
 * instances to the adapter, so the pager and the type lookups share one set of pages. The first
 * page loads at once, the second has startLoad called when a scroll settles on it, and tab clicks,
 * throttled by onMoreClick, refresh that tab's page.
 */
package com.lorvavik.jx.module.student

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.log.OkayLog
import com.lorvavik.jx.lib.widget.skin.SkinResource
import com.lorvavik.jx.module.base.ui.OkayBaseFragment
import kotlinx.android.synthetic.main.stu_fragment_living.*
import java.util.ArrayList
import java.util.NoSuchElementException

class StudentLivingListFragment : OkayBaseFragment() {
    /**
     * An index in fs is both the pager position and the tab index, so onCreate must add the pages
     * in tab order.
     */
    private var fs: ArrayList<StudentLivingListSubFragment> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.stu_fragment_living, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sub-pages get their type here, so pages restored by the fragment manager have it
        // before their views are created.
        // Only the type 1 page loads on creation; the type 2 page waits until it is shown.
        fs.add(restoredPage(0).apply {
            type = 1
            loadOnInitialized = true
        })
        fs.add(restoredPage(1).apply {
            type = 2
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun refresh() {
        if (hasDetachedActivity) {
            return
        }
        // Refreshes the page whose type matches what the current page's getLiveType returns; a
        // failed lookup leaves nothing to refresh.
        findFragmentBySubjectId(findCurrentSelectType())?.refresh()
    }

    /**
     * first throws NoSuchElementException when no page has the type; it is caught so callers get
     * null and use a safe call.
     */
    private fun findFragmentBySubjectId(type: Int?): StudentLivingListSubFragment? = try {
        fs.first { it.type == type }
    } catch (e: NoSuchElementException) {
        OkayLog.e("findFragmentBySubjectId($id) fail")
        null
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so after a
     * restore this finds the existing page; otherwise a new one is made.
     */
    private fun restoredPage(position: Int): StudentLivingListSubFragment =
        childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$position") as? StudentLivingListSubFragment
            ?: StudentLivingListSubFragment()

    private fun initView() {

        viewPager.adapter = object : androidx.fragment.app.FragmentPagerAdapter(childFragmentManager) {
            override fun getCount() = fs.size
            override fun getItem(position: Int) = fs[position]
        }

        viewPagerTab.setup(viewPager, arrayOf("待学","往期"), { position, textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F)
        }, { textView, selected ->
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.setTextColor(SkinResource.getColor(if (selected) R.string.skin_c1 else R.string.skin_c3))
        }, {indicator ->
            indicator.setup(viewPager, 2, SkinResource.getColor(R.string.skin_c1), U.dp2px(35))
            U.dp2px(2)
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Position 0 already loads on creation, so only a settle on another page calls
                // startLoad, and it does so on every such settle.
                if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.currentItem != 0) fs[viewPager.currentItem].startLoad()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
        })

        viewPagerTab.onTabClickListener = { position ->
            if(onMoreClick()) {
                when (position) {
                    0 -> {
                        findFragmentBySubjectId(1)?.refresh()
                    }
                    1 -> {
                        findFragmentBySubjectId(2)?.refresh()
                    }

                }
            }
        }
    }


    private var lastMoreClickTime: Long = 0

    /**
     * A call counts only when at least 300 ms passed since the previous call. The stamp is updated
     * even on rejected calls, so taps at 0, 200 and 400 ms give true, false, false.
     */
    fun onMoreClick(): Boolean {
        //判断是否是快速点击
        var isMoreClick = false
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastMoreClickTime >= 300) {
            isMoreClick = true
        }
        lastMoreClickTime = System.currentTimeMillis()
        return isMoreClick
    }

    private fun findCurrentSelectType() = try {
        // An out-of-range currentItem or a throwing getLiveType is logged and gives null.
        fs[viewPager.currentItem].getLiveType()
    } catch (e: Exception) {
        OkayLog.e(javaClass.simpleName + " 查询当前选中tab的学科tyep失败，" + e.message)
        null
    }
}
