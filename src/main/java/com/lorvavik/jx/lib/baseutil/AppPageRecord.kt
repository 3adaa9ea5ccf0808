package com.lorvavik.jx.lib.baseutil

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's live activities, oldest first: each is recorded when created and dropped when
 * destroyed. Recording starts with [register], called once from the Application.
 */
object AppPageRecord : Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write, so lifecycle callbacks can add and remove while callers iterate without a
     * lock.
     */
    private val activities = CopyOnWriteArrayList<Activity>()

    fun register(application: Application) {
        // Removing first keeps a second register call from recording each activity twice.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    /** A copy, so callers may finish the activities while going through it. */
    fun getAll(): List<Activity> = activities.toList()

    /**
     * The JvmName keeps this getter from clashing with getAll() on the JVM.
     */
    @get:JvmName("allActivities")
    val all: List<Activity> get() = getAll()

    /** The most recently created live activity. */
    fun getLastActivity(): Activity? = activities.lastOrNull()

    /**
     * Renamed for the same reason, to avoid clashing with getLastActivity().
     */
    @get:JvmName("lastActivityValue")
    val lastActivity: Activity? get() = getLastActivity()

    fun getExistsActivities(clazz: Class<out Activity>): List<Activity> = activities.filter { clazz.isInstance(it) }

    fun isActivityExist(clazz: Class<out Activity>): Boolean = activities.any { clazz.isInstance(it) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Recorded on create, so an activity counts as live before it is shown.
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Only create and destroy change the record.
     */
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
