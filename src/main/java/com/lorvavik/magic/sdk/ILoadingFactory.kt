/*
 * Declares a factory that produces an ILoading for a given Activity.
 */
package com.lorvavik.magic.sdk

import android.app.Activity
import com.lorvavik.phone.bridge.ILoading

interface ILoadingFactory {

    fun newLoading(activity: Activity): ILoading
}
