/*
 * Keeps a static list of weak references to every created OCR_BaseActivity so that any instance
 * can finish them all. onCreate appends the activity and records its index, and onDestroy removes
 * it. Removal first tries that index, then scans the list, because earlier removals shift the
 * indices.
 */
package com.lorvavik.jx.ocr.view

import android.os.Bundle
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import java.lang.ref.WeakReference

open class OCR_BaseActivity : OkayBaseActivity(){

    companion object{
        /**
         * Entries whose activity has been collected return null from get().
         */
        private val sActives = ArrayList<WeakReference<OCR_BaseActivity>>()
        private fun addActive(activity: OCR_BaseActivity){
            sActives.add(WeakReference(activity))
        }

        /**
         * Example: A is at 0 and B at 1. When A is destroyed it removes index 0, so B's recorded
         * index 1 is no longer below the size of 1 and B is found by the scan.
         */
        private fun removeActive(activeIndexOnAdd: Int, activity: OCR_BaseActivity){
            if(activeIndexOnAdd != -1){
                if(activeIndexOnAdd < sActives.size){
                    val weakRef = sActives[activeIndexOnAdd]
                    if(weakRef.get() == activity){
                        sActives.removeAt(activeIndexOnAdd)
                        return
                    }
                }

                for(wr in sActives){
                    if(wr.get() == activity){
                        sActives.remove(wr)
                        return
                    }
                }
            }
        }
    }


    private var activeIndexOnAdd = -1                  // 用于记录activity在加入sActives中时的索引


    @Synchronized
    fun finishAllOCRActivity(){
        val iter = sActives.iterator()
        while(iter.hasNext()){          // 需要使用iterator，  而不能用for
            var act = iter.next().get()
            act?.finish()
            // Every entry is dropped, live or not, so the list ends empty.
            iter.remove()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addActive(this)
        activeIndexOnAdd = sActives.size - 1
    }



    override fun onDestroy() {
        super.onDestroy()
        removeActive(activeIndexOnAdd, this)
    }
}
