/*
 * Runs uploads to Alibaba Cloud OSS from a single shared manager and reports every outcome on the
 * Android main thread. uploadFile stores the request's callbacks, mode and batch size in fields,
 * then either reuses the OSS client or builds a new one on a worker thread. Building a client
 * posts message 2105, which starts the upload from the main thread. Each upload path hands its
 * progress, success, failure and cancel events to a postMainOn* helper. The helper packs the event
 * into a Message with a numeric code for handleMessage. When mode is on, per-upload results are
 * also counted into shared lists and delivered together once totalSize uploads have finished.
 */
package com.lorvavik.sdk.smartstorage.manager;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.lorvavik.sdk.smartstorage.callback.InternalStateCallback;
import com.lorvavik.sdk.smartstorage.callback.OkUploadCallback;
import com.lorvavik.sdk.smartstorage.callback.UploadCallback;
import com.lorvavik.sdk.smartstorage.model.OSSCResult;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;
import com.lorvavik.sdk.smartstorage.model.TokenBean;
import com.lorvavik.sdk.smartstorage.provider.UploadProvider;
import com.lorvavik.sdk.smartstorage.task.OkExecutor;
import com.lorvavik.sdk.smartstorage.task.UploadThreadPool;
import com.lorvavik.sdk.smartstorage.utils.EventUtils;
import com.lorvavik.sdk.smartstorage.utils.LogUtils;
import com.lorvavik.sdk.smartstorage.utils.SPUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阿里云上传管理类
 */
public class AliUploadManager {

    private final String TAG = AliUploadManager.class.getSimpleName();
    /**
     * Single instance created lazily by getInstance; every caller shares the fields below.
     */
    private static AliUploadManager aLiUploadManager;
    /**
     * Last percent reported to the global listener. It is shared across uploads and also saved as
     * the resume percent when a resumable upload fails.
     */
    private int mCurrentPercent;
    private OSS oss;
    private TokenBean tokenBean;
    private UploadCallback<OSSCResult> listener;
    /**
     * Copied from the request in uploadFile. When true, per-upload success, progress, start and
     * cancel events skip the global listener and results are collected for a batch callback
     * instead.
     */
    private boolean mode;
    /**
     * Number of finished uploads that triggers the batch callbacks; compared against the combined
     * size of successResults and failResults.
     */
    private int totalSize;
    private String objectName;
    private OkUploadCallback<OSSCResult> okUploadCallback;
    private OkayUploadRequest okayUploadRequest;
    private InternalStateCallback stateCallback;
    private String OSS_ENDPOINT = "oss-cn-beijing.aliyuncs.com";
    /**
     * Per-caller listeners keyed by tag. handleMessage matches them against a message's path or
     * against the data array's toString result.
     */
    private Map<Object, UploadCallback> listeners = new HashMap<>();
    /**
     * Running OSS tasks, keyed by file path for file uploads and by tag.toString() for byte
     * uploads. cancelUpload removes and cancels by the same key.
     */
    private Map<Object, OSSAsyncTask> tasks = Collections.synchronizedMap(new HashMap<Object, OSSAsyncTask>());
    /**
     * Maps each object name to its local file path. Only file uploads fill it; a byte upload's
     * lookup yields null.
     */
    private Map<String, String> keys = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Request tag for each object name, attached to success results and to cancel and failure
     * messages.
     */
    private Map<String, Object> tags = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * OSS domain for each object name, used to build the result URL. The entry is removed once
     * success is posted.
     */
    private Map<String, String> domainNames = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Batch accumulators written under this object's lock from OSS callback threads. They are read
     * and cleared by the 2109 and 2110 messages under the same lock.
     */
    private List<OSSCResult> successResults = new ArrayList<>();
    private List<OSSCResult> failResults = new ArrayList<>();
    /**
     * Bound to the main looper, so every listener callback below runs on the UI thread whatever
     * thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AliUploadManager.this.handleMessage(msg);
        }
    };
    /**
     * Worker used only to construct the OSS client off the main thread.
     */
    private OkExecutor okExecutor = new UploadThreadPool().getExecutor();

