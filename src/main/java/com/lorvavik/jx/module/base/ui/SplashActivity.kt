/*
 * Gates app start behind privacy consent, then opens either the main page or the phone login page.
 * onCreate checks the stored consent flag through showPrivacyDialog. First-time users see the
 * agreement dialog, and users who already agreed see the update dialog while the stored update
 * status is "1". Agreeing goes through doAgree, which saves the matching flag, authorizes and runs
 * initialization, and then calls initPage. Disagreeing with the first-time dialog or the second
 * update confirmation closes the page.
 */
package com.lorvavik.jx.module.base.ui

import android.content.Intent
import android.os.Bundle
import com.lorvavik.jx.lib.baseutil.initialization.InitializationInstructor
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.R
import com.lorvavik.jx.module.base.agreement.PrivacyProtocolModel
import com.lorvavik.jx.module.base.agreement.PrivacyProtocolStorage
import com.lorvavik.jx.module.base.agreement.PrivacyProtocolUtil
import com.lorvavik.jx.module.base.ui.ext.SplashActivityExtra
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity :OkayBaseActivity(){

    override fun makeStatusBar() {

    }
    /**
     * 禁用返回键
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought forward. Finishing
        // here leaves that task as it was instead of running the consent and routing flow again.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }

        setContentView(R.layout.activity_splash)
        showPrivacyDialog()
    }

    private fun showPrivacyDialog() {
        val protocolOpened = PrivacyProtocolStorage.getPrivacyProtocolOpened()
        // Only the exact string "1" counts as consent. Null or any other stored value leads to the
        // first-time agreement dialog.
        if (protocolOpened!=null && "1" == protocolOpened){
            // A pending protocol update is marked by the update status "1". doAgree(false) writes
            // "0", so the next launch skips this dialog.
            if (PrivacyProtocolStorage.getPrivacyProtocolUpdateStatus().equals("1",false)){
                showPrivacyProtocolUpdateDialog()
            }else{
                initPage()
            }
        }else{
            PrivacyProtocolUtil.showPrivacyProtocolDialog(
                context = WeakReference(this),
                onDisagree = {
                    it?.dismiss()
                    finish()
                },
                onAgree = {
                    it?.dismiss()
                    doAgree(true)
                }
            )
        }
    }

    private fun showPrivacyProtocolUpdateDialog() {
        PrivacyProtocolUtil.showPrivacyProtocolUpdateDialog(
            context = WeakReference(this),
            onDisagree = {
                it?.dismiss()
                showPrivacyProtocolUpdateSecondConfigDialog()
            },
            onAgree = {
                it?.dismiss()
                doAgree(false)
            })
    }

    /**
     * Choosing "later" here reopens the update dialog, so the user cycles between the two dialogs
     * until they either agree or leave.
     */
    private fun showPrivacyProtocolUpdateSecondConfigDialog() {
        PrivacyProtocolUtil.showPrivacyProtocolUpdateSecondConfigDialog(
            context = WeakReference(this),
            onDisagree = {
                it?.dismiss()
                finish()
            },
            onLatter = {
                it?.dismiss()
                showPrivacyProtocolUpdateDialog()
            }
        )
    }

    /**
     * isFirstTime picks which flag is written: the opened flag for a first agreement, or the
     * cleared update status for an accepted update.
     */
    private fun doAgree(isFirstTime: Boolean) {
        if (isFirstTime) {
            PrivacyProtocolStorage.savePrivacyProtocolOpened("1")
        } else {
            PrivacyProtocolStorage.savePrivacyProtocolUpdateStatus("0")
        }
        //允许隐私协议后，授权初始化
        InitializationInstructor.authorize(this,true)
        //进行初始化
        InitializationInstructor.init(this)

        //界面加载
        initPage()
    }

    /**
     * Waits 2000 ms in a coroutine and then routes by login state. pullProtocolVersion is called
     * right after the launch and does not wait for the delay.
     */
    private fun initPage() {
        launch {
            delay(2000)
            if (OKUser.isLogin()){
                launchMainPage()
            }else{
                ActRouteUtil.launchOkayActivity(this@SplashActivity, OkayActivityRoute.PhoneLoginActivity)
            }
            // Finishing after starting the next page keeps the splash out of the back stack.
            finish()
        }
        PrivacyProtocolModel.pullProtocolVersion()
    }

    private fun getExtraInfo(intent: Intent?): SplashActivityExtra? {
        // The as? cast yields null when the extra is missing or has another type.
        return intent?.getSerializableExtra("key_extra___") as? SplashActivityExtra
    }

    private fun launchMainPage() {
        // With a null extra, every forwarded field on the main page is set to null.
        getExtraInfo(intent).let { extra ->
            ActRouteUtil.launchStudentMainActivity(this@SplashActivity) {
                it.jumpUrl = extra?.transmit_jumpUrl
                it.jumpUrlHideTitle = extra?.transmit_jumpUrlHideTitle
                it.magicInstructionExtra = extra?.magicInstructionExtra
                it.magicInstructionListExtra = extra?.magicInstructionListExtra
                it.magicClapExtra = extra?.magicClapExtra
            }
        }
    }
}
