package com.valvoza.shop.webcore.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvoza.shop.webcore.bridge.BridgeMessage;
import com.valvoza.shop.webcore.bridge.BridgeUtil;
import com.valvoza.shop.webcore.bridge.CallBackFunction;
import com.valvoza.shop.webcore.bridge.JsBridgeHandler;
import com.valvoza.shop.webcore.core.bridge.JsBridgeListener;
import com.valvoza.shop.webcore.core.bridge.JsCallbackResponse;
import com.valvoza.shop.webcore.util.PrefsHelper;
import com.valvoza.shop.webcore.webview.CustomAndroidWebView;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The shop web page: a CustomAndroidWebView (the system WebView; X5 falls back to it) in the given
 * parent, with an optional top progress line and error view, the login token as cookie (sync),
 * and the WebViewJavascriptBridge protocol to the page (script valvoza_bridge.js, injected when a
 * page has loaded). The page sends {"action": n, "data": ...} to the bridge (default handler or
 * handler "valvoza"); the listener gets n and data. A title change comes as ACTION_TITLE.
 */
public class ValvoZaWeb {
    /**
     * Static, so it holds for every instance at once; LogConfig.isDebug() reads it.
     */
    public static boolean isDebug = false;
    /** The page needs a (new) login token: log in again and sync() it. */
    public static final int ACTION_LOGIN = 2;
    /**
     * Sent by onReceivedTitle with the title as response data; a page message with action 4
     * reaches the listener under the same number.
     */
    public static final int ACTION_TITLE = 4;
    private static final String BRIDGE_SCRIPT = "valvoza_bridge.js";

    private final Activity activity;
    private final CustomAndroidWebView webView;
    /**
     * Null unless useDefaultTopIndicator was called; every use checks for null.
     */
    private final ProgressBar indicator;
    /**
     * Null unless useDefaultUI was called; both uses check for null.
     */
    private final TextView errorView;
    /**
     * Null until setJsBridgeListener is called; actions that arrive before then are dropped,
     * though onPageMessage still answers the page.
     */
    private JsBridgeListener jsBridgeListener;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean defaultUI;
        /**
         * An Integer rather than an int, so that null means no progress line while any int, 0
         * included, is a colour.
         */
        private Integer indicatorColor;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * layoutParams may be null, and the constructor then uses MATCH_PARENT for both sizes;
         * with a null parent the frame is added to no view.
         */
        public Builder setWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** An error view (tap to reload) over the page when it fails to load. */
        public Builder useDefaultUI() {
            defaultUI = true;
            return this;
        }

        /** A thin progress line of this colour along the top while a page loads. */
        public Builder useDefaultTopIndicator(int color) {
            indicatorColor = color;
            return this;
        }

