/*
 * Runs one runtime-permission request for PermissionRequester. launch starts it with a callback
 * key and a permission name, and onCreate asks the system. The result handler then removes the
 * callback stored under that key in PermissionRequester.callbacks, calls it with the grant state
 * and finishes.
 */
package com.lorvavik.jx.lib.permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class PermissionHolderActivity : AppCompatActivity() {

    private val sign by lazy { intent?.getStringExtra("s") }
    private val permission by lazy { intent?.getStringExtra("p") } //eg: Manifest.permission.CAMERA

    companion object {
        fun launch(act: Activity, s: String, p: String) {
            val i = Intent(act, PermissionHolderActivity::class.java)
            i.putExtra("s", s).putExtra("p", p)
            act.startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no key or no permission, the stored callback, if any, gets false at once and the
        // screen closes without asking.
        if (sign.isNullOrEmpty() || permission.isNullOrEmpty()) {
            doOver(false)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission!!), 7788)
        }
    }

    private fun doOver(result: Boolean) {
        PermissionRequester.callbacks.remove(sign)?.invoke(result)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 7788) {
            // The answer is read again through permissionGranted rather than from grantResults.
            doOver(permissionGranted(permission!!))
        } else {
            doOver(false)
        }
    }

    /**
     * Back is swallowed, so the screen closes only through doOver.
     */
    override fun onBackPressed() {
        // Tip:not finish
    }

}
