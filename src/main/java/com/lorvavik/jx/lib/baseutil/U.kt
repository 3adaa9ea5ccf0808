/*
 * Singleton of Android helpers that mostly read from the context returned by
 * GlobalApplication.getApplication(), covering screen metrics, app and process info, network
 * state, thread dispatch, URL query lookup, the keyboard and system intents. Two pieces of mutable
 * state are shared across calls: lastClickTime, read and written only by isFastDoubleClick, and
 * activityList, which addActivity appends to and finishActivity walks.
 */
package com.lorvavik.jx.lib.baseutil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ProcessUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object U {

/**
 * Starts at 0, so the first isFastDoubleClick call sees a huge gap and is never reported as fast.
 */
private var lastClickTime = 0L

/**
 * 屏幕宽度
 */
@JvmStatic
fun getPhoneScreenWidth(): Int = GlobalApplication.getApplication().resources.displayMetrics.widthPixels

/**
 * 屏幕高度
 */
fun getPhoneScreenHeight(): Int = GlobalApplication.getApplication().resources.displayMetrics.heightPixels

/**
 * 状态栏高度
 */
fun getStatusBarHeight(): Int = BarUtils.getStatusBarHeight()

/**
 * 當前是否是主進程
 */
fun isMainProcess(): Boolean = ProcessUtils.isMainProcess()

/**
 * 是否是debug包
 */
fun isDebugAPK(): Boolean = AppUtils.isAppDebug()

/**
 * 当前应用版本值
 */
fun getApkVersionCode(): Int = AppUtils.getAppVersionCode()

/**
 * 当前应用版本名称
 */
fun getApkVersionName(): String = AppUtils.getAppVersionName()

/**
 * 当前应用名称
 */
@JvmStatic
fun getAppName(): String = AppUtils.getAppName()

/**
 * 包名
 */
val packageName: String by lazy { GlobalApplication.getApplication().packageName }

/**
 * activity 列表
 */
var activityList:ArrayList<Activity> = ArrayList()

/**
 * 网络是否可用
 */
fun isNetworkAvailable(): Boolean {
    return NetworkUtils.isConnected()
}

/**
 * Dp转px
 */
@JvmStatic
fun dp2px(dp: Int): Int {
    val density = GlobalApplication.getApplication().resources.displayMetrics.density
    // Adding 0.5f before toInt truncation rounds to the nearest pixel: density 2.75 and dp 3 give
    // 8.25 + 0.5 = 8.75, which becomes 8.
    return (density * dp + 0.5f).toInt()
}

/**
 * Dp转px
 */
@JvmStatic
fun dp2px(dp: Float): Float {
    val density = GlobalApplication.getApplication().resources.displayMetrics.density
    return density * dp + 0.5f
}

/**
 * 检查是否在MainThead.
 */
fun isInMainThread(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper()
}

/**
 * 把代码块运行在主线程
 */
fun runOnMain(block: () -> Unit) {
    // On the main thread the block runs at once, before this returns; otherwise it is queued on
    // Dispatchers.Main and the caller does not wait for it.
    if (isInMainThread()) {
        block()
    } else {
        GlobalScope.launch(Dispatchers.Main) {
            block()
        }
    }
}

fun getNow(): Long {
    return System.currentTimeMillis()
}

suspend fun <T> withMainContext(block: suspend CoroutineScope.() -> T): T {
    // Suspends the caller until the block finishes on the main dispatcher and returns its result;
    // the IO and Default variants below work the same way.
    return withContext(Dispatchers.Main, block)
}

suspend fun <T> withIOContext(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.IO, block)
}

suspend fun <T> withDefaultContext(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.Default, block)
}

fun getManifestMetaData(key: String): String? {
    val meteData = GlobalApplication.getApplication().packageManager.getApplicationInfo(GlobalApplication.getApplication().packageName, PackageManager.GET_META_DATA).metaData
    // metaData is null when the manifest declares no meta-data, and null is then returned.
    return meteData?.getString(key)
}

