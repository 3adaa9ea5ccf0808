/*
 * Sends one local file as a multipart form post to "file/fileSave" under the request's baseUrl,
 * then turns the outcome into calls on the request's callbacks. uploadFile reports onStart, builds
 * form fields from the file's extension, type code and the given name, attaches the request's
 * headers and tag, and starts an asynchronous call with an IdcUploadCallback. That callback reads
 * the body as text, sends network errors to cancel or retry, and gives non-null bodies to
 * handleResponse, which reads the JSON "meta" block and reports success, final failure or retry.
 * uploadCallback is optional throughout, but stateCallback is called on every outcome except
 * cancellation, so it must be set.
 */
package com.lorvavik.sdk.smartstorage.manager;

import com.lorvavik.romhttp.OkayHttpHead;
import com.lorvavik.sdk.smartstorage.model.OSSCResult;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;
import com.lorvavik.sdk.smartstorage.utils.AppUtils;
import com.lorvavik.sdk.smartstorage.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcUploadManager {
    private final String TAG = IdcUploadManager.class.getSimpleName();
    /**
     * Lazily created single instance, shared by every caller of getInstance.
     */
    private static IdcUploadManager idcUploadManager = null;

    private IdcUploadManager() {
    }

    /**
     * Tests for null both outside and inside the lock, so the lock is only taken while no instance
     * exists yet.
     */
    public static IdcUploadManager getInstance() {
        if (idcUploadManager == null) {
            synchronized (QiUploadManager.class) {
                if (idcUploadManager == null) {
                    idcUploadManager = new IdcUploadManager();
                }
            }
        }
        return idcUploadManager;
    }

    void uploadFile(OkayUploadRequest okayUploadRequest, String fileName) {
        if (okayUploadRequest.uploadCallback != null) {
            okayUploadRequest.uploadCallback.onStart(okayUploadRequest.filePath);
        }
        OkayHttpHead httpHead = new OkayHttpHead.Builder().setHeaders(okayUploadRequest.headers).build();
        String extensionName = AppUtils.getExtensionName(okayUploadRequest.filePath);//文件后缀名
        int fileType = AppUtils.getFileType(okayUploadRequest.filePath);//文件主要类型
        // The server receives the extension, the numeric type code and the caller's file name as
        // plain form fields next to the file part.
        Map<String, String> params = new HashMap<>();
        params.put("fileType", extensionName);
        params.put("fileTypeCode", String.valueOf(fileType));
        params.put("fileName", fileName);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            LogUtils.d(TAG, "entry:" + entry.getKey() + "--" + entry.getValue());
        }
        File file = new File(okayUploadRequest.filePath);
        // baseUrl is joined by plain concatenation, so it needs a trailing slash for
        // "file/fileSave" to become its own path segment.
        String url = okayUploadRequest.baseUrl + "file/fileSave";
        LogUtils.d(TAG, "url:" + url);
        // The file part uses the file's own name on disk, while the "fileName" field carries the
        // name passed in.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().addFile("file", file.getName(), file)
                .url(url);
        // The call carries the request's tag, so cancelUpload with that tag cancels it.
        postFormBuilder.params(params).headers(httpHead.mHeadMap).tag(okayUploadRequest.tag)
                .build().execute(new IdcUploadCallback(okayUploadRequest));
    }

    class IdcUploadCallback extends StringCallback {
        OkayUploadRequest okayUploadRequest;

        IdcUploadCallback(OkayUploadRequest okayUploadRequest) {
            this.okayUploadRequest = okayUploadRequest;
        }

        @Override
        public String parseNetworkResponse(Response response, int id) {
            try {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtils.d(TAG, e.getMessage() + "," + call.isCanceled());
            // A canceled call is not retried; onCancel fires only when a callback is set.
            if (call.isCanceled()) {
                if (okayUploadRequest.uploadCallback != null) {
                    okayUploadRequest.uploadCallback.onCancel();
                }
            } else {
                // Every error that is not a cancellation is handed to stateCallback for retry,
                // passing 2 as the second argument.
                okayUploadRequest.stateCallback.onRetry(okayUploadRequest, 2);
            }
        }

        @Override
        public void onResponse(String response, int id) {
            if (response == null) {
                okayUploadRequest.stateCallback.onRetry(okayUploadRequest, 2);
                return;
            }
            handleResponse(response, okayUploadRequest);
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            super.inProgress(progress, total, id);
            // The result passed with each progress event is empty, and only the percentage is
            // meaningful: a fraction of 0.25 is reported as 25.
            OSSCResult result = new OSSCResult();
            if (okayUploadRequest.uploadCallback != null) {
                okayUploadRequest.uploadCallback.onProgress(result, progress * 100);
            }
        }
    }

    /**
     * A body that is not valid JSON ends in the catch block, which asks for a retry. Every other
     * outcome reaches uploadCallback, if one is set, and then stateCallback.
     */
    private void handleResponse(String responseText, OkayUploadRequest okayUploadRequest) {
        LogUtils.d(TAG, "response:" + responseText);
        try {
            JSONObject jsonObject = new JSONObject(responseText);
            JSONObject metaObject = jsonObject.optJSONObject("meta");
            // A response without a "meta" object fails at once with status 500 and is not retried.
            if (metaObject == null) {
                OSSCResult result = new OSSCResult();
                result.setError("上传IDC失败");
                result.setStatusCode(500);
                if (okayUploadRequest.uploadCallback != null) {
                    List<OSSCResult> results = new ArrayList<>();
                    results.add(result);
                    okayUploadRequest.uploadCallback.onFailure(results);
                }
                // stateCallback.onFailed is reached whether or not uploadCallback is set.
                okayUploadRequest.stateCallback.onFailed(okayUploadRequest.filePath);
                return;
            }
            // optInt gives 0 when "ecode" is absent, so a meta block without a code counts as
            // success.
            int ecode = metaObject.optInt("ecode");
            if (ecode != 0) {
                //这些状态码直接失败，不再重试
                if (ecode == 70005 || ecode == 40003 || ecode == -4) {
                    OSSCResult result = new OSSCResult();
                    result.setError(metaObject.optString("emsg"));
                    result.setStatusCode(ecode);
                    if (okayUploadRequest.uploadCallback != null) {
                        List<OSSCResult> results = new ArrayList<>();
                        results.add(result);
                        okayUploadRequest.uploadCallback.onFailure(results);
                    }
                    okayUploadRequest.stateCallback.onFailed(okayUploadRequest.filePath);
                } else {
                    //其余情况需要重试
                    okayUploadRequest.stateCallback.onRetry(okayUploadRequest, 2);
                }
            } else {
                //上传成功
                OSSCResult result = new OSSCResult();
                // "data" is optional: without it the result still reports status 200 and the path,
                // but carries no file URL and no upload type.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    result.setUploadType(2);
                    result.setFileUrl(dataObject.optString("url"));
                }
                result.setStatusCode(200);
                result.setPath(okayUploadRequest.filePath);
                if (okayUploadRequest.uploadCallback != null) {
                    List<OSSCResult> results = new ArrayList<>();
                    results.add(result);
                    okayUploadRequest.uploadCallback.onSuccess(results);
                }
                okayUploadRequest.stateCallback.onSuccess(okayUploadRequest.filePath);
            }
        } catch (JSONException e) {
            okayUploadRequest.stateCallback.onRetry(okayUploadRequest, 2);
            e.printStackTrace();
        }
    }

    /**
     * Calls started with the same tag then reach onError with isCanceled true, which reports
     * onCancel instead of a retry.
     */
    void cancelUpload(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }
}
