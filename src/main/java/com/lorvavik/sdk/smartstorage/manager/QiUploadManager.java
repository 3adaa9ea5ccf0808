/*
 * Uploads files or in-memory byte arrays to Qiniu cloud storage through one shared UploadManager
 * singleton, and turns the library's progress, completion and cancel checks into messages handled
 * on the main thread. uploadFile records each storage key's local path and domain, starts the
 * upload, and wires the progress, completion and cancel-signal handlers back into this class.
 * Completion goes through uploadComplete, which holds the shared lock while it gathers batch
 * results, saves a record through EventUtils, and posts success, cancel or failure, or asks for a
 * retry. cancelUpload and cancelAll only set flags in the cancels map, which the cancel signal
 * polls. Listeners registered by tag get the same single-file events as the request's own
 * callback.
 */
package com.lorvavik.sdk.smartstorage.manager;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lorvavik.sdk.smartstorage.callback.UploadCallback;
import com.lorvavik.sdk.smartstorage.model.OSSCResult;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;
import com.lorvavik.sdk.smartstorage.model.TokenBean;
import com.lorvavik.sdk.smartstorage.provider.UploadProvider;
import com.lorvavik.sdk.smartstorage.utils.EventUtils;
import com.lorvavik.sdk.smartstorage.utils.LogUtils;
import com.lorvavik.sdk.smartstorage.utils.SPUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 七牛上传
 */
public class QiUploadManager {

    private static final String TAG = QiUploadManager.class.getSimpleName();

    // 主线程消息类型
    private static final int UPLOAD_PROCESS = 2102;
    private static final int UPLOAD_SUCCESS = 2103;
    private static final int UPLOAD_FAILURE = 2104;
    private static final int UPLOAD_CANCEL = 2107;
    private static final int UPLOAD_START = 2108;
    /**
     * The two batch codes carry a whole result list and reach the request callback only in
     * multiple mode; the other codes reach it only in single mode.
     */
    private static final int UPLOAD_MULTIPLE_SUCCESS = 2109;
    private static final int UPLOAD_MULTIPLE_FAILURE = 2110;

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static QiUploadManager qiNiuUploadManager;

    /**
     * Built once in initUploadManager with a resume recorder, and every upload in this class goes
     * through it.
     */
    private UploadManager uploadManager;

    /**
     * Cancel flags keyed by the tag's toString() for byte uploads or by filePath for file uploads.
     * A flag is false at start and true once cancelled, and it is removed on completion or when a
     * true flag is read.
     */
    private Map<Object, Boolean> cancels = new HashMap<>();

    /**
     * Maps the storage key (fileName) to the local filePath, because the library callbacks only
     * receive the key. Entries are removed on success or cancel.
     */
    private Map<String, String> keys = new HashMap<>();

    private Map<String, String> domainNames = new HashMap<>();

    /**
     * Batch results are gathered across completions until their count reaches the request's
     * totalSize, then cleared on the main thread after the batch message is handled.
     */
    private List<OSSCResult> successResults = new ArrayList<>();

    private List<OSSCResult> failResults = new ArrayList<>();

    /**
     * Extra callbacks keyed by the tag given to register. handleMessage looks them up by file path
     * and by the byte array's toString().
     */
    private Map<Object, UploadCallback> listeners = new HashMap<>();

    /**
     * 锁，用于多线程下对取消操作加锁等
     */
    private final Object lock = new Object();

    /**
     * Holds the last progress as a whole percent from file uploads, so 0.456 becomes 45. It is one
     * field shared by all uploads and is saved with the resume info on failure.
     */
    private int mCurrentPercent = 0;

    private boolean mode;


