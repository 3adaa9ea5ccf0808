/*
 * Activity that only runs a permission request. It is started with a callback key and a permission
 * list, and it first checks that PermissionRequester still holds that key, finishing silently if
 * not. It then requests the permissions once, reports the still-denied subset through notifySignal
 * and finishes. When it finishes, onPause removes the key, so a callback is not kept after its
 * activity is gone.
 */
package com.lorvavik.phone.common.android_permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import kotlin.LazyThreadSafetyMode

/**
 * 用于[PermissionRequester.request]时跳转空Activity，仅用于请求权限以及接收授权结果
 */
class PermissionHolderActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "permission"

        /**
         * Extras "s" and "p" are read back lazily by signal and permissions.
         */
        fun launch(act: Activity, sign: String, ss: Array<String>) {
            act.startActivity(
                Intent(act, PermissionHolderActivity::class.java)
                    .putExtra("s", sign)
                    .putExtra("p", ss)
            )
        }
    }

    private val signal: String? by lazy(LazyThreadSafetyMode.NONE) { intent?.getStringExtra("s") }
    private val permissions: Array<String>? by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringArrayExtra("p")
    }

    /**
     * Throws if the extra is missing; onCreate rejects a null or empty list before any use.
     */
    private val requirePermissions: Array<String> get() = permissions!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!PermissionRequester.checkSignalValid(signal)) {
            Log.w(TAG, "unknow error, signal is invalid!")
            finish()
            return
        }
        if (permissions.isNullOrEmpty()) {
            Log.w(TAG, "unknow error, permissions is empty!")
            PermissionRequester.notifySignal(signal, false)
            finish()
            return
        }
        // 7788 is the request code matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, requirePermissions, 7788)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            7788 -> {
                // Rechecks the original list instead of reading grantResults; a null list means
                // all were granted and becomes the success flag.
                val list = PermissionRequester.getDeniedPermissionsOrNull(
                    this, this@PermissionHolderActivity.requirePermissions
                )
                PermissionRequester.notifySignal(signal, list == null, list)
                finish()
            }

            else -> {
                Log.w(TAG, "unknow requestCode!")
                PermissionRequester.notifySignal(signal, false)
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Removal waits for isFinishing because the system permission dialog also pauses this
        // activity.
        if (isFinishing) PermissionRequester.removeSignal(signal)
    }

    /**
     * Back is blocked so the activity cannot close without reporting a result.
     */
    override fun onBackPressed() {
        // back press is ignored
    }
}
