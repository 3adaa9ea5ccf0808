/*
 * Subclass of the library OKRefreshLayout that only passes on the context and attributes.
 */
package com.lorvavik.phone.bridge.ui.pullRefresh

import android.content.Context
import android.util.AttributeSet

class OKRefreshLayout(context: Context, attrs: AttributeSet) : com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout(context, attrs) {

}
