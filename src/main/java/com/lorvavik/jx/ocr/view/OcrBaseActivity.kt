/*
 * Keeps a process-wide list of weak references to created OcrBaseActivity instances so that
 * finishAllOCRActivity can close them all at once. Each instance registers in onCreate, remembers
 * the index it landed at, and unregisters in onDestroy.
 */
package com.lorvavik.jx.ocr.view

import android.os.Bundle

import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity

import java.lang.ref.WeakReference

/** 所有父Activity都必须继承这个类, 原因用 finishAllOCRActivity 去关闭所有activity */
open class OcrBaseActivity : OkayBaseActivity() {

    companion object {
        private val sActives = ArrayList<WeakReference<OcrBaseActivity>>()

        private fun addActive(activity: OcrBaseActivity) {
            sActives.add(WeakReference<OcrBaseActivity>(activity))
        }

        /**
         * Tries the saved index first. If that slot is out of range or holds another activity, it
         * falls back to a linear search by equality. An index of -1 means the activity never
         * registered, so nothing is removed.
         */
        private fun removeActive(activeIndexOnAdd: Int, activity: OcrBaseActivity) {
            if (activeIndexOnAdd != -1) {
                if (activeIndexOnAdd < sActives.size) {
                    if (sActives[activeIndexOnAdd].get() == activity) {
                        sActives.removeAt(activeIndexOnAdd)
                        return
                    }
                }
                val iterator = sActives.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().get() == activity) {
                        iterator.remove()
                        return
                    }
                }
            }
        }
    }

    private var activeIndexOnAdd = -1

    @Synchronized
    fun finishAllOCRActivity() {
        // Finishes every activity that is still reachable and removes every entry, including
        // cleared references, leaving the list empty.
        val iterator = sActives.iterator()
        while (iterator.hasNext()) {
            iterator.next().get()?.let {
                it.finish()
            }
            iterator.remove()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Companion.addActive(this)
        // Right after the add, the new entry is the last one, so its index is size - 1.
        activeIndexOnAdd = sActives.size - 1
    }

    override fun onDestroy() {
        super.onDestroy()
        removeActive(activeIndexOnAdd, this)
    }
}
