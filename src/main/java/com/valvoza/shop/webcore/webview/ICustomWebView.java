package com.valvoza.shop.webcore.webview;

/**
 * A web view of the SDK, on the system WebView or on X5; S is its settings type.
 */
public interface ICustomWebView<S> {
    S getWebSetting();

    /**
     * The client types here are the X5 SDK's.
     */
    void setAgentWebChromeClient(com.tencent.smtt.sdk.WebChromeClient webChromeClient);

    void setAgentWebViewClient(com.tencent.smtt.sdk.WebViewClient webViewClient);
}
