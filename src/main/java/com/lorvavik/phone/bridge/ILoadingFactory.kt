/*
 * Creates a loading indicator for a given Activity, supplied by the host.
 */
package com.lorvavik.phone.bridge

import android.app.Activity

interface ILoadingFactory {

    fun newLoading(activity: Activity):ILoading

}
