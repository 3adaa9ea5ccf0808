/*
 * Holds the Application in a lateinit property; setApplication must run before any read, or the
 * read throws UninitializedPropertyAccessException.
 */
package com.lorvavik.jx.lib.baseutil

import android.app.Application

/**
 * 任意处访问Application的实例
 */
object GlobalApplication {
  @JvmStatic
  @get:JvmName("application")
  @set:JvmName("application")
  lateinit var application: Application

  @JvmStatic
  fun getApplication(): Application = application

  @JvmStatic
  fun setApplication(app: Application) {
    application = app
  }
}
