/*
 * Connects a V5 WebView to the native analytics code. attachWebView enables JavaScript and
 * registers this object under the name reportCommand. Page scripts can then call invokeLocal to
 * dispatch a named command through CommandDispatcher, with this object as its error callback, and
 * processEvent to pass an event to WebEventProcessor and get its string result. The error
 * callbacks either run a page function by name or, in debug mode, show a Toast. The bridge calls
 * and Toasts read the stored webView without a null check, so attachWebView must first receive a
 * non-null view.
 */
package com.vivo.analytics.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.vivo.analytics.core.log.AnalyticsLog;
import com.vivo.v5.webkit.WebView;

import vivo.util.VLog;

public class V5WebJSManager implements BaseReportCommand.OnCommandExcuteCallback, JSInterface {

    private static final String TAG = "V5WebJSManager";

    private static final String JS_INTERFACE_NAME = "reportCommand";

    private WebView webView;

    public void attachWebView(WebView webView) {
        this.webView = webView;
        if (this.webView != null) {
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        }
    }

    public void detachWebView(WebView webView) {
        // Removes the interface from the view passed in, not from the stored field, which keeps
        // its reference. A failure is logged only in debug mode.
        if (webView != null) {
            try {
                webView.removeJavascriptInterface(
                        JS_INTERFACE_NAME);
            } catch (Exception e) {
                if (AnalyticsLog.debugEnabled) {
                    AnalyticsLog.e(TAG, "remove()", e);
                }
            }
        }
    }

    @Override
    public void catchErrorByLocal() {
        VLog.d(TAG, "catchErrorByLocal()");
        if (AnalyticsLog.debugEnabled) {
            Toast.makeText(this.webView.getContext(), "catch error by local !!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void catchErrorByWeb(String errorCallBack) {
        VLog.d(TAG, "catchErrorByWeb");
        if (!TextUtils.isEmpty(errorCallBack) && this.webView != null) {
            // A name such as onErr becomes the URL javascript:onErr(), which calls that page
            // function with no arguments.
            this.webView.loadUrl("javascript:" + errorCallBack + "()");
        }
    }

    /**
     * 注意： 这方法，不能混淆
     */
    @Override
    @JavascriptInterface
    public void invokeLocal(String funName, String parameters) {
        if (AnalyticsLog.debugEnabled) {
            AnalyticsLog.i(TAG, "invokeLocal() enter,---funName: " + funName);
        }
        // Runs on the thread the WebView uses for JavaScript calls rather than on the main thread.
        // The context comes from the attached view.
        CommandDispatcher.getInstance().dispatch(webView.getContext(), funName, parameters, this);
    }

    @Override
    @JavascriptInterface
    public String processEvent(String eventId, int type, boolean useOnlyJs, boolean noRepeat,
                               String pierceParams) {
        return WebEventProcessor
                .processEvent(webView.getContext(), eventId, type, useOnlyJs, noRepeat, pierceParams);
    }

    @Override
    public void showWebErrorMsg(String thunk) {
        VLog.d(TAG, "showWebErrorMsg");
        if (AnalyticsLog.debugEnabled) {
            Toast.makeText(this.webView.getContext(),
                    "catch error by web!!" + thunk, Toast.LENGTH_SHORT).show();

        }
    }
}
