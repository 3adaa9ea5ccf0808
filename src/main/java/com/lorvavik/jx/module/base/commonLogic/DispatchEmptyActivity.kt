/*
 * Routes an external jump request to the right screen from a short-lived activity that closes
 * itself at once. launch() starts it in a new task with a DispatchActivityInfo under the "data"
 * extra. onCreate reads that extra and passes it to handle(), which picks a handler by its numeric
 * type; if the extra is missing, onCreate wakes the app instead. Most handlers check OKUser login
 * first. They then use existsOtherActivity() to choose between opening the target over the last
 * recorded activity and starting the splash screen with the target saved in an extra.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.appEvent
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.flutter.FlutterPageRoute
import com.lorvavik.jx.module.base.flutter.ui.JoinClassApplyRecordActivity
import com.lorvavik.jx.module.base.flutter.ui.MessageCenterListActivity
import com.lorvavik.jx.module.base.ui.ext.MagicClapExtra
import com.lorvavik.jx.module.base.ui.ext.MagicInstructionExtra
import com.lorvavik.jx.module.base.ui.ext.MagicInstructionListExtra
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.ocr.view.OcrCameraActivity
import com.lorvavik.jx.ocr.view.OcrClapRecordDetailActivity
import com.lorvavik.jx.ocr.view.OcrJkRecordDetailActivity
import com.lorvavik.jx.ocr.view.entry.OcrEntryPage

/**
 * 主要用于app外部跳转
 */
class DispatchEmptyActivity : AppCompatActivity() {

