/*
 * Connects a WebView page to PostStringBuilder: bindWebView enables JavaScript and registers this
 * object as report, so script can call packPostString, which passes the current page URL, or null
 * before binding, for the domain check.
 */
package webreport;

import android.webkit.JavascriptInterface;

import com.vivo.v5.webkit.WebView;

public final class WebReportBridge {
    public WebView webView = null;

    public final void bindWebView(WebView view) {
        if (view != null) {
            view.getSettings().setJavaScriptEnabled(true);
            view.addJavascriptInterface(this, "report");
            this.webView = view;
        }
    }

    @JavascriptInterface
    public String packPostString(String data, String args) {
        WebView view = this.webView;
        if (view == null) {
            return PostStringBuilder.buildPostString(null, data, args);
        }
        return PostStringBuilder.buildPostString(view.getUrl(), data, args);
    }
}