    /**
     * Bound to the main looper, so every message posted through it is handled on the UI thread,
     * whichever upload thread sent it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QiUploadManager.this.handleMessage(msg);
        }
    };

    /**
     * 在主线程分发上传状态给回调及已注册的监听
     *
     * @param msg
     */
    private void handleMessage(Message msg) {
        // The request's own callback travels in msg.obj and may be null.
        UploadCallback callback = (UploadCallback) msg.obj;
        OSSCResult ossResult = new OSSCResult();
        Bundle data = msg.getData();
        String path = data.getString("path");
        boolean multiple = data.getBoolean("mode");
        // Two listener lookups are made: l by file path, and ll by the byte array's identity
        // string from Object.toString(). ll matches only a listener registered with that exact
        // string as its tag.
        UploadCallback l = listeners.get(path);
        LogUtils.d(TAG, "l = " + l + ",path = " + path);
        byte[] bytes = data.getByteArray("data");
        UploadCallback ll;
        if (bytes != null) {
            ll = listeners.get(bytes.toString());
            LogUtils.d(TAG, "d = " + bytes.toString() + ", ll =" + ll);
        } else {
            ll = null;
        }
        switch (msg.what) {
            case UPLOAD_PROCESS: {
                ossResult.setPath(path);
                ossResult.setState(UploadState.UPLOAD_PROCESS);
                // The library reports a fraction from 0 to 1, so 0.25 is passed on as 25.0.
                double percent = data.getDouble("percent");
                if (callback != null && !multiple) {
                    callback.onProgress(ossResult, percent * 100.0);
                }
                if (l != null) {
                    l.onProgress(ossResult, percent * 100.0);
                }
                if (ll != null) {
                    ll.onProgress(ossResult, percent * 100.0);
                }
                break;
            }
            case UPLOAD_SUCCESS: {
                ossResult.setUploadType(0);
                ossResult.setPath(path);
                ossResult.setState(UploadState.UPLOAD_SUCCESS);
                ossResult.setFileUrl("http://" + data.getString("domainName") + "/" + data.getString("key"));
                ossResult.setStatusCode(200);
                List<OSSCResult> list = new ArrayList<>();
                list.add(ossResult);
                // Only this callback branch clears the resume point and percent that
                // postMainOnFailure stored for this path.
                if (callback != null && !multiple) {
                    callback.onSuccess(list);
                    SPUtils.remove(UploadProvider.context, "qi_niu_" + path);
                    LogUtils.d(TAG, "remove = qi_niu_percent_" + path);
                    SPUtils.remove(UploadProvider.context, "qi_niu_percent_" + path);
                }
                if (l != null) {
                    l.onSuccess(list);
                }
                if (ll != null) {
                    ll.onSuccess(list);
                }
                break;
            }
            case UPLOAD_FAILURE: {
                ossResult.setError(data.getString("ex"));
                ossResult.setStatusCode(data.getInt("code"));
                ossResult.setPath(path);
                ossResult.setState(UploadState.UPLOAD_FAILURE);
                List<OSSCResult> list = new ArrayList<>();
                list.add(ossResult);
                if (callback != null && !multiple) {
                    callback.onFailure(list);
                }
                if (l != null) {
                    l.onFailure(list);
                }
                if (ll != null) {
                    ll.onFailure(list);
                }
                break;
            }
            case UPLOAD_CANCEL:
                if (callback != null && !multiple) {
                    callback.onCancel();
                }
                if (l != null) {
                    l.onCancel();
                }
                LogUtils.d(TAG, "ll = " + ll);
                if (ll != null) {
                    ll.onCancel();
                }
                break;
            case UPLOAD_START:
                if (callback != null && !multiple) {
                    callback.onStart(path);
                }
                if (l != null) {
                    l.onStart(path);
                }
                if (ll != null) {
                    // The byte-keyed listener gets an empty path, since byte uploads have none.
                    ll.onStart("");
                }
                break;
            case UPLOAD_MULTIPLE_SUCCESS:
                // Batch lists reach only a callback whose request is in multiple mode; the
                // single-file messages above skip that callback in this mode.
                if (callback != null && multiple) {
                    List<OSSCResult> results = (List<OSSCResult>) data.getSerializable("result");
                    LogUtils.d(TAG, "批量上传成功 = " + results.size());
                    // The same list instance was put into the Bundle, so the callback is given a
                    // copy before it is cleared.
                    callback.onSuccess(new ArrayList<>(results));
                }
                // The list is cleared even when there is no callback, so the next batch starts
                // counting from zero.
                successResults.clear();
                break;
            case UPLOAD_MULTIPLE_FAILURE:
                if (callback != null && multiple) {
                    List<OSSCResult> results = (List<OSSCResult>) data.getSerializable("result");
                    LogUtils.e(TAG, "批量上传失败 = " + results.size());
                    callback.onFailure(new ArrayList<>(results));
                }
                failResults.clear();
                break;
            default:
                break;
        }
    }

