/*
 * Runs the student home screen: a bottom tab bar with three fragment tabs, plus startup work that
 * runs in a set order. The launching intent carries a serialized extra that picks the first tab,
 * may ask for a token refresh, and may route straight to a web page or an OCR record screen;
 * onNewIntent repeats the tab switch and the routing. The VIP check finishing starts the update
 * check, and the bind-phone dialog waits until both that check and the first user info load have
 * completed. The service tab's red dot follows a cached unread count, and the mine tab's dot is
 * refreshed on start and on an app event.
 */
package com.lorvavik.jx.module.student

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.lib.permission.PermissionRequester
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.lib.widget.common.OKFragmentTabBar
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.account.data.bean.UserInfoResp
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.commonLogic.MessageUnreadStore
import com.lorvavik.jx.module.base.commonLogic.VipRightUtil
import com.lorvavik.jx.module.base.commonLogic.activityAbility.IStudentMainActivityAbility
import com.lorvavik.jx.module.base.event.MessageCenterCache
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.ext.MagicInstructionExtra
import com.lorvavik.jx.module.base.ui.ext.MagicInstructionListExtra
import com.lorvavik.jx.module.base.ui.ext.StudentMainActivityExtra
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.service.AIServiceFragment
import com.lorvavik.jx.module.student.obser.MagicMirrorMainFragment
import com.lorvavik.jx.module.student.obser.ObservatoryFragment
import com.lorvavik.jx.module.student.updateapk.UpdateNetUtil
import com.lorvavik.jx.ocr.model.http.OcrEntryHttp
import com.lorvavik.jx.ocr.view.OcrCameraActivity
import com.lorvavik.jx.ocr.view.OcrClapRecordDetailActivity
import com.lorvavik.jx.ocr.view.OcrJkRecordDetailActivity
import com.lorvavik.jx.ocr.view.OcrRecordActivity
import com.lorvavik.jx.ocr.view.entry.OcrEntryPage
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.ocr.api.OCRApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 学生主页
 */
class StudentMainActivity : OkayBaseActivity(), IStudentMainActivityAbility {
    /**
     * Filled from the launch extra; checkBindPhone only proceeds when it equals 1.
     */
    private var loginType: Int? = null
    /**
     * Set by either update callback path; it is one of the three gates in checkBindPhone.
     */
    private var checkUpdateCompleted = false
    /**
     * Stays null until LoadStudentInfoWork returns a successful result, so a failed load keeps the
     * bind-phone dialog from ever showing.
     */
    private var firstUserData: UserInfoResp.Data? = null

    /**
     * Returns null when the intent is null, the key is absent or the value is another type; every
     * call reads the extra from the intent again.
     */
    private fun getExtraInfo(it: Intent?): StudentMainActivityExtra? {
        return it?.getSerializableExtra("key_extra___") as? StudentMainActivityExtra
    }

