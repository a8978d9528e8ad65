package webreport;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.FutureTask;

public final class WebReportBridgeSimple {
    public WebView webView = null;

    @JavascriptInterface
    public String packPostString(String data, String args) {
        WebView view = this.webView;
        if (view == null) {
            return PostStringBuilder.buildPostString(null, data, args);
        }
        // Script calls arrive on the JavaScript bridge thread, and a WebView answers only on the
        // main thread, so the page address is read there.
        FutureTask<String> url = new FutureTask<>(view::getUrl);
        new Handler(Looper.getMainLooper()).post(url);
        try {
            return PostStringBuilder.buildPostString(url.get(), data, args);
        } catch (Exception e) {
            return PostStringBuilder.buildPostString(null, data, args);
        }
    }
}
