/*
 * Detects a display notch and reads the system status bar height. hasNotchInScreen uses the
 * platform display cutout on API 28+. Below that it picks a device-specific check by
 * Build.MANUFACTURER, and an unknown maker or any failure gives false. getSystemStatusBarHeight
 * resolves the internal dimen resource id through getAndroidSystemProperty. It caches the id in
 * PxScaleCore.ID_status_bar_height, a field shared with PxScaleCore, whose init calls this method.
 */
package com.lorvavik.jx.ocr.internal.screen

import android.app.Activity
import android.content.Context
import android.os.Build

/**
 * Status Bar Helper
 */
object ScreenHelper {

    /*** 判断是否有刘海： 已提供刘海属性(P) */
    fun hasNotchInScreen(activity: Activity): Boolean {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                // rootWindowInsets is null until the decor view is attached to a window, so an
                // earlier call returns false.
                return activity.window.decorView.rootWindowInsets?.displayCutout != null

            }
            Build.MANUFACTURER.isNullOrEmpty() -> {
                return false
            }
            // Manufacturer matching ignores case, and each branch defers to the private check
            // below.
            Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) -> {
                return hasNotchHw(activity)
            }
            Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) -> {
                return hasNotchXiaoMi(activity)
            }
            Build.MANUFACTURER.equals("oppo", ignoreCase = true) -> {
                return hasNotchOPPO(activity)
            }
            Build.MANUFACTURER.equals("vivo", ignoreCase = true) -> {
                return hasNotchVIVO(activity)
            }
            else -> return false
        }
    }

    /*** 判断Vivo手机是否有刘海 */
    private fun hasNotchVIVO(activity: Activity?): Boolean {
        return try {
            // Reflective lookup of a non-SDK class: a missing class or method throws, and that is
            // logged and reported as no notch.
            val c = Class.forName("android.util.FtFeature")
            val get = c.getMethod("isFeatureSupport", Int::class.javaPrimitiveType!!)
            get.invoke(c, 0x00000020) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /*** 判断Oppo手机是否有刘海 */
    private fun hasNotchOPPO(activity: Activity): Boolean {
        // Reads a declared system feature through PackageManager, with no reflection needed.
        return activity.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    /*** 判断小米手机是否有刘海 */
    private fun hasNotchXiaoMi(activity: Activity?): Boolean {
        return try {
            // Calls the hidden SystemProperties.getInt with default 0, so only a value of exactly
            // 1 counts as a notch.
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            (get.invoke(c, "ro.miui.notch", 0) as Int) == 1
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /*** 判断华为手机是否有刘海 */
    private fun hasNotchHw(activity: Activity): Boolean {
        return try {
            // Loads through the activity's class loader, and any exception gives false without
            // logging.
            val c = activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = c.getMethod("hasNotchInScreen")
            get.invoke(c) as Boolean
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 获取系统状态栏高度
     */
    fun getSystemStatusBarHeight(context: Context): Int {
        // -1 means the id is not resolved yet, so the lookup is retried on every call until the
        // reflection yields an Int.
        if (PxScaleCore.ID_status_bar_height == -1) {
            val systemProperty = getAndroidSystemProperty("com.android.internal.R\$dimen", "status_bar_height")
            when (systemProperty) {
                is Int -> PxScaleCore.ID_status_bar_height = systemProperty
            }
        }
        // An unresolved id gives 0, so PxScaleCore.init then subtracts nothing from the screen
        // height.
        return if (PxScaleCore.ID_status_bar_height != -1)
            // Converts the dimension to whole pixels for the caller's display density.
            context.resources.getDimensionPixelSize(PxScaleCore.ID_status_bar_height)
        else 0
    }

    /**
     * 反射  取R类
     */
    fun getAndroidSystemProperty(clazzName: String, propertyName: String): Any? {
        try {
            // Reads a public field by name; for a static field the instance argument is ignored.
            // Any exception, including one from creating the instance, is swallowed and null is
            // returned.
            val clazz = Class.forName(clazzName)
            val field = clazz.getField(propertyName)
            return field[clazz.newInstance()]
        } catch (e: Exception) {
        }
        return null
    }
}
