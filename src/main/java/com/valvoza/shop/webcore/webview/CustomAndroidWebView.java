/*
 * Extends WebView, implements ICustomWebView and carries a message bridge between Java and page
 * JavaScript. Messages from send and callHandler get a generated callback id and are held in
 * startupMessageQueue while that list is non-null; otherwise dispatchMessage writes them into the
 * page as a javascript: URL. flushMessageQueue asks the page for its queued messages, matches
 * replies against callbackMap, and passes other messages to a handler from handlerMap or the
 * default handler, whose answer goes back through the same queue. The remaining methods forward
 * ICustomWebView calls to WebView and handle downloads, teardown and cookie setup.
 */
package com.valvoza.shop.webcore.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvoza.shop.webcore.core.XEToken;
import com.valvoza.shop.webcore.util.LogConfig;
import com.valvoza.shop.webcore.util.PrefsHelper;
import com.valvoza.shop.webcore.bridge.BridgeMessage;
import com.valvoza.shop.webcore.bridge.BridgeUtil;
import com.valvoza.shop.webcore.bridge.CallBackFunction;
import com.valvoza.shop.webcore.bridge.DefaultHandlerJs;
import com.valvoza.shop.webcore.bridge.JsBridgeHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView 封装
 */
public class CustomAndroidWebView extends WebView implements ICustomWebView<WebSettings> {
    /**
     * Pending callbacks keyed by the generated callback id or by the name from
     * BridgeUtil.parseFunctionName; each entry is removed once its reply has been handled.
     */
    private Map<String, CallBackFunction> callbackMap;
    private Map<String, JsBridgeHandler> handlerMap;
    private JsBridgeHandler defaultHandler;
    /**
     * While non-null, outgoing messages are appended here instead of being dispatched;
     * setStartupMessage(null) switches to immediate dispatch.
     */
    private List<BridgeMessage> startupMessageQueue;
    /**
     * Incremented before use, so the first generated id carries 1.
     */
    private long callbackCounter;

    public CustomAndroidWebView(Context context) {
        this(context, null);
    }

