/*
 * Stores the running Application in the top-level applicationGlobal property once onCreate runs;
 * reading it earlier throws, since it is lateinit.
 */
package com.lorvavik.phone.common.android

import android.app.Application

lateinit var applicationGlobal: Application

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        applicationGlobal = this
    }
}
