/*
 * Sends one upload request to a storage backend once it has a token and a file key. execute first
 * checks for a suffix. For the QI_NIU and A_LI types it then reads a token cached in shared
 * preferences, or fetches a new one over HTTP when the cached one fails verification; OKAY_IDC
 * skips tokens entirely. Next it looks for a cached file key and fetches one over HTTP if none is
 * found. startUpload then builds the final object name and hands off to the matching manager
 * singleton, and every failure on the way goes through failListener.
 */
package com.lorvavik.sdk.smartstorage.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvavik.sdk.smartstorage.OkaySmartStorageClient;
import com.lorvavik.sdk.smartstorage.callback.HttpRequestListener;
import com.lorvavik.sdk.smartstorage.callback.HttpTokenListener;
import com.lorvavik.sdk.smartstorage.callback.UploadCallback;
import com.lorvavik.sdk.smartstorage.model.OSSCResult;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;
import com.lorvavik.sdk.smartstorage.model.TokenBean;
import com.lorvavik.sdk.smartstorage.utils.AppUtils;
import com.lorvavik.sdk.smartstorage.utils.HttpUtils;
import com.lorvavik.sdk.smartstorage.utils.LogUtils;
import com.lorvavik.sdk.smartstorage.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadEngine {
    private static final String TAG = UploadEngine.class.getSimpleName();

    /**
     * Lazily created shared instance; the private constructor leaves getInstance as the only way
     * to obtain it.
     */
    private static UploadEngine uploadEngine;

    private UploadEngine() {

    }

    /**
     * The outer null test avoids locking once the instance exists; the inner test stops two
     * threads that both saw null from each creating an instance.
     */
    public static UploadEngine getInstance() {
        if (uploadEngine == null) {
            synchronized (UploadEngine.class) {
                if (uploadEngine == null) {
                    uploadEngine = new UploadEngine();
                }
            }
        }

        return uploadEngine;
    }

    /**
     * Returns as soon as the work is handed off; the outcome arrives only through the request's
     * callbacks, possibly later from HttpUtils listeners.
     */
    public void execute(OkayUploadRequest request) {
        // A null filePath skips this check, so byte, stream or string uploads that carry only
        // fileSuffix pass; a path containing no dot at all fails with code 1012 and nothing else
        // runs.
        if (request.filePath != null && !request.filePath.contains(".")) {
            failListener(request, "上传文件没有后缀名", 1012);
            return;
        }
        TokenBean tokenBean = null;

        // For OKAY_IDC, tokenBean stays null all the way through, and the IDC branch of
        // startUpload takes no token.
        if (request.type != UploadType.OKAY_IDC) {
            String tokenKey;
            // 先去找token
            if (request.type == UploadType.QI_NIU) {
                tokenKey = "qi_niu_token_key_";
            } else {
                tokenKey = "a_li_token_key_";
            }
            // The preference key is per upload type and per file category: if getFileType returned
            // 2 for a QI_NIU request, the key read would be qi_niu_token_key_2.
            int type;
            if (TextUtils.isEmpty(request.filePath)) {
                type = AppUtils.getFileType(request.fileSuffix);
            } else {
                type = AppUtils.getFileType(request.filePath);
            }
            LogUtils.d(TAG, "tokenKey=" + tokenKey + type);
            String tokenString = SPUtils.getString(request.context, tokenKey + type, "");
            // 验证 token 是否有效
            if (!AppUtils.verifyToken(tokenString)) {
                // token 失效重新获取
                LogUtils.d(TAG, "本地token已过期，从服务端重新获取");
                // The rest of the flow, file key and upload, continues inside getAccessToken's
                // callback, so execute must stop here.
                getAccessToken(request);
                return;
            }
            // token有效 使用本地token
            LogUtils.d(TAG, "本地token有效，使用本地token");
            Gson gson = new Gson();
            tokenBean = gson.fromJson(tokenString, TokenBean.class);
            // Only this path marks the bean as cached; getAccessToken sets false only on its
            // branch that fetches a key from the server.
            tokenBean.setCache(true);
        }
        // 有了一个有效的token 看本地有没有文件key
        String fileKey = AppUtils.getFileKeyFromCache(request);
        // A null or empty cached key sends the request to the server, and getKeyFromNetwork then
        // calls startUpload itself.
        if (TextUtils.isEmpty(fileKey)) {
            LogUtils.d(TAG, "本地不存在文件名，从服务端重新获取");
            // 服务端获取key
            getKeyFromNetwork(tokenBean, request);
            return;
        }
        // 有了文件key直接上传
        startUpload(request, tokenBean, fileKey);
    }

    /**
     * 获取token。
     *
     * @param request
     */
    private synchronized void getAccessToken(final OkayUploadRequest request) {
        HttpUtils.getAccessToken(request, new HttpTokenListener() {
            @Override
            public void onSuccess(final TokenBean tokenBean) {
                LogUtils.d(TAG, "从服务端获取token 成功 ");
                String fileKey = AppUtils.getFileKeyFromCache(request);
                if (TextUtils.isEmpty(fileKey)) {
                    LogUtils.d(TAG, "本地不存在文件名，从服务端重新获取");
                    tokenBean.setCache(false);
                    getKeyFromNetwork(tokenBean, request);
                    return;
                }
                startUpload(request, tokenBean, fileKey);
            }

            @Override
            public void onFailure(String err, int errCode) {
                failListener(request, err, errCode);
            }
        });
    }

    /**
     * 从服务端获取文件名称
     *
     * @param tokenBean
     * @param request
     */
    private void getKeyFromNetwork(final TokenBean tokenBean, final OkayUploadRequest request) {
        // The received key goes straight to startUpload with no empty check; tokenBean may be null
        // here for OKAY_IDC requests.
        HttpUtils.getFileKey(request, new HttpRequestListener() {
            @Override
            public void onSuccess(String fileKey) {
                startUpload(request, tokenBean, fileKey);
            }

            @Override
            public void onFailure(String err, int errCode) {
                failListener(request, err, errCode);
            }
        });
    }

    /**
     * 回调错误信息。
     *
     * @param request
     * @param err
     * @param errCode
     */
    private void failListener(OkayUploadRequest request, String err, int errCode) {
        OSSCResult result = new OSSCResult();
        result.setPath(request.filePath);
        result.setError(err);
        result.setStatusCode(errCode);
        result.setTag(request.tag);
        // A failure is always reported as a one-element list holding path, error, code and tag,
        // and the same list object goes to every receiver.
        List<OSSCResult> results = new ArrayList<>();
        results.add(result);
        // Either callback may be unset (the builder sets no okUploadCallback).
        if (request.uploadCallback != null) {
            request.uploadCallback.onFailure(results);
        }
        if (request.okUploadCallback != null) {
            request.okUploadCallback.onFailure(results);
        }

        // remove takes the listener out of the client's registry as it is notified, so a later
        // lookup under the same tag no longer finds it.
        UploadCallback<OSSCResult> listener = (UploadCallback<OSSCResult>) OkaySmartStorageClient.getInstance().getListeners().remove(request.tag);
        if (listener != null) {
            listener.onFailure(results);
        }
    }

    /**
     * 准备上传数据
     *
     * @param tokenBean
     * @param fileKey
     * @param request
     */
    private void startUpload(OkayUploadRequest request, TokenBean tokenBean, String fileKey) {
        String key = prepareKey(request, fileKey);
        LogUtils.d(TAG, "上传的文件名 = " + key);
        LogUtils.d(TAG, "文件路径 = " + request.filePath);
        // An unmatched type falls to default and does nothing, so no callback fires for that
        // request.
        switch (request.type) {
            case QI_NIU:
                QiUploadManager.getInstance().uploadFile(request, key, tokenBean);
                break;
            case A_LI:
                AliUploadManager.getInstance().uploadFile(request, key, tokenBean);
                break;
            case OKAY_IDC:
                IdcUploadManager.getInstance().uploadFile(request, key);
                break;
            default:
                break;
        }
    }

    /**
     * Builds prefix_key[.suffix]: if getFileAbbreviation returned img, getExtensionName returned
     * jpg and fileKey were " ab12 ", a QI_NIU request gets img_ab12.jpg while OKAY_IDC gets
     * img_ab12.
     */
    private String prepareKey(OkayUploadRequest request, String fileKey) {
        String fileSuffix;
        String filePrefix;
        if (TextUtils.isEmpty(request.filePath)) {
            fileSuffix = request.fileSuffix;
            filePrefix = AppUtils.getFileAbbreviation(request.fileSuffix);
        } else {
            fileSuffix = AppUtils.getExtensionName(request.filePath);
            filePrefix = AppUtils.getFileAbbreviation(request.filePath);
        }
        // fileKey must be non-null here, since trim is called on it directly.
        String key = filePrefix + "_" + fileKey.trim();
        if (request.type != UploadType.OKAY_IDC && !TextUtils.isEmpty(fileSuffix)) {
            key += "." + fileSuffix;
        }

        return key;
    }
}
