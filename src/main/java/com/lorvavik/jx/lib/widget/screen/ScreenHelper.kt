/*
 * Detects a display cutout and resolves the status bar height in pixels. On API 28 and above,
 * cutout detection reads the decor view's window insets. Older releases pick a reflective or
 * package-feature probe by Build.MANUFACTURER, and each probe falls back to false on failure. The
 * status bar height resource id is found reflectively and cached in PxScaleCore, where -1 means
 * not found yet.
 */
package com.lorvavik.jx.lib.widget.screen

import android.app.Activity
import android.content.Context
import android.os.Build

object ScreenHelper {

    /**
     * Insets are null while the decor view is not attached to a window, so an early call reports
     * no cutout.
     */
    fun hasNotchInScreen(activity: Activity) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val rootWindowInsets = activity.window.decorView.rootWindowInsets
        rootWindowInsets?.displayCutout != null
    } else {
        // Manufacturer matching ignores case, and an empty or unlisted value returns false without
        // probing.
        when {
            Build.MANUFACTURER.isNullOrEmpty() -> false
            Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) -> hasNotchHw(activity)
            Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) -> hasNotchXiaoMi(activity)
            Build.MANUFACTURER.equals("oppo", ignoreCase = true) -> hasNotchOPPO(activity)
            Build.MANUFACTURER.equals("vivo", ignoreCase = true) -> hasNotchVIVO(activity)
            else -> false
        }
    }

    private fun hasNotchVIVO(activity: Activity) = try {
        Class.forName("android.util.FtFeature").getMethod(
            "isFeatureSupport",
            *arrayOf(Int::class.javaPrimitiveType!!)
        ).invoke(Class.forName("android.util.FtFeature"), 0x00000020) as Boolean
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    private fun hasNotchOPPO(activity: Activity) = activity.packageManager
        .hasSystemFeature("com.oppo.feature.screen.heteromorphism")

    /**
     * Only a stored value of exactly 1 counts as a notch; the default 0 and any failure give
     * false.
     */
    private fun hasNotchXiaoMi(activity: Activity) = try {
        Class.forName("android.os.SystemProperties").getMethod(
            "getInt", *arrayOf(String::class.java, Int::class.javaPrimitiveType)
        )
            .invoke(Class.forName("android.os.SystemProperties"), "ro.miui.notch", 0) == 1
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    private fun hasNotchHw(activity: Activity) = try {
        activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            .getMethod("hasNotchInScreen")
            .invoke(activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")) as Boolean
    } catch (e: Exception) {
        false
    }


    fun getSystemStatusBarHeight(context: Context): Int {
        if (PxScaleCore.ID_status_bar_height == -1) {
            val value = getAndroidSystemProperty("com.android.internal.R\$dimen",
                "status_bar_height")
            // Only an Int is cached, so a failed lookup keeps -1 and is retried on the next call,
            // which then returns 0.
            if (value is Int) {
                PxScaleCore.ID_status_bar_height = value
            }
        }
        return if (PxScaleCore.ID_status_bar_height != -1) {
            context.resources.getDimensionPixelSize(PxScaleCore.ID_status_bar_height)
        } else 0
    }

    /**
     * Any failure, such as a missing class, field or no-arg constructor, returns null.
     */
    fun getAndroidSystemProperty(clazzName: String, propertyName: String): Any? {

        return try {
            val clazz = Class.forName(clazzName)
            val property = clazz.getField(propertyName)
            property.get(clazz.newInstance())
        } catch (e: Exception) {
            null
        }
    }


}
