/*
 * Downloads an update APK into the app's own files folder, reports progress and installs the file
 * once it checks out. The constructor takes the file name from the URL and prepares the
 * notification channel and the download task; downLoadAPK empties the target folder and starts the
 * task with a listener. Progress goes to a notification under one id and, for forced updates, to a
 * non-cancellable dialog whose button restarts the download. On completion the notification is
 * cleared, and the APK is installed only if its version code, package name and signatures match.
 */
package com.lorvavik.jx.module.student.updateapk;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorvavik.jx.lib.baseutil.AppPageRecord;
import com.lorvavik.jx.lib.baseutil.GlobalApplication;
import com.lorvavik.jx.lib.baseutil.U;
import com.lorvavik.jx.lib.widget.OkayToastKt;
import com.lorvavik.jx.lib.widget.dialog.OkayDialogKt;
import com.lorvavik.jx.lib.widget.dialog.OkayForceUpdateDialogInfo;
import com.lorvavik.jx.lib.widget.dialog.RemindDialog;
import com.lorvavik.jx.module.student.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * @Description:app升级下载逻辑类
 */
public class UpgradeDownLoad {
    
    /**
     * Subfolder appended to the app files folder by downDir.
     */
    private static String PATH = "/FXSTU";
    
    private String TAG = getClass().getSimpleName();
    
    /**
     * File name for the download, the part of the URL after its last '/': 'a/b/stu.apk' gives
     * 'stu.apk', and a URL without '/' is used whole.
     */
    private String NAME = "";
    
    private NotificationManager mNotificationManager;
    /**
     * One fixed id, so each progress update replaces the same notification and completed can
     * cancel it.
     */
    private final int id = 0x00001001;
    
    private String mUrl;
    private boolean isForce;
    private int version;
    private BaseDownloadTask baseDownloadTask;
    private RemindDialog.ForceUpdateDialog progressDialog;
    private OkayForceUpdateDialogInfo forceInfo;
    /**
     * Taken from the last recorded activity when the instance is created; the constructor, the
     * notifications and installApk all use it.
     */
    private Context mContext = AppPageRecord.INSTANCE.getLastActivity();
    
    public UpgradeDownLoad(Dialog upDia, boolean isForce, String url, int version) {
        this.mUrl = url;
        this.version = version;
        NAME = url.substring(url.lastIndexOf('/') + 1);
        this.isForce = isForce;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // popNotify posts to this channel from Android 8.0 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("versionUpadate", "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        baseDownloadTask = FileDownloader.getImpl().create(mUrl);
        FileDownloader.setup(mContext);
    }
    
