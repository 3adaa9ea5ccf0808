/*
 * Supplies the endpoint strings for the clap, JK, task, OMS and mix or any requests. Internal code
 * reads an instance through ocrUrls, which fails until _ocrUrls has been assigned.
 */
package com.lorvavik.phone.ocr.api.http

interface IOcrUrls {
    /**
     * Each property is read-only, so an implementation decides whether a value is fixed or
     * computed on every read.
     */
    val clapKListUrl: String

    val clapRecordUrl: String

    val clapDetailUrl: String

    val jkRecordUrl: String

    val clapScan: String

    val clapCommit: String

    val jkInstructionList: String

    val jkInstructionState: String

    val jkNoticeMessage: String

    val jkInstructionScan: String

    val jkInstructionCommit: String

    val jkAnalysisResultUrl: String

    val jkDetailUrl: String

    val fetchNewTaskUrl: String

    val taskToggleUrl: String

    val taskList: String

    val taskStatus: String

    val taskSubmit: String

    val taskRecordUrl: String

    val taskDetailUrl: String

    val omsInstructionList: String

    val omsInstructionState: String

    val omsInstructionCommit: String

    val mixSubmit: String

    val anyRecordUrl: String

    val anyDetail: String

    val anyaAnalyseResult: String
}
