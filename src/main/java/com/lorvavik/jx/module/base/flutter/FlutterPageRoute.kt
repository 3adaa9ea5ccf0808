package com.lorvavik.jx.module.base.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.flutter.OKFlutterActivity
import com.lorvavik.jx.module.base.commonLogic.OpenScanUtil
import com.lorvavik.jx.module.base.flutter.ui.ClassListActivity
import com.lorvavik.jx.module.base.flutter.ui.JoinClassApplyRecordActivity
import com.lorvavik.jx.module.base.flutter.ui.MessageCenterListActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute

/**
 * Opens the Flutter pages (each a host activity with its route; FlutterInitializer's getDictParm
 * reads their extras back by route), and the native pages that a Flutter page asks for.
 */
object FlutterPageRoute {

    const val ROUTE_CLASS_LIST = "classlist"
    const val ROUTE_JOIN_CLASS_CONFIRM = "joinclassconfirm"
    const val ROUTE_APPLY_RECORD = "applyrecord"
    const val ROUTE_MESSAGE_CENTER_MAIN = "messagecentermain"

    /** Opens the class list. */
    fun launchClassList(activity: Activity?) {
        launch(activity, ClassListActivity::class.java, ROUTE_CLASS_LIST)
    }

    /** Goes back to the open class list, closing the pages above it. */
    fun launchClassListActivity(activity: Activity) {
        launch(activity, ClassListActivity::class.java, ROUTE_CLASS_LIST) {
            // CLEAR_TOP with SINGLE_TOP reuses the open class list instead of starting a new one,
            // and closes the pages above it.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }

    /** The join-class confirmation for a class code the app scanned; [body] is the class info JSON. */
    fun launchJoinClassConfirmForNative(activity: Activity?, body: String) {
        // Its back events close every page but the main one (FlutterInitializer.handleConfirmBack).
        OpenScanUtil.joinSource = true
        // The plain OKFlutterActivity hosts this route, since no subclass exists for it.
        launch(activity, OKFlutterActivity::class.java, ROUTE_JOIN_CLASS_CONFIRM) {
            // The extra key must stay as the route's reader expects it.
            it.putExtra("classInfo", body)
        }
    }

    fun launchApplyRecordActivity(activity: Activity?) {
        launch(activity, JoinClassApplyRecordActivity::class.java, ROUTE_APPLY_RECORD)
    }

    fun launchMessageCenterList(activity: Activity?, msgType: String, msgName: String) {
        launch(activity, MessageCenterListActivity::class.java, ROUTE_MESSAGE_CENTER_MAIN) {
            // These keys are read back by route, so they must match on both sides.
            it.putExtra("kmclt", msgType)
            it.putExtra("kmcln", msgName)
        }
    }

    /**
     * A Flutter page asks for a page ([pageUrl]): a web address opens the web page, a route name
     * (OkayActivityRoute) its screen with the other arguments as text extras, a Flutter route its
     * host. Anything else is ignored.
     */
    fun handleRouteFromFlutter(pageUrl: String, arguments: Map<String, Any?>) {
        // Checked in order: a web address first, then the two Flutter routes, then exact
        // OkayActivityRoute names. Anything without a match does nothing.
        when {
            // Any address starting with "http", including https, opens the web page.
            pageUrl.startsWith("http") -> ActRouteUtil.launchWebActivity(pageUrl, null)
            pageUrl == ROUTE_CLASS_LIST -> launchClassList(null)
            pageUrl == ROUTE_APPLY_RECORD -> launchApplyRecordActivity(null)
            else -> OkayActivityRoute.values().firstOrNull { it.name == pageUrl }?.let { route ->
                ActRouteUtil.launchOkayActivity(route = route) { intent ->
                    arguments.forEach { (k, v) -> if (k != "pageUrl" && v != null) intent.putExtra(k, v.toString()) }
                }
            }
        }
    }

    private fun launch(activity: Activity?, page: Class<out OKFlutterActivity>, route: String, block: (Intent) -> Unit = {}) {
        // Without an activity, the application context starts the page, and that needs NEW_TASK.
        val ctx: Context = activity ?: GlobalApplication.getApplication()
        // EXTRA_ROUTE tells the host which Flutter page to show.
        val intent = Intent(ctx, page).putExtra(OKFlutterActivity.EXTRA_ROUTE, route)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // block runs after the defaults, so callers can add extras and flags on top of them.
        block(intent)
        ctx.startActivity(intent)
    }
}