    /**
     * 添加 ，移除 唯一标记作为标记
     *
     * @param tag
     * @param l
     */
    public void register(Object tag, UploadCallback l) {
        LogUtils.d(TAG, "tag = " + tag);
        // A null listener is ignored, which leaves any listener already under that tag in place. A
        // non-null one replaces it.
        if (l != null) {
            listeners.put(tag, l);
        }
        for (Map.Entry<Object, UploadCallback> entry : listeners.entrySet()) {
            LogUtils.d(TAG, "listeners = " + entry.getKey() + "," + entry.getValue());
        }
        LogUtils.d(TAG, "listeners = " + listeners.size());
    }

    /**
     * Removes the listener under this tag; nothing happens if none is registered.
     */
    public void unRegister(Object tag) {
        listeners.remove(tag);
    }


    /**
     * 初始化配置
     */
    private void initUploadManager() {
        Configuration configuration;
        String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qi_niu_oss_record/";
        // 分片上传记录文件存储在外部存储的 'qi_niu_oss_record/' 目录下

        FileRecorder fileRecorder = null;
        // If the recorder cannot be created, the exception is only printed and a null recorder is
        // handed to the builder.
        try {
            fileRecorder = new FileRecorder(recordDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each record is named key + "_._" + the reversed absolute path. For example, key a.jpg
        // and file /sd/x.jpg give a.jpg_._gpj.x/ds/, so the same key from different files gets
        // separate records.
        KeyGenerator keyGen = new KeyGenerator() {
            public String gen(String key, File file) {
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();

                return path;
            }
        };

        configuration = new Configuration.Builder()
                .recorder(fileRecorder, keyGen)
                .build();

        uploadManager = new UploadManager(configuration);

    }

    private QiUploadManager() {
        initUploadManager();
    }

    public static QiUploadManager getInstance() {
        // Double-checked creation: the unsynchronized check skips the lock once the instance
        // exists.
        if (qiNiuUploadManager == null) {
            synchronized (QiUploadManager.class) {
                if (qiNiuUploadManager == null) {
                    qiNiuUploadManager = new QiUploadManager();
                }
            }
        }

        return qiNiuUploadManager;

    }

    /**
     * The caller supplies the storage key as fileName and a token carrying its domain. Byte data
     * takes precedence over filePath; if both are absent, only the start message is posted and the
     * maps are filled.
     */
    void uploadFile(final OkayUploadRequest request, final String fileName, TokenBean tokenBean) {

        // A single field records the mode of the most recent call. uploadComplete routes each
        // completion by its own request's mode.
        mode = request.mode;

        postMainOnStart(request);

        LogUtils.d(TAG, "request.filePath = " + request.filePath + ",isRetry = " + request.isRetry);
        // These entries are stored before the upload starts, so the callbacks, which receive only
        // the key, can map back to the path and domain.
        keys.put(fileName, request.filePath);
        domainNames.put(fileName, tokenBean.getDomainName());

        if (request.data != null) {

            // Byte uploads are tracked for cancelling by the tag's string form, so cancelUpload
            // must be given an object whose toString() matches it.
            cancels.put(request.tag.toString(), false);

            uploadManager.put(request.data, fileName, tokenBean.getToken(), new UpCompletionHandler() {
                @Override
                public void complete(String ke, ResponseInfo info, JSONObject response) {
                    uploadComplete(ke, info, request);
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String ke, double percent) {
                    String path = keys.get(ke);
                    LogUtils.d(TAG, "percent=" + path + ", " + percent);
                    uploadProgress(percent, request);
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    // This runs each time the library checks for cancellation, and a request
                    // without uploadCallback never cancels. A true flag is removed once read, and
                    // a missing entry counts as cancelled, so later checks keep returning true.
                    synchronized (lock) {
                        if (request.uploadCallback == null) {
                            return false;
                        }
                        Boolean cancel = cancels.get(request.tag.toString());
                        LogUtils.d(TAG, "检查取消标识" + cancel + "," + cancels.size());
                        if (cancel != null && cancel) {
                            cancels.remove(request.tag.toString());
                        }
                        return cancel == null ? true : cancel;
                    }
                }
            }));

        } else if (!TextUtils.isEmpty(request.filePath)) {
            LogUtils.d(TAG, "文件上传");
            // File uploads are tracked for cancelling by filePath instead of the tag.
            cancels.put(request.filePath, false);


            uploadManager.put(request.filePath, fileName, tokenBean.getToken(), new UpCompletionHandler() {
                @Override
                public void complete(String ke, ResponseInfo info, JSONObject response) {

                    uploadComplete(ke, info, request);

                }
            }, new UploadOptions(null, null, false
                    , new UpProgressHandler() {
                public void progress(String ke, double percent) {
                    // Only file uploads update the shared percent, so a byte upload leaves the
                    // last file's value in place.
                    mCurrentPercent = (int) (100 * percent);
                    String path = keys.get(ke);

                    LogUtils.d(TAG, "七牛 mCurrentPercent=" + path + ", " + mCurrentPercent);
                    uploadProgress(percent, request);
                }

            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    synchronized (lock) {
                        if (request.uploadCallback == null) {
                            return false;
                        }
                        Boolean cancel = cancels.get(request.filePath);
                        LogUtils.d(TAG, "检查取消标识" + cancel + "," + cancels.size());
                        if (cancel != null && cancel) {
                            cancels.remove(request.filePath);
                        }
                        return cancel == null ? true : cancel;
                    }
                }
            }));
        }


    }

