/*
 * Intent subclass that sets a boolean flag on itself when it is built, then stores a result code
 * and a string payload under fixed keys. setActivityResult builds one of these and passes it to
 * Activity.setResult. getActivityResult reads it back through checkOriginFromSelf and getResult.
 */
package com.lorvavik.jx.module.base.ui.result

import android.content.Intent

internal class ActivityResultIntent : Intent() {

    init {
        putExtra(KEY_INTENT_FLAG, true)
    }

    internal fun putResult(data: ActivityResultData?) {
        // If data is null, only the flag is set, so getResult later gives NOTHING and a null
        // payload.
        data ?: return
        val code = data.resultCode
        val realData = data.realData
        putExtra(KEY_RESULT_CODE, code)
        putExtra(KEY_REAL_DATA, realData)
    }

    companion object {

        private const val KEY_RESULT_CODE = "activity_result_intent_result_code"
        private const val KEY_REAL_DATA = "activity_result_intent_real_data"

        /**
         * 这里设置的Intent是为了标志着需要设置结果的Activity
         */
        private const val KEY_INTENT_FLAG = "activity_result_intent_flag"

        internal fun checkOriginFromSelf(intent: Intent): Boolean {
            return intent.getBooleanExtra(KEY_INTENT_FLAG, false)
        }


        internal fun getResult(intent: Intent): ActivityResultData {
            val code = intent.getIntExtra(KEY_RESULT_CODE, ActivityResultCode.NOTHING)
            val realData = intent.getStringExtra(KEY_REAL_DATA)
            return ActivityResultData(code, realData)
        }
    }
}
