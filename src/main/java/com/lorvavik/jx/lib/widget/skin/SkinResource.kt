/*
 * Maps the text of string resources to fixed ARGB colors. The map is built once, when the object
 * is first used, and callers look a color up by resource id or by key string.
 */
package com.lorvavik.jx.lib.widget.skin

import android.graphics.Color
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.widget.R

object SkinResource {
    private val colorBox = HashMap<String, Int>()

    /**
     * This runs on the first access to SkinResource, so GlobalApplication.getApplication() must
     * already return a usable application at that moment.
     */
    init {
        // Keys are the resolved string text, not the ids. Two resources with the same text share
        // one entry, and the later put wins.
        val resString = { res: Int -> GlobalApplication.getApplication().resources.getString(res) }
        colorBox[resString(R.string.skin_c1)] = Color.parseColor("#45C4D9")
        colorBox[resString(R.string.skin_c2)] = Color.parseColor("#ffffff")
        colorBox[resString(R.string.skin_c3)] = Color.parseColor("#333333")
        colorBox[resString(R.string.skin_c4)] = Color.parseColor("#666666")
        colorBox[resString(R.string.skin_c5)] = Color.parseColor("#999999")
        colorBox[resString(R.string.skin_c6)] = Color.parseColor("#bbbbbb")
        colorBox[resString(R.string.skin_c7)] = Color.parseColor("#e3e3e3")
        colorBox[resString(R.string.skin_c8)] = Color.parseColor("#eeeeee")
        colorBox[resString(R.string.skin_c9)] = Color.parseColor("#f2f3f6")
        colorBox[resString(R.string.skin_c10)] = Color.parseColor("#DCE0E9")
        colorBox[resString(R.string.skin_c11)] = Color.parseColor("#FF222222")
    }

    /**
     * The id is resolved to its string first, so getColor(R.string.skin_c1) returns the same color
     * as getColor with that string's text. A missing key throws IllegalStateException instead of
     * falling back to a default.
     */
    fun getColor(res: Int): Int {
        val index = GlobalApplication.getApplication().resources.getString(res)
        return colorBox[index] ?: throw IllegalStateException("no target color")
    }

    fun getColor(key: String): Int {
        return colorBox[key] ?: throw IllegalStateException("no target color")
    }
}
