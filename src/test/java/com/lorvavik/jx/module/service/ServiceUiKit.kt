package com.lorvavik.jx.module.service

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvavik.phone.im.api.manager.IMExtra
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A view that is not visible contributes nothing, and neither do its children, so a missing text
 * can mean a hidden one.
 */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * Depth-first, exact match on the whole text; the first match wins.
 */
fun View.viewWithText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).viewWithText(text) }.firstOrNull()
    else -> null
}

/** a click (on the view or the nearest parent that listens) past the app-wide 500 ms click throttle, then the activity the app started */
fun View.clickStarts(): Intent {
    // A real sleep, because the throttle reads the wall clock; 510 ms leaves a 10 ms margin over
    // 500.
    Thread.sleep(510)
    // Throws NoSuchElementException if no view up the chain has a click listener.
    generateSequence(this) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // Starts from the application come first; otherwise the activity that owns the view is
    // checked.
    return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?: shadowOf(context as android.app.Activity).nextStartedActivity
}

/** channel, source and shopId of the chat an intent opens */
fun Intent.chatSource(): List<String?> {
    // Fails when the intent has no IMExtra under "data".
    val extra = getSerializableExtra("data") as IMExtra
    // Only the class's simple name is kept, such as "ChatImActivity".
    return listOf(component?.shortClassName?.substringAfterLast('.'), extra.channel, extra.source, extra.shopId)
}
