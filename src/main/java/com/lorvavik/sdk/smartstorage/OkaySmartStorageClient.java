/*
 * Routes each upload request to one of three upload engines (QI_NIU, A_LI, OKAY_IDC) and tracks,
 * per engine, the string tags of uploads in flight. uploadFile checks the request headers and
 * attaches an InternalStateCallback. It then either resumes from progress stored through SPUtils
 * or picks an engine, from request.type or from OSSCNative.request. It records the tag and hands
 * the request to OkUploadManager. When an engine reports failure, retryUpload moves the tag to
 * another engine's list and restarts the upload there. Cancel, register and unRegister use the
 * three tag lists and the shared listener map to reach the manager that currently owns a tag.
 */
package com.lorvavik.sdk.smartstorage;

import android.text.TextUtils;

import com.lorvavik.sdk.smartstorage.callback.InternalStateCallback;
import com.lorvavik.sdk.smartstorage.callback.UploadCallback;
import com.lorvavik.sdk.smartstorage.manager.AliUploadManager;
import com.lorvavik.sdk.smartstorage.manager.OkUploadManager;
import com.lorvavik.sdk.smartstorage.manager.QiUploadManager;
import com.lorvavik.sdk.smartstorage.manager.UploadEngine;
import com.lorvavik.sdk.smartstorage.manager.UploadType;
import com.lorvavik.sdk.smartstorage.model.OSSCResult;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;
import com.lorvavik.sdk.smartstorage.provider.UploadProvider;
import com.lorvavik.sdk.smartstorage.task.OkQueueManager;
import com.lorvavik.sdk.smartstorage.utils.EventUtils;
import com.lorvavik.sdk.smartstorage.utils.LogUtils;
import com.lorvavik.sdk.smartstorage.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

public class OkaySmartStorageClient implements OSSC {
    private final String TAG = OkaySmartStorageClient.class.getSimpleName();
    /**
     * 七牛
     */
    private final int QI_NIU_YUN = 0;
    /**
     * 阿里云
     */
    private final int A_LI_YUN = 1;

    /**
     * Engine code 2 as returned by OSSCNative request and notify; it maps to UploadType.OKAY_IDC,
     * as 0 maps to QI_NIU and 1 to A_LI.
     */
    private final int OKAY_IDC = 2;

    /**
     * Single instance shared by every caller, so the tag lists and listener map below are
     * process-wide state.
     */
    private static OkaySmartStorageClient mInstance;

    /**
     * 注册七牛上传任务
     */
    private List<Object> qiUploadCallbackList = new ArrayList<>();
    /**
     * 注册阿里云上传任务
     */
    private List<Object> aliUploadCallbackList = new ArrayList<>();

    /**
     * Tags of uploads sent to OKAY_IDC; like the other two lists it holds the string keys built by
     * addUploadTag, without duplicates.
     */
    private List<Object> idcUploadCallbackList = new ArrayList<>();

    /**
     * Caller callbacks keyed by request tag; retryUpload reads them to re-register the same
     * callback with the manager that takes over, and the cancel methods fire and drop them.
     */
    private Map<Object, UploadCallback> listeners = new HashMap<>();

    private OSSCNative mOSSCNative;

