/*
 * A readable and writable value together with LiveData for observing its changes.
 */
package com.lorvavik.phone.common.kv

import androidx.lifecycle.LiveData

interface IArchive<T> {
    var value: T
    val observable: LiveData<T>
}
