/*
 * Read-only archive whose value is the sum of the given integer archives, computed again on every
 * read; setting it throws.
 */
package com.lorvavik.phone.common.kv

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

internal class IntArchiveSummary(val archives: Array<out IArchive<Int>>) : IArchive<Int> {

    override var value: Int
        get() {
            var sum = 0
            for (archive in archives) {
                sum += archive.value
            }
            return sum
        }
        set(value) {
            throw IllegalStateException("不支持设置值")
        }

    override val observable: LiveData<Int> by lazy {
        ArchiveValueLiveData(this.value).also { data ->
            for (archive in archives) {
                archive.observable.observeForever(object : Observer<Int> {
                    override fun onChanged(integer: Int) {
                        // Any member change recomputes the whole sum and posts it; the members are
                        // observed only once this observable is first accessed.
                        data.postValue(value)
                    }
                })
            }
        }
    }
}
