package com.valvoza.shop.webcore.bridge;

/**
 * The URLs of the WebViewJavascriptBridge protocol. The page's bridge script loads "yy://" +
 * "__QUEUE_MESSAGE__/" when it has messages, and answers a "javascript:WebViewJavascriptBridge.f();"
 * call by loading "yy://return/f/" + data.
 */
public class BridgeUtil {
    public static final String YY_OVERRIDE_SCHEMA = "yy://";
    public static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    private static final String JS_CALL_PREFIX = "javascript:WebViewJavascriptBridge.";

    /** "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue" */
    public static String parseFunctionName(String jsUrl) {
        // The greedy pattern removes everything from the first "(" to the last ");", e.g.
        // "_fetchQueue();" becomes "_fetchQueue".
        return jsUrl.replace(JS_CALL_PREFIX, "").replaceAll("\\(.*\\);", "");
    }

    /** "yy://return/_fetchQueue/[...]" gives "_fetchQueue" */
    public static String getFunctionFromReturnUrl(String url) {
        String rest = withoutReturnPrefix(url);
        // The first "/" ends the function name, so the data after it may contain more slashes.
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** "yy://return/_fetchQueue/[...]" gives "[...]" (the data may hold "/" itself) */
    public static String getDataFromReturnUrl(String url) {
        String rest = withoutReturnPrefix(url);
        int slash = rest.indexOf('/');
        // With no "/", the whole rest is the function name and there is no data.
        return slash < 0 ? null : rest.substring(slash + 1);
    }

    private static String withoutReturnPrefix(String url) {
        // A URL without the return prefix is parsed as it stands.
        return url.startsWith(YY_RETURN_DATA) ? url.substring(YY_RETURN_DATA.length()) : url;
    }
}