    private void postMainOnStart(OkayUploadRequest request) {

        // The onStart message is queued before the upload call is made, so it reaches the main
        // thread ahead of any progress message.
        Message message = Message.obtain();
        message.obj = request.uploadCallback;
        message.what = UPLOAD_START;
        Bundle bundle = new Bundle();
        bundle.putBoolean("mode", request.mode);
        bundle.putString("path", request.filePath);
        message.setData(bundle);
        handler.sendMessage(message);

    }


    private void uploadProgress(final double percent, OkayUploadRequest request) {

        // Posting happens under the same lock taken by uploadComplete, the cancel checks and the
        // cancel methods.
        synchronized (lock) {

            Message message = Message.obtain();
            message.what = UPLOAD_PROCESS;
            message.obj = request.uploadCallback;
            Bundle bundle = new Bundle();
            bundle.putDouble("percent", percent);
            bundle.putBoolean("mode", request.mode);
            if (request.filePath != null) {
                bundle.putString("path", request.filePath);
            }

            if (request.data != null) {
                // The array itself goes into the bundle, so handleMessage can find the listener
                // keyed by its toString().
                bundle.putByteArray("data", request.data);
                LogUtils.d(TAG, "tag=" + request.data.toString());
            }

            message.setData(bundle);
            handler.sendMessage(message);


        }
    }


    /**
     * 上传完成回调
     *
     * @param key
     * @param info
     * @param request
     */
    private void uploadComplete(String key, ResponseInfo info, OkayUploadRequest request) {

        // The whole completion runs under the lock, so batch lists and cancel flags are not
        // changed at the same time by a cancel call or another completion.
        synchronized (lock) {

            // Batch bookkeeping happens first, and the per-file success or failure message below
            // is still posted for batch members.
            if (request.mode) {
                handleMultipleResult(key, info, request);
            }

            if (request.data != null) {
                cancels.remove(request.tag.toString());
            } else {

                // 保存到本地
                int state = info.isOK() ? 1 : 0;
                // For example, key u_123.jpg passes u, the text before the first underscore, as
                // the last argument. The state is 1 on success and 0 otherwise.
                EventUtils.saveToDb(request.filePath, state, System.currentTimeMillis(), key.split("_")[0]);

                cancels.remove(request.filePath);
            }

            if (info.isOK()) {

                postMainOnSuccess(key, request);
            } else {
                postMainOnFailure(key, info, request);
            }
        }
    }


