/*
 * Checks the server for a newer APK, decides whether to prompt, and starts the download the user
 * accepts. updateApk compares the server versioncode with the installed one and reports an outcome
 * code through UpdateApkCallBack. It then hands the data and a forced flag to the caller for
 * showUpdateDiag. The update button leads to handleDownLoadApk, which keeps one static
 * UpgradeDownLoad. The stored server version lets passive checks skip a repeat prompt.
 */
package com.lorvavik.jx.module.student.updateapk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.lorvavik.jx.lib.baseutil.o.DeviceInfo;
import com.lorvavik.jx.lib.widget.dialog.OkayDialogKt;
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo;
import com.lorvavik.jx.lib.widget.dialog.OkaySingleButtonDialogInfo;
import com.lorvavik.jx.module.student.bean.OkayUpdateApkResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UpdateNetUtil {
    
    public final String TAG = getClass().getSimpleName();
    
    /**
     * True for a check the user asked for, when optional updates are offered even if their version
     * was already recorded; false lets passive checks skip a recorded version.
     */
    private boolean mIsInitiative = false;
    
    private UpdateApkCallBack updateCall = null;
    
    /**
     * Shared by all callers so handleDownLoadApk can see whether the last started download is
     * still running.
     */
    private static UpgradeDownLoad upgradeDownLoad;
    
    public static Dialog uploadDia;
    
    /**
     * @param isInitiative 是否主动请求 true:主动  false:被动
     */
    public UpdateNetUtil(Context context, boolean isInitiative, UpdateApkCallBack updateCall) {
        this.updateCall = updateCall;
        this.mIsInitiative = isInitiative;
    }
    
    /**
     * 检测版本升级
     *
     * @param onUpdate 版本信息，以及是否强制更新
     */
    public void updateApk(final Function2<OkayUpdateApkResponse.Data, Boolean, Unit> onUpdate) {
        // Outcome codes sent to updateCall: 5 when onUpdate is about to get an update, 3 when a
        // passive check skips a recorded optional version, 1 for null data, no newer version or an
        // unknown type, 2 when the request fails.
        UpdateApkModel.INSTANCE.getApkUpdateInfo(new Function1<OkayUpdateApkResponse.Data, Unit>() {
            @Override
            public Unit invoke(OkayUpdateApkResponse.Data data) {
                if (data != null) {
                    if (data.versioncode > DeviceInfo.getVersionCode()) {
                        // Type 2 means a forced update and type 1 an optional one; any other type
                        // is reported as no update.
                        if (data.type == 2) {
                            updateCall.isUpdateApk(5);
                            // 强制更新
                            boolean isForce = true;
                            onUpdate.invoke(data, isForce);
                        } else if (data.type == 1) {
                            if (mIsInitiative) {
                                updateCall.isUpdateApk(5);
                                // 非强制更新
                                boolean isForce = false;
                                onUpdate.invoke(data, isForce);
                            } else {
                                // 被动检测时，已记录过的版本不再提示
                                if (Integer.valueOf(data.versioncode).equals(VersionUpdateStorage.INSTANCE.getUpdateVersion())) {
                                    if (updateCall != null) {
                                        updateCall.isUpdateApk(3);
                                    }
                                } else {
                                    updateCall.isUpdateApk(5);
                                    // 非强制更新
                                    boolean isForce = false;
                                    onUpdate.invoke(data, isForce);
                                }
                            }
                        } else {
                            if (updateCall != null) {
                                updateCall.isUpdateApk(1);
                            }
                        }
                    } else {
                        if (updateCall != null) {
                            updateCall.isUpdateApk(1);
                        }
                    }
                    // 保存服务器最新版本
                    VersionUpdateStorage.INSTANCE.saveUpdateVersion(String.valueOf(data.versioncode));
                } else {
                    if (updateCall != null) {
                        updateCall.isUpdateApk(1);
                    }
                }
                return null;
            }
        }, new Function2<String, Integer, Unit>() {
            @Override
            public Unit invoke(String errorMessage, Integer errorCode) {
                if (updateCall != null) {
                    updateCall.isUpdateApk(2);
                }
                return null;
            }
        });
    }
    
    /**
     * A forced update gets one non-cancellable button that starts the download, keeps the dialog
     * up and skips onDismiss. An optional one offers later, which records the version so passive
     * checks skip it, and update now, which starts the download; both dismiss and call onDismiss.
     */
    public static void showUpdateDiag(final Activity context, final OkayUpdateApkResponse.Data dataEntity,
                                      final boolean isForce, final Function0<Unit> onDismiss) {
        // A finishing activity gets no dialog, and onDismiss is not called.
        if (context.isFinishing()) {
            return;
        }
        final int vcode = dataEntity.versioncode;
        if (isForce) {
            OkaySingleButtonDialogInfo dialogInfo = new OkaySingleButtonDialogInfo(context);
            dialogInfo.setOnClick(new Function1<Dialog, Unit>() {
                @Override
                public Unit invoke(Dialog dialog) {
                    handleDownLoadApk(context, isForce, dataEntity.url, vcode);
                    return null;
                }
            });
            dialogInfo.setTitle(dataEntity.title);
            dialogInfo.setContent(dataEntity.prompt);
            dialogInfo.setButtonText("马上更新");
            dialogInfo.setCancelAble(false);
    
            OkayDialogKt.getOkayDialog().showSingleButtonDialog(dialogInfo);
        } else {
            OkayDoubleButtonDialogInfo dialogInfo = new OkayDoubleButtonDialogInfo(context);
            dialogInfo.setOnLeftClick(new Function1<Dialog, Unit>() {
                @Override
                public Unit invoke(Dialog dialog) {
                    dialog.dismiss();
                    VersionUpdateStorage.INSTANCE.saveUpdateVersion(String.valueOf(vcode));
                    onDismiss.invoke();
                    return null;
                }
            });
            dialogInfo.setOnRightClick(new Function1<Dialog, Unit>() {
                @Override
                public Unit invoke(Dialog dialog) {
                    dialog.dismiss();
                    handleDownLoadApk(context, isForce, dataEntity.url, vcode);
                    onDismiss.invoke();
                    return null;
                }
            });
            dialogInfo.setTitle(dataEntity.title);
            dialogInfo.setContent(dataEntity.prompt);
            dialogInfo.setButtonTextLeft("下次再说");
            dialogInfo.setButtonTextRight("马上更新");
            OkayDialogKt.getOkayDialog().showDoubleButtonDialog(dialogInfo);
        }
    }
    
    /**
     * Starts a new download only if none exists yet or the previous one has stopped running; taps
     * during a running download are ignored.
     */
    public static void handleDownLoadApk(Activity context, boolean isForce, String url, int version) {
        if (upgradeDownLoad == null || !upgradeDownLoad.isDownload()) {
            upgradeDownLoad = new UpgradeDownLoad(uploadDia, isForce, url, version);
            upgradeDownLoad.downLoadAPK(context);
        }
    }
    
    /**
     * Receives the outcome codes listed in updateApk: 1, 2, 3 or 5.
     */
    public interface UpdateApkCallBack {
        void isUpdateApk(int type);
    }
}