    private OkaySmartStorageClient() {
        mOSSCNative = OSSCNative.getInstance();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null outside it from
     * each building an instance.
     */
    public static OkaySmartStorageClient getInstance() {
        if (mInstance == null) {
            synchronized (OkaySmartStorageClient.class) {
                if (mInstance == null) {
                    mInstance = new OkaySmartStorageClient();
                }
            }
        }
        return mInstance;
    }


    /**
     * Validation failures are reported through request.uploadCallback and return without queuing
     * anything; request must be non-null, or a RuntimeException is thrown.
     */
    @Override
    public void uploadFile(final OkayUploadRequest request) {
        if (request == null) {
            throw new RuntimeException("the param request is null");
        }
        if (request.headers == null || request.headers.isEmpty()) {
            // The messages come from UploadProvider.context (request.context is set only later,
            // by OkUploadManager). Codes 1005, 1006 and 1011 tell a missing header map, token
            // and uid apart.
            failListener(request, UploadProvider.context.getResources().getString(R.string.header_is_null), 1005);
            return;
        }
        String token = (String) request.headers.get("token");
        if (TextUtils.isEmpty(token)) {
            failListener(request, UploadProvider.context.getResources().getString(R.string.token_is_null), 1006);
            return;
        }
        String uid = (String) request.headers.get("uid");
        if (TextUtils.isEmpty(uid)) {
            failListener(request, UploadProvider.context.getResources().getString(R.string.uid_is_null), 1011);
            return;
        }
        // Reports the header map as an event only when EventUtils says reporting is on; this runs
        // before any engine is chosen.
        if (EventUtils.isReport()) {
            EventUtils.uploadEvent(request.headers);
        }
        // Installed before routing so each engine can report back here: success and failure only
        // drop the tag from whichever list holds it, and retry hands the request to retryUpload.
        request.stateCallback = new InternalStateCallback() {
            @Override
            public void onSuccess(Object tag) {
                // The tag is looked up in the Qiniu list, then the Aliyun list, and anything else
                // is removed from the IDC list, where an absent tag is simply a no-op.
                if (qiUploadCallbackList.contains(tag)) {
                    qiUploadCallbackList.remove(tag);
                } else if (aliUploadCallbackList.contains(tag)) {
                    aliUploadCallbackList.remove(tag);
                } else {
                    idcUploadCallbackList.remove(tag);
                }
            }

            @Override
            public void onRetry(OkayUploadRequest request, int type) {
                retryUpload(request, type);
            }

            @Override
            public void onFailed(Object tag) {
                if (qiUploadCallbackList.contains(tag)) {
                    qiUploadCallbackList.remove(tag);
                } else if (aliUploadCallbackList.contains(tag)) {
                    aliUploadCallbackList.remove(tag);
                } else {
                    idcUploadCallbackList.remove(tag);
                }
            }
        };
        // A resumable file upload is started inside whetherResumeUpload, so returning here avoids
        // starting it twice.
        if (whetherResumeUpload(request)) return;
        if (request.type == null) {
            request.isRetry = true;
            // Engine 0, 1 or 2 is chosen by the native side; any other value leaves request.type
            // null and adds no tag, but the request is still handed to OkUploadManager below.
            int type = mOSSCNative.request(null);
            switch (type) {
                case QI_NIU_YUN:
                    request.type = UploadType.QI_NIU;
                    LogUtils.d(TAG, "switch QI_NIU SDK");
                    addUploadTag(qiUploadCallbackList, request);
                    // Unless request.mode is set, a Qiniu upload clears the marker that
                    // whetherResumeUpload sets when it resumes on Aliyun.
                    if (!request.mode)
                        SPUtils.remove(UploadProvider.context, "a_li_resume_upload_" + request.filePath);
                    break;

                case A_LI_YUN:
                    request.type = UploadType.A_LI;
                    LogUtils.d(TAG, "switch A_LI_YUN SDK");
                    addUploadTag(aliUploadCallbackList, request);
                    break;
                case OKAY_IDC:
                    request.type = UploadType.OKAY_IDC;
                    LogUtils.d(TAG, "switch OKAY_IDC SDK");
                    addUploadTag(idcUploadCallbackList, request);
                    break;
            }
        } else {
            LogUtils.d(TAG, "type = " + request.type);
            // A caller-chosen OKAY_IDC type has no case here, so it reaches OkUploadManager
            // without a tag in idcUploadCallbackList.
            switch (request.type) {
                case QI_NIU:
                    LogUtils.d(TAG, "switch QI_NIU SDK");
                    addUploadTag(qiUploadCallbackList, request);
                    if (!request.mode)
                        SPUtils.remove(UploadProvider.context, "a_li_resume_upload_" + request.filePath);
                    break;
                case A_LI:
                    LogUtils.d(TAG, "switch A_LI_YUN SDK");
                    addUploadTag(aliUploadCallbackList, request);
                    break;
            }
        }
        OkUploadManager.getInstance().uploadFile(request);
    }

    /**
     * Returns true only when it has already started the upload itself, which needs a file path, a
     * stored Qiniu or Aliyun resume key, and a non-zero stored percentage for at least one of
     * them.
     */
    private boolean whetherResumeUpload(OkayUploadRequest request) {
        if (TextUtils.isEmpty(request.filePath)) return false;
        // isRetry is set as soon as type is unset, even when this method then returns false;
        // uploadFile sets it again in that case.
        if (request.type == null) {
            request.isRetry = true;
        }
        // 七牛续传的key值
        String qinNiuKey = SPUtils.getString(UploadProvider.context, "qi_niu_" + request.filePath, "");
        // 阿里云续传的key值
        String aliKey = SPUtils.getString(UploadProvider.context, "a_li_" + request.filePath, "");
        // Either key being present is enough to go on; the percentages below decide which engine
        // resumes.
        if (TextUtils.isEmpty(qinNiuKey) && TextUtils.isEmpty(aliKey)) return false;
        int qnPercent = SPUtils.getInt(UploadProvider.context, "qi_niu_percent_" + request.filePath, 0);
        int aliPercent = SPUtils.getInt(UploadProvider.context, "a_li_percent_" + request.filePath, 0);
        LogUtils.d(TAG, "qnPercent=" + qnPercent + ",aliPercent=" + aliPercent);
        if (qnPercent == 0 && aliPercent == 0) return false;
        // Since && binds before ||, Qiniu wins when its progress is below 100 and at least
        // Aliyun's, when it is 100 and Aliyun has none, or when Aliyun is at 100. For example
        // qn=40, ali=30 picks Qiniu; qn=20, ali=60 picks Aliyun; qn=100, ali=50 fails all three
        // tests and picks Aliyun.
        if (qnPercent != 100 && qnPercent >= aliPercent || qnPercent == 100 && aliPercent == 0 || aliPercent == 100) {
            // A type the caller already set is kept, and no tag is added for it; the upload is
            // still started below.
            if (request.type == null) {
                request.type = UploadType.QI_NIU;
                LogUtils.d("ylf", "续传 switch QI_NIU SDK");
                addUploadTag(qiUploadCallbackList, request);
                SPUtils.remove(UploadProvider.context, "a_li_resume_upload_" + request.filePath);
            }
        } else {
            if (request.type == null) {
                request.type = UploadType.A_LI;
                LogUtils.d("ylf", "续传 switch A_LI_YUN SDK");
                addUploadTag(aliUploadCallbackList, request);
                // Marks the file as resuming on Aliyun; the Qiniu branches of this class remove
                // the same key.
                SPUtils.putString(UploadProvider.context, "a_li_resume_upload_" + request.filePath, "a_li_resume_download");
            }
        }
        OkUploadManager.getInstance().uploadFile(request);
        return true;
    }

    /**
     * Only the first non-null source is used, in the order input stream, string data, data, file
     * path, byte arrays, paths; removeUploadTag keeps the same order so it removes the key stored
     * here.
     */
    private void addUploadTag(List<Object> uploadCallbackList, OkayUploadRequest request) {
        // Stream, data and byte-array sources are keyed by toString(); for a byte array that is
        // the default identity string, so two arrays with equal contents get different tags.
        if (request.inputStream != null) {
            if (!uploadCallbackList.contains(request.inputStream.toString()))
                uploadCallbackList.add(request.inputStream.toString());
        } else if (request.strData != null) {
            if (!uploadCallbackList.contains(request.strData))
                uploadCallbackList.add(request.strData);
        } else if (request.data != null) {
            if (!uploadCallbackList.contains(request.data.toString()))
                uploadCallbackList.add(request.data.toString());
        } else if (request.filePath != null) {
            if (!uploadCallbackList.contains(request.filePath))
                uploadCallbackList.add(request.filePath);
        } else if (request.bytes != null) {
            // Multi-part requests add one tag per element, each skipped if already listed, so the
            // list never holds a duplicate.
            for (byte[] bytes : request.bytes) {
                if (!uploadCallbackList.contains(bytes.toString()))
                    uploadCallbackList.add(bytes.toString());
            }
        } else if (request.paths != null) {
            for (String path : request.paths) {
                if (!uploadCallbackList.contains(path)) {
                    uploadCallbackList.add(path);
                }
            }
        }
    }

    /**
     * List.remove(Object) drops the first equal entry; because addUploadTag never adds duplicates,
     * that is the only entry.
     */
    private void removeUploadTag(List<Object> uploadCallbackList, OkayUploadRequest request) {
        if (request.inputStream != null) {
            uploadCallbackList.remove(request.inputStream.toString());
        } else if (request.strData != null) {
            uploadCallbackList.remove(request.strData);
        } else if (request.data != null) {
            uploadCallbackList.remove(request.data.toString());
        } else if (request.filePath != null) {
            uploadCallbackList.remove(request.filePath);
        } else if (request.bytes != null) {
            for (byte[] bytes : request.bytes) {
                uploadCallbackList.remove(bytes.toString());
            }
        } else if (request.paths != null) {
            for (String path : request.paths) {
                uploadCallbackList.remove(path);
            }
        }
    }


    /**
     * 取消单个文件上传
     */
    @Override
    public void cancel(Object tag) {
        // tag must be non-null; membership is tested on its string form, matching the string keys
        // addUploadTag stores, and the manager is asked to cancel only for the first list that
        // contains it.
        if (qiUploadCallbackList.contains(tag.toString())) {
            LogUtils.d(TAG, "qiUploadCallbackList.contains(tag)");
            OkUploadManager.getInstance().cancelUpload(UploadType.QI_NIU, tag);
            qiUploadCallbackList.remove(tag);
        } else if (aliUploadCallbackList.contains(tag.toString())) {
            LogUtils.d(TAG, "aliUploadCallbackList.contains(tag)");
            OkUploadManager.getInstance().cancelUpload(UploadType.A_LI, tag);
            aliUploadCallbackList.remove(tag);
        } else if (idcUploadCallbackList.contains(tag.toString())) {
            LogUtils.d(TAG, "idcUploadCallbackList.contains(tag)");
            OkUploadManager.getInstance().cancelUpload(UploadType.OKAY_IDC, tag);
            idcUploadCallbackList.remove(tag);
        } else {
            LogUtils.d(TAG, "else.contains(tag)");
        }
        // Besides stopping an active upload, a request still waiting in the OkQueueManager queue
        // with an equal tag is taken out and both its own callback and any registered listener get
        // onCancel.
        OkayUploadRequest okyRequest = null;
        for (OkayUploadRequest request : (PriorityBlockingQueue<OkayUploadRequest>) OkQueueManager.getInstance()
                .getRequestQueue()) {
            if (tag.equals(request.tag)) {
                okyRequest = request;
                break;
            }
        }
        if (okyRequest != null) {
            OkQueueManager.getInstance().getRequestQueue().remove(okyRequest);
            okyRequest.uploadCallback.onCancel();
            UploadCallback callback = listeners.get(okyRequest.tag);
            if (callback != null) {
                callback.onCancel();
                listeners.remove(okyRequest.tag);
            }
        }
    }

    /**
     * 取消单个文件上传，支持七牛云和阿里云
     */
    public void cancelRequest(Object tag) {
        // Logs every Qiniu and Aliyun tag before cancelling; the IDC list is not logged.
        for (Object key : qiUploadCallbackList) {
            LogUtils.e(TAG, "qiUploadCallbackList = " + key.toString());
        }
        for (Object value : aliUploadCallbackList) {
            LogUtils.e(TAG, "aliUploadCallbackList = " + value.toString());
        }

        // Unlike cancel, only the IDC branch removes the tag from its list here; the Qiniu and
        // Aliyun lists keep it.
        if (qiUploadCallbackList.contains(tag.toString())) {
            LogUtils.d(TAG, "qiUploadCallbackList.contains(tag)");
            OkUploadManager.getInstance().cancelUpload(UploadType.QI_NIU, tag);
            // A tag in the Qiniu list is cancelled on both Qiniu and Aliyun, covering a request
            // that retryUpload has moved between them.
            OkUploadManager.getInstance().cancelUpload(UploadType.A_LI, tag);
        } else if (aliUploadCallbackList.contains(tag.toString())) {
            LogUtils.d(TAG, "aliUploadCallbackList.contains(tag)");
            OkUploadManager.getInstance().cancelUpload(UploadType.A_LI, tag);
        } else if (idcUploadCallbackList.contains(tag.toString())) {
            LogUtils.d(TAG, "idcUploadCallbackList.contains(tag)");
            OkUploadManager.getInstance().cancelUpload(UploadType.OKAY_IDC, tag);
            idcUploadCallbackList.remove(tag);
        } else {
            LogUtils.d(TAG, "else.contains(tag)");
        }
        OkayUploadRequest okyRequest = null;
        for (OkayUploadRequest request : (PriorityBlockingQueue<OkayUploadRequest>) OkQueueManager.getInstance()
                .getRequestQueue()) {
            if (tag.equals(request.tag)) {
                okyRequest = request;
                break;
            }
        }
        if (okyRequest != null) {
            OkQueueManager.getInstance().getRequestQueue().remove(okyRequest);
            okyRequest.uploadCallback.onCancel();
            UploadCallback callback = listeners.get(okyRequest.tag);
            if (callback != null) {
                callback.onCancel();
                listeners.remove(okyRequest.tag);
            }
        }
    }

    /**
     * Returns the live map, so changes made by the caller affect the callbacks this class fires
     * and re-registers.
     */
    public Map<Object, UploadCallback> getListeners() {
        return listeners;
    }

    /**
     * 取消所有队列中的文件上传，支持七牛云和阿里云
     */
    @Override
    public void cancelAll() {
        // PriorityBlockingQueue iterates over a snapshot, so removing each request inside the loop
        // does not disturb the iteration.
        for (OkayUploadRequest request : (PriorityBlockingQueue<OkayUploadRequest>) OkQueueManager.getInstance()
                .getRequestQueue()) {
            LogUtils.d(TAG, "cancelAll = " + request.tag);
            request.uploadCallback.onCancel();
            UploadCallback callback = listeners.get(request.tag);
            if (callback != null) {
                callback.onCancel();
                listeners.remove(request.tag);
            }
            OkQueueManager.getInstance().getRequestQueue().remove(request);
        }
        // Only Qiniu and Aliyun uploads are cancelled and their lists cleared; OKAY_IDC uploads
        // and idcUploadCallbackList are not touched here.
        OkUploadManager.getInstance().cancelAll(UploadType.QI_NIU);
        qiUploadCallbackList.clear();
        OkUploadManager.getInstance().cancelAll(UploadType.A_LI);
        aliUploadCallbackList.clear();
    }

    /**
     * 取消所有队列中的文件上传
     */
    public void cancelAll(UploadType type) {
        // Every queued request is cancelled whatever engine it targets; the type argument limits
        // only which in-flight uploads and tag list are cleared below.
        for (OkayUploadRequest request : (PriorityBlockingQueue<OkayUploadRequest>) OkQueueManager.getInstance()
                .getRequestQueue()) {
            LogUtils.d(TAG, "cancelAll = " + request.tag);
            request.uploadCallback.onCancel();
            UploadCallback callback = listeners.get(request.tag);
            if (callback != null) {
                callback.onCancel();
                listeners.remove(request.tag);
            }
            OkQueueManager.getInstance().getRequestQueue().remove(request);
        }
        // OKAY_IDC has no case, so for it only the queue is emptied.
        switch (type) {
            case QI_NIU:
                OkUploadManager.getInstance().cancelAll(UploadType.QI_NIU);
                qiUploadCallbackList.clear();
                break;
            case A_LI:
                OkUploadManager.getInstance().cancelAll(UploadType.A_LI);
                aliUploadCallbackList.clear();
                break;
        }
    }

    /**
     * 注册单个文件的监听器
     *
     * @param key   Object
     * @param value UploadCallback
     */
    public void register(Object key, UploadCallback value) {
        // A null callback is not stored in the map, but it is still passed on to the engine
        // manager below.
        if (null != value) {
            listeners.put(key, value);
        }
        // The manager is chosen by which list holds the key, so the key must equal the stored tag
        // string; a key in neither list, such as an IDC upload, is only kept in the map.
        if (qiUploadCallbackList.contains(key)) {
            LogUtils.d(TAG, " qiUploadCallbackList register = " + key);
            QiUploadManager.getInstance().register(key, value);
        } else if (aliUploadCallbackList.contains(key)) {
            AliUploadManager.getInstance().register(key, value);
        }
    }

    /**
     * 注册单个文件的监听器
     *
     * @param key   Object
     * @param value UploadCallback
     */
    public void register(UploadType type, Object key, UploadCallback value) {
        if (null != value) {
            listeners.put(key, value);
        }
        // Here the caller names the engine, so the key need not be in any tag list yet; OKAY_IDC
        // only updates the map.
        switch (type) {
            case QI_NIU:
                QiUploadManager.getInstance().register(key, value);
                break;
            case A_LI:
                AliUploadManager.getInstance().register(key, value);
                break;
        }
    }

    /**
     * The map entry is dropped first; the engine manager is told only if the key is still in the
     * Qiniu or Aliyun list.
     */
    public void unRegister(Object key) {
        listeners.remove(key);
        if (qiUploadCallbackList.contains(key)) {
            QiUploadManager.getInstance().unRegister(key);
        } else if (aliUploadCallbackList.contains(key)) {
            AliUploadManager.getInstance().unRegister(key);
        }
    }

    /**
     * 运营商或过程失败后重新切换上传
     */
    private void retryUpload(final OkayUploadRequest request, final int state) {
        // The request leaves the alive set before any restart, so a new attempt starts from a
        // clean entry.
        OkQueueManager.getInstance().getAliveRequest().remove(request);
        LogUtils.d(TAG, "retryUpload type = " + state);
        // First the tag is removed from the list of the engine that failed: states 0 and 5 clear
        // the Qiniu list, 1, 4 and 6 the Aliyun list, and 2 the IDC list.
        switch (state) {
            // 七牛
            case QI_NIU_YUN:
            case 5:
                removeUploadTag(qiUploadCallbackList, request);
                break;
            // 阿里
            case A_LI_YUN:
            case 4:
            case 6:
                removeUploadTag(aliUploadCallbackList, request);
                break;
            case OKAY_IDC:
                removeUploadTag(idcUploadCallbackList, request);
                break;
        }
        // States 4 and 5 force Qiniu and 6 forces Aliyun; any other state asks the native side for
        // the next engine. For example, state 4 removes the tag from the Aliyun list and then adds
        // it to the Qiniu list, while state 5 removes and re-adds it on Qiniu.
        switch (state) {
            case 4:
            case 5:
                LogUtils.d("ylf", "switch QI_NIU SDK");
                request.type = UploadType.QI_NIU;
                addUploadTag(qiUploadCallbackList, request);
                // Qiniu and Aliyun retries run directly on UploadEngine rather than through
                // OkUploadManager.uploadFile.
                UploadEngine.getInstance().execute(request);
                // Re-registering the stored listener with the new manager keeps progress and
                // results going to the caller's original callback; a null entry is passed on as
                // is.
                UploadCallback qiniuCallback = listeners.get(request.tag);
                QiUploadManager.getInstance().register(request.tag, qiniuCallback);
                break;
            case 6:
                LogUtils.d("ylf", "switch A_LI_YUN SDK");
                request.type = UploadType.A_LI;
                addUploadTag(aliUploadCallbackList, request);
                UploadEngine.getInstance().execute(request);
                UploadCallback aliyunCallback = listeners.get(request.tag);
                LogUtils.d("ylf", "tag = " + request.tag + "," + aliyunCallback);
                AliUploadManager.getInstance().register(request.tag, aliyunCallback);
                break;
            default:
                // notify returns the next engine code for this failure state, using the same 0, 1
                // and 2 meanings as request does.
                int type = mOSSCNative.notify(null, 0, state);
                switch (type) {
                    case QI_NIU_YUN:
                        LogUtils.d("ylf", "switch QI_NIU SDK");
                        addUploadTag(qiUploadCallbackList, request);
                        request.type = UploadType.QI_NIU;
                        UploadEngine.getInstance().execute(request);
                        UploadCallback uploadCallback = listeners.get(request.tag);
                        QiUploadManager.getInstance().register(request.tag, uploadCallback);
                        break;

                    case A_LI_YUN:
                        request.type = UploadType.A_LI;
                        LogUtils.d("ylf", "retry switch A_LI_YUN SDK");
                        addUploadTag(aliUploadCallbackList, request);
                        UploadEngine.getInstance().execute(request);
                        UploadCallback uploadCallback1 = listeners.get(request.tag);
                        LogUtils.d("ylf", "tag = " + request.tag + "," + uploadCallback1);
                        AliUploadManager.getInstance().register(request.tag, uploadCallback1);
                        break;
                    case OKAY_IDC:
                        LogUtils.d("ylf", "switch OKAY_IDC SDK");
                        request.type = UploadType.OKAY_IDC;
                        addUploadTag(idcUploadCallbackList, request);
                        // Unlike the Qiniu and Aliyun cases, an IDC retry goes back through
                        // OkUploadManager and re-registers no listener.
                        OkUploadManager.getInstance().uploadFile(request);
                        break;
                    default:
                        // No engine is left to try: the upload has failed.
                        request.stateCallback.onFailed(request.filePath);
                        // The failure result is sent only when the request has an upload callback,
                        // and it carries code 500.
                        if (request.uploadCallback != null) failListener(request, "上传失败", 500);
                        break;
                }
                break;
        }
    }

    /**
     * Wraps one result, holding request.filePath (null for requests without a file), the message
     * and the code, in a single-element list, because onFailure takes a list.
     */
    private void failListener(OkayUploadRequest request, String error, int code) {
        OSSCResult result = new OSSCResult();
        result.setPath(request.filePath);
        result.setError(error);
        result.setStatusCode(code);
        List<OSSCResult> list = new ArrayList<>();
        list.add(result);
        request.uploadCallback.onFailure(list);
    }

}
