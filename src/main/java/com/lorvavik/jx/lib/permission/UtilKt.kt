/*
 * Reports whether the application context currently holds the given permission, checked through
 * ActivityCompat.
 */
package com.lorvavik.jx.lib.permission

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.lorvavik.jx.lib.baseutil.GlobalApplication

fun permissionGranted(p: String) =
    ActivityCompat.checkSelfPermission(GlobalApplication.getApplication(), p) == PackageManager.PERMISSION_GRANTED
