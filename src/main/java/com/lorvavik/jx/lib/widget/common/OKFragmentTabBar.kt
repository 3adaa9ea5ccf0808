/*
 * Builds a horizontal row of equal-width tabs, keeps one of them selected and shows that tab's
 * fragment in a container through the given FragmentManager. setData stores the tabs, inflates one
 * item view per Tab and shows the selected fragment. After that, clicks and changeTab go through
 * handleClick, which hides the visible fragment, shows the new one and restyles the items only
 * when the transaction commits. Selection is kept as a key string compared with Tab.key.
 */
package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.list.NoticeSpot

class OKFragmentTabBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = HORIZONTAL
    }

    private lateinit var currentSelectedKey: String


    private lateinit var list: List<Tab>
    private var containerID: Int = 0
    private lateinit var fm: FragmentManager

    /**
     * Must run before any other public method, since list and fm are lateinit and are read by
     * every later call.
     */
    fun setData(list: List<Tab>, selectedKey: String, @IdRes containerID: Int, fm: FragmentManager) {
        this.list = list
        this.currentSelectedKey = selectedKey
        this.containerID = containerID
        this.fm = fm
        makeLayout()
        notifySelectedChanged()
        // Replacing with an empty Fragment removes whatever fragments the container held, and
        // commitNow finishes it before the selected fragment is shown.
        fm.beginTransaction().replace(containerID, Fragment()).commitNowAllowingStateLoss()
        // The first fragment is shown directly, because handleClick returns early when the key
        // already equals currentSelectedKey.
        list.forEach { if (it.key == currentSelectedKey) switchFragment(it.fragment) }
    }

    /**
     * Through handleClick, so the current tab and tabs with isFragment false are ignored, and
     * neither the click delay nor the click-again listener applies.
     */
    fun changeTab(key: String) {
        list.forEach {
            if (key == it.key) {
                handleClick(it)
            }
        }
    }

    private var onTabClickAgainListener: ((key: String) -> Unit)? = null


    fun listenTabClickAgain(block: (key: String) -> Unit) {
        onTabClickAgainListener = block
    }

    private fun makeLayout() {
        removeAllViews()
        list.forEach {
            // Inflated without a parent, so the item's own root layout params are dropped; width 0
            // with weight 1 and a height of -1 (MATCH_PARENT) give each tab an equal share of the
            // width.
            val view = LayoutInflater.from(context).inflate(R.layout.lw_layout_fragment_tabbar_item, null)
            val tab = it
            // The tag carries the Tab, which notifySelectedChanged and getTabViewByKey read back.
            view.tag = tab
            addView(view, LayoutParams(0, -1, 1f))
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clicks within 300 ms of the last handled one are ignored
                    val lock = "_x-X_x-X-x-X-xx_x-XX_x_"
                    val lw = 300
                    val lastClickKey = lock.hashCode().toString() + "__C_L._"
                    val lastClick = lock.getKeyValue(lastClickKey) as? Long ?: 0L
                    val now = System.currentTimeMillis()
                    // The time is stored only when a click is handled, and every tab uses the same
                    // key. With clicks at 1000, 1250 and 1350 ms, the second is dropped and the
                    // third is handled because 350 > 300.
                    if (now - lastClick > lw) {
                        // Tapping the selected tab calls the listener instead of switching.
                        if (currentSelectedKey == tab.key) {
                            onTabClickAgainListener?.invoke(currentSelectedKey)
                        } else {
                            handleClick(tab)
                        }
                        lock.setKeyValue(lastClickKey, now)
                    }
                }
            })
        }
    }

    /**
     * When text is not blank, both text colors must be set, since makeTabViewUI uses them with !!.
     */
    class Tab(
        val key: String,
        @DrawableRes val selectedRes: Int,
        @DrawableRes val unSelectedRes: Int,
        val text: String? = null,
        @ColorInt val selectedTextColor: Int?= null,
        @ColorInt val unSelectedTextColor: Int?= null,
        val fragment: Fragment,
        val isFragment: Boolean
    )

    internal fun handleClick(info: Tab) {
        if (info.isFragment.not()) return
        if (currentSelectedKey == info.key) return
        /**
         * The key and the item styles change only after a successful switch, so a failed
         * transaction leaves the old tab selected.
         */
        if (switchFragment(info.fragment)) {
            currentSelectedKey = info.key
            notifySelectedChanged()
        }
    }


    /**
     * A fragment is added on its first use and afterwards only hidden or shown, so it stays added
     * while other tabs are shown. Any throwable returns false.
     */
    private fun switchFragment(showF: Fragment): Boolean {
        try {
            val showingF = getShowingFragment()
            val beginTransaction = fm.beginTransaction()
            if (showingF != null) beginTransaction.hide(showingF)
            if (showF.isAdded.not()) {
                beginTransaction.add(containerID, showF)
            }
            beginTransaction.show(showF).commitNowAllowingStateLoss()
            return true
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * Only fragments from list are checked, and the first visible one wins.
     */
    private fun getShowingFragment(): Fragment? {
        list.forEach {
            if (it.fragment.isVisible) {
                return it.fragment
            }
        }
        return null
    }

    private fun notifySelectedChanged() {
        (0..childCount - 1).forEach { i ->
            val findViewByPosition = getChildAt(i)
            (findViewByPosition.tag as Tab).let { tabInfo ->
                makeTabViewUI(tabInfo.key, findViewByPosition, tabInfo.key == currentSelectedKey)
            }
        }
    }

    /**
     * If keys repeat, the last matching Tab is used.
     */
    private fun makeTabViewUI(key: String, view: View, selected: Boolean) {
        var needUpdateTab: Tab? = null
        list.forEach {
            if (key == it.key) {
                needUpdateTab = it
            }
        }
        needUpdateTab?.apply {
            view.findViewById<ImageView>(R.id.icon).setImageResource(if (selected) selectedRes else unSelectedRes)
            view.findViewById<TextView>(R.id.text).text = text ?: ""
            view.findViewById<TextView>(R.id.text).visibility = if (text.isNullOrBlank().not()) View.VISIBLE else View.GONE
            if (text.isNullOrBlank().not())
                view.findViewById<TextView>(R.id.text).setTextColor(if (selected) selectedTextColor!! else unSelectedTextColor!!)
        }
    }

    /**
     * Returns the first item whose tagged Tab has this key, or null.
     */
    fun getTabViewByKey(key: String): View? {
        (0..childCount - 1).forEach { i ->
            val child = getChildAt(i)
            val tabInfo = child?.tag
            if (tabInfo is Tab) {
                if ((child.tag as Tab).key == key) {
                    return child
                }
            }
        }
        return null
    }

    /**
     * The key only decides whether anything happens: a key missing from list does nothing. The
     * view that changes is the one passed in, which must contain the R.id.red spot, for example
     * the result of getTabViewByKey.
     */
    fun changeTabRedStatus(key: String, view: View, redStatus: Boolean) {
        var needUpdateTab: Tab? = null
        list.forEach {
            if (key == it.key) {
                needUpdateTab = it
            }
        }
        needUpdateTab?.apply {
            val redPoint = view.findViewById<NoticeSpot>(R.id.red)
            redPoint.visibility = if (redStatus) View.VISIBLE else View.GONE
        }
    }
}