        public ValvoZaWeb buildWeb() {
            return new ValvoZaWeb(this);
        }
    }

    private ValvoZaWeb(Builder builder) {
        activity = builder.activity;
        // Comes first because PrefsHelper.put does nothing before init, and sync() stores the
        // token through it.
        PrefsHelper.init(activity, "XIAO_E_SDK");
        webView = new CustomAndroidWebView(activity);
        WebSettings settings = webView.getWebSetting();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.removeRiskJavascriptInterface();
        // One handler fills both the default slot and the named slot, so a message reaches
        // onPageMessage whether or not it names that handler.
        JsBridgeHandler pageMessages = this::onPageMessage;
        webView.setDefaultHandler(pageMessages);
        webView.registerHandler("valvoza", pageMessages);
        webView.setAgentWebViewClient(new Client());
        webView.setAgentWebChromeClient(new ChromeClient());

        FrameLayout frame = new FrameLayout(activity);
        // -1 is MATCH_PARENT. The web view is added first and the error view last, and a
        // FrameLayout draws later children on top, so the error view covers both the page and the
        // progress line.
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (builder.indicatorColor != null) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setProgressTintList(ColorStateList.valueOf(builder.indicatorColor));
            // Three dp high and pinned to the top; the maximum of 100 matches the progress values
            // onProgressChanged passes in.
            frame.addView(indicator, new FrameLayout.LayoutParams(-1, dp(3), Gravity.TOP));
        } else {
            indicator = null;
        }
        if (builder.defaultUI) {
            errorView = new TextView(activity);
            errorView.setText("页面加载失败，点击重试");
            errorView.setGravity(Gravity.CENTER);
            errorView.setBackgroundColor(0xFFFFFFFF);
            errorView.setVisibility(View.GONE);
            // Tapping hides the error view before reloading, and onReceivedError shows it again if
            // the main frame fails once more.
            errorView.setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                webView.reloadAgent();
            });
            frame.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        } else {
            errorView = null;
        }
        if (builder.parent != null) {
            builder.parent.addView(frame, builder.layoutParams != null ? builder.layoutParams
                    : new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /** Loads the page with the stored token cookie. */
    public ValvoZaWeb loadUrl(String url) {
        // Only URLs that start with http get the cookie sync, here with a null token; a null URL
        // skips it and goes straight to loadAgentUrl.
        if (url != null && url.startsWith("http")) {
            webView.syncCookie(url, null);
        }
        webView.loadAgentUrl(url);
        return this;
    }

    /** Stores the token, sets it as cookie for the current page and reloads it. */
    public void sync(XEToken token) {
        String url = webView.getAgentUrl();
        // With no http page loaded, the token is only stored under xe_sdk_token and nothing
        // reloads; otherwise it goes to syncCookie for the current URL and the page reloads.
        if (url == null || !url.startsWith("http")) {
            PrefsHelper.put("xe_sdk_token", token.getTokenValue());
            return;
        }
        webView.syncCookie(url, token);
        webView.reloadAgent();
    }

    public void setJsBridgeListener(JsBridgeListener listener) {
        jsBridgeListener = listener;
    }

    public boolean canGoBack() {
        return webView.canGoBackPage();
    }

    public void handlerBack() {
        webView.goBackAgent();
    }

    public void onResume() {
        webView.onAgentResume();
    }

    public void onPause() {
        webView.onAgentPause();
    }

    public void onDestroy() {
        webView.onAgentDestroy();
    }

    /**
     * Reads the action and its payload from the page's JSON: {"action":2,"data":{"id":1}} gives
     * action 2 (ACTION_LOGIN) and the payload {"id":1}, the JSON text of the inner object. Text
     * that is not a JSON object, a missing or unreadable action, or a negative action leaves the
     * action below 0, so the listener is not called. The page gets an answer in every case: code 0
     * for an action and -1 otherwise.
     */
    private void onPageMessage(String data, CallBackFunction function) {
        int action = -1;
        String payload = data;
        try {
            JSONObject message = new JSONObject(data);
            action = message.optInt("action", -1);
            // A missing data key gives a null payload; a present value becomes its text, so 5
            // becomes "5".
            payload = message.has("data") ? String.valueOf(message.opt("data")) : null;
        } catch (Exception e) {
            // not an action message: nothing to tell the listener
        }
        if (action >= 0 && jsBridgeListener != null) {
            jsBridgeListener.onJsInteract(action, new JsCallbackResponse(payload));
        }
        function.onCallBack(action >= 0 ? "{\"code\":0}" : "{\"code\":-1}");
    }

    private int dp(int value) {
        // With a density of 2.75, dp(3) is round(8.25) = 8 pixels.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private String bridgeScript() {
        // Sizes the buffer by available() and reads once; an empty asset makes read return -1,
        // which Math.max turns into an empty string. Any IOException, a missing asset included,
        // gives null, and onPageFinished then injects nothing.
        try (InputStream in = activity.getAssets().open(BRIDGE_SCRIPT)) {
            byte[] buffer = new byte[in.available()];
            int n = in.read(buffer);
            return new String(buffer, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Turns the request into its URL text, so both overloads follow the same rules.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(BridgeUtil.YY_RETURN_DATA)) {
                try {
                    url = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
                } catch (Exception e) {
                    // keep the URL as it came
                }
                webView.handlerReturnData(url);
                // Returning true keeps the WebView from trying to load bridge URLs itself.
                return true;
            }
            if (url.startsWith(BridgeUtil.YY_OVERRIDE_SCHEMA)) {
                webView.flushMessageQueue();
                return true;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Returning false lets the WebView load ordinary web pages itself.
                return false;
            }
            // tel:, a payment or another app's scheme: hand it to the app that takes it
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                // no app takes it
            }
            // Returns true whether or not an app took the URL, so the WebView never tries to load
            // it.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at the start of each page; onProgressChanged hides it again at 100.
            if (indicator != null) indicator.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, because each new page needs its own bridge script;
            // the script is loaded before the startup messages are dispatched, so the bridge is
            // there to take them.
            String script = bridgeScript();
            if (script != null) {
                webView.loadUrl("javascript:" + script);
            }
            // messages sent before the page's bridge was there
            List<BridgeMessage> startup = webView.getStartupMessage();
            // Cleared before the loop, so a later page load does not send these messages again.
            webView.setStartupMessage(null);
            if (startup != null) {
                for (BridgeMessage message : startup) {
                    webView.dispatchMessage(message);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failure of the main frame shows the error view; a failing image or script
            // inside the page does not.
            if (request.isForMainFrame() && errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (indicator != null) {
                indicator.setProgress(newProgress);
                // The line hides at 100 and shows below it; a progress of 45 sets the bar to 45
                // and keeps it visible.
                indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Each title the page reports reaches the listener as ACTION_TITLE; with no listener
            // set, the title is dropped.
            if (jsBridgeListener != null) {
                jsBridgeListener.onJsInteract(ACTION_TITLE, new JsCallbackResponse(title));
            }
        }
    }
}
