package webreport;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * webView is only set through this public field. While it is null, calls never get common
 * parameters.
 */
public final class WebReportBridgeSimple {
    public WebView webView = null;

    @JavascriptInterface
    public String packPostString(String data, String args) {
        WebView view = this.webView;
        if (view == null) {
            return PostStringBuilder.buildPostString(null, data, args);
        }
        return PostStringBuilder.buildPostString(view.getUrl(), data, args);
    }
}
