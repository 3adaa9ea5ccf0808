package com.valvoza.shop.webcore.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the WebViewJavascriptBridge protocol, as the page's bridge script reads and
 * writes it (JSON with callbackId, responseId, responseData, data, handlerName).
 */
public class BridgeMessage {
    /**
     * These keys must match the names the page's bridge script uses exactly.
     */
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String HANDLER_NAME = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json leaves out a key whose value is null, so unset fields are missing from the
            // JSON rather than written as null.
            json.put(CALLBACK_ID, callbackId);
            json.put(DATA, data);
            json.put(HANDLER_NAME, handlerName);
            json.put(RESPONSE_DATA, responseData);
            json.put(RESPONSE_ID, responseId);
        } catch (JSONException e) {
            // only a non-finite number throws, and every value is a string
        }
        return json.toString();
    }

    /**
     * The messages of a queue the page sent (a JSON array); a value that is an object or array is
     * kept as its JSON text.
     */
    public static List<BridgeMessage> toArrayList(String jsonStr) throws JSONException {
        // Throws when the text is not a JSON array or any element is not an object; no partial
        // list is returned.
        JSONArray array = new JSONArray(jsonStr);
        List<BridgeMessage> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            BridgeMessage m = new BridgeMessage();
            m.setCallbackId(text(json, CALLBACK_ID));
            m.setResponseId(text(json, RESPONSE_ID));
            m.setResponseData(text(json, RESPONSE_DATA));
            m.setData(text(json, DATA));
            m.setHandlerName(text(json, HANDLER_NAME));
            list.add(m);
        }
        return list;
    }

    private static String text(JSONObject json, String name) {
        // A JSON null gives null. Any other value becomes its text: 1 gives "1", true gives
        // "true", and {"a":1} gives its JSON text.
        return json.has(name) && !json.isNull(name) ? String.valueOf(json.opt(name)) : null;
    }
}
