/*
 * Application entry point that runs startup in a fixed order. It first registers itself globally
 * and supplies the push server host. It then runs the consent-gated SDK initialization. After that
 * it initializes modules, but only in the main process, and finally sets up crash recording in
 * every process. MultiDex is installed in attachBaseContext, which runs before onCreate.
 */
package com.lorvavik.jx.module.base

import android.content.Context
import androidx.multidex.MultiDex
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.initialization.InitializationInstructor
import com.lorvavik.jx.lib.jpush.JPushInitialization
import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.lib.log.initAppCrashLocalRecordSetting
import com.lorvavik.jx.lib.widget.initX5WebView
import com.lorvavik.jx.module.base.agreement.PrivacyProtocolStorage
import com.lorvavik.jx.module.base.bridge.Bridge
import com.lorvavik.jx.module.base.commonLogic.OKNotificationChannel
import com.lorvavik.jx.module.base.modules.AccountInitializer
import com.lorvavik.jx.module.base.modules.DotReportInitializer
import com.lorvavik.jx.module.base.modules.FlutterInitializer
import com.lorvavik.jx.module.base.modules.OkayHttpInitializer
import com.lorvavik.jx.module.base.modules.PushInitializer
import com.lorvavik.jx.module.base.modules.UtilInitializer
import com.lorvavik.jx.module.base.modules.WidgetInitializer
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.student.umeng.UMInitialization
import com.lorvavik.phone.common.android.BaseApplication
import com.lorvavik.phone.im.notify.Notify

@Suppress("unused")
class ProjectApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()

        // Registered before any other step, so the initializers that follow can reach the
        // application globally.
        GlobalApplication.setApplication(this)

        // Passed as a lambda, so the host is read when push needs it rather than fixed at this
        // point.
        OKayPush.setPushServerHost {
            OkayUrls.pushMessageHost
        }

        initializationInstruct()

        initOnMainProcess()

        initOnAnyProcess()
    }


    private fun initializationInstruct() {
        InitializationInstructor.run {
            initFirst(this@ProjectApplication)
            // Components are added between initFirst and preInit. authorize receives true only
            // when no privacy agreement is still required, and init runs only if isAuth is set
            // after that call.
            addComponent(JPushInitialization())
            addComponent(UMInitialization())
            preInit(this@ProjectApplication)
            // 用户已同意隐私协议时传参true，否则传参false
            authorize(this@ProjectApplication, !PrivacyProtocolStorage.needUserAgreePrivacyProtocol())
            if (isAuth) {
                init(this@ProjectApplication)
            }
        }
    }

    private fun initOnMainProcess() {
        // Everything below runs only when U.isMainProcess() returns true; other processes go
        // straight on to initOnAnyProcess.
        if (!U.isMainProcess()) return

        // 访问各初始化对象，触发其自身的初始化
        UtilInitializer.run {

        }

        initX5WebView()

        FlutterInitializer.run {}

        OkayHttpInitializer.run {

        }

        AccountInitializer.run {

        }

        PushInitializer.run {

        }

        OKNotificationChannel.run {
        }

        DotReportInitializer.run {

        }

        WidgetInitializer.run {

        }

        Bridge.build(this)

        // Notify is set up before initIm, because the listeners that initIm registers call
        // Notify.sendNotification and Notify.cancel.
        Notify.init(this, "OK智慧学习")

        initIm(this)
    }

    private fun initOnAnyProcess() {

        // 初始化Crash日志本地缓存功能
        initAppCrashLocalRecordSetting()

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

}