    //再按一次退出
    private var readyFinish = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stu_activity_main)
        // Runs first so the tab bar exists before routing; it reads targetTab from the same extra
        // on its own.
        initBottomTab()
        val extraInfo = getExtraInfo(intent)
        // The IM connection is opened only after the token refresh succeeds.
        if (extraInfo?.needRefreshToken == true) {
            OKAccountDataInterface.refreshToken(onSuccess = {
                IMManager.conncect()
            })
        }
        loginType = getExtraInfo(intent)?.loginType
        OKUser.uid?.let {
            BridgeSDKInterface.notifySwitchUser(it)
            OCRApi.commonEventHelper.notifySwitchStudent(it)

        }
        OKayPush.registerJPushIDWithDeviceID()
        OKUser.uid?.let {
            OKayPush.reportPushSessionStatus(true, it, OKUser.token ?: "")
        }
        // Starts the chain VIP check, then update check, then the bind-phone check.
        checkVipRight()

        // Routing from the launch intent happens on creation; later intents are routed in
        // onNewIntent.
        checkOutsideDispatch(intent)

        //获取用户信息
        LoadStudentInfoWork.refresh(::onUserInfoFromWork)
        //监听申请记录结果，刷新“我的”红点
        registerAppEvent("onApplyRecordResultReceivedForMine") { str, any ->
            checkMineTabRedStatus()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Guard for updateNewTaskMessage so that only one notice request is in flight at a time.
     */
    private var updateNewTaskMessageDoing = false
    private fun checkUpdate() {
        UpdateNetUtil(this, false, object : UpdateNetUtil.UpdateApkCallBack {
            override fun isUpdateApk(callType: Int) {
                // Any callType other than 5 marks the update check done; a 5 leaves the flag
                // unchanged on this path.
                if (callType != 5) {
                    checkUpdateCompleted = true
                    checkBindPhone()
                }
            }
        }).updateApk { data, force ->
            UpdateNetUtil.showUpdateDiag(this@StudentMainActivity, data, force) {
                // Closing the update dialog also completes the check, so the bind-phone prompt
                // follows it.
                checkUpdateCompleted = true
                checkBindPhone()
            }
        }
    }

    /**
     * 登录的时候如果没有绑定手机号就绑定
     */
    private var allowObserveUserInfoForShowBindPhoneDialog = true
    /**
     * Called from both the update callbacks and the user info callback; whichever arrives last
     * finds all three conditions true and shows the dialog.
     */
    fun checkBindPhone() {
        if (loginType == 1 && firstUserData != null && checkUpdateCompleted) {
            firstUserData?.apply {
                if (tel.isNullOrEmpty() && allowObserveUserInfoForShowBindPhoneDialog) {
                    // Cleared before showing, so later calls in this activity instance never show
                    // the dialog a second time.
                    allowObserveUserInfoForShowBindPhoneDialog = false
                    OkayDoubleButtonDialogInfo(this@StudentMainActivity).apply {
                        title = "绑定手机号"
                        content = "绑定手机号就不怕忘记密码了哦"
                        buttonTextLeft = "跳过"
                        buttonTextRight = "确定"
                        onLeftClick = { it.dismiss() }
                        onRightClick = {
                            it.dismiss()
                            ActRouteUtil.launchOkayActivity(this@StudentMainActivity,OkayActivityRoute.PhoneBindActivity)
                        }
                    }.apply {
                        okayDialog.showDoubleButtonDialog(this)
                    }
                }
            }
        }
    }

    private fun onUserInfoFromWork(result: Result<UserInfoResp.Data>) {
        if (result.isSuccess) {
            firstUserData = result.getOrNull()
            // Moves to the UI thread because the dialog has to be shown there.
            runOnUiThread {
                checkBindPhone()
            }
        }
    }


    /**
     * Only the first matching case is handled, in the order web URL, instruction, instruction
     * list, clap; for example, an extra with both jumpUrl and clapExtra opens only the web page.
     */
    private fun checkOutsideDispatch(it: Intent) {
        val jumpUrl = getExtraInfo(it)?.jumpUrl
        val jumpUrlHideTitle = getExtraInfo(it)?.jumpUrlHideTitle
        val instructionExtra = getExtraInfo(it)?.magicInstructionExtra
        val instructionExtraList = getExtraInfo(it)?.magicInstructionListExtra
        val clapExtra = getExtraInfo(it)?.magicClapExtra
        // A blank URL counts as absent and falls through to the next case.
        if (!jumpUrl.isNullOrBlank()) {
            //延迟300ms再打开网页
            window.decorView.postDelayed({
                // The activity may have finished during the 300 ms delay, so the page is not
                // opened then.
                if (!isFinishing) {
                    ActRouteUtil.launchWebActivity(jumpUrl, null) {
                        // The title bar setting is applied only when the extra provides one.
                        if (jumpUrlHideTitle != null) {
                            it.hideTitleBar = jumpUrlHideTitle
                        }
                    }
                }
            }, 300)
        } else if (instructionExtra != null) {
            // Only instructions from SPACE open a screen; other sources do nothing.
            if (instructionExtra.from == MagicInstructionExtra.From.SPACE) {
                OcrJkRecordDetailActivity.launcherActivityFromPush(
                    this,
                    instructionExtra.instructionID,
                    instructionExtra.instructionPicID
                )
                Log.d(
                    "StudentMainActivity",
                    "instructionExtra.instructionID=${instructionExtra.instructionID}" +
                            "instructionExtra.instructionPicID=${instructionExtra.instructionPicID}"
                )
            }
        } else if (instructionExtraList != null) {
            // Only JK opens the OCR camera, on its JK entry page.
            when (instructionExtraList.to) {
                MagicInstructionListExtra.To.JK -> {
                    OcrCameraActivity.launch(this, OcrEntryPage.Index.INDEX_JK)
                }
                else -> {} // OMS and TASK have no page to open
            }
        } else if (clapExtra != null) {
            OcrClapRecordDetailActivity.launcherActivityFromPush(
                this,
                clapExtra.clapPicID
            )
            Log.d("StudentMainActivity", "clapExtra.clapPicID=${clapExtra.clapPicID}")
        }
    }

    /**
     * complete() starts the update check whatever the VIP result was.
     */
    private fun checkVipRight() {
        VipRightUtil.judgeIsVip(object : VipRightUtil.QueryIsVipListener {
            override fun complete() {
                checkUpdate()
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Switches the tab before routing, so a routed screen opens on top of the requested tab.
        checkTabOnNewIntent(intent)
        checkOutsideDispatch(intent)
    }

    private fun checkTabOnNewIntent(it: Intent) {
        val key = getExtraInfo(it)?.targetTab
        // A missing targetTab leaves the current tab as it is.
        if (key != null) {
            findViewById<OKFragmentTabBar>(R.id.bottomTab).changeTab(key)
        }
    }

    /**
     * The fragment fields below are set when the activity is constructed, so they already exist
     * when onCreate calls this.
     */
    private fun initBottomTab() {
        val selectedColor = Color.parseColor("#16AFE8")
        val normalColor = Color.parseColor("#9EA4B0")
        val tabs = ArrayList<OKFragmentTabBar.Tab>()
        tabs.add(
            OKFragmentTabBar.Tab(
                "magic",
                R.drawable.tab_mm_selected,
                R.drawable.tab_mm_unselect,
                "魔镜",
                selectedColor,
                normalColor,
                magicMirrorFragment,
                true
            )
        )
        tabs.add(
            OKFragmentTabBar.Tab(
                "service",
                R.drawable.tab_service_selected,
                R.drawable.tab_service_unselected,
                "AI服务",
                selectedColor,
                normalColor,
                serviceFragment,
                true
            )
        )
        tabs.add(
            OKFragmentTabBar.Tab(
                "mine",
                R.drawable.tab_mine_selected,
                R.drawable.tab_mine_unselected,
                "我的",
                selectedColor,
                normalColor,
                mineFragment,
                true
            )
        )
        // Opens on the magic mirror tab unless the extra names another tab key.
        val key = getExtraInfo(intent)?.targetTab ?: "magic"
        findViewById<OKFragmentTabBar>(R.id.bottomTab).setData(
            tabs,
            key,
            R.id.container,
            supportFragmentManager
        )
        // Tapping the tab that is already selected reloads its content; the mine tab has no
        // reload.
        findViewById<OKFragmentTabBar>(R.id.bottomTab).listenTabClickAgain {
            when (it) {
                "magic" -> {
                    magicMirrorFragment.refresh()
                }
                "service" -> {
                    serviceFragment.loadData()
                }
            }
        }

        //消息
        MessageCenterCache.getTotalUnreadCountArchive().observable.observe(this, {
            // Any non-zero unread count shows the service tab's red dot, and zero hides it.
            val hasUnread: Int = it as Int
            getTabViewByKey("service")?.let {
                findViewById<OKFragmentTabBar>(R.id.bottomTab).changeTabRedStatus("service", it, hasUnread != 0)
            }
        })
    }

    private val livingFragment = StudentLivingListFragment()
    private val serviceFragment = AIServiceFragment()
    private val mineFragment = StudentMineFragment()
    private val observatoryFragment = ObservatoryFragment()
    private val magicMirrorFragment = MagicMirrorMainFragment()


    //打开识别记录页面
    override fun openOcrRecord() {
        OcrRecordActivity.launcherActivity(this)
    }

    //打开魔镜
    override fun openOcrCamera() {
        // Asks for camera permission first; a denial shows the dialog that leads to system
        // settings.
        PermissionRequester.request(this, "android.permission.CAMERA") {
            if (it) {
                launchCamera()
            } else {
                showOcrCameraPermissionTipDialog()
            }
        }

    }

    private fun launchCamera() {
        OcrCameraActivity.launch(this)
    }

    override fun onBackPressed() {
        // A second press while the flag is still set lets the activity close.
        if (readyFinish) {
            super.onBackPressed()
        } else {
            readyFinish = true
            toast("再次点击退出应用")
            launch {
                // The flag is reset after 2000 ms, so the second press must come within that
                // window to exit.
                delay(2000)
                readyFinish = false
            }
        }
    }

    override fun getTabViewByKey(key: String): View? {
        // Returns null while finishing so callers do not touch views of a closing screen.
        return if (isFinishing) {
            null
        } else {
            findViewById<OKFragmentTabBar>(R.id.bottomTab)?.getTabViewByKey(key)
        }
    }

    override fun getActivity(): Activity? {
        // Callers get null once the activity is finishing.
        return if (isFinishing) {
            null
        } else {
            this
        }
    }

    override fun changeTab(toTop: Boolean, key: String) {
        if (toTop) {
            // Relaunches the main activity with targetTab set in the extra, which
            // checkTabOnNewIntent or initBottomTab then reads.
            ActRouteUtil.launchStudentMainActivity(this, false) {
                it.targetTab = key
            }
        } else {
            // Switches the tab in place without a new intent.
            findViewById<OKFragmentTabBar>(R.id.bottomTab)?.changeTab(key)
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the mine red dot each time the screen becomes visible again.
        checkMineTabRedStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener that onCreate registered under the same event name.
        unregisterAppEvent("onApplyRecordResultReceivedForMine")
    }

    fun checkMineTabRedStatus() {
        // Does nothing if the tab view cannot be found or the activity is finishing.
        getTabViewByKey("mine")?.let {
            findViewById<OKFragmentTabBar>(R.id.bottomTab).changeTabRedStatus(
                "mine",
                it,
                MessageUnreadStore.ClassRecord.classRecordUnread
            )
        }
    }


    private fun showOcrCameraPermissionTipDialog() =
        OkayDoubleButtonDialogInfo(this).apply {
            onLeftClick = {
                it.dismiss()
            }
            onRightClick = {
                it.dismiss()
                U.jumpToAppSystemSetting(this@StudentMainActivity)
            }
            title = "温馨提示"
            content = "您的相机功能好像有问题哦～\n去\"设置>权限>相机\"开启一下吧"
            buttonTextLeft = "取消"
            buttonTextRight = "去设置"
            // The dialog cannot be dismissed without pressing one of its buttons.
            cancelAble = false
        }.let { okayDialog.showDoubleButtonDialog(it) }

    /**
     * 防止快速点击
     */
    private fun View.shortNotClickable(time: Long = 500, block: () -> Unit) {
        // Clicks are blocked before block runs, so repeated taps during it are ignored.
        this.isClickable = false
        block()
        postDelayed({
            // The view is not re-enabled once it has left the window.
            if (!isAttachedToWindow) return@postDelayed
            this.isClickable = true
        }, time)
    }

    /**
     * The same cancel handle is passed to every notice request.
     */
    private val noticeMessageCancelHandler: HttpCancel = HttpCancel()
    override fun updateNewTaskMessage(block: (list: List<String>, count: Int) -> Unit) {
        // A call made while a request is running returns at once and its block is never invoked.
        if (updateNewTaskMessageDoing) return
        updateNewTaskMessageDoing = true
        // A null count becomes 0. On failure only the guard is reset, and block is not called.
        OcrEntryHttp.fetchNoticeMessage(noticeMessageCancelHandler, success = { list, count ->
            updateNewTaskMessageDoing = false
            block.invoke(list, count ?: 0)
        }, failed = { i, s ->
            updateNewTaskMessageDoing = false
        })
    }
}