    public CustomAndroidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.callbackMap = new HashMap<>();
        this.handlerMap = new HashMap<>();
        this.defaultHandler = new DefaultHandlerJs();
        this.startupMessageQueue = new ArrayList<>();
        this.callbackCounter = 0L;
        this.initWebView();
    }

    private void initWebView() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // Remote debugging of page content is turned on only on API 19 and later, and only when
        // LogConfig reports a debug build.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(LogConfig.isDebug());
        }

        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Each download is handed to an app that can view the URL; if none can, the
                // exception is printed and the download is dropped.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                try {
                    CustomAndroidWebView.this.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void send(String data) {
        this.send(data, null);
    }

    public void send(String data, CallBackFunction function) {
        this.sendMessage(null, data, function);
    }

    public void callHandler(String handlerName, String data, CallBackFunction function) {
        this.sendMessage(handlerName, data, function);
    }

    /**
     * Empty data and an empty handler name are left unset on the message; a handler name is what
     * makes the page route it to a named handler.
     */
    private void sendMessage(String handlerName, String data, CallBackFunction callBack) {
        BridgeMessage m = new BridgeMessage();
        if (!TextUtils.isEmpty(data)) {
            m.setData(data);
        }

        if (callBack != null) {
            // The id joins the counter and the thread CPU time, e.g. counter 4 becoming 5 at 812
            // ms gives "JAVA_CB_5_812"; the page echoes it back as the responseId.
            String callbackStr = String.format("JAVA_CB_%s", (this.callbackCounter += 1L) + "_" + SystemClock.currentThreadTimeMillis());
            this.callbackMap.put(callbackStr, callBack);
            m.setCallbackId(callbackStr);
        }

        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }

        this.enqueueMessage(m);
    }

    private void enqueueMessage(BridgeMessage message) {
        // A null queue means startup is over, so the message goes straight to the page.
        if (this.startupMessageQueue != null) {
            this.startupMessageQueue.add(message);
        } else {
            this.dispatchMessage(message);
        }

    }

    /**
     * Only runs on the main thread; a call from any other thread builds the command but loads
     * nothing.
     */
    public void dispatchMessage(BridgeMessage message) {
        String messageJson = message.toJson();
        // Escapes backslashes not followed by u, t, r or n, e.g. \/ becomes \\\/ in the text, so
        // they survive inside the single-quoted JavaScript string.
        messageJson = messageJson.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        // An unescaped double quote becomes \" and the next line does the same for single quotes,
        // which would otherwise end the '%s' string literal.
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(')", "\\\\'");
        // URLEncoder turns %7B into %257B (likewise %7D and %22), so these sequences reach the
        // page as literal text instead of being decoded to braces or quotes.
        messageJson = messageJson.replaceAll("%7B", URLEncoder.encode("%7B"));
        messageJson = messageJson.replaceAll("%7D", URLEncoder.encode("%7D"));
        messageJson = messageJson.replaceAll("%22", URLEncoder.encode("%22"));
        String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageJson);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.loadUrl(javascriptCommand);
        }
    }

    public void flushMessageQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // The page's reply comes back through the callback registered by loadUrlWithCallback,
            // which handlerReturnData looks up under the same function name.
            this.loadUrlWithCallback("javascript:WebViewJavascriptBridge._fetchQueue();", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    List<BridgeMessage> q = null;
                    try {
                        // If the returned data cannot be parsed, the trace is printed and the list
                        // stays null, so nothing is handled.
                        q = BridgeMessage.toArrayList(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (q != null && q.size() != 0) {
                        for (int i = 0; i < q.size(); ++i) {
                            BridgeMessage m = q.get(i);
                            String responseId = m.getResponseId();
                            // A responseId marks a reply to a message Java sent; its callback runs
                            // once and is removed, and a reply with no stored callback is simply
                            // discarded.
                            if (!TextUtils.isEmpty(responseId)) {
                                CallBackFunction function = CustomAndroidWebView.this.callbackMap.get(responseId);
                                String responseData = m.getResponseData();
                                if (function != null) {
                                    function.onCallBack(responseData);
                                }
                                CustomAndroidWebView.this.callbackMap.remove(responseId);
                            } else {
                                final String callbackId = m.getCallbackId();
                                // Messages sent by the page carry a callbackId; the handler's
                                // answer is queued with that id as responseId, and without one the
                                // answer is ignored.
                                CallBackFunction responseFunction = !TextUtils.isEmpty(callbackId) ? new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                        BridgeMessage responseMsg = new BridgeMessage();
                                        responseMsg.setResponseId(callbackId);
                                        responseMsg.setResponseData(data);
                                        CustomAndroidWebView.this.enqueueMessage(responseMsg);
                                    }
                                } : new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                };
                                JsBridgeHandler handler;
                                // A named message goes only to that handler, and if no handler is
                                // registered under the name, nothing runs; unnamed messages use
                                // the default handler.
                                if (!TextUtils.isEmpty(m.getHandlerName())) {
                                    handler = CustomAndroidWebView.this.handlerMap.get(m.getHandlerName());
                                } else {
                                    handler = CustomAndroidWebView.this.defaultHandler;
                                }

                                if (handler != null) {
                                    handler.handler(m.getData(), responseFunction);
                                }
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * The callback is stored after loadUrl under the name BridgeUtil.parseFunctionName takes from
     * the URL, which is the key handlerReturnData later looks up.
     */
    public void loadUrlWithCallback(String url, CallBackFunction callBack) {
        this.loadUrl(url);
        this.callbackMap.put(BridgeUtil.parseFunctionName(url), callBack);
    }

    public void setDefaultHandler(JsBridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, JsBridgeHandler handler) {
        // A null handler is ignored, so an earlier registration under the same name stays in
        // place.
        if (handler != null) {
            this.handlerMap.put(handlerName, handler);
        }

    }

    public void unregisterHandler(String handlerName) {
        if (handlerName != null) {
            this.handlerMap.remove(handlerName);
        }

    }

    /**
     * Looks up the callback by the function name in the return URL and passes it the data from
     * that URL; the entry is removed only when a callback was found.
     */
    public void handlerReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        CallBackFunction f = this.callbackMap.get(functionName);
        String data = BridgeUtil.getDataFromReturnUrl(url);
        if (f != null) {
            f.onCallBack(data);
            this.callbackMap.remove(functionName);
        }

    }

    public List<BridgeMessage> getStartupMessage() {
        return this.startupMessageQueue;
    }

    public void setStartupMessage(List<BridgeMessage> list) {
        this.startupMessageQueue = list;
    }

    public void onAgentResume() {
        this.onResume();
        this.resumeTimers();
    }

    public void onAgentPause() {
        this.onPause();
        this.pauseTimers();
    }

    public void onAgentDestroy() {
        // Timers are resumed first, since pauseTimers in onAgentPause would otherwise leave them
        // paused. The teardown runs only on the main thread.
        this.resumeTimers();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.loadUrl("about:blank");
            this.stopLoading();
            if (this.getHandler() != null) {
                // A null token removes every pending callback and message on the view's handler.
                this.getHandler().removeCallbacksAndMessages((Object) null);
            }

            this.removeAllViews();

            ViewGroup parent = (ViewGroup) this.getParent();
            if (parent != null) {
                parent.removeView(this);
            }

            // The clients and tag are cleared before destroy, so they are no longer held by this
            // view.
            this.setWebChromeClient((WebChromeClient) null);
            this.setWebViewClient((WebViewClient) null);
            this.setTag((Object) null);
            this.clearHistory();
            this.destroy();
        }

    }

    public boolean goBackAgent() {
        // Returns true only when a back step was taken, which lets callers pass back presses on to
        // the activity otherwise.
        if (this.canGoBack()) {
            this.goBack();
            return true;
        } else {
            return false;
        }
    }

    public boolean canGoBackPage() {
        return this.canGoBack();
    }

    public String getAgentUrl() {
        return this.getUrl();
    }

    public View getAgentWebView() {
        return this;
    }

    public void setAgentWebChromeClient(WebChromeClient client) {
        this.setWebChromeClient(client);
    }

    @Override
    public void setAgentWebChromeClient(com.tencent.smtt.sdk.WebChromeClient webChromeClient) {
    }

    public void setAgentWebViewClient(WebViewClient client) {
        this.setWebViewClient(client);
    }

    @Override
    public void setAgentWebViewClient(com.tencent.smtt.sdk.WebViewClient webViewClient) {

    }

    public void removeRiskJavascriptInterface() {
        // Removes these three names from the JavaScript interfaces the page can reach.
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void destroy() {
        this.removeAllViewsInLayout();
        ViewParent wvParent = this.getParent();
        if (wvParent instanceof ViewGroup) {
            ((ViewGroup) wvParent).removeAllViewsInLayout();
        }

        // Clears the static config callback on old API levels before super.destroy() releases the
        // web view.
        this.clearConfigCallback();

        super.destroy();
    }

    public WebSettings getWebSetting() {
        return this.getSettings();
    }

    public void clearHistory() {
        super.clearHistory();
    }

    public void loadAgentUrl(String url) {
        this.loadUrl(url);
    }

    public void loadAgentUrl(String url, Map<String, String> headers) {
        this.loadUrl(url, headers);
    }

    public void reloadAgent() {
        this.reload();
    }

    public void stopLoadingAgent() {
        this.stopLoading();
    }

    public void postUrlAgent(String url, byte[] postData) {
        this.postUrl(url, postData);
    }

    public void loadDataAgent(String data, String mimeType, String encoding) {
        this.loadData(data, mimeType, encoding);
    }

    public void syncCookie(String url, XEToken token) {
        // A null token keeps the token already saved in PrefsHelper, which is then written into
        // the cookie.
        if (token != null) {
            PrefsHelper.put("xe_sdk_token", token.getTokenValue());
        }

        CookieSyncManager.createInstance(this.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // All existing cookies are dropped before the three app cookies are set for url, each from
        // PrefsHelper with "" as the default when no value is stored.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, "app_id=" + PrefsHelper.get("app_id", ""));
        cookieManager.setCookie(url, "sdk_app_id=" + PrefsHelper.get("sdk_app_id", ""));
        cookieManager.setCookie(url, "xe_sdk_token=" + PrefsHelper.get("xe_sdk_token", ""));
        CookieSyncManager.getInstance().sync();
    }

    public void clearCookie(String url) {
        // Same cookie reset as syncCookie, but the saved token is emptied first, so the
        // xe_sdk_token cookie carries an empty value.
        PrefsHelper.put("xe_sdk_token", "");
        CookieSyncManager.createInstance(this.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, "app_id=" + PrefsHelper.get("app_id", ""));
        cookieManager.setCookie(url, "sdk_app_id=" + PrefsHelper.get("sdk_app_id", ""));
        cookieManager.setCookie(url, "xe_sdk_token=" + PrefsHelper.get("xe_sdk_token", ""));
        CookieSyncManager.getInstance().sync();
    }

    public void loadDataWithBaseURLAgent(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    protected void onCreateContextMenu(ContextMenu menu) {
        try {
            // getMethod finds only public methods; if emulateShiftHeld is not found, the trace is
            // printed and no menu work is done.
            Method m = this.getClass().getMethod("emulateShiftHeld");
            m.setAccessible(true);
            m.invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    private void clearConfigCallback() {
        // Below API 16 the field is reached through the WebView internals mWebViewCore and
        // mBrowserFrame; from 16 to 18 it is read from android.webkit.BrowserFrame, and from 19 on
        // nothing is done.
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore").getType().getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");
                sConfigCallback.setAccessible(true);
                // Setting the static field to null drops whatever it referenced; a missing field
                // is printed only in debug builds.
                sConfigCallback.set((Object) null, (Object) null);
            } catch (NoSuchFieldException e) {
                if (LogConfig.isDebug()) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                if (LogConfig.isDebug()) {
                    e.printStackTrace();
                }
            }
        } else if (Build.VERSION.SDK_INT < 19) {
            try {
                Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set((Object) null, (Object) null);
                }
            } catch (NoSuchFieldException e) {
                if (LogConfig.isDebug()) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                if (LogConfig.isDebug()) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                if (LogConfig.isDebug()) {
                    e.printStackTrace();
                }
            }
        }

    }
}