    /**
     * 处理多文件上传，处理回调
     *
     * @param key
     * @param info
     * @param request
     */
    private void handleMultipleResult(String key, ResponseInfo info, OkayUploadRequest request) {
        // Each completion adds one entry to one of the two lists, taking the path and domain from
        // the maps before postMainOnSuccess removes them.
        OSSCResult result = new OSSCResult();
        if (info.isOK()) {
            result.setUploadType(0);
            result.setPath(keys.get(key));
            result.setFileUrl("http://" + domainNames.get(key) + "/" + key);
            result.setStatusCode(info.statusCode);
            successResults.add(result);
        } else {
            result.setUploadType(0);
            result.setPath(keys.get(key));
            result.setError(info.error);
            result.setStatusCode(info.statusCode);
            failResults.add(result);
        }


        int totalSize = request.totalSize;

        LogUtils.d(TAG, "totalSize=" + totalSize);


        // When the counts reach totalSize, each non-empty list is posted. For example, totalSize 3
        // with two successes and one failure posts one success message and one failure message. A
        // batch whose count never matches posts nothing.
        if (successResults.size() + failResults.size() == totalSize) {
            if (!successResults.isEmpty()) {
                postMainOnAllComplete(request, successResults, UPLOAD_MULTIPLE_SUCCESS);
            }

            if (!failResults.isEmpty()) {
                postMainOnAllComplete(request, failResults, UPLOAD_MULTIPLE_FAILURE);

            }
        }


    }

    /**
     * 多文件上传 回调
     *  @param request
     * @param list
     * @param state
     */
    private void postMainOnAllComplete(final OkayUploadRequest request, List<OSSCResult> list,int state) {

        Message message = Message.obtain();
        message.what = state;
        message.obj = request.uploadCallback;
        Bundle bundle = new Bundle();
        bundle.putBoolean("mode", request.mode);
        // The live list is put in the bundle rather than a copy; handleMessage copies it for the
        // callback and then clears it.
        bundle.putSerializable("result", (Serializable) list);
        message.setData(bundle);
        handler.sendMessage(message);

    }

    /**
     * 上传成功，发送成功消息并回调
     *
     * @param key
     * @param request
     */
    private void postMainOnSuccess(String key, final OkayUploadRequest request) {
        LogUtils.d(TAG, "info.isOK()");

        Message message = Message.obtain();
        message.what = UPLOAD_SUCCESS;
        message.obj = request.uploadCallback;
        Bundle bundle = new Bundle();
        // The key's path and domain mappings are read and dropped here, so a later lookup for the
        // same key finds neither.
        String path = keys.get(key);
        keys.remove(key);
        if (path != null) {
            bundle.putString("path", path);
        }

        if (request.data != null) {
            bundle.putByteArray("data", request.data);
        }
        bundle.putBoolean("mode", request.mode);

        String domainName = domainNames.get(key);
        domainNames.remove(key);
        bundle.putString("domainName", domainName);
        bundle.putString("key", key);
        message.setData(bundle);
        handler.sendMessage(message);

        OSSCResult ossResult = new OSSCResult();
        ossResult.setUploadType(0);
        ossResult.setPath(path);
        ossResult.setState(UploadState.UPLOAD_SUCCESS);
        ossResult.setFileUrl("http://" + domainName + "/" + key);
        ossResult.setStatusCode(200);
        ossResult.setTag(request.tag);

        List<OSSCResult> list = new ArrayList<>();
        list.add(ossResult);

        // okUploadCallback is called directly on the completion thread, not through the
        // main-thread handler, and its result also carries the request tag.
        if (request.okUploadCallback != null) {
            request.okUploadCallback.onSuccess(list);
        }

    }

