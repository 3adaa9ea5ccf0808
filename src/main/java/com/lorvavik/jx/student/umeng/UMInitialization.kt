/*
 * Starts the analytics SDK in two phases: preInit and init each read the app key and channel from
 * the manifest meta-data and pass them to UMConfigure.preInit and UMConfigure.init, and init also
 * turns on crash capture, multi-process events and automatic page collection. accept hands this
 * object to an InitializationVisitor.
 */
package com.lorvavik.jx.student.umeng

import android.content.Context
import android.content.pm.PackageManager

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.initialization.InitializationBehave
import com.lorvavik.jx.lib.baseutil.initialization.InitializationVisitor
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class UMInitialization : InitializationBehave.PreInit, InitializationBehave.Init {

    override fun preInit(context: Context) {
        UMConfigure.setLogEnabled(U.isDebugAPK())
        // Throws if the package or its meta-data is missing; metaData is null when the manifest
        // declares none, so the getString calls below fail.
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        UMConfigure.preInit(context, appInfo.metaData.getString("UMENG_APPKEY"),
                appInfo.metaData.getString("UMENG_CHANNEL"))
    }

    override fun init(context: Context) {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        UMConfigure.init(context, appInfo.metaData.getString("UMENG_APPKEY"), appInfo.metaData.getString("UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setCatchUncaughtExceptions(true)
        UMConfigure.setProcessEvent(true) //支持多进程打点
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    override fun accept(visitor: InitializationVisitor) {
        visitor.visit(this)
    }
}
