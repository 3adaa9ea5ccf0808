/*
 * A title bar view that inflates its own layout into itself and is reconfigured through changeUI.
 * changeUI mutates one retained UIInfo and then reapplies every field of it to the back icon, the
 * close icon and the title text. Because that UIInfo persists between calls, settings from an
 * earlier call stay in effect unless a later block overwrites them.
 */
package com.lorvavik.jx.module.student.space.base

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.widget.skin.OKFrameLayout
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.module.student.space.R

class OKSpaceTitleLayout: OKFrameLayout, Parcelable {

    /**
     * Bound once in the constructor after inflation, so it refers to the same title view that
     * changeUI writes to.
     */
    val titleTextView: TextView

    private val uiInfo: UIInfo

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.student_space_title_layout, this, true)
        titleTextView = findViewById<OKTextView>(R.id.title)
        uiInfo = UIInfo()
    }

    constructor(parcel: Parcel) : super(TODO("context"))

    /**
     * Every field is reapplied on each call, so the block only needs to set what changes; for
     * example, a block that sets only titleString still shows the back arrow, because
     * showBackArrow defaults to true.
     */
    fun changeUI(block: UIInfo.() -> Unit) {
        uiInfo.apply(block)
        if (uiInfo.showBackArrow) {
            findViewById<ImageView>(R.id.backIcon).visibility = View.VISIBLE
            // The listener reads uiInfo when it is tapped, not when it is set, so a later changeUI
            // that replaces backArrowPressed takes effect without re-registering; a null callback
            // makes the tap do nothing.
            findViewById<ImageView>(R.id.backIcon).setOnClickListener { uiInfo.backArrowPressed?.invoke() }
            findViewById<ImageView>(R.id.backIcon).setImageResource(uiInfo.backArrowResource)
        } else {
            findViewById<ImageView>(R.id.backIcon).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.closeIcon).visibility = if (uiInfo.showCloseArrow) {
            findViewById<ImageView>(R.id.closeIcon).setOnClickListener { uiInfo.closeArrowPressed?.invoke() }
            findViewById<ImageView>(R.id.closeIcon).setImageResource(uiInfo.closeArrowResource)
            View.VISIBLE
        } else {
            View.GONE
        }

        // A null titleString sets the title to empty text rather than keeping the previous title.
        findViewById<OKTextView>(R.id.title).text = uiInfo.titleString ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    class UIInfo {
        var backArrowPressed: (() -> Unit)? = null
        var closeArrowPressed: (() -> Unit)? = null
        var showCloseArrow: Boolean = false
        var titleString: String? = null
        var showBackArrow: Boolean = true
        var backArrowResource: Int = R.drawable.common_arrow_back
        var closeArrowResource: Int = R.drawable.ic_student_space_close
    }

    companion object CREATOR : Parcelable.Creator<OKSpaceTitleLayout> {
        override fun createFromParcel(parcel: Parcel): OKSpaceTitleLayout {
            return OKSpaceTitleLayout(parcel)
        }

        override fun newArray(size: Int): Array<OKSpaceTitleLayout?> {
            return arrayOfNulls(size)
        }
    }

}