    /**
     * 上传失败，记录断点信息并回调
     *
     * @param key
     * @param info
     * @param request
     */
    private void postMainOnFailure(String key, final ResponseInfo info, final OkayUploadRequest request) {

        // File uploads save a resume point before the outcome is chosen. It is the part of the key
        // between the first underscore and the first dot, so u_123.jpg gives 123, saved together
        // with the shared percent. The key must contain an underscore followed later by a dot.
        if (request.data == null) {
            // 截取 “_” 与 “.” 之间的部分
            String result = key.substring(key.indexOf("_") + 1, key.indexOf("."));
            SPUtils.putString(UploadProvider.context, "qi_niu_" + keys.get(key), result);
            SPUtils.putInt(UploadProvider.context, "qi_niu_percent_" + keys.get(key), mCurrentPercent);
        }


        Message message = Message.obtain();
        message.obj = request.uploadCallback;
        LogUtils.d(TAG, "postMainOnFailure statusCode = " + info.statusCode + ", isRetry " + request.isRetry);
        // Status -2 is handled as a cancel. A 401, and for requests marked isRetry the three
        // listed codes, are passed back through stateCallback.onRetry instead of posting a
        // failure.
        if (info.statusCode == -2) {
            //取消
            message.what = UPLOAD_CANCEL;
            Bundle bundle = new Bundle();
            bundle.putBoolean("mode", request.mode);

            String path = keys.get(key);
            keys.remove(key);
            bundle.putString("path", path);
            bundle.putString("key", key);
            message.setData(bundle);
            handler.sendMessage(message);
            if (request.okUploadCallback != null) {
                request.okUploadCallback.onCancel(request.tag);
            }
        } else if (info.statusCode == 401) {
            // 401 未授权，重试

            request.stateCallback.onRetry(request, 5);

        } else if ((request.isRetry && (info.statusCode == -1001 || info.statusCode == -1004 || info.statusCode == -1003))) {

            // For a single-mode request with a stored a_li_resume_upload_ entry, that entry is
            // removed and the failure is reported instead of retried. In all other cases onRetry
            // is called with 0.
            String aLiResumeKey = SPUtils.getString(UploadProvider.context, "a_li_resume_upload_" + request.filePath, "");
            if (!request.mode && !TextUtils.isEmpty(aLiResumeKey)) {
                SPUtils.remove(UploadProvider.context, "a_li_resume_upload_" + request.filePath);
                LogUtils.d(TAG, "是从阿里回调过来的,不再重试，直接回调失败");

                message.what = UPLOAD_FAILURE;

                Bundle bundle = new Bundle();
                bundle.putInt("code", info.statusCode);
                bundle.putString("ex", info.error);
                bundle.putString("path", request.filePath);
                bundle.putBoolean("mode", request.mode);
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                request.stateCallback.onRetry(request, 0);
            }

        } else {
            // Any other code reports failure to the main-thread callbacks and to okUploadCallback,
            // whose result carries only the tag.
            message.what = UPLOAD_FAILURE;

            Bundle bundle = new Bundle();
            bundle.putInt("code", info.statusCode);
            bundle.putString("ex", info.error);
            bundle.putString("path", request.filePath);
            bundle.putBoolean("mode", request.mode);
            message.setData(bundle);
            handler.sendMessage(message);

            OSSCResult result = new OSSCResult();
            result.setTag(request.tag);

            List<OSSCResult> list = new ArrayList<>();
            list.add(result);
            if (request.okUploadCallback != null) {
                request.okUploadCallback.onFailure(list);
            }
        }
    }

    /**
     * 取消其中一个上传任务，将对应的取消标识置为 true，
     * 由上传过程中的取消检查来响应
     */
    void cancelUpload(Object request) {
        // The flag key is request.toString(), which must equal the tag string or filePath stored
        // by uploadFile. The upload stops only when the library next polls its cancel signal.
        LogUtils.d(TAG, "tag=" + request);
        synchronized (lock) {
            cancels.put(request.toString(), true);
        }
    }

    void cancelAll() {
        // Marks every tracked upload as cancelled and at once calls onCancel, on the calling
        // thread, for any listener registered under the same key object.
        synchronized (lock) {

        Iterator<Map.Entry<Object, Boolean>> it = cancels.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Object, Boolean> entry = it.next();

            Object key = entry.getKey();
            cancels.put(key.toString(), true);

            UploadCallback l = listeners.get(key);
            if (l != null) {
                l.onCancel();
            }
            LogUtils.d(TAG, "tag = " + key + "," + l);

        }
        }
    }
}
