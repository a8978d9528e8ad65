/*
 * Sends one POST request for a module and event and hands the parsed JSON result to a callback.
 * sendAsync builds the HttpConfig and parser from the subclass, checks the module id and module
 * state, then runs executeWithRetry on HttpThreadPool. executeWithRetry takes the subclass body,
 * optionally compresses and encrypts it, adds query parameters with buildUrl, sets SSL and
 * headers, posts it and returns the text of a 200 response, retrying other outcomes up to
 * retryCount extra times. Bytes sent and received are recorded through countTraffic, and failures
 * reach the callback as onError with a numeric code.
 */
package app.track.net;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.crypto.SecManager;
import app.report.EventStatsRecorder;
import app.report.ReportTag;
import app.worker.Payload;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.ZipUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig2;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.http.NetworkException;
import com.vivo.vcodeimpl.security.SecUtils;

import http.pool.HttpThreadPool;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the type produced by the subclass's ResponseParser and received by the callback; subclasses
 * supply the config, parser, body and request type.
 */
public abstract class BaseRequest<T> {

    public static final String TAG = RuleUtil.genTag(BaseRequest.class);

    /**
     * Sent as the mid query parameter, passed to encryption, and used as the key for fuse checks
     * and traffic stats.
     */
    public final String moduleId;

    /**
     * Optional; when null the eid parameter is left out of the URL.
     */
    public final String eventId;

    public final RequestCallback<T> callback;

    /**
     * Milliseconds: 20 s to connect and, in the next field, 10 s to read; applyHeaders sets both
     * on each new connection.
     */
    public final int connectTimeout = 20 * 1000;

    public final int readTimeout = 10 * 1000;

    /**
     * Passed to HttpThreadPool.execute as its rejection callback, so a call to onRejected reports
     * error 300 to this request's callback.
     */
    public final Response300Listener sessionCache;

    /**
     * Extra attempts after the first: the default 0 means a single attempt, and 2 allows up to
     * three.
     */
    public int retryCount = 0;

    /**
     * Assigned in sendAsync from createParams; buildUrl, applyHeaders and executeWithRetry
     * dereference it, so they rely on sendAsync having set it first.
     */
    public HttpConfig params;

    /**
     * Also set in sendAsync before the task is queued, then used on the pool thread to turn a
     * code-200 JSON response into T.
     */
    public ResponseParser<T> parser;

