/*
 * Checks an upload request, normalizes it and queues one or more per-item requests on
 * OkQueueManager, then starts the queue with execute. uploadFile picks one branch, and the first
 * that matches wins: stream data (data, inputStream or strData), a single filePath, a list of
 * paths, then a list of byte arrays. Each multi-item request is split into per-item copies that
 * share its settings, with priority clamped to 0 or 1. Check failures go through failListener,
 * which reports only to uploadCallback and never to stateCallback. Cancellation is passed by
 * UploadType to the matching per-provider manager singleton.
 */
package com.lorvavik.sdk.smartstorage.manager;

import android.text.TextUtils;

import com.lorvavik.sdk.smartstorage.model.OSSCResult;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;
import com.lorvavik.sdk.smartstorage.provider.UploadProvider;
import com.lorvavik.sdk.smartstorage.task.OkQueueManager;
import com.lorvavik.sdk.smartstorage.task.UploadThreadPool;
import com.lorvavik.sdk.smartstorage.utils.AppUtils;
import com.lorvavik.sdk.smartstorage.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class OkUploadManager {
    private final static AtomicLong SEQ_SEED = new AtomicLong(0);
    private final String TAG = OkUploadManager.class.getSimpleName();
    private static OkUploadManager okUploadManager = null;
    private UploadThreadPool uploadThreadPool;

    private OkUploadManager() {
        uploadThreadPool = new UploadThreadPool();
    }

    public static OkUploadManager getInstance() {
        if (okUploadManager == null) {
            synchronized (OkUploadManager.class) {
                if (okUploadManager == null) {
                    okUploadManager = new OkUploadManager();
                }
            }
        }
        return okUploadManager;
    }

    /**
     * 开启上传流程
     *
     * @param request
     */
    public void uploadFile(OkayUploadRequest request) {
        // Any context set by the caller is overwritten with the provider's context.
        request.context = UploadProvider.context;
        // This branch wins whenever any stream field is set, even if filePath or paths are also
        // given.
        if (request.data != null || request.inputStream != null || request.strData != null) {
            //流式上传
            if (TextUtils.isEmpty(request.fileSuffix)) {
                failListener("流式上传时需要上传后缀名", 1008, request);
                return;
            }
            // Only type code 4 is accepted here, matching the image-only error message.
            int fileType = AppUtils.getFileType(request.fileSuffix);
            if (fileType != 4) {
                failListener("流式上传只支持图片类", 1007, request);
                return;
            }
            // The stream is read fully into data. On IOException the error is only printed, so
            // data may stay null and be rejected below unless strData is set.
            if (request.inputStream != null) {
                try {
                    request.data = AppUtils.inputToByte(request.inputStream);
                    if (request.tag == null) {
                        request.tag = request.inputStream.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // strData overwrites any data read from the stream and replaces the suffix with "svg"
            // or "base64". The suffix check above has already run on the caller's suffix.
            if (!TextUtils.isEmpty(request.strData)) {
                if (request.tag == null) {
                    request.tag = request.strData;
                }
                request.data = request.strData.getBytes();
                if (request.strData.contains("<svg")) {
                    request.fileSuffix = "svg";
                } else {
                    request.fileSuffix = "base64";
                }
            }
            if (request.data == null) {
                failListener("request.data is null", 1010, request);
                return;
            }
            // Tag order is: caller's tag, then the stream's toString, then strData, then the byte
            // array's toString. That last one depends on object identity, so two equal arrays
            // still get different tags.
            if (request.tag == null) {
                request.tag = request.data.toString();
            }
            OkQueueManager.getInstance().add(request);
            OkQueueManager.getInstance().execute();
        } else if (!TextUtils.isEmpty(request.filePath)) {
            //单文件上传
            if (!request.filePath.contains(".")) {
                failListener("上传文件没有后缀名", 1012, request);
                return;
            }
            OkQueueManager.getInstance().add(request);
            OkQueueManager.getInstance().execute();
        } else if (request.paths != null && !request.paths.isEmpty()) {
            // Paths are queued without any suffix or file-type check.
            multipleUploadFile(request);
        } else if (request.bytes != null && !request.bytes.isEmpty()) {
            //字节数组上传
            if (checkByteRequest(request)) return;
            multipleUploadByte(request);
        } else {
            failListener("no upload file or byte", 1009, request);
        }
    }

    /**
     * Throws only when fileSuffix is null and fileSuffixes is missing, empty or a different length
     * from bytes. For example, with 3 byte arrays, 2 suffixes and fileSuffix "png", nothing is
     * thrown and the 2 suffixes are type-checked, yet getByteRequest later gives "png" to all 3
     * items because the sizes differ. An empty fileSuffix skips the type check.
     */
    private boolean checkByteRequest(OkayUploadRequest request) {
        if (request.fileSuffix == null && (request.fileSuffixes == null || request.fileSuffixes.isEmpty()
                || request.fileSuffixes.size() != request.bytes.size())) {
            throw new RuntimeException("the param fileSuffix or fileSuffixes is null or empty");
        } else if (request.fileSuffixes != null && request.fileSuffixes.size() > 0) {
            for (String simpleName : request.fileSuffixes) {
                int fileType = AppUtils.getFileType(simpleName);
                if (fileType != 4) {
                    failListener("流式上传只支持图片类", 1007, request);
                    return true;
                }
            }
        } else {
            if (!TextUtils.isEmpty(request.fileSuffix)) {
                int fileType = AppUtils.getFileType(request.fileSuffix);
                if (fileType != 4) {
                    failListener("流式上传只支持图片类", 1007, request);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All copies are added before a single execute call, so the queue sees the whole batch at
     * once.
     */
    private void multipleUploadFile(OkayUploadRequest request) {
        LogUtils.d(TAG, "paths size = " + request.paths.size());
        for (int i = 0; i < request.paths.size(); i++) {
            OkayUploadRequest cloneRequest = getRequest(request, i);
            OkQueueManager.getInstance().add(cloneRequest);
        }
        OkQueueManager.getInstance().execute();
    }

    private OkayUploadRequest getRequest(OkayUploadRequest original, int pos) {
        int priority = 0;
        String filePath = original.paths.get(pos);
        // A caller tag is shared by every copy, so cancelling with it covers the whole batch.
        // Without one, each path is its own tag.
        Object tag = original.tag == null ? filePath : original.tag;
        try {
            // A missing priorities list, a short one or a null entry throws here and leaves
            // priority at 0. Values are clamped, for example 5 to 1 and -2 to 0.
            priority = original.priorities.get(pos);
            if (priority > 1) {
                priority = 1;
            } else if (priority < 0) {
                priority = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new OkayUploadRequest.Builder()
                .withContext(original.context)
                .baseUrl(original.baseUrl)
                .addHeaders(original.headers)
                .tag(tag)
                .totalSize(original.paths.size())
                .type(original.type)
                .mode(original.mode)
                .isRetry(original.isRetry)
                .addCode(original.fileCode)
                .addPath(filePath)
                .priority(priority)
                .addUploadCallback(original.uploadCallback)
                .addInternalStateCallback(original.stateCallback)
                .build();
    }

    private void multipleUploadByte(OkayUploadRequest okayUploadRequest) {
        for (int i = 0; i < okayUploadRequest.bytes.size(); i++) {
            OkayUploadRequest okRequest = getByteRequest(okayUploadRequest, i);
            OkQueueManager.getInstance().add(okRequest);
        }
        OkQueueManager.getInstance().execute();
    }

    /**
     * The caller's tag is ignored here: each copy is tagged by its own array's toString.
     */
    private OkayUploadRequest getByteRequest(OkayUploadRequest original, int pos) {
        byte[] data = original.bytes.get(pos);
        String fileSuffix = "";
        int priority = 0;
        try {
            // Per-item suffixes are used only when their count equals the number of arrays.
            // Otherwise every item gets fileSuffix, or "" when fileSuffix is empty.
            if (original.fileSuffixes != null && original.fileSuffixes.size() == original.bytes.size()) {
                fileSuffix = original.fileSuffixes.get(pos);
            } else {
                if (!TextUtils.isEmpty(original.fileSuffix)) {
                    fileSuffix = original.fileSuffix;
                }
            }
            // A failure here leaves the suffix already chosen and keeps priority at 0.
            priority = original.priorities.get(pos);
            if (priority > 1) {
                priority = 1;
            } else if (priority < 0) {
                priority = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new OkayUploadRequest.Builder()
                .withContext(original.context)
                .baseUrl(original.baseUrl)
                .addHeaders(original.headers)
                .priority(priority)
                .tag(data.toString())
                .type(original.type)
                .isRetry(original.isRetry)
                .totalSize(original.bytes.size())
                .mode(original.mode)
                .addData(data)
                .addSuffix(fileSuffix)
                .addUploadCallback(original.uploadCallback)
                .addInternalStateCallback(original.stateCallback)
                .build();
    }

    /**
     * Reports one result with the message and code. Nothing happens when no uploadCallback is set.
     */
    private static void failListener(String errMsg, int errCode, OkayUploadRequest request) {
        OSSCResult errResult = new OSSCResult();
        errResult.setError(errMsg);
        errResult.setStatusCode(errCode);
        List<OSSCResult> results = new ArrayList<>();
        results.add(errResult);
        if (request != null && request.uploadCallback != null) {
            request.uploadCallback.onFailure(results);
        }
    }

    /**
     * Cancel the data（file，multi file，byte，multi byte，inputStream）upload
     * 取消流式（文件，多个文件，字节，多个字节，流）的上传
     *
     * @param type
     */
    public void cancelUpload(UploadType type, Object tag) {
        // Any type without a case here does nothing. For OKAY_IDC the tag must match the one the
        // call was started with.
        switch (type) {
            case QI_NIU:
                QiUploadManager.getInstance().cancelUpload(tag);
                break;
            case A_LI:
                AliUploadManager.getInstance().cancelUpload(tag);
                break;
            case OKAY_IDC:
                IdcUploadManager.getInstance().cancelUpload(tag);
                break;
            default:
                break;
        }
    }

    /**
     * 取消特定类型的上传
     *
     * @param type
     */
    public void cancelAll(UploadType type) {
        // Only QI_NIU and A_LI are handled. Every other type falls to default and does nothing.
        switch (type) {
            case QI_NIU:
                QiUploadManager.getInstance().cancelAll();
                break;
            case A_LI:
                AliUploadManager.getInstance().cancelAll();
                break;
            default:
                break;
        }
    }
}
