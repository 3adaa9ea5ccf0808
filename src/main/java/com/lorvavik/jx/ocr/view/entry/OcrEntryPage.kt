/*
 * Builds an overlay for an activity, showing a one-page list of jk instructions beneath a top
 * image, and moves it on and off screen. The constructor inflates the layout without attaching it
 * and caches its child views. prepare must run exactly once before show, hide or isShowing; it
 * wires the buttons, moves the content off-screen and runs the first load once the content has
 * been laid out. show attaches the content and slides the bottom panel up, while hide slides it
 * down and then moves the content off-screen. The showing flag is rechecked inside deferred layout
 * and animation callbacks, so whichever of show or hide was called last decides the final state.
 */
package com.lorvavik.jx.ocr.view.entry

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.widget.OcrSimpleLoadingProgressBar
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.MagicCommonAbnormalLayout
import java.io.Serializable

class OcrEntryPage constructor(private val act: FragmentActivity) {
    /**
     * get returns the stored position, for example INDEX_JK.get() is 1.
     */
    enum class Index constructor(private val index: Int) : Serializable {
        INDEX_CLAP(0),
        INDEX_JK(1);

        fun get(): Int {
            return index
        }
    }

    /**
     * Only used here by destroy, which cancels it.
     */
    private val model = OcrEntryModel2()

    private lateinit var contentView: View
    // status
    private lateinit var loadingLayout: OcrSimpleLoadingProgressBar
    private lateinit var errorLayout: ErrorLayout
    private lateinit var emptyLayout: FrameLayout
    private lateinit var dataLayout: LinearLayout
    private lateinit var bottomContentLayout: FrameLayout
    private lateinit var viewPager: ViewPager
    private lateinit var dataTopImageView: TwoLayerFadeImageView
    private lateinit var flTopContainer: FrameLayout

    /**
     * Set by prepare; show, hide and isShowing throw IllegalStateException while it is false.
     */
    private var prepared = false

    internal var callback: OcrEntryCallback? = null

    /**
     * Stays false until the first load has run, so reloadJk does nothing before the pager has its
     * adapter.
     */
    private var loadInitialized = false

    /**
     * Read again inside layout and animation callbacks to drop stale show or hide work.
     */
    internal var showing = false

    init {
        // The decor view is passed only so layout params are generated; attachToRoot is false, and
        // show adds the view to a container later.
        contentView = LayoutInflater.from(act)
                .inflate(
                        R.layout.ocr_layout_entry_content,
                        act.window.decorView as ViewGroup,
                        false)
        // status
        loadingLayout = contentView.findViewById(R.id.loadingLayout)
        errorLayout = contentView.findViewById(R.id.errorLayout)
        emptyLayout = contentView.findViewById(R.id.emptyLayout)
        dataLayout = contentView.findViewById(R.id.dataLayout)

        bottomContentLayout = contentView.findViewById(R.id.entryPageBottomContent)
        viewPager = contentView.findViewById(R.id.viewPager)
        dataTopImageView = contentView.findViewById(R.id.dataTopImageView)
        flTopContainer = contentView.findViewById(R.id.fl_top_container)
    }

