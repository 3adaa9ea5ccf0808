/*
 * Sends a named analytics event with string parameters through MobclickAgent using the global
 * application context, and in debug builds also logs the key and parameters at error level under a
 * fixed tag.
 */
package com.lorvavik.jx.student.umeng

import android.util.Log

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.umeng.analytics.MobclickAgent

import java.util.HashMap

object UMengInterface {

    fun report(key: String, params: HashMap<String, String>) {
        MobclickAgent.onEvent(GlobalApplication.getApplication(), key, params)

        if (U.isDebugAPK()){
            Log.e("ument_report_event", """
                |
                |
                key : $key
                params : $params
                |
                |
            """)

        }

    }
}
