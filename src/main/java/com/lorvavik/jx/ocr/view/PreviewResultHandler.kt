/*
 * Delivers a finished scan result to the page on the UI thread. It drops the result when the
 * activity is detached, when a newer scan has replaced this one, or when the page is not in state
 * 3.
 */
package com.lorvavik.jx.ocr.view

/**
 * 扫描结果callback回调
 */
internal class PreviewResultHandler(
    private val fragment: OcrJkInstructionFragment
) : (OcrJkInstructionFragment.Result) -> Unit {

    /**
     * OcrJkInstructionFragment中定义了内部类Result封装扫描数据结果。
     *  判断Fragment的状态，并通过调用OcrJkInstructionFragment中的onScanResult函数，处理扫描结果。
     */
    override fun invoke(result: OcrJkInstructionFragment.Result) {
        fragment.runOnUiThreadWithCameraHost {
            if (fragment.hasDetachedActivity) {
                return@runOnUiThreadWithCameraHost
            }
            // A mismatch means scanSeq moved on after the task captured its seq; for example, a
            // result with seq 4 is ignored once scanSeq is 5.
            if (result.seq != fragment.scanSeq) {
                //此结果无用
                return@runOnUiThreadWithCameraHost
            }
            if (3 != fragment.mCurrentState) {
                //当前状态不处理扫描结果
                return@runOnUiThreadWithCameraHost
            }
            fragment.onScanResult(result)
        }
    }
}
