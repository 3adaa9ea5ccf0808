/*
 * In debug builds, installs a default uncaught-exception handler that writes a crash report to a
 * folder on external storage. It then passes the exception on to whatever handler was installed
 * before. handleException checks the write permission and the folder, and names the file after the
 * current second. makeExceptionInfo builds the report from app version, device and process
 * details, followed by the full stack trace.
 */
@file:JvmName("OkayCrashKt")

package com.lorvavik.jx.lib.log

import android.Manifest
import android.os.Build
import android.os.Environment
import android.util.Log
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 捕捉全局异常,并记录sdcard日志(仅debug包)
 * 日志文件夹 = sdcard/OkayCrashLog
 */
fun initAppCrashLocalRecordSetting() {
    if (!U.isDebugAPK()) return
    // Captured before being replaced so the chain is kept. When it is null, nothing runs after the
    // report is written.
    val originHandler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            // The report is written before delegating because the previous handler may end the
            // process.
            handleException(e)
            originHandler?.uncaughtException(t, e)
        }
    })
}

private val crashFilesDirOut = File(Environment.getExternalStorageDirectory().absolutePath + "/OkayCrashLog")

private fun handleException(e: Throwable) {
    val tag = OkayLog.globalLogTag
    if (U.isDebugAPK()) Log.e(tag, "", e)
    if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) return
    // mkdir creates only the last level and returns false when the folder already exists, so the
    // check below decides whether writing goes ahead.
    crashFilesDirOut.mkdir()
    if (!crashFilesDirOut.exists() || !crashFilesDirOut.isDirectory) return
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    // The name has one-second resolution, so a second report within the same second goes to the
    // same file.
    val file = File(crashFilesDirOut, "Crash_" + dateFormat.format(Date()) + ".txt")
    FileIOUtils.writeFileFromString(file, makeExceptionInfo(e))
}

/**
 * The header is trimIndent'ed so the template's indentation does not reach the file, and a blank
 * line separates it from the stack trace.
 */
private fun makeExceptionInfo(e: Throwable): String {
    return StringBuffer()
        .append(
            """
                Time: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())}
                VersionName: ${GlobalApplication.getApplication().packageManager.getPackageInfo(GlobalApplication.getApplication().packageName, 0).versionName}
                VersionCode: ${GlobalApplication.getApplication().packageManager.getPackageInfo(GlobalApplication.getApplication().packageName, 0).versionCode}
                Android SDK: ${Build.VERSION.SDK_INT}
                OS Version: ${Build.VERSION.RELEASE}
                Device: ${Build.MANUFACTURER}  ${Build.MODEL}
                Process: ${ProcessUtils.getCurrentProcessName()}
            """.trimIndent()
        )
        .append("\n\n")
        .append(ThrowableUtils.getFullStackTrace(e)).toString()
}