    /**
     * True if the directory exists or could be created; a plain file at that path makes mkdirs
     * fail and yields false.
     */
    public boolean isHaveDownPath(String downPath) {
        File file = new File(downPath);
        if (file.exists() && file.isDirectory()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }
    
    /**
     * 判断本地apk的版本是否与记录的一致，且包名与签名与当前应用一致
     *
     * @param path 存储路径
     * @return true: 与记录一致，已下载 false：文件不存在或与记录不一致
     */
    private boolean isHaveNewVersion(String path, int vcode) {
        File f = new File(path);
        if (f.exists()) {
            // Reads the archive with its signatures; a file that cannot be parsed gives null and
            // so false.
            PackageManager pm = GlobalApplication.application.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (info != null && vcode == info.versionCode && isSignedAsInstalledApp(pm, info)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Requires the same package name and the same set of signatures as the installed app. Sets
     * make the comparison order-independent, and an unsigned archive or a failed lookup gives
     * false.
     */
    private static boolean isSignedAsInstalledApp(PackageManager pm, PackageInfo archiveInfo) {
        String packageName = GlobalApplication.application.getPackageName();
        Signature[] archiveSignatures = archiveInfo.signatures;
        if (!packageName.equals(archiveInfo.packageName) || archiveSignatures == null
                || archiveSignatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archiveSignatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * 下载apk：写在应用自己的存储里，不需要存储权限（Android 11 起也拿不到外部存储根目录的写权限）
     */
    public void downLoadAPK(final Activity activity) {
        downLoad(activity);
    }

    /** the app's own external files folder (the internal one when there is no external storage) */
    private static String downDir() {
        // Used by downLoad, completed and installApk, so all three agree on the folder.
        File dir = GlobalApplication.application.getExternalFilesDir(null);
        return (dir != null ? dir : GlobalApplication.application.getFilesDir()) + PATH;
    }
    
    /**
     * An existing folder has its files removed; a missing one is created. If it is still not a
     * directory afterwards, nothing starts and no error is reported.
     */
    private void downLoad(final Activity activity) {
        String path = downDir();
        File downpath = new File(path);
        if (downpath.exists()) {
            delete(downpath);
        } else {
            downpath.mkdir();
        }
        File file2 = new File(path);
        if (file2.exists() && file2.isDirectory()) {
            // The task writes to folder/NAME. At the end of this chain it is set to retry up to 3
            // times and to download again even if the file is already there.
            baseDownloadTask.setPath(path + "/" + NAME).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask arg0, int arg1, int arg2) {
                }
                
                // arg1 is the bytes so far and arg2 the total. The percentage is computed in long
                // so arg1*100 cannot overflow int on files above about 21 MB. E.g. 5,000,000 of
                // 20,000,000 bytes gives 25.
                @Override
                protected void progress(BaseDownloadTask arg0, int arg1, final int arg2) {
                    //区分是否是强制更新，强制更新时显示进度弹窗
                    long rates = (long) arg1 * 100 / (long) arg2;
                    if (isForce) {
                        // The forced progress dialog is built on the first progress callback only;
                        // forceInfo stays set, so later callbacks only update the bar.
                        if (forceInfo == null) {
                            forceInfo = new OkayForceUpdateDialogInfo(activity);
                            forceInfo.setOnClick(new Function1<Dialog, Unit>() {
                                @Override
                                public Unit invoke(Dialog dialog) {
                                    // The retry button cancels this task, resets the bar and asks
                                    // handleDownLoadApk for a new download, which it starts once
                                    // this task is no longer running.
                                    if (baseDownloadTask != null) {
                                        baseDownloadTask.cancel();
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.updateProgress(0);
                                    }
                                    UpdateNetUtil.handleDownLoadApk(activity, isForce, mUrl, version);
                                    return null;
                                }
                            });
                            forceInfo.setTitle("更新中，请稍后…");
                            forceInfo.setButtonText("重新更新");
                            forceInfo.setCancelAble(false);
                            forceInfo.setDialogOffer(new Function1<RemindDialog.ForceUpdateDialog, Unit>() {
                                @Override
                                public Unit invoke(RemindDialog.ForceUpdateDialog dialog) {
                                    // The shown dialog arrives through this callback; until it
                                    // does, progress updates are skipped.
                                    if (progressDialog == null) {
                                        progressDialog = dialog;
                                    }
                                    return null;
                                }
                            });
                            OkayDialogKt.getOkayDialog().showForceUpdateDialog(forceInfo);
                        }
                        if (progressDialog != null) {
                            progressDialog.updateProgress((int) rates);
                        }
                    }
                    // Posted on every progress callback, forced or not, under the same id.
                    Notification notification = popNotify(U.getAppName(), "已下载" + rates + "%");
                    //发送消息
                    mNotificationManager.notify(id, notification);
                }
                
                // Replaces the progress notification with a pause message under the same id.
                @Override
                protected void paused(BaseDownloadTask arg0, int arg1, int arg2) {
                    //暂停
                    mNotificationManager.notify(id,
                                                createNoti(mContext.getString(R.string.app_name), "暂停下载"));
                }
                
                // Only a toast is shown; the progress notification and any forced dialog are left
                // as they are.
                @Override
                protected void error(BaseDownloadTask arg0, Throwable arg1) {
                    // 下载错误
                    OkayToastKt.toast("新版本获取失败");
                }
                
                @Override
                protected void blockComplete(BaseDownloadTask arg0) {
                }
                
                @Override
                protected void connected(BaseDownloadTask arg0, String arg1, boolean fromBeginning,
                                         int arg2, int arg3) {
                    //连接建立
                }
                
                @Override
                protected void retry(BaseDownloadTask arg0, Throwable arg1, int arg2, int arg3) {
                }
                
                @Override
                protected void warn(BaseDownloadTask arg0) {
                }
                
                // The file is installed only after isHaveNewVersion accepts it; otherwise it stays
                // on disk and nothing further happens.
                @Override
                protected void completed(BaseDownloadTask arg0) {
                    mNotificationManager.cancel(id);//结束后记得关闭通知栏的notify
                    //对下载下来的是否是apk进行校验
                    String path = downDir() + "/" + NAME;
                    if (isHaveNewVersion(path, version)) {
                        //下载完成进行相关逻辑操作
                        installApk();
                    }
                }
            }).setAutoRetryTimes(3)// 允许3次重试
              .setForceReDownload(true)
              .start();
        }
    }
    
    /**
     * Builds an auto-cancelling notification without a channel id; used for the pause message.
     */
    private Notification createNoti(String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.mipmap.logo).setAutoCancel(true).setContentTitle(title).setContentText(content);
        Notification build = builder.build();
        return build;
    }
    
    private void installApk() {
        // 使用 FileProvider 兼容处理
        String path = downDir() + "/" + NAME;
        File apkFile = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //兼容Android 7.0content://
            Uri apkUri = getExternalStorageFileUri(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                                  "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }
    
    /**
     * True while the download task runs; handleDownLoadApk uses it to avoid a second parallel
     * download.
     */
    public boolean isDownload() {
        return baseDownloadTask.isRunning();
    }
    
    /**
     * Deletes files recursively but keeps directories, so the folder tree survives and only its
     * files are removed.
     */
    private void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                return;
            }
            
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
        }
    }
    
    /**
     * Progress notifications are not auto-cancelled, so they stay until completed cancels them by
     * id.
     */
    public Notification popNotify(String title, String content) {
        Notification noti;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.mipmap.logo).setAutoCancel(false).setContentTitle(title).setContentText(content);
            noti = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "versionUpadate");
            builder.setSmallIcon(R.mipmap.logo).setAutoCancel(false).setContentTitle(title).setContentText(content);
            noti = builder.build();
        }
        return noti;
    }
    
    
    /**
     * 获取content类型的URI（以支持Android 7.0）
     */
    public static Uri getExternalStorageFileUri(File file) {
        Uri fileUri = FileProvider.getUriForFile(GlobalApplication.application,
                                                 "com.easemob.helpdeskdemo.fileproviderfangxiang",
                                                 file);
        return fileUri;
    }
}
