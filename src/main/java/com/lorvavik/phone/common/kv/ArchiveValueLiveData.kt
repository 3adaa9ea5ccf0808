package com.lorvavik.phone.common.kv

import androidx.lifecycle.MutableLiveData

internal class ArchiveValueLiveData<T> : MutableLiveData<T> {

    /**
     * Starts the LiveData already holding the archive's current value.
     */
    constructor(value: T) : super(value)

    constructor() : super()

    // Values must be read through the archive, never through the LiveData
    override fun getValue(): T? {
        // Blocks getValue so no caller reads a posted value that may lag behind the stored one.
        throw IllegalStateException("在LiveData获取档案值不安全，请通过archive.value获取")
    }
}