    fun prepare(callback: OcrEntryCallback) {
        // A second call throws IllegalStateException.
        check(!prepared) { "只能调用该方法一次" }
        prepared = true
        this.callback = callback

        contentView.findViewById<MagicCommonAbnormalLayout>(R.id.realEmptyView)
                .setButton1(true, "我知道了", { act.finish() })


        contentView.findViewById<ErrorLayout>(R.id.errorLayout)
                .components.retryButton.setOnClickListener2 { loadInit() }

        // Starts hidden off-screen until show is called.
        setContentViewVisibility(false)
        // If the view has not been laid out or has a layout pending, the first load waits for the
        // next layout pass; the listener removes itself so it runs once.
        if (!ViewCompat.isLaidOut(contentView) || contentView.isLayoutRequested) {
            contentView.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)
                    loadInitialized = true
                    loadInit()
                }
            })
        } else {
            loadInitialized = true
            loadInit()
        }

        // Clicks that reach the root content view go to onCloseClick; this uses the callback
        // parameter, which is non-null.
        contentView.setOnClickListener2 {
            callback.onCloseClick()
        }
    }


    fun show(container: ViewGroup) {
        check(prepared)
        // A repeated show is ignored.
        if (showing) return
        showing = true
        // Attached only once; afterwards hide keeps it attached and just moves it off-screen.
        if (contentView.parent == null) {
            // -1 means MATCH_PARENT in both directions.
            container.addView(contentView, ViewGroup.LayoutParams(-1, -1))
        }
        setContentViewVisibility(true)
        // Clearing the listener before cancel stops a pending hide animation's end callback from
        // hiding the content again.
        bottomContentLayout.animate().setListener(null).cancel()
        // Kept transparent until its height is known, so it does not flash at its resting
        // position.
        bottomContentLayout.alpha = 0f
        if (!ViewCompat.isLaidOut(bottomContentLayout) || bottomContentLayout.isLayoutRequested) {
            bottomContentLayout.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)

                    // hide may have run before this layout pass, in which case nothing is shown.
                    if (showing) {
                        bottomContentLayout.alpha = 1f
                        if (bottomContentLayout.height > 0) {
                            // Starts one full height below its resting place, for example a 300 px
                            // panel starts at translationY 300 and slides to 0; with height 0 it
                            // appears without sliding.
                            bottomContentLayout.translationY = bottomContentLayout.height.toFloat()
                            bottomContentLayout.animate().setListener(null).translationY(0f).start()
                        }
                    }
                }
            })
        } else {
            if (showing) {
                bottomContentLayout.alpha = 1f
                if (bottomContentLayout.height > 0) {
                    bottomContentLayout.translationY = bottomContentLayout.height.toFloat()
                    bottomContentLayout.animate().setListener(null).translationY(0f).start()
                }
            }
        }
    }

    fun hide() {
        check(prepared)
        // A repeated hide is ignored.
        if (!showing) return
        showing = false
        // Stops any show slide still running.
        bottomContentLayout.animate().setListener(null).cancel()
        if (!ViewCompat.isLaidOut(bottomContentLayout) || bottomContentLayout.isLayoutRequested) {
            bottomContentLayout.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)

                    // Skips the slide if show ran again before layout.
                    if (!showing) {
                        if (bottomContentLayout.height > 0) {
                            bottomContentLayout
                                    .animate()
                                    .setListener(object : AnimatorListenerAdapter() {
                                        // The content is moved off-screen only if no show happened
                                        // while the panel slid down.
                                        override fun onAnimationEnd(animation: Animator) {
                                            if (!showing) {
                                                setContentViewVisibility(false)
                                            }
                                        }
                                    })
                                    .translationY(bottomContentLayout.height.toFloat())
                                    .start()
                        } else {
                            // With zero height there is nothing to slide, so the content hides at
                            // once.
                            setContentViewVisibility(false)
                        }
                    }
                }
            })
        } else {
            if (!showing) {
                if (bottomContentLayout.height > 0) {
                    bottomContentLayout
                            .animate()
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    if (!showing) {
                                        setContentViewVisibility(false)
                                    }
                                }
                            })
                            .translationY(bottomContentLayout.height.toFloat())
                            .start()
                } else {
                    setContentViewVisibility(false)
                }
            }
        }
    }

    fun isShowing(): Boolean {
        check(prepared)
        return showing
    }

    fun destroy() {
        model.cancel()
    }


    internal fun setContentViewVisibility(visible: Boolean) {
        // hidden means moved just past the right edge of the screen
        contentView.translationX =
                (if (visible) 0f else act.resources.displayMetrics.widthPixels + 1f)
        // Stops an earlier fade so it cannot overwrite the alpha set below.
        contentView.animate().cancel()
        if (visible) {
            contentView.alpha = 0f
            // Fades in over 120 ms.
            contentView.animate().alpha(1f).setDuration(120).start()
        } else {
            // When hidden, alpha is reset so the view is opaque again the next time it is used.
            contentView.alpha = 1f
        }
    }


    /**
     * Runs on first layout and from the error retry button; it always switches to the data layout
     * and rebuilds the pager.
     */
    private fun loadInit() {
        dataLayout.let {
            switchLayout(it)
            makeDataLayout()
        }
    }

    private fun makeDataLayout() {
        val imageView = dataTopImageView.parent as View
        // Height scales as 240 per 1125 px of screen width, for example 1080 px gives 230.4,
        // truncated to 230.
        imageView.layoutParams.height =
                (240f * act.resources.displayMetrics.widthPixels / 1125).toInt()
        imageView.requestLayout()
        // A single drawable is supplied, so only position 0 exists.
        dataTopImageView.setResourceData(arrayListOf(
                R.drawable.ocr_ic_jk_instruction_entry_top
        ))
        dataTopImageView.show(0, false)


        val fragment = OcrJkInstructionListFragment()
        // The fragment's current selectedHandle is passed along with the clicked item.
        fragment.setOnItemClickListener { info ->
            callback?.onSpaceListItemClick(info, fragment.selectedHandle)
        }
        fragment.setOnClickEmptyIKnow {
            callback?.onClickJkEmptyIKnow()
        }
        // The top image container is hidden while the list is empty and shown again when it has
        // data.
        fragment.setOnEmpty {
            flTopContainer.visibility = View.GONE
        }
        fragment.setOnData {
            flTopContainer.visibility = View.VISIBLE
        }

        // getItem always returns the one fragment created above, so the pager has a single page.
        viewPager.adapter = object : FragmentPagerAdapter(act.supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragment
            }

            override fun getCount(): Int {
                return 1
            }
        }

        // Keeps the top image in step with the selected page.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                dataTopImageView.show(position)
            }
        })

        viewPager.currentItem = 0

        // With one page, the indicator's parent is hidden.
        contentView.findViewById<InstructionListIndicator>(R.id.indicator).let {
            val parent = it.parent as View
            parent.visibility = View.GONE
        }
    }


    /**
     * Hides all four state layouts, then shows only the one passed in.
     */
    private fun switchLayout(view: View) {
        emptyLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE
        loadingLayout.visibility = View.GONE
        dataLayout.visibility = View.GONE

        view.visibility = View.VISIBLE
    }

    /**
     * Just forwards to onClapClick on the callback, if one is set.
     */
    fun forceSelectClap() {
        callback?.onClapClick()
    }

    fun reloadJk() {
        if (!loadInitialized) return
        val adapter = viewPager.adapter
        if (adapter is FragmentPagerAdapter) {
            // getItem returns the same fragment instance that makeDataLayout created, so reload
            // acts on the page already in the pager.
            val fragment = adapter.getItem(0) as OcrJkInstructionListFragment
            fragment.reload()
        }
    }
}
