/*
 * Keeps the JK red-point count in a MutableLiveData and copies each change into SharedPreferences
 * for the student chosen by initRedPointByStudentId. Before that call diskCache is null, so
 * changes stay in memory only. After it, each new count is written to disk first and then
 * published to observers.
 */
package com.lorvavik.phone.ocr.api.internal.cache

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.lorvavik.phone.ocr.api.IJKRedPointHelper
import com.lorvavik.phone.ocr.api.internal.internalApplicationContext

internal object JKRedPointHelper : IJKRedPointHelper {

    private var internalEvent = MutableLiveData<Int>()

    private var diskCache: DiskCache? = null

    fun initRedPointByStudentId(studentId: String) {
        val diskCache = DiskCache(studentId)
        // The stored count is loaded before diskCache is swapped, so a student with no saved value
        // starts at 0.
        internalEvent.value = diskCache.getNewCount()
        this.diskCache = diskCache
    }

    override val redPointCount: Int get() {
        return internalEvent.value ?: 0
    }

    override fun appendRedPoint() {
        // A missing value counts as 0, so null becomes 1 and a stored 2 becomes 3; the new value
        // is saved and then published.
        val newValue = (internalEvent.value ?: 0) + 1
        diskCache?.setNew(newValue)
        internalEvent.value = newValue
    }

    override fun clearRedPoint() {
        diskCache?.setNew(0)
        internalEvent.value = 0
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<Int>) {
        internalEvent.observe(owner, observer)
    }

    override fun observeForever(observer: Observer<Int>) {
        internalEvent.observeForever(observer)
    }

    class DiskCache(studentId: String) {
        private val sp = internalApplicationContext.getSharedPreferences(
            "ocr_jk_red_point_$studentId",
            Context.MODE_PRIVATE
        )

        fun getNewCount(): Int {
            return sp.getInt("new", 0)
        }

        fun setNew(count: Int) {
            sp.edit().putInt("new", count).apply()
        }
    }
}
