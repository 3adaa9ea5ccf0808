/*
 * Decides whether and where to show the "add to magic mirror" entry on a lesson page, and lets the
 * user add the current knowledge point. setInit must come first to store the page's views and
 * data, then onPageReady attaches the scroll listener, asks for the grasp info and may show a
 * one-time guide. onDataLoaded or onDataLoadedError then sets the icons and click handlers. A tap
 * leads to either a level-picking bottom sheet or a confirm dialog, then to addToMagicMirror. On
 * success both icons switch to the "added" image and a change event is posted.
 */
package com.lorvavik.jx.module.student.obser.helper

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.atTop
import com.lorvavik.jx.lib.baseutil.dismiss2
import com.lorvavik.jx.lib.baseutil.getLocalStorage
import com.lorvavik.jx.lib.baseutil.ext.DialogInfo
import com.lorvavik.jx.lib.baseutil.ext.getAttachedActivity
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.showCommonDialog
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.dialog.OkaySingleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.getOkayDialog
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.commonLogic.AddToMagicMirrorEvent
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp
import com.lorvavik.jx.module.student.obser.bean.StudentKGraspResp
import com.lorvavik.jx.module.student.obser.vm.ObserLessonListViewModel
import com.lorvavik.jx.module.student.obser.vm.addToMagicMirror

class ObserMagicMirrorLogicHandle {
    private var vm: ObserLessonListViewModel? = null
    private var info: ObserKListResp.DataItem? = null
    private var recyclerView: RecyclerView? = null
    private var menu: ImageView? = null
    private var btn: ImageView? = null
    private var titleText: TextView? = null
    private var loadingDialog: OKLoadingDialog? = null
    /**
     * Stays null until onDataLoaded runs; while it is null the scroll listener keeps both btn and
     * menu hidden.
     */
    private var data: StudentKGraspResp.Data? = null
    /**
     * Becomes true on load when k_status is 1, or after a successful add, so any later tap returns
     * at once.
     */
    private var hasAdded: Boolean = false

    /**
     * Only stores references; if this runs after onPageReady, the scroll listener finds no
     * recyclerView and the grasp request goes nowhere.
     */
    fun setInit(
        menu: ImageView?,
        recyclerView: RecyclerView,
        vm: ObserLessonListViewModel?,
        info: ObserKListResp.DataItem?,
        loadingDialog: OKLoadingDialog?,
    ) {
        this.menu = menu
        this.vm = vm
        this.info = info
        this.recyclerView = recyclerView
        this.loadingDialog = loadingDialog
    }

    fun onPageReady(btn: ImageView, titleText: TextView) {
        // Makes onPageReady run once; a second call returns before adding a second scroll listener
        // or showing the guide again.
        if (this.btn != null || this.titleText != null) return
        this.btn = btn
        this.titleText = titleText
        checkToggleMenuView()
        vm?.loadGraspLevelInfo(info?.kinfo)
        showAddMagicGuideIfNeeded()
    }

