/*
 * Launches this app's own activities through action-based intents pinned to the app's package.
 * Every launcher here except the for-result one funnels into launchOkayActivity, which picks a
 * context, adds task flags when needed, lets the caller edit the intent and then starts the
 * activity. Typed extras travel as a Serializable under a shared key, while web extras are kept in
 * WebActivityExtras and only their id is put in the intent. The video launchers return a
 * time-based sign string that is also passed to the player.
 */
package com.lorvavik.jx.module.base.ui.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.appEvent
import com.lorvavik.jx.module.base.ui.ext.SplashActivityExtra
import com.lorvavik.jx.module.base.ui.ext.StudentMainActivityExtra
import com.lorvavik.jx.module.base.ui.ext.StudentSpaceActivityExtra
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import java.io.Serializable

object ActRouteUtil {

/**
 * 跳转okay app 内的activity
 */
fun launchOkayActivity(
    context: Context? = null,
    route: OkayActivityRoute,
    block: (Intent) -> Unit = {}
) {
    // A null context falls back to the application, which is not an Activity, so the flag branch
    // below always applies in that case.
    val ctx: Context = context ?: GlobalApplication.getApplication()
    val intent = Intent(route.action).apply {
        setPackage(ctx.packageName)
        if (ctx !is Activity) {
            // 使用ApplicationContext 跳转 需要添加flags
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addCategory(Intent.CATEGORY_DEFAULT)
        }
    }
    // The block runs after the flags are set and before the start, so callers can add extras or
    // further flags.
    block(intent)
    ctx.startActivity(intent)
}

fun launchOkayActivityForResult(
    activity: Activity,
    route: OkayActivityRoute,
    requestCode: Int,
    block: (Intent) -> Unit = {}
) {
    // No NEW_TASK branch is needed here because the caller always passes an Activity.
    val intent = Intent(route.action).apply {
        setPackage(activity.packageName)
    }
    block(intent)
    activity.startActivityForResult(intent, requestCode)
}

/**
 * 打开网页
 */
fun launchWebActivity(url: String, title: String? = "",block: (WebActivityExtra) -> Unit = {}) {
    launchSubWebActivity(url,title, OkayActivityRoute.WebActivity,block)
}

/**
 * 打开学生空间
 */
fun launchStudentSpace(context: Context? = null,block: (StudentSpaceActivityExtra) -> Unit = {}) {
    launchOkayActivity(context, OkayActivityRoute.StudentTaskActivity) {
        val extra = StudentSpaceActivityExtra()
        block(extra)
        // The block fills the extra first, so the intent carries the caller's values.
        it.putExtra("key_extra___", extra as Serializable)
    }
}


/**
 * 打开网页，可指定路由
 */
fun launchSubWebActivity(url: String, title: String?, route: OkayActivityRoute, block: (WebActivityExtra) -> Unit = {}) {
    // No context is passed, so web pages always start from the application context with NEW_TASK.
    launchOkayActivity(route = route) {
        val extra = WebActivityExtra(it)
        // The extra is registered under its id before the block runs, so the receiver can look up
        // the same object from the id put below.
        WebActivityExtras.put(extra.id, extra)

        extra.titleStr = title
        block(extra)
        it.putExtra("__wa_extra_id", extra.id)
        it.putExtra("__web_load_url", url)
    }
}

/**
 * 打开播放器
 */
fun launchVideoPlayActivity(context: Context?, url: String, title: String, block: (Intent) -> Unit = {}): String {
    // The sign is the current time in milliseconds as a decimal string, so two launches in the
    // same millisecond share one sign.
    val sign = System.currentTimeMillis().toString()
    launchOkayActivity(context, OkayActivityRoute.VideoPlayActivity) {
        it.putExtra("url", url)
        it.putExtra("title", title)
        it.putExtra("sign", sign)
        block(it)
    }
    return sign
}

/**
 * 打开播放器
 */
fun launchVideoPlayActivityForFakeLiving(context: Context?, url: String, title: String, startPosition: Long, onPlayComplete: () -> Unit): String {
    val sign = System.currentTimeMillis().toString()
    launchOkayActivity(context, OkayActivityRoute.VideoPlayActivity) {
        it.putExtra("url", url)
        it.putExtra("title", title)
        it.putExtra("fake_living", true)
        it.putExtra("start_p", startPosition)
        it.putExtra("sign", sign)
        // This reads the clock a second time, so the event name's number can differ from the sign.
        val completeEvent = "fake_living_${System.currentTimeMillis()}"
        it.putExtra("fake_living_complete", completeEvent)
        // The listener is registered before the activity starts, and it calls onPlayComplete
        // whenever this event name is fired.
        appEvent.registerAppEvent(completeEvent) { _, _ ->
            onPlayComplete()
        }
    }
    return sign
}

/**
 * splash
 */
fun launchSplashActivity(activity: Activity? = null,block: (SplashActivityExtra) -> Unit = {}) {
    launchOkayActivity(activity, OkayActivityRoute.SplashActivity) {
        val extra = SplashActivityExtra()
        block(extra)
        it.putExtra("key_extra___", extra as Serializable)
    }
}

/**
 * 打开mainActivity
 */
fun launchStudentMainActivity(activity: Activity?, needClearTask: Boolean = true,block: (StudentMainActivityExtra) -> Unit = {}) {
    launchOkayActivity(activity, OkayActivityRoute.StudentMainActivity) {
        val extra = StudentMainActivityExtra()
        // These flags are added before the block, which only receives the extra and cannot change
        // them.
        if (needClearTask) {
            // CLEAR_TASK only takes effect together with NEW_TASK, so both are added.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        block(extra)
        it.putExtra("key_extra___", extra as Serializable)
    }
}
}
