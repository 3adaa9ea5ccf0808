/*
 * Immutable pair of a result code and a nullable string payload.
 */
package com.lorvavik.jx.module.base.ui.result

class ActivityResultData(
    internal val resultCode: Int,
    internal val realData: String?
) {
    fun getResultCode(): Int = resultCode

    fun getRealData(): String? = realData

    /**
     * Passes the payload, which may be null, to onTransform and returns that function's value
     * unchanged.
     */
    fun <T> transformRealData(onTransform: (realData: String?) -> T): T {
        return onTransform(realData)
    }
}