    public BaseRequest(String moduleId, String eventId, @NonNull RequestCallback<T> callback) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.sessionCache = new Response300Listener();
        this.callback = callback;
    }

    public BaseRequest() {
        throw null;
    }

    /**
     * Called on every sendAsync; returning null makes sendAsync log and return without calling the
     * callback.
     */
    @NonNull
    public abstract HttpConfig createParams();

    /**
     * 创建对应的 ResponseParser。
     * 子类必须实现此方法，由 sendAsync() 内部调用，调用方无需手动传入。
     */
    @NonNull
    public abstract ResponseParser<T> createParser();

    /**
     * Must return a non-empty body: null or empty fails with code 6, and an
     * UnsupportedEncodingException thrown here is also mapped to code 6.
     */
    public abstract byte[] getBody() throws UnsupportedEncodingException;

    /**
     * Values 1 to 4 map to traffic stats categories in countTraffic; any other value leaves
     * traffic unrecorded.
     */
    public abstract int getRequestType();

    /**
     * Codes thrown: 6 for an empty or unencodable body, 7 when compression returns null, 2 for SSL
     * errors, 1 for timeouts or exhausted retries, 8 for AssertionError; these end the loop at
     * once. Any other exception and any status other than 200 fall through to the retry check.
     */
    public static String executeWithRetry(BaseRequest request) throws NetworkException {
        // Local attempt counter, compared against the request's retryCount field after each failed
        // attempt.
        int retryCount = 0;

        HttpURLConnection conn = null;
        OutputStream outStream = null;
        BufferedOutputStream bufferedOutStream = null;

        while (true) {
            try {
                if (retryCount > 0) {
                    LogUtil.d(TAG, "request retry time: " + retryCount);
                }

                String url = request.params.baseUrl;
                byte[] body = request.getBody();
                if (body == null || body.length == 0) {
                    throw new NetworkException(6, "GET POST DATA EMPTY!");
                }

                // A null result from ZipUtil is rejected just below with code 7, so nothing is
                // sent when compression fails.
                if (request.params.cached) {
                    body = ZipUtil.compress(body);
                }

                if (body == null) {
                    LogUtil.e(TAG, "compress error!!!");
                    throw new NetworkException(7, "COMPRESS ERROR!!");  // 压缩失败，上传啥？？所以直接不发包，返回错误
                }

                Payload payloadInfo = null;
                // When verbose, the encrypted head is what gets sent and payloadInfo goes on to
                // buildUrl, which reads its body as the iv; buildUrl touches payloadInfo only in
                // this same verbose case, so it stays null otherwise.
                if (request.params.verbose) {
                    payloadInfo = SecManager.encryptBytes(body, request.moduleId);
                    body = payloadInfo.head;
                }

                String requestUrl = request.buildUrl(url, payloadInfo);
                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.d(TAG, "request: " + requestUrl);
                }

                URL realUrl = new URL(requestUrl);
                conn = (HttpURLConnection) realUrl.openConnection();

                // SSL setup has to precede getOutputStream, which opens the connection; for
                // non-https URLs it does nothing.
                configureSsl(requestUrl, conn);
                conn.setRequestMethod("POST");
                request.applyHeaders(conn);

                outStream = conn.getOutputStream();
                bufferedOutStream = new BufferedOutputStream(outStream);

                bufferedOutStream.write(body);
                bufferedOutStream.flush();

                LogUtil.i(TAG, "traffic used " + body.length + " Bytes");
                // Counts the bytes actually written, after any compression and encryption.
                request.countTraffic(body.length);

                int statusCode = conn.getResponseCode();
                LogUtil.i(TAG, "response statusCode = " + statusCode);

                final int REQUEST_SUCCESS = 200;
                // any other status code is retried
                if (statusCode == REQUEST_SUCCESS) {
                    // Only a 200 status reads the body; the JSON code inside it is checked later
                    // in sendAsync.
                    String response = readResponse(conn);
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(TAG, "response = " + response);
                    }
                    // Counted as the byte length of the decoded string in the default charset, so
                    // a gzip response counts its uncompressed size.
                    request.countTraffic(response.getBytes().length);
                    return response;
                }

            } catch (final UnsupportedEncodingException e) {
                throw new NetworkException(6, "GET DATA ERROR!!");

            } catch (final SSLException e) {
                String error = e.getMessage();
                throw new NetworkException(2, error);

            } catch (final SocketTimeoutException e) {
                LogUtil.e(TAG, "doRequest timeout." + e.getMessage());
                throw new NetworkException(1, "Http timeout!!");

            } catch (final AssertionError e) {
                LogUtil.e(TAG, "doRequest AssertionError.", e);
                throw new NetworkException(8, "Http assertion error");

            } catch (final NetworkException e) {
                // Rethrown unchanged so codes 6 and 7 raised above are not swallowed by the
                // generic catch and retried.
                throw e;

            } catch (final Exception e) {
                // Logged only; control falls through to the retry check, so I/O errors other than
                // SSL and timeout, such as a refused connection, are retried.
                LogUtil.e(TAG, "doRequest error.", e);

            } finally {
                IoUtil.closeQuietly(bufferedOutStream);
                IoUtil.closeQuietly(outStream);
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {/**/}
                }
                // Reset so that if the next attempt fails before opening new streams, this finally
                // does not close or disconnect the previous attempt's objects again.
                bufferedOutStream = null;
                outStream = null;
                conn = null;
            }

            // Trace with retryCount 2: attempts run with the counter at 0, 1 and 2, and after the
            // third failure 2 >= 2 throws code 1.
            if (retryCount >= request.retryCount) {
                throw new NetworkException(1, "retry max error!");
            }
            retryCount++;
        }
    }

    /**
     * Casts to HttpsURLConnection only when the URL starts with https, so plain http connections
     * are left untouched.
     */
    public static void configureSsl(String url, HttpURLConnection conn) {
        // ssl config
        if (!TextUtils.isEmpty(url) && url.startsWith("https")) {
            HttpsURLConnection ssl_conn = (HttpsURLConnection) conn;
            String host = ssl_conn.getURL().getHost();
            ssl_conn.setHostnameVerifier(SslFactoryCache.DefaultHostnameVerifier.INSTANCE);

            // One SecureSocketFactory per host is built lazily and shared by later requests; the
            // second lookup inside the lock keeps two threads from both building one for the same
            // host.
            SSLSocketFactory sslSocketFactory = SslFactoryCache.sslSocketFactories.get(host);
            if (sslSocketFactory == null) {
                synchronized (SslFactoryCache.sslSocketFactories) {
                    sslSocketFactory = SslFactoryCache.sslSocketFactories.get(host);
                    if (sslSocketFactory == null) {
                        sslSocketFactory = new SecureSocketFactory(TrackerConfigImpl.getInstance().getContext());
                        SslFactoryCache.sslSocketFactories.put(host, sslSocketFactory);
                    }
                }
            }
            ssl_conn.setSSLSocketFactory(sslSocketFactory);
        }
    }

    /**
     * Unwraps gzip when Content-Encoding says so, case-insensitively, and reads with the platform
     * default charset. readLine drops line terminators, so a multi-line body comes back joined
     * without newlines.
     */
    public static String readResponse(HttpURLConnection conn) throws IOException {
        InputStream inputS = null;
        GZIPInputStream gzipInput = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            // May be -1 when the server sends no length; it is only logged, beside the number of
            // characters read.
            int contentLength = conn.getContentLength();
            inputS = conn.getInputStream();
            String contentEncoding = conn.getContentEncoding();
            boolean isGzip = "gzip".equalsIgnoreCase(contentEncoding);
            if (isGzip) {
                gzipInput = new GZIPInputStream(inputS);
                reader = new InputStreamReader(gzipInput);
            } else {
                reader = new InputStreamReader(inputS);
            }

            bufferedReader = new BufferedReader(reader);

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            LogUtil.i(TAG, "getResponseData, size = " + contentLength + " read size = " + sb.length());
            return sb.toString();
        } finally {
            IoUtil.closeQuietly(bufferedReader);
            IoUtil.closeQuietly(reader);
            IoUtil.closeQuietly(gzipInput);
            IoUtil.closeQuietly(inputS);
        }
    }

    /**
     * Skipped while FuseManager reports the module fusing. Request types 1, 2, 3, 4 map to stats
     * categories 1, 0, 4, 5; other types are logged and not recorded. Network type 1 records with
     * the flag true, 0 with false, and any other type is ignored.
     */
    public final void countTraffic(int num) {
        if (FuseManager.getInstance().isFusing(moduleId)) {
            LogUtil.d(TAG, this.moduleId + " is fusing, can not countTraffic");
            return;
        }

        int requestType;
        switch (getRequestType()) {
            case 1:
                requestType = 1;
                break;
            case 2:
                requestType = 0;
                break;
            case 3:
                requestType = 4;
                break;
            case 4:
                requestType = 5;
                break;
            default:
                LogUtil.w(TAG, "do not support this type httpRequest yet!");
                return;
        }
        int netWorkType = NetworkUtils.getNetWorkType();
        if (netWorkType == 1) {
            EventStatsRecorder.getInstance().recordTraffic(requestType, num, moduleId, true);
        } else if (netWorkType == 0) {
            EventStatsRecorder.getInstance().recordTraffic(requestType, num, moduleId, false);
        } else {
            LogUtil.w(ReportTag.TAG, "countTraffic ignore, netType: " + netWorkType);
        }
    }

    public final void applyHeaders(HttpURLConnection conn) {
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("Content-Type", params.host);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setUseCaches(false);
    }

    public String buildUrl(String baseUrl, Payload payloadInfo) {
        String url = baseUrl;
        // append queries
        if (url.contains("?")) {
            url += "&mid=";
            url += moduleId;
        } else {
            url += "?mid=";
            url += moduleId;
        }

        String encodedEventId;
        if (eventId != null) {
            // eventId is URL-encoded with the platform default charset; moduleId is appended as
            // is.
            encodedEventId = URLEncoder.encode(eventId);
            url += "&eid=";
            url += encodedEventId;
        }

        if (params.customUrl) {
            url += "&fq=1";
        }

        // URLs under either special prefix get ver=101 whatever verbose is, and carry no key or
        // iv.
        if (!url.startsWith(ModuleConfigManager.getSpecialUrlPrefix()) && !url.startsWith(ModuleConfigManager.getSpecialBackupUrlPrefix())) {
            if (this.params.verbose) {
                // A null payload body gives ver=3 with no key or iv; otherwise ver=4 adds the
                // URL-encoded key and the payload body, Base64-encoded with flag 0 and then
                // URL-encoded, as iv.
                if (payloadInfo.body == null) {
                    url += "&ver=3";
                } else {
                    url += "&ver=4";

                    try {
                        String key = URLEncoder.encode(SecUtils.getEncodeKey(), "UTF-8");
                        url += "&key=" + key;
                        String iv = Base64.encodeToString(payloadInfo.body, 0);
                        iv = URLEncoder.encode(iv, "UTF-8");
                        url += "&iv=" + iv;
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.e(TAG, "url encode error", e);
                        // Unchecked, so in executeWithRetry it lands in the generic catch and the
                        // attempt is retried.
                        throw new RuntimeException("url encode error");
                    }
                }
            } else {
                url += "&ver=2";
            }
        } else {
            url += "&ver=";
            url += "101";
        }
        return url;
    }

    /**
     * Inner class, so it can reach the enclosing request's callback field.
     */
    public final class Response300Listener implements HttpThreadPool.RejectionCallback {
        @Override
        public final void onRejected() {
            callback.onError(300, "response code is 300");
        }
    }

    public final void sendAsync() {
        // createParams runs on each call and replaces any earlier params; a null result returns
        // without any callback.
        HttpConfig baseParams = params = createParams();
        if (baseParams == null) {
            LogUtil.e(TAG, " params illegal! plz check! ");
            return;
        }

        parser = createParser();

        // These checks run on the caller's thread, so error 3 reaches the callback before
        // sendAsync returns.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.e(TAG, "moduleId illegal!");
            callback.onError(3, "moduleId illegal!");
            return;
        }

        if (!ModuleConfig2.isEnabled(moduleId)) {
            LogUtil.e(TAG, "is fusing or tracker not enable");
            callback.onError(3, "is fusing or tracker not enable");
            return;
        }

        // From here on, outcomes arrive on the callback from a pool thread, or through
        // sessionCache's onRejected.
        HttpThreadPool.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    String response = executeWithRetry(BaseRequest.this);

                    JSONObject jsonResp = new JSONObject(response);
                    // A missing code field reads as 0, which is not 200 and is therefore reported
                    // as error 0.
                    int jsonCode = jsonResp.optInt("code", 0);
                    LogUtil.i(TAG, this + " response code = " + jsonCode);

                    if (jsonCode != 200) {
                        callback.onError(jsonCode, "response code is " + jsonCode);
                        return;
                    }

                    // Parsing runs only for code 200; an exception from the parser or from
                    // onSuccess is caught below as code 4.
                    T result = parser.parse(jsonResp);
                    callback.onSuccess(result);

                } catch (NetworkException e) {
                    LogUtil.e(TAG, "request error: " + e.getMessage());
                    callback.onError(e.getErrorCode(), e.getMessage());

                } catch (JSONException e) {
                    // A body that is not a JSON object is reported as code 1, the same code as a
                    // timeout.
                    LogUtil.e(TAG, "parse response error: ", e);
                    callback.onError(1, e.getMessage());

                } catch (Exception e) {
                    LogUtil.e(TAG, "request unexpected error: ", e);
                    callback.onError(4, e.getMessage());
                }
            }
        }, sessionCache);
    }
}