    companion object {
        /**
         * Starts from the application context rather than an activity, which is why
         * FLAG_ACTIVITY_NEW_TASK is added; info is read back with getSerializableExtra, so it
         * travels as a Serializable extra.
         */
        fun launch(info: DispatchActivityInfo) {
            GlobalApplication.getApplication().startActivity(
                Intent(GlobalApplication.getApplication(), DispatchEmptyActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("data", info)
            )
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing or of another type, the cast gives null and the request becomes
        // a plain wake-up.
        val data = (intent.getSerializableExtra("data") as? DispatchActivityInfo)
        if (data != null) {
            handle(data)
        } else {
            handleWakeUp()
        }
        // Runs after whichever branch ran, so this activity never stays on screen; every handler
        // launches its target before this point.
        finish()
    }


    // 按外部跳转类型分发
    private fun handle(info: DispatchActivityInfo) {
        // Types 9999 and 1201–1203 only wake the app; any type not listed here does nothing, and
        // the activity still finishes.
        when (info.type) {
            1000 -> handleJumpMessageCenterListActivity(info.msgType, info.msgName)
            1001 -> handleJumpToWeb(info.loadUrl, info.hideTitleBar)
            1004 -> handleJumpApplyRecordActivity()
            9999 -> handleWakeUp()
            1201 -> handleWakeUp()
            1202 -> handleWakeUp()
            1203 -> handleWakeUp()
            1204 -> handleLaunchSpaceInstructionAnalysisResult(info)
            1205 -> handleLaunchSpaceInstruction(info)
            1206 -> handleLaunchSpaceClapAnalysisResult(info)
        }
    }

    /**
     * 空间jk跳转
     */
    private fun handleLaunchSpaceInstruction(info: DispatchActivityInfo) {
        // A logged-out user only gets the app woken up; no login screen is opened here.
        if (!OKUser.isLogin()) {
            handleWakeUp()
            return
        }
        // If the app already has pages, the camera opens on the JK tab over the last recorded
        // activity, and nothing opens if that is null; otherwise splash carries a
        // MagicInstructionListExtra so the target opens after start-up.
        if (existsOtherActivity()) {
            val lastActivity = AppPageRecord.getLastActivity()
            lastActivity?.let {
                OcrCameraActivity.launch(it, OcrEntryPage.Index.INDEX_JK)
            }
        }else {
            ActRouteUtil.launchSplashActivity {
                it.magicInstructionListExtra = MagicInstructionListExtra(MagicInstructionListExtra.To.JK)
            }
        }

    }


    /**
     * 空间jk解析跳转
     */
    private fun handleLaunchSpaceInstructionAnalysisResult(info: DispatchActivityInfo) {
        if (!OKUser.isLogin()) {
            handleWakeUp()
            return
        }
        val picId = info.instructionPicID
        val insId = info.instructionID
        // Both ids are required; if either is null, the method returns silently even for a
        // logged-in user.
        if (picId == null || insId == null) return

        if (existsOtherActivity()) {
            val lastActivity = AppPageRecord.getLastActivity()
            lastActivity?.let {
                OcrJkRecordDetailActivity.launcherActivityFromPush(it, insId, picId)
                Log.d("OutsideDispatch", "id=$insId" + "pid=${picId}")
            }
        }else {
            ActRouteUtil.launchSplashActivity {
                it.magicInstructionExtra = MagicInstructionExtra(picId, insId)
                // The source is set after construction; the !! cannot fail because the extra was
                // assigned on the line above.
                it.magicInstructionExtra!!.from = MagicInstructionExtra.From.SPACE
            }
        }
    }


    /**
     * Same flow as the JK result handler but for clap records; only the picture id is needed, and
     * MagicClapExtra carries it when the app must start from splash.
     */
    private fun handleLaunchSpaceClapAnalysisResult(info: DispatchActivityInfo) {
        if (!OKUser.isLogin()) {
            handleWakeUp()
            return
        }
        val picId = info.instructionPicID
        if (picId == null) return
        if (existsOtherActivity()) {
            val lastActivity = AppPageRecord.getLastActivity()
            lastActivity?.let {
                OcrClapRecordDetailActivity.launcherActivityFromPush(it,picId)
                Log.d("OutsideDispatch", "pid=${picId}")
            }
        }else {
            ActRouteUtil.launchSplashActivity {
                it.magicClapExtra = MagicClapExtra(picId)
            }
        }
    }


    /**
     * 跳转消息中心列表
     */
    private fun handleJumpMessageCenterListActivity(msgType: String?, msgName: String?) {
        // Without a message type nothing happens; a null msgName is passed on as an empty string.
        if (msgType == null) return
        // 未登录跳转登录界面
        if (!OKUser.isLogin()) {
            // Unlike the space handlers, a logged-out user is sent to phone login here.
            ActRouteUtil.launchOkayActivity(this, OkayActivityRoute.PhoneLoginActivity)
            return
        }
        // 当前只能一个消息中心列表界面
        val activities = AppPageRecord.getExistsActivities(MessageCenterListActivity::class.java)
        if (activities.isEmpty()) {
            // 不存在->flutter消息中心页面
            FlutterPageRoute.launchMessageCenterList(null, msgType, msgName ?: "")
        } else {
            // 存在->刷新
            activities.forEach {
                // Existing list pages are recreated to reload, so a second list page is never
                // opened.
                it.recreate()
            }
        }

    }

    //跳转到申请记录界面
    private fun handleJumpApplyRecordActivity() {
        // 未登录跳转登录界面
        if (!OKUser.isLogin()) {
            ActRouteUtil.launchOkayActivity(this, OkayActivityRoute.PhoneLoginActivity)
            return
        }
        // 当前只能一个申请记录页
        val activities = AppPageRecord.getExistsActivities(JoinClassApplyRecordActivity::class.java)
        if (activities.isEmpty()) {
            // 不存在->flutter申请记录页
            FlutterPageRoute.launchApplyRecordActivity(null)
        } else {
            // 存在->刷新
            activities.forEach {
                it.recreate()
            }
        }
        // 消除班级记录小红点
        MessageUnreadStore.ClassRecord.clearClassRecordUnread()
        // 刷新班级列表
        appEvent.postAppEvent("refreshClassList", null)
    }

    private fun handleJumpToWeb(url: String?, hideTitleBar: Boolean) {
        if (url.isNullOrBlank()) return
        // If the app is not running, splash carries the url and title flag; if it is running but
        // the user is logged out, nothing opens.
        if (!existsOtherActivity()) { //未启动
            ActRouteUtil.launchSplashActivity(this) {
                it.transmit_jumpUrl = url
                it.transmit_jumpUrlHideTitle = hideTitleBar
            }
        } else if (OKUser.isLogin()) {
            ActRouteUtil.launchWebActivity(url, null) {
                it.hideTitleBar = hideTitleBar
            }
        }
    }

    /**
     * Scans every page in AppPageRecord and returns true at the first whose canonical class name
     * differs from this class; e.g. if only this activity is recorded, the result is false.
     */
    private fun existsOtherActivity(): Boolean {
        AppPageRecord.getAll().forEach {
            if (it.javaClass.canonicalName != DispatchEmptyActivity::class.java.canonicalName) {
                return true
            }
        }
        return false
    }




    private fun handleWakeUp() {
        // If other pages exist, nothing is launched and this activity just finishes.
        if (!existsOtherActivity()) {
            ActRouteUtil.launchOkayActivity(context = this, route = OkayActivityRoute.SplashActivity)
        }
    }



}
