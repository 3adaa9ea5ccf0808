/*
 * Provides the default callbacks for the app's web view wrapper, with overloads that take the
 * android.webkit types and overloads that take the com.tencent.smtt interface types, so one
 * subclass can serve either engine. Several request-object overloads reduce to older URL-string
 * forms: both shouldOverrideUrlLoading request variants and the android shouldInterceptRequest
 * variant pass request.getUrl(), and the android onReceivedError variant forwards main-frame
 * errors to the four-argument form. Every prompt that needs an answer (form resubmission, client
 * certificate, HTTP auth, SSL error, redirect loop) is refused by default. The other callbacks do
 * nothing, return false or return null.
 */
package com.valvoza.shop.webcore.webclient.webviewclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.valvoza.shop.webcore.webview.ICustomWebView;

/**
 * WebViewClient 桥接
 */
public abstract class AgentWebViewClient {

    public void doUpdateVisitedHistory(ICustomWebView view, String url, boolean isReload) {}

    /**
     * Sends the dontResend message, so by default a form POST is not submitted again.
     */
    public void onFormResubmission(ICustomWebView view, Message dontResend, Message resend) {
        dontResend.sendToTarget();
    }

    public void onLoadResource(ICustomWebView view, String url) {}

    public void onPageCommitVisible(ICustomWebView view, String url) {}

    public void onPageFinished(ICustomWebView view, String url) {}

    public void onPageStarted(ICustomWebView view, String url, Bitmap favicon) {}

    /**
     * Cancelling means no client certificate is offered and the request goes on without one.
     */
    public void onReceivedClientCertRequest(ICustomWebView view, ClientCertRequest request) {
        request.cancel();
    }

    public void onReceivedClientCertRequest(ICustomWebView webView, com.tencent.smtt.export.external.interfaces.ClientCertRequest clientCertRequest) {
        clientCertRequest.cancel();
    }

    public void onReceivedError(ICustomWebView view, int error, String description, String failUrl) {}

    /**
     * Returning false lets the web view load the URL itself; the request-object overloads below
     * end here unless a subclass overrides this.
     */
    public boolean shouldOverrideUrlLoading(ICustomWebView view, String url) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(ICustomWebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        // Reduces the request to its URL string, so overriding the string form also covers this
        // overload.
        return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    public boolean shouldOverrideUrlLoading(ICustomWebView view, android.webkit.WebResourceRequest request) {
        return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    public WebResourceResponse shouldInterceptRequest(ICustomWebView view, String url) {
        return null;
    }

    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(String url) {
        return null;
    }

    /**
     * Unlike the android request overload further down, this one does not fall back to the
     * URL-string form.
     */
    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(ICustomWebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest) {
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(ICustomWebView view, android.webkit.WebResourceRequest request) {
        // Delegates to the URL-string form, whose null result lets the web view fetch the resource
        // normally.
        return this.shouldInterceptRequest(view, request.getUrl().toString());
    }

    public void onReceivedError(ICustomWebView view, WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceError error) {
    }

    public void onReceivedHttpError(ICustomWebView view, WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceResponse errorResponse) {
    }

    public void onReceivedHttpError(ICustomWebView view, android.webkit.WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onReceivedError(ICustomWebView view, android.webkit.WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are forwarded, so errors for images, scripts and other
        // subresources never reach the four-argument onReceivedError.
        if (request.isForMainFrame()) {
            this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

    }

    public void onReceivedLoginRequest(ICustomWebView view, String realm, String account, String args) {

    }

    public void onScaleChanged(ICustomWebView view, float oldScale, float newScale) {

    }

    public void onTooManyRedirects(ICustomWebView view, Message cancelMsg, Message continueMsg) {
        // Sending cancelMsg stops the load instead of following further redirects.
        cancelMsg.sendToTarget();
    }

    public void onUnhandledKeyEvent(ICustomWebView view, KeyEvent event) {
    }

    /**
     * Returning false leaves the key event to the web view.
     */
    public boolean shouldOverrideKeyEvent(ICustomWebView view, KeyEvent event) {
        return false;
    }

    public void onReceivedHttpAuthRequest(ICustomWebView view, com.tencent.smtt.export.external.interfaces.HttpAuthHandler authHandler, String host, String realm) {
        // Cancelling skips the login, so a resource that needs HTTP auth fails to load.
        authHandler.cancel();
    }

    public void onReceivedHttpAuthRequest(ICustomWebView view, HttpAuthHandler httpAuthHandler, String host, String realm) {
        httpAuthHandler.cancel();
    }

    public void onReceivedSslError(ICustomWebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, com.tencent.smtt.export.external.interfaces.SslError sslError) {
        // Cancelling stops loading the resource that had the certificate error instead of
        // proceeding past it.
        sslErrorHandler.cancel();
    }

    public void onReceivedSslError(ICustomWebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
