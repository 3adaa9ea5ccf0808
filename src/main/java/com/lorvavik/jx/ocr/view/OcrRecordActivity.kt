/*
 * Hosts two record pages in a ViewPager: a clap page at index 0 and a JK page at index 1. Two tab
 * buttons always show the selected state of the current page. Tapping a tab moves the pager, and
 * the page-change listener updates the tabs, so both routes go through selectedEntryState. Each
 * fragment also gets a changeTab callback. That callback sets a one-shot flag from the value it
 * receives and may move the pager to the other page once through setCurrentItem.
 */
package com.lorvavik.jx.ocr.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.widget.OcrViewPager
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity
import com.lorvavik.phone.bridge.ui.base.OkayBaseFragment

class OcrRecordActivity : OkayBaseActivity() {

    /**
     * The list order sets the pager positions: the clap fragment is at 0 and the JK fragment at 1.
     */
    private val fs = ArrayList<OkayBaseFragment>()
    /**
     * One-shot permissions used by setCurrentItem. They start true and are cleared after the pager
     * moves to that page.
     */
    private var isSelectClapTab = true
    private var isSelectJkTab = true

    companion object {
        fun launcherActivity(context: Context) {
            val intent = Intent(context, OcrRecordActivity::class.java)
            // Starting an activity from a non-Activity context needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity_record)
        initView()
        initListener()
    }


    private fun initListener() {

        findViewById<ImageView>(R.id.backIcon).setOnClickListener2 {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.ll_record_jk).setOnClickListener {
            // The tapped view's tag is compared with the clap tab's tag. The two tags must differ,
            // or the JK tab could never be selected.
            selectedEntryState(it.tag)
            findViewById<OcrViewPager>(R.id.record_viewPager).currentItem = 1
        }

        findViewById<LinearLayout>(R.id.ll_record_clap).setOnClickListener2 {
            selectedEntryState(it.tag)
            findViewById<OcrViewPager>(R.id.record_viewPager).currentItem = 0
        }

    }

    private fun selectedEntryState(tag: Any) {
        // Any tag that is not the clap tab's tag selects the JK tab. The row and its icon are
        // switched together so both show the same state.
        if (tag == findViewById<LinearLayout>(R.id.ll_record_clap).tag) {
            findViewById<LinearLayout>(R.id.ll_record_clap).isSelected = true
            findViewById<AppCompatImageView>(R.id.ocr_record_clap_entry).isSelected = true

            findViewById<LinearLayout>(R.id.ll_record_jk).isSelected = false
            findViewById<AppCompatImageView>(R.id.ocr_record_jk_entry).isSelected = false
        } else {
            findViewById<LinearLayout>(R.id.ll_record_clap).isSelected = false
            findViewById<AppCompatImageView>(R.id.ocr_record_clap_entry).isSelected = false

            findViewById<LinearLayout>(R.id.ll_record_jk).isSelected = true
            findViewById<AppCompatImageView>(R.id.ocr_record_jk_entry).isSelected = true
        }
    }

    private fun initView() {
        initViewPager()
    }

    /**
     * Moves the pager only while the flag for that page is true, then clears the flag. For
     * example, when the JK fragment passes 3, isSelectClapTab becomes true and page 0 is shown. If
     * it then passes 0, the flag is false and nothing moves.
     */
    private fun setCurrentItem(item:Int){
        if (item == 0&&isSelectClapTab) {
            isSelectClapTab = false
            findViewById<OcrViewPager>(R.id.record_viewPager).currentItem = item
        }

        if (item == 1&&isSelectJkTab) {
            isSelectJkTab = false
            findViewById<OcrViewPager>(R.id.record_viewPager).currentItem = item
        }

    }

    private fun initViewPager() {
        findViewById<OcrViewPager>(R.id.record_viewPager).setScroll(true)
        // Pages restored by the fragment manager are reused, so they get the callbacks too.
        val clapRecordFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.record_viewPager}:0")
                as? OcrClapRecordFragment ?: OcrClapRecordFragment()
        // When the clap page reports a positive value, the pager may move to the JK page.
        clapRecordFragment.changeTab = {
            isSelectJkTab = it > 0
            setCurrentItem(1)
        }
        val jkRecordFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.record_viewPager}:1")
                as? OcrJKRecordFragment ?: OcrJKRecordFragment()
        // When the JK page reports a positive value, the pager may move to the clap page.
        jkRecordFragment.changeTab = {
            isSelectClapTab = it > 0
            setCurrentItem(0)
        }
        // Cleared first so fs holds exactly these two fragments, at the positions their tags name.
        fs.clear()
        fs.add(clapRecordFragment)
        fs.add(jkRecordFragment)
        findViewById<OcrViewPager>(R.id.record_viewPager).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectedEntryState(
                    if (position == 0)
                        findViewById<LinearLayout>(R.id.ll_record_clap).tag
                    else
                        findViewById<LinearLayout>(R.id.ll_record_jk).tag
                )
            }
        })
        // FragmentPagerAdapter calls getItem only for a position that has no fragment yet.
        // Restored fragments are used directly, which is why the lookups above reuse them.
        findViewById<OcrViewPager>(R.id.record_viewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getCount(): Int {
                    return fs.size
                }

                override fun getItem(position: Int): Fragment {
                    return fs[position]
                }
            }
        findViewById<OcrViewPager>(R.id.record_viewPager).currentItem = 0
        // The tab state is set directly here instead of being left to the page-change listener.
        selectedEntryState(findViewById<LinearLayout>(R.id.ll_record_clap).tag)

    }

}
