/*
 * Fetches two things from the upload server before a file upload: a batch of unique file ids and
 * an upload token. Each public method builds a JSON body, adds "client" and "version" entries to
 * the request's own header map, and posts through OkayRetrofit. It then reads the reply envelope,
 * where "meta" holds ecode and emsg and "data" holds the payload. Results go back only through the
 * listener. Both methods also cache data in SPUtils: spare ids under "file_key", and the raw token
 * JSON under a key built from the upload channel and the file type.
 */
package com.lorvavik.sdk.smartstorage.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvavik.romhttp.OkayCallback;
import com.lorvavik.romhttp.OkayHttpHead;
import com.lorvavik.romhttp.OkayRetrofit;
import com.lorvavik.sdk.smartstorage.R;
import com.lorvavik.sdk.smartstorage.callback.HttpRequestListener;
import com.lorvavik.sdk.smartstorage.callback.HttpTokenListener;
import com.lorvavik.sdk.smartstorage.manager.UploadType;
import com.lorvavik.sdk.smartstorage.model.FileKey;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;
import com.lorvavik.sdk.smartstorage.model.TokenBean;
import com.lorvavik.sdk.smartstorage.task.OkQueueManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public static void getFileKey(final OkayUploadRequest okayUploadRequest, final HttpRequestListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries a single "number" field set to 10; the ids come back as a list
            // inside "data".
            jsonObject.put("number", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the request's own map, so the two entries stay in it after the call; a repeated
        // call overwrites the same keys rather than adding new ones.
        Map<String, String> headers = okayUploadRequest.headers;
        headers.put("client", AppUtils.getDeviceType());
        headers.put("version", AppUtils.getSdkVersion());
        OkayHttpHead head = new OkayHttpHead.Builder().setHeaders(headers).build();

        OkayCallback okayCallback = new OkayCallback() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    JSONObject metaObject = rootObject.optJSONObject("meta");
                    // A reply without "meta" is reported with a localized message and code 1004.
                    if (metaObject == null) {
                        listener.onFailure(okayUploadRequest.context.getResources().getString(R.string.meta_is_null), 1004);
                        return;
                    }
                    final int ecode = metaObject.optInt("ecode");
                    // optInt returns 0 when "ecode" is absent, so a meta object without that field
                    // counts as success; any non-zero code is passed through with the server's
                    // emsg.
                    if (ecode != 0) {
                        String errorMsg = metaObject.optString("emsg");
                        listener.onFailure(errorMsg, ecode);
                        return;
                    }

                    final JSONObject dataObject = rootObject.optJSONObject("data");

                    FileKey fileKey = new Gson().fromJson(dataObject.toString(), FileKey.class);
                    List<String> uniqueIds = fileKey.getUniqueIds();

                    // A null or empty id list is a failure, since there is no key to hand back.
                    if (uniqueIds == null || uniqueIds.size() == 0) {
                        listener.onFailure(okayUploadRequest.context.getResources().getString(R.string.get_file_key_failure), 1004);
                        return;
                    }

                    // the first id is used now, the remaining ones are cached for later uploads
                    String key = uniqueIds.remove(0);
                    // The cache holds List.toString(): for ids [a, b, c] the caller gets "a" and
                    // "[b, c]" is stored. With only one id nothing is written, and any earlier
                    // "file_key" value is left as it was.
                    if (uniqueIds.size() > 0) {
                        SPUtils.putString(okayUploadRequest.context, "file_key", uniqueIds.toString());
                    }

                    listener.onSuccess(key);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage(), 1004);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.getMessage(), 1004);
                }

            }

            @Override
            public void onFailed(String error) {
                // A transport failure drops the request from the queue manager's alive set before
                // the listener hears about it.
                OkQueueManager.getInstance().getAliveRequest().remove(okayUploadRequest);
                listener.onFailure(error, 1004);
            }
        };

        OkayRetrofit.getInstance().post(okayUploadRequest.baseUrl, "file/getBatchUniqueId", head, jsonObject, okayCallback, true, false);
    }


    public static void getAccessToken(final OkayUploadRequest okayUploadRequest, final HttpTokenListener listener) {

        // With no file path the suffix is used instead; buildHttpParams takes the extension and
        // file type from whichever string it gets.
        JSONObject jsonObject = TextUtils.isEmpty(okayUploadRequest.filePath) ?
                buildHttpParams(okayUploadRequest.type, okayUploadRequest.fileSuffix, okayUploadRequest.fileCode)
                :
                buildHttpParams(okayUploadRequest.type, okayUploadRequest.filePath, okayUploadRequest.fileCode);

        Map<String, String> headers = okayUploadRequest.headers;
        headers.put("client", AppUtils.getDeviceType());
        headers.put("version", AppUtils.getSdkVersion());

        OkayHttpHead head = new OkayHttpHead.Builder().setHeaders(headers).build();

        OkayCallback okayCallback = new OkayCallback() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    JSONObject metaObject = rootObject.optJSONObject("meta");
                    if (metaObject == null) {
                        listener.onFailure(okayUploadRequest.context.getResources().getString(R.string.meta_is_null), 1002);
                        return;
                    }
                    final int ecode = metaObject.optInt("ecode");
                    if (ecode != 0) {
                        String errorMsg = metaObject.optString("emsg");
                        listener.onFailure(errorMsg, ecode);
                        return;
                    }

                    final JSONObject dataObject = rootObject.optJSONObject("data");
                    // The raw "data" text is kept so that the cache stores exactly what the server
                    // sent, not a re-serialized TokenBean.
                    String dataJson = dataObject.toString();
                    TokenBean tokenBean = new Gson().fromJson(dataJson, TokenBean.class);

                    int fileType;

                    // The file type is taken from the same string as the request parameters, so
                    // the cache key matches the file the token was requested for.
                    if (TextUtils.isEmpty(okayUploadRequest.filePath)) {
                        fileType = AppUtils.getFileType(okayUploadRequest.fileSuffix);
                    } else {
                        fileType = AppUtils.getFileType(okayUploadRequest.filePath);
                    }

                    // cache the token per upload channel and file type
                    if (okayUploadRequest.type == UploadType.A_LI) {
                        // For example, fileType 3 on the A_LI channel gives the key
                        // "a_li_token_key_3"; other upload types are not cached.
                        SPUtils.putString(okayUploadRequest.context, "a_li_token_key_" + fileType, dataJson);
                    } else if (okayUploadRequest.type == UploadType.QI_NIU) {
                        SPUtils.putString(okayUploadRequest.context, "qi_niu_token_key_" + fileType, dataJson);
                    }

                    listener.onSuccess(tokenBean);

                } catch (JsonSyntaxException | JSONException e) {
                    e.printStackTrace();
                    OkQueueManager.getInstance().getAliveRequest().remove(okayUploadRequest);
                    listener.onFailure(okayUploadRequest.context.getResources().getString(R.string.get_token_fail), 1002);
                }

            }

            @Override
            public void onFailed(String error) {
                OkQueueManager.getInstance().getAliveRequest().remove(okayUploadRequest);
                listener.onFailure(error, 1002);
            }
        };

        OkayRetrofit.getInstance().post(okayUploadRequest.baseUrl, "file/token", head, jsonObject, okayCallback, true, false);
    }

    /**
     * Produces {"entity":{"fileType","fileTypeCode","tokenType"}} with every value as a string.
     * tokenType is "1" for QI_NIU and "2" for any other type. A "base64" extension is sent as
     * "png". A fileCode of -1 means the code is derived from the name, so -1 with "a.jpg" sends
     * AppUtils.getFileType("a.jpg"), while 5 sends "5". A JSONException is only printed, so the
     * object returned may be partial.
     */
    private static JSONObject buildHttpParams(UploadType type, String fileName, int fileCode) {
        JSONObject jsonObject = new JSONObject();

        JSONObject entity = new JSONObject();

        int tokenType = (type == UploadType.QI_NIU ? 1 : 2);
        String extensionName = AppUtils.getExtensionName(fileName);
        if ("base64".equals(extensionName)) {
            extensionName = "png";
        }
        int fileType = AppUtils.getFileType(fileName);
        try {
            entity.put("fileType", extensionName);
            if (fileCode == -1) {
                entity.put("fileTypeCode", String.valueOf(fileType));
            } else {
                entity.put("fileTypeCode", String.valueOf(fileCode));
            }
            entity.put("tokenType", String.valueOf(tokenType));
            jsonObject.put("entity", entity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