    /**
     * Dispatches by message code: 2102 progress, 2103 success, 2104 failure, 2105 client ready,
     * 2107 cancel, 2108 start, 2109 and 2110 batch results. Each event may reach up to four
     * receivers: the request's OkUploadCallback from the bundle, the global listener from msg.obj,
     * and the registered listeners matched by path and by data.
     */
    private void handleMessage(Message msg) {
        OSSCResult result = new OSSCResult();
        UploadCallback globalListener = null;
        UploadCallback eListener = null;
        UploadCallback eDataListener = null;
        try {
            // A msg.obj that is not an UploadCallback is caught here and leaves the global
            // listener null, so only the other receivers are notified.
            globalListener = (UploadCallback) msg.obj;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        Bundle bundle = msg.getData();
        String path = bundle.getString("path");
        eListener = listeners.get(path);
        byte[] data = bundle.getByteArray("data");
        if (data != null) {
            // Keyed by the array's default toString, which identifies the array object rather than
            // its contents.
            eDataListener = listeners.get(data.toString());
        }
        OkUploadCallback<OSSCResult> okCallback = (OkUploadCallback<OSSCResult>) bundle.getSerializable("callback");
        switch (msg.what) {
            case 2102:
                int currentPercent = bundle.getInt("percent");
                result.setPath(path);
                result.setState(UploadState.UPLOAD_PROCESS);
                // The global listener hears only changes in percent; registered listeners below
                // receive every progress message, repeats included. Example: two successive 40%
                // messages reach eListener twice but globalListener at most once.
                if (currentPercent != mCurrentPercent) {
                    if (!mode) {
                        if (globalListener != null) {
                            globalListener.onProgress(result, currentPercent);
                        }
                    }
                    mCurrentPercent = currentPercent;
                    LogUtils.d(TAG, "阿里 mCurrentPercent=" + mCurrentPercent + ", path = " + path);
                }
                if (eListener != null) {
                    eListener.onProgress(result, currentPercent);
                }
                if (eDataListener != null) {
                    eDataListener.onProgress(result, currentPercent);
                }
                LogUtils.d(TAG, "l = " + eListener + ", " + eDataListener);
                break;
            case 2103:
                result.setUploadType(1);
                List<OSSCResult> resultSet = new ArrayList<>();
                objectName = bundle.getString("objectName");
                String domainName = bundle.getString("domainName");
                if (path != null) {
                    result.setPath(path);
                }
                result.setStatusCode(200);
                // The URL is plain http built from the domain and object name stored when the
                // upload started.
                result.setFileUrl("http://" + domainName + "/" + objectName);
                result.setState(UploadState.UPLOAD_SUCCESS);
                // The tag is read via the objectName from the bundle, which is also written into
                // the shared objectName field.
                result.setTag(tags.get(objectName));
                resultSet.add(result);

                if (okCallback != null) {
                    okCallback.onSuccess(resultSet);
                }
                if (!mode) {
                    if (globalListener != null) {
                        globalListener.onSuccess(resultSet);
                        if(stateCallback != null){
                            stateCallback.onSuccess(globalListener);
                        }
                    }
                }
                if (eListener != null) {
                    eListener.onSuccess(resultSet);
                }

                if (eDataListener != null) {
                    eDataListener.onSuccess(resultSet);
                }
                break;
            case 2104:
                String ex = bundle.getString("ex");
                int statusCode = bundle.getInt("code");
                result.setError(ex);
                result.setStatusCode(statusCode);
                result.setPath(path);
                result.setState(UploadState.UPLOAD_FAILURE);
                String tag = bundle.getString("tag");
                List<OSSCResult> resultFailure = new ArrayList<>();
                result.setTag(tag);
                resultFailure.add(result);
                // A non-empty saved value for this path routes the failure to
                // stateCallback.onRetry with 4 and skips every listener.
                String callBackKey = SPUtils.getString(UploadProvider.context, "a_li_resume_upload_" + path, "");
                if (TextUtils.isEmpty(callBackKey)) {
                    // With no saved value, a 403 status also goes to onRetry, here with 6, instead
                    // of to the listeners. Any other status notifies all failure receivers. In
                    // both of these cases onFailed follows.
                    if (statusCode == 403) {
                        if(stateCallback != null){
                            stateCallback.onRetry(okayUploadRequest, 6);
                        }
                    } else {
                        if (okCallback != null) {
                            okCallback.onFailure(resultFailure);
                        }
                        if (globalListener != null) {
                            globalListener.onFailure(resultFailure);
                        }

                        if (eListener != null) {
                            eListener.onFailure(resultFailure);
                        }
                        if (eDataListener != null) {
                            eDataListener.onFailure(resultFailure);
                        }
                    }
                    if(stateCallback != null){
                        stateCallback.onFailed(globalListener);
                    }
                } else {
                    if(stateCallback != null){
                        stateCallback.onRetry(okayUploadRequest, 4);
                    }
                }
                break;
            case 2105:
                objectName = bundle.getString("objectName");
                byte[] dataBytes = bundle.getByteArray("data");
                String dataTag = bundle.getString("tag");
                // Client is now built; byte data takes priority over a path. Either way the start
                // upload uses the tokenBean and listener fields set by the last uploadFile call.
                if (dataBytes != null) {
                    startUpload(dataTag, dataBytes, objectName, tokenBean, listener);
                } else if (!TextUtils.isEmpty(path)) {
                    startUpload(path, objectName, tokenBean, listener);
                }
                // falls through to notify start
            case 2108:
                // With mode on, or with an empty path, as in byte uploads, the global listener
                // gets no onStart.
                if (globalListener != null && !mode) {
                    if (!TextUtils.isEmpty(path)) {
                        globalListener.onStart(path);
                    }
                }
                if (eListener != null) {
                    eListener.onStart(path);
                }
                if (eDataListener != null) {
                    // Data listeners get a null path because byte uploads have no file.
                    eDataListener.onStart(null);
                }
                break;
            case 2107:
                // The tag was written by postMainOnFailure from the tags map and may be null.
                String tag1 = (String) bundle.get("tag");
                if (okCallback != null) {
                    okCallback.onCancel(tag1);
                }
                if (!mode) {
                    if (globalListener != null) {
                        globalListener.onCancel();
                    }
                }
                if (eListener != null) {
                    eListener.onCancel();
                }
                if (eDataListener != null) {
                    eDataListener.onCancel();
                }
                break;
            case 2109:
                // Batch results are delivered only in mode. The lists in the message are the live
                // fields, so the listener is given a copy before they are cleared.
                synchronized (this) {
                    // The synchronized block uses the same monitor as handleMultipleSuccess and
                    // handleMultipleFailure, so clearing cannot interleave with a callback thread
                    // adding a result.
                    if (globalListener != null && mode) {
                        List<OSSCResult> success = (List<OSSCResult>) bundle.getSerializable("result");
                        LogUtils.d(TAG, "批量上传成功 = " + (success != null ? success.size() : 0));
                        globalListener.onSuccess(success != null ? new ArrayList<>(success) : null);
                    }
                    successResults.clear();
                }
                break;
            case 2110:
                synchronized (this) {
                    if (globalListener != null && mode) {
                        List<OSSCResult> fail = (List<OSSCResult>) bundle.getSerializable("result");
                        LogUtils.e(TAG, "批量上传失败 = " + (fail != null ? fail.size() : 0));
                        globalListener.onFailure(fail != null ? new ArrayList<>(fail) : null);
                    }
                    failResults.clear();
                }
                break;
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private AliUploadManager() {
    }

    /**
     * A null token returns without any callback. Otherwise the client is built on okExecutor, and
     * the upload starts only after postMainOnInit delivers message 2105.
     */
    private void initOssClient(final OkayUploadRequest okayUploadRequest, final String objectName, final TokenBean tokenBean) {
        if (tokenBean == null) {
            return;
        }
        LogUtils.d(TAG, "initOssClient");
        // If UploadProvider.context is null the runnable exits before creating a client, so no
        // start, success or failure is ever posted for this request.
        okExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (UploadProvider.context == null) {
                    LogUtils.d(TAG, "UploadProvider.context == null");
                    return;
                }
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                        tokenBean.getAccessKeyId(),
                        tokenBean.getAccessKeySecret(),
                        tokenBean.getToken());

                // Replaces any existing client; later uploads reuse it while the token reports
                // isCache().
                oss = new OSSClient(UploadProvider.context, OSS_ENDPOINT, credentialProvider);
                postMainOnInit(okayUploadRequest, objectName);
            }
        });
    }

    /**
     * Carries the request's data or file path to the main thread. A tag is included only with
     * data, because the byte path of case 2105 needs it as the task key.
     */
    private void postMainOnInit(OkayUploadRequest okayUploadRequest, String objectName) {
        Message msg = Message.obtain();
        msg.what = 2105;
        Bundle bundle = new Bundle();
        if (okayUploadRequest.data != null) {
            bundle.putString("tag", okayUploadRequest.tag.toString());
            bundle.putByteArray("data", okayUploadRequest.data);
        }
        if (!TextUtils.isEmpty(okayUploadRequest.filePath)) {
            bundle.putString("path", okayUploadRequest.filePath);
        }
        bundle.putString("objectName", objectName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the class.
     */
    public static AliUploadManager getInstance() {
        if (aLiUploadManager == null) {
            synchronized (AliUploadManager.class) {
                if (aLiUploadManager == null) {
                    aLiUploadManager = new AliUploadManager();
                }
            }
        }
        return aLiUploadManager;
    }

    /**
     * A null listener is ignored. A second register with the same tag replaces the earlier
     * listener.
     */
    public void register(Object tag, UploadCallback listener) {
        LogUtils.d(TAG, "tag=" + tag);
        if (listener != null) {
            listeners.put(tag, listener);
        }
    }

    /**
     * Removing a tag that was never registered has no effect.
     */
    public void unRegister(Object tag) {
        listeners.remove(tag);
    }

    /**
     * Every call overwrites the shared request fields. Callbacks of uploads already running read
     * mode, totalSize, okUploadCallback and stateCallback from the latest request when they
     * complete.
     */
    void uploadFile(final OkayUploadRequest okayUploadRequest, final String objectName, final TokenBean tokenBean) {
        this.tokenBean = tokenBean;
        this.objectName = objectName;
        this.listener = okayUploadRequest.uploadCallback;
        this.okUploadCallback = okayUploadRequest.okUploadCallback;
        this.mode = okayUploadRequest.mode;
        this.totalSize = okayUploadRequest.totalSize;
        this.stateCallback = okayUploadRequest.stateCallback;
        this.okayUploadRequest = okayUploadRequest;
        tags.put(objectName, okayUploadRequest.tag);
        // Reuses the existing client only when one exists and the token says it is cached;
        // otherwise the upload waits for a new client via initOssClient.
        if (oss != null && tokenBean.isCache()) {
            // With none of data, inputStream or strData set, the request is a file upload; an
            // empty filePath then starts nothing. Any one of them set selects the byte upload,
            // which sends request.data.
            if (okayUploadRequest.data == null && okayUploadRequest.inputStream == null && okayUploadRequest.strData == null) {
                //自定义文件上传
                if (!TextUtils.isEmpty(okayUploadRequest.filePath)) {
                    startUpload(okayUploadRequest.filePath, objectName, tokenBean, listener);
                }
            } else {
                startUpload(okayUploadRequest.tag, okayUploadRequest.data, objectName, tokenBean, listener);
            }
        } else {
            initOssClient(okayUploadRequest, objectName, tokenBean);
        }
    }

    /**
     * Records path and domain for the object, then picks the upload type. Files of 4 MB or more,
     * counted in whole megabytes, use the resumable path; smaller or missing files use a single
     * put.
     */
    private void startUpload(final String filePath, final String objectName, final TokenBean tokenBean, final UploadCallback<OSSCResult> listener) {
        LogUtils.d(TAG, "文件上传");
        postMainOnStart(null, filePath, listener);
        keys.put(objectName, filePath);
        domainNames.put(objectName, tokenBean.getDomainName());
        File file = new File(filePath);
        if (file.exists()) {
            // Integer division truncates. Example: 5,000,000 bytes becomes 4882 KB, then 4 MB, so
            // resumable; 4,000,000 bytes becomes 3906 KB, then 3 MB, so a single put.
            int fileSize = (int) (file.length() / 1024 / 1024);
            if (fileSize >= 4) {
                startUploadByResume(filePath, objectName, tokenBean, listener);
                return;
            }
        }
        // A non-existent file still reaches this request, and OSS reports the outcome through
        // onFailure.
        PutObjectRequest put = new PutObjectRequest(tokenBean.getBucket(), objectName, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                postMainOnProgress(currentSize, totalSize, listener, filePath, null);
            }
        });


        OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.d(TAG, "Upload Success");
                // Removes the task before notifying, so a later cancelUpload for this path finds
                // nothing and returns quietly.
                tasks.remove(filePath);
                if (mode) {
                    handleMultipleSuccess(objectName, listener);
                }
                // Batch accounting runs first, but both steps only post messages, so the main
                // thread receives the single success before the batch messages.
                postMainOnSuccess(listener, objectName, null);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                LogUtils.e(TAG, "Upload failure");
                tasks.remove(filePath);
                if (mode) {
                    handleMultipleFailure(clientExcepion, serviceException, objectName, listener);
                }
                // The path comes from keys rather than filePath; both hold the same value for file
                // uploads.
                String path = keys.get(objectName);
                postMainOnFailure(clientExcepion, serviceException, listener, objectName, path, null);
            }
        });
        tasks.put(filePath, task);
    }

    /**
     * Failure status is 501 for a client error and 502 for a service error; when both are present
     * the service values overwrite. The batch is posted when the count reaches totalSize.
     */
    private synchronized void handleMultipleFailure(ClientException clientExcepion, ServiceException serviceException, String objectName, UploadCallback<OSSCResult> listener) {
        OSSCResult result = new OSSCResult();
        result.setUploadType(1);
        result.setPath(keys.get(objectName));
        if (clientExcepion != null) {
            result.setError(clientExcepion.getMessage());
            result.setStatusCode(501);
        }

        if (serviceException != null) {
            result.setError(serviceException.getMessage());
            result.setStatusCode(502);
        }
        failResults.add(result);
        // Example: totalSize 3 with two successes already recorded; this third result makes 2 + 1
        // = 3, so both lists are posted. The list objects themselves are sent, and handleMessage
        // copies then clears them.
        if (successResults.size() + failResults.size() == totalSize) {
            postMainOnAllComplete(successResults, listener, 2109);
            postMainOnAllComplete(failResults, listener, 2110);
        }
    }

    /**
     * Same counting as handleMultipleFailure, but records a 200 status and the http URL built from
     * the stored domain.
     */
    private synchronized void handleMultipleSuccess(String objectName, UploadCallback<OSSCResult> listener) {
        OSSCResult result = new OSSCResult();
        result.setUploadType(1);
        result.setPath(keys.get(objectName));
        result.setFileUrl("http://" + domainNames.get(objectName) + "/" + objectName);
        result.setStatusCode(200);
        successResults.add(result);
        if (successResults.size() + failResults.size() == totalSize) {
            postMainOnAllComplete(successResults, listener, 2109);
            postMainOnAllComplete(failResults, listener, 2110);
        }
    }

    /**
     * Start notice; data is null for file uploads and the path is empty for byte uploads.
     */
    private void postMainOnStart(byte[] data, String filePath, UploadCallback<OSSCResult> listener1) {
        Message msg = Message.obtain();
        msg.what = 2108;
        msg.obj = listener1;
        Bundle bundle = new Bundle();
        bundle.putString("path", filePath);
        bundle.putByteArray("data", data);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Puts the live list into the bundle under "result" for message code 2109 or 2110.
     */
    private void postMainOnAllComplete(List<OSSCResult> result, UploadCallback<OSSCResult> listener1, int code) {
        Message msg = Message.obtain();
        msg.what = code;
        msg.obj = listener1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", (Serializable) result);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * A cancelled client request becomes message 2107 and returns early, without a failure record
     * or a saveToDb call. Other errors become 2104 with status 501 or the service status code. A
     * service exception's code and message replace those of a client exception.
     */
    private void postMainOnFailure(ClientException clientExcepion, ServiceException serviceException, UploadCallback<OSSCResult> listener1, String objectName, String filePath, byte[] data) {
        LogUtils.e(TAG, "postMainOnFailure");
        Message msg = Message.obtain();
        msg.obj = listener1;
        Bundle bundle = new Bundle();
        bundle.putString("path", filePath);
        bundle.putByteArray("data", data);
        bundle.putSerializable("callback", okUploadCallback);
        if (clientExcepion != null) {
            LogUtils.e(TAG, "postMainOnFailure clientException msg = " + clientExcepion.getMessage());
            clientExcepion.printStackTrace();
            if (clientExcepion.isCanceledException()) {
                LogUtils.e(TAG, "clientException.isCanceledException()");
                Object tagValue = tags.get(objectName);
                String tag = tagValue != null ? tagValue.toString() : null;
                bundle.putString("tag", tag);
                msg.what = 2107;
                msg.setData(bundle);
                handler.sendMessage(msg);
                return;
            }
            bundle.putString("ex", clientExcepion.getMessage());
            bundle.putInt("code", 501);
        }
        if (serviceException != null) {
            LogUtils.e(TAG, "postMainOnFailure serviceException" + serviceException.getMessage() + ",statusCode = " + serviceException.getStatusCode());
            bundle.putInt("code", serviceException.getStatusCode());
            bundle.putString("ex", serviceException.getMessage());
        }
        // A missing tag for objectName is passed on as null.
        Object failTag = tags.get(objectName);
        bundle.putString("tag", failTag != null ? failTag.toString() : null);
        msg.what = 2104;
        msg.setData(bundle);
        handler.sendMessage(msg);
        // The text before the first underscore of the object name is saved as the id. Example:
        // "12_abc.mp4" gives "12".
        String uid = objectName.split("_")[0];
        EventUtils.saveToDb(filePath, 0, System.currentTimeMillis(), uid);
    }

    /**
     * Looks up path and domain by object name. It removes only the domain entry, so keys keeps the
     * path. It records success with status 1 in the event database, where failures use 0.
     */
    private void postMainOnSuccess(UploadCallback<OSSCResult> listener1, String key, byte[] data) {
        Message msg = Message.obtain();
        msg.what = 2103;
        msg.obj = listener1;
        Bundle bundle = new Bundle();
        String path = keys.get(key);
        bundle.putString("path", path);
        bundle.putString("objectName", key);
        bundle.putByteArray("data", data);
        String domainName = domainNames.get(key);
        domainNames.remove(key);
        bundle.putString("domainName", domainName);
        bundle.putSerializable("callback", okUploadCallback);
        msg.setData(bundle);
        handler.sendMessage(msg);
        String uid = key.split("_")[0];
        EventUtils.saveToDb(path, 1, System.currentTimeMillis(), uid);
    }

    /**
     * Resumable upload with progress records kept in a fixed folder on external storage. On
     * failure it saves an id and the last percent in SPUtils keyed by file path; on success it
     * removes them.
     */
    private void startUploadByResume(final String filePath, final String objectName, final TokenBean tokenBean, final UploadCallback<OSSCResult> listener) {
        LogUtils.d(TAG, "开始断点续传");
        // Uses external storage, so the app needs write access to it; mkdirs is attempted only
        // when the folder is missing.
        String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/a_li_oss_record/";
        File recordDirFile = new File(recordDir);
        if (!recordDirFile.exists()) {
            recordDirFile.mkdirs();
        }
        ResumableUploadRequest put = new ResumableUploadRequest(tokenBean.getBucket(), objectName, filePath, recordDir);
        // Uploaded parts are kept on cancel so that a later upload of the same file can resume
        // from the record.
        put.setDeleteUploadOnCancelling(false);
        put.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                postMainOnProgress(currentSize, totalSize, listener, filePath, null);
            }
        });
        OSSAsyncTask<ResumableUploadResult> task = oss.asyncResumableUpload(put, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                LogUtils.d(TAG, "A_li Upload Success");
                tasks.remove(filePath);
                if (mode) {
                    handleMultipleSuccess(objectName, listener);
                }
                //上传成功了需要清空缓存
                SPUtils.remove(UploadProvider.context, "a_li_resume_upload_" + filePath);
                // Clears the resume id and percent saved by an earlier failure of this file,
                // together with the resume marker checked in case 2104.
                SPUtils.remove(UploadProvider.context, "a_li_" + keys.get(objectName));
                SPUtils.remove(UploadProvider.context, "a_li_percent_" + keys.get(objectName));

                postMainOnSuccess(listener, objectName, null);
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                LogUtils.e(TAG, "Upload failure");
                tasks.remove(filePath);
                if (mode) {
                    handleMultipleFailure(clientExcepion, serviceException, objectName, listener);
                }
                // Takes the text between the first underscore and the first dot. Example:
                // "12_abc.mp4" gives "abc".
                int start = objectName.indexOf("_");
                int end = objectName.indexOf(".");
                String id = objectName.substring(start + 1, end);
                SPUtils.putString(UploadProvider.context, "a_li_" + keys.get(objectName), id);
                // Saves the shared mCurrentPercent, which holds the most recent percent sent to
                // the global listener.
                SPUtils.putInt(UploadProvider.context, "a_li_percent_" + keys.get(objectName), mCurrentPercent);

                postMainOnFailure(clientExcepion, serviceException, listener, objectName, filePath, null);
            }
        });
        tasks.put(filePath, task);
    }

    /**
     * Converts bytes to a whole percent on the OSS callback thread. Example: 512 of 2048 bytes
     * gives 51200 / 2048 = 25.
     */
    private void postMainOnProgress(long currentSize, long totalSize, UploadCallback<OSSCResult> listener1, String filePath, byte[] data) {
        int currentPercent = (int) (currentSize * 100 / totalSize);
        Message msg = Message.obtain();
        msg.what = 2102;
        msg.obj = listener1;
        Bundle bundle = new Bundle();
        bundle.putString("path", filePath);
        bundle.putByteArray("data", data);
        bundle.putInt("percent", currentPercent);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Byte-array upload with a single put; tasks are keyed by tag.toString() and keys gets no
     * entry for this object.
     */
    private void startUpload(final Object tag, final byte[] data, final String objectName, final TokenBean tokenBean, final UploadCallback<OSSCResult> listener) {
        LogUtils.d(TAG, "流式上传");
        // An empty path keeps the global onStart silent in case 2108, while data listeners still
        // hear onStart.
        postMainOnStart(data, "", listener);
        domainNames.put(objectName, tokenBean.getDomainName());
        PutObjectRequest put = new PutObjectRequest(tokenBean.getBucket(), objectName, data);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                postMainOnProgress(currentSize, totalSize, listener, null, data);
            }
        });
        OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.d(TAG, "Upload Success");
                tasks.remove(tag.toString());
                if (mode) {
                    handleMultipleSuccess(objectName, listener);
                }
                postMainOnSuccess(listener, objectName, data);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                LogUtils.e(TAG, "Upload failure");
                tasks.remove(tag.toString());
                if (mode) {
                    handleMultipleFailure(clientExcepion, serviceException, objectName, listener);
                }
                postMainOnFailure(clientExcepion, serviceException, listener, objectName, null, data);
            }
        });
        tasks.put(tag.toString(), task);
    }

    /**
     * The tag must match the task key, which is a file path for file uploads or the tag string for
     * byte uploads. An unknown or finished tag returns without any callback; a cancelled task
     * reports through its onFailure as message 2107.
     */
    void cancelUpload(Object tag) {
        if (tag == null) {
            return;
        }
        // Removal here means the task's own onFailure finds nothing to remove.
        OSSAsyncTask ossAsyncTask = tasks.remove(tag.toString());
        if (ossAsyncTask == null) {
            return;
        }
        ossAsyncTask.cancel();
    }

    /**
     * Cancels every running task but leaves the entries in place; each task's failure callback
     * removes its own.
     */
    void cancelAll() {
        LogUtils.d(TAG, "tasks = " + tasks.size());
        // Iterating a synchronizedMap needs its lock, which stops callback threads from removing
        // entries mid-loop.
        synchronized (tasks) {
        for (Map.Entry<Object, OSSAsyncTask> entry : tasks.entrySet()) {
            OSSAsyncTask task = entry.getValue();
            if (task != null) {
                task.cancel();
            }
            // Only entries with a null task reach this branch, which notifies the listener
            // registered under the same key directly.
            if (task == null) {
                UploadCallback callback = listeners.get(entry.getKey());
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }
        }
    }
}
