package com.lorvavik.jx.lib

import android.app.Activity
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The application set as GlobalApplication, and a started plain activity to show things in. */
fun startedActivity(): Activity {
    // Set first, so code the activity runs can use GlobalApplication.
    GlobalApplication.setApplication(RuntimeEnvironment.getApplication())
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}
