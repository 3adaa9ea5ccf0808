/*
 * Maps each routable screen to a fixed action string, so code that opens a screen can name it by
 * enum constant instead of a raw string. Each constant carries its string in the constructor
 * property, and the enum adds no lookup or behavior of its own.
 */
package com.lorvavik.jx.module.base.values

/**
 * action is the exact string stored for each constant. Code that finds a constant by action must
 * compare against this value, not the constant name, because the two do not always match.
 * Spellings such as Activtiy on StudentAboutFangxiangActivtiy appear the same way in both the name
 * and the action, so they must be matched as written.
 */
enum class OkayActivityRoute(val action:String) {
    SplashActivity("okay_activity.SplashActivity"),
    TestActivity("okay_activity.TestActivity"),
    HostSettingActivity("okay_activity.HostSettingActivity"),
    WebActivity("okay_activity.WebActivity"),
    AccountLoginActivity("okay_activity.AccountLoginActivity"),
    StudentMainActivity("okay_activity.StudentMainActivity"),
    StudentMyselfInfoActivity("okay_activity.StudentMyselfInfoActivity"),
    StudentSettingActivity("okay_activity.StudentSettingActivity"),
    StudentAboutFangxiangActivtiy("okay_activity.StudentAboutFangxiangActivtiy"),
    /**
     * Unlike every other constant, this action has an extra space segment after the okay_activity
     * prefix, so it cannot be rebuilt from the constant name alone.
     */
    StudentTaskActivity("okay_activity.space.StudentTaskActivity"),
    VideoPlayActivity("okay_activity.VideoPlayActivity"),
    StudentScanActivity("okay_activity.StudentScanActivity"),
    StudentLessonLeaveActivity("okay_activity.StudentLessonLeaveActivity"),
    XDFLivingActivity("okay_activity.XDFLivingActivity"),
    PhoneLoginActivity("okay_activity.PhoneLoginActivity"),
    PhoneBindActivity("okay_activity.PhoneBindActivity"),
    MMKnowledgeDetailPage("okay_activity.MMKnowledgeDetailPage"),
    LAnalysisListActivity("okay_activity.LAnalysisListActivity"),
    LAnalysisDetailActivity("okay_activity.LAnalysisDetailActivity"),
    MagicAnalysisListActivity("okay_activity.MagicAnalysisListActivity"),
    PictureViewerActivity("okay_activity.PictureViewerActivity"),
    ModifyPasswordActivity("okay_activity.ModifyPasswordActivity"),
    MessageCenterActivity("okay_activity.MessageCenterActivity"),
    IMComplaintSelectorActivity("okay_activity.IMComplaintSelectorActivity"),
    BindOKAccountActivity("okay_activity.BindOKAccountActivity"),
    MagicAnalysisDetailActivity("okay_activity.MagicAnalysisDetailActivity"),
    MagicTaskRecordDetailActivity("okay_activity.MagicTaskRecordDetailActivity"),
    OCRCameraActivity("okay_activity.OCRCameraActivity"),
}