/**
 * WIFI是否可用
 */
fun isWifiConnected(): Boolean {
    return NetworkUtils.isWifiConnected()
}

/**
 * GPRS是否可用
 */
fun isGPRSConnected(): Boolean {
    // True only when there is a connection that is not Wi-Fi.
    return if (isWifiConnected()) {
        false
    } else {
        isNetworkAvailable() && true
    }
}


/**
 * 必须主线程调用否则崩溃
 */
fun assertMainThread() {
    if (!isInMainThread()) {
        throw IllegalStateException("thread error")
    }

}

fun isFastDoubleClick(): Boolean {
    val time = System.currentTimeMillis()
    val timeD = time - lastClickTime
    // Example: an accepted click at 5000 ms, then one at 5600 gives a gap of 600 and returns true
    // without updating lastClickTime, so a click at 6100 is measured from 5000 (gap 1100) and is
    // accepted; a gap of zero or less is also accepted.
    if (0 < timeD && timeD < 1000) {
        return true
    }
    lastClickTime = time
    return false
}

/**
 * 根据Url获取当前的Name对应的Value值
 */
fun getUrlValueByName(url: String, name: String): String {
    val paragrams = url.substring(url.indexOf("?") + 1)
    // dropLastWhile removes empty pieces left by a trailing "&"; for "a?x=1&y=2" and name "y=" the
    // loop returns "2".
    val params = "&".toRegex().split(paragrams).dropLastWhile { it.isEmpty() }.toTypedArray()
    for (p in params) {
        // Matches a pair that starts with name and strips that prefix, so the caller must pass
        // "key=" to get the bare value.
        // Without "?" the whole url is scanned.
        if (p.startsWith(name)) {
            return p.substring(name.length)
        }
    }
    // Returned both when no pair matches and for an empty url.
    return ""
}

/**
 * 网络是否已经连接
 */
fun isNetworkConnected(): Boolean {
    val connectivityManager = GlobalApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // A null activeNetworkInfo means there is no active network and yields false.
    return networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected
}

/**
 * 震动 100ms
 */
fun vibrate() {
    val vibrator = GlobalApplication.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    // Vibrates for 100 ms.
    vibrator.vibrate(100)
}

fun addActivity(activity : Activity){
    // Duplicates are not checked, so adding the same activity twice stores it twice.
    activityList.add(activity)
}

fun finishActivity(){
    // Each listed activity gets finish(), but the list itself is left unchanged.
    for (activity in activityList){
        activity.finish()
    }
}


/**
 * 打电话
 *
 * @param uri     地址
 */
fun callPhone(context: Context?, uri: String): Boolean {
    // Any uri without the "tel:" prefix returns false without starting anything.
    if (uri.startsWith("tel:")) {
        try {
            val phoneUri = Uri.parse(uri)
            val intent = Intent(Intent.ACTION_VIEW, phoneUri)
            // NEW_TASK lets a non-Activity context, such as the application, start the activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // A null context throws here and, like a failed start, is caught so the call returns
            // false.
            requireNotNull(context) { "Required value was null." }.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return false
}

/**
 * 隐藏键盘
 */
fun hideKeyboard(view: View?) = view?.run {
    // Focus is cleared first; the expression yields null when view is null, otherwise the input
    // method's Boolean result.
    clearFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * 显示键盘.
 */
fun showKeyboard(view: View?) = view?.run {
    // Focus is requested first so the input method has this view as its target.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, 0)
}

/**
 * app跳转到系统设置应用详情界面
 */
fun jumpToAppSystemSetting(context: Context?){
    var intent = Intent()
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // With a null context the package part is null and the startActivity call below is skipped.
    var uri = Uri.fromParts("package",context?.getPackageName(),null)
    intent.setData(uri)
    context?.startActivity(intent)
}
}