    fun onDataLoaded(bean: StudentKGraspResp.Data) {
        data = bean
        // Any status other than 1, null included, counts as not yet added and gets the add icons
        // and click handlers.
        if (bean.k_status != 1) {
            // 未加入
            btn?.setImageResource(R.drawable.ic_add_magic_btn)
            menu?.setImageResource(R.drawable.ic_add_magic_menu)
            btn?.setOnClickListener {
                // btn and menu read and write the same stored timestamp, so one debounce covers
                // both views: a tap at t=1000 ms runs, and a tap on either view at t=1300 ms is
                // ignored because 300 is not above 500.
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                val ts = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                val now = System.currentTimeMillis()
                if (now - ts > 500) {
                    onAddMagicMirrorButtonClick()
                    "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                }
            }
            menu?.setOnClickListener {
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                val ts = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                val now = System.currentTimeMillis()
                if (now - ts > 500) {
                    onAddMagicMirrorButtonClick()
                    "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                }
            }
        } else {
            hasAdded = true
            btn?.setImageResource(R.drawable.ic_added_magic_button)
            menu?.setImageResource(R.drawable.ic_added_magic_menu)
        }
        // 触发一次滚动回调，刷新按钮与菜单的显示
        recyclerView?.smoothScrollBy(0, 1)
    }

    /**
     * Hides both entries for good, since with data still null the scroll listener keeps them
     * hidden too.
     */
    fun onDataLoadedError() {
        btn?.isVisible = false
        menu?.isVisible = false
    }

    private fun onAddMagicMirrorButtonClick() {
        // These checks repeat the state test because the click handlers stay attached after a
        // successful add.
        if (hasAdded) return
        val data = data ?: return
        if (data.k_status == 1) return
        // A blank, null or "0" degree means no level has been chosen yet, so the user picks one;
        // any other value goes to the confirm dialog.
        if (data.k_degree.isNullOrBlank() || data.k_degree == "0") {
            startSelectedLevelProcedure(data)
        } else {
            // 选过了，二次弹框
            startAddDirectlyProcedure(data)
        }
    }

    /**
     * 开始选择掌握层级弹框的流程
     */
    private fun startSelectedLevelProcedure(data: StudentKGraspResp.Data) {
        // The flow stops quietly if the list is detached, the activity is finishing, there are no
        // levels, or kid or ktype is missing.
        val activity = recyclerView?.getAttachedActivity() ?: return
        if (activity.isFinishing) return
        val degreeList = data.degree_list ?: return
        if (degreeList.isEmpty()) return
        val kid = info?.kinfo?.kid ?: return
        val ktype = info?.kinfo?.ktype ?: return

        // The sheet is closed before the network check, so a failed check leaves only the toast.
        GraspLevelBottomMenu.show(activity, degreeList) { levelItem, dialog ->
            dialog.dismiss2()
            if (!U.isNetworkAvailable()) {
                toastNetworkError()
                return@show
            }
            loadingDialog?.show()
            // Sends the chosen level's id. The loading dialog is closed on both success and
            // failure.
            addToMagicMirror(
                levelItem.id,
                kid,
                ktype,
                {
                    loadingDialog?.dismiss()
                    hasAdded = true
                    toast("加入成功，将根据学情\n为你定制学习资源")
                    btn?.setImageResource(R.drawable.ic_added_magic_button)
                    menu?.setImageResource(R.drawable.ic_added_magic_menu)
                    onAddMagicMirrorSuccess()
                },
                { msg, _ ->
                    loadingDialog?.dismiss()
                    toastOnFailed(msg)
                })
        }
    }


    /**
     * 开始第二次弹框的流程（确认后直接加入）
     */
    private fun startAddDirectlyProcedure(data: StudentKGraspResp.Data) {
        val kid = info?.kinfo?.kid ?: return
        val ktype = info?.kinfo?.ktype ?: return
        val activity = recyclerView?.getAttachedActivity() ?: return
        if (activity.isFinishing) return
        val info = OkaySingleButtonDialogInfo(activity)
        // A degree of "1" is shown as a fixed completed label, and any other value is shown as raw
        // text.
        info.content = "已智能识别到当前知识点你的掌握层级为${if ("1" == data.k_degree) "已完成" else data.k_degree}"
        info.buttonText = "我知道了"
        info.cancelAble = false
        info.onClick = onClick@{
            it.dismiss2()
            if (!U.isNetworkAvailable()) {
                toastNetworkError()
                return@onClick
            }
            loadingDialog?.show()
            // Passes null for the level because data already holds a degree.
            addToMagicMirror(
                null,
                kid,
                ktype,
                {
                    loadingDialog?.dismiss()
                    hasAdded = true
                    btn?.setImageResource(R.drawable.ic_added_magic_button)
                    menu?.setImageResource(R.drawable.ic_added_magic_menu)
                    toast("加入成功，将根据学情\n为你定制学习资源")
                    onAddMagicMirrorSuccess()
                },
                { msg, _ ->
                    loadingDialog?.dismiss()
                    toastOnFailed(msg)
                })
        }
        getOkayDialog().showNotitleSingleButtonDialog(info)
    }

    /**
     * 检查和控制加入按钮与菜单的显示逻辑
     */
    private fun checkToggleMenuView() {
        // Waits for a post so titleText has been measured and its height can go into the
        // threshold.
        titleText?.post {
            val base = U.dp2px(102) + (titleText?.height ?: 0)
            val shouldBottom = U.dp2px(46)
            // Example: if the three values are 306, 60 and 138, then threshold is 306 + 60 − 138 =
            // 228. Once the total scroll reaches 228 px, menu shows and btn hides.
            val threshold = base - shouldBottom
            val rv = recyclerView ?: return@post
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private var y = 0
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // At the top, the total offset goes back to 0, which undoes drift from summing
                    // dy values.
                    if (rv.atTop()) {
                        y = 0
                        if (data == null) {
                            menu?.isVisible = false
                            btn?.isVisible = false
                        } else {
                            menu?.isVisible = threshold <= 0
                            btn?.isVisible = threshold > 0
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // y is the total vertical scroll since the last reset at the top, so flag
                    // flips only when that total crosses threshold.
                    y += dy
                    val flag = y >= threshold
                    if (data == null) {
                        menu?.isVisible = false
                        btn?.isVisible = false
                    } else {
                        menu?.isVisible = flag
                        btn?.isVisible = !flag
                    }
                }
            })
        }
    }

    private fun onAddMagicMirrorSuccess() {
        // The kid is sent as a string and sid may be null. Both come from info as it is when the
        // add succeeds.
        val _sid = info?.sinfo?.sid
        val _kpointId = info?.kinfo?.kid?.toString()
        AddToMagicMirrorEvent.notifyChanged(AddToMagicMirrorEvent.ChangedInfo(_sid, _kpointId))
    }

    private fun showAddMagicGuideIfNeeded() {
        val key = "obser_guide_add_magic_"
        // The guide is shown at most once: the "1" flag is saved only after the guide has really
        // been displayed.
        if (getLocalStorage().get(key) == "1") {
            return
        }
        val activity = recyclerView?.getAttachedActivity() ?: return
        if (activity.isFinishing) return
        // Stops if btn has no View parent, because the guide icon is placed at that parent's
        // position.
        val parent = btn?.parent as? View ?: return
        val layout = R.layout.obser_add_magic_guide
        val root = activity.window.decorView as ViewGroup
        val child = LayoutInflater.from(activity).inflate(layout, root, false)

        val dialogInfo = DialogInfo()
        dialogInfo.width = U.getPhoneScreenWidth()
        dialogInfo.height = U.getPhoneScreenHeight()
        dialogInfo.contentView = child
        dialogInfo.cancelAble = true
        dialogInfo.gravity = Gravity.TOP
        val dialog = activity.showCommonDialog(dialogInfo)
        // btn stays hidden while the guide is up and fades back in on any dismiss, whether by tap,
        // back, or the timer.
        btn?.alpha = 0f
        dialog.setOnDismissListener {
            btn?.animate()?.alpha(1f)?.start()
        }
        child.setOnClickListener { dialog.dismiss2() }
        // Closes the guide on its own after 2300 ms if the user does not tap it.
        child.postDelayed({ dialog.dismiss2() }, 2300)

        child.alpha = 0f
        // Positions after layout: the icon is shifted to the parent's window Y minus the status
        // bar height, because the full-screen dialog is top-aligned.
        parent.post {
            if (!activity.isFinishing) {
                child.alpha = 1f
                val location = IntArray(2)
                parent.getLocationInWindow(location)
                val icon = child.findViewById<ImageView>(R.id.icon)
                icon.translationY = location[1] - U.getStatusBarHeight().toFloat()
                // If the dialog is already gone, the flag is not saved and the guide can show
                // again next time.
                if (dialog.isShowing) {
                    getLocalStorage().save(key, "1")
                }
            }
        }
    }
}
