/*
 * Declares the URL strings for the clap and jk instruction features: lists, records, details,
 * instruction state, scans, commits, analysis results and new-task checks.
 * MagicSDKInterface.setUrls stores the implementation in _urlDelegate, and callers read it through
 * urlDelegate.
 */
package com.lorvavik.magic.sdk.http

interface IUrls {

    /**
     * 互动指令打卡列表
     */
    val clapKListUrl: String

    /**
     * 打卡记录列表
     */
    val clapRecordUrl: String

    /**
     * 打卡详情
     */
    val clapDetailUrl: String

    /**
     * 互动指令存在性查询
     *
     * 通过通知或者扫一扫进入互动指令首页，需要判断指令情况并显示
     */
    val jkInstructionState: String

    /**
     * 打卡记录列表
     */
    val jkRecordUrl: String

    /**
     * 批改留言
     */
    val jkNoticeMessage: String

    /**
     * 批改详情
     */
    val jkDetailUrl: String

    /**
     * 打卡扫码
     */
    val clapScan: String

    /**
     * 前往互动指令扫描
     */
    val jkInstructionScan: String

    val jkInstructionList: String

    val jkInstructionCommit: String

    val clapCommit: String

    /**
     * 拉取互动指令作业
     */
    val jkAnalysisResultUrl: String

    /**
     *检测是否有新的互动指令作业
     */
    val fetchNewTaskUrl: String
}
