/*
 * Runs one HttpRequest over HttpURLConnection and turns the outcome into an HttpResponse or an
 * HttpException with a numeric code. execute first rejects the call when there is no network, when
 * a type 2 server list has no account, or when an HttpDnsRequest fails the provider and signing
 * checks. It then builds the URL or body, opens the connection through openConnection, sets
 * headers and method in prepareRequest, and reads the body with readStream. Reading goes through
 * ResponseInputStream and a buffer pool shared by every instance, and closing that stream releases
 * the connection once a body has been read.
 */
package app.config2;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.httpdns.HttpDnsConfig;
import log.dlog.DLog;
import sysutil.NetworkUtils2;

public final class HttpCallImpl {
    /**
     * Static, so all calls share it; BufferPool methods are synchronized, which lets concurrent
     * calls borrow from it. readStream takes both its read buffer and the output stream's backing
     * array from here.
     */
    public static final PooledByteArrayOutputStream.BufferPool bufferPool = new PooledByteArrayOutputStream.BufferPool();
    public final HttpRequest request;
    public final HttpDnsConfig config;
    /**
     * This field and the verifier may be null, and openConnection then leaves the connection's
     * defaults in place.
     */
    public final SSLSocketFactory sslSocketFactory;
    public final HostnameVerifier hostnameVerifier;

    public HttpCallImpl(HttpRequest httpRequest, HttpDnsConfig httpDnsConfig, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        this.request = httpRequest;
        this.config = httpDnsConfig;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

    // Keeps only the last value of each header.
    public static HashMap flattenHeaders(Map map) {
        HashMap flattened = new HashMap(map.size());
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // The status line is skipped, because HttpURLConnection stores it under a null key.
            // Keys stay case-sensitive, so parseCharset finds the charset only under the exact
            // spelling Content-Type.
            if (entry.getKey() != null) {
                for (String value : (List<String>) entry.getValue()) {
                    flattened.put(entry.getKey(), value);
                }
            }
        }
        return flattened;
    }

    /**
     * size only sets the starting capacity. toByteArray copies before the finally block runs, so
     * the returned array never belongs to the pool. The finally block then closes the stream,
     * which also disconnects, and gives both pooled arrays back.
     */
    public static byte[] readStream(ResponseInputStream responseInputStream, int size) throws IOException {
        PooledByteArrayOutputStream.BufferPool pool = bufferPool;
        PooledByteArrayOutputStream outputStream = new PooledByteArrayOutputStream(pool, size);
        byte[] buffer = null;
        try {
            // The pool may return an array longer than 1024; read then fills up to its full
            // length.
            buffer = pool.takeBuffer(1024);
            while (true) {
                int read = responseInputStream.read(buffer);
                if (read == -1) {
                    return outputStream.toByteArray();
                }
                outputStream.write(buffer, 0, read);
            }
        } finally {
            try {
                responseInputStream.close();
            } catch (IOException unused) {
                DLog.writeLog(2, "HttpCallImpl", "Error occurred when closing InputStream", null);
            }
            // buffer is still null if takeBuffer failed, and returnBuffer ignores null.
            pool.returnBuffer(buffer);
            outputStream.close();
        }
    }

    // Falls back to ISO-8859-1 when the Content-Type names no charset.
    public static String parseCharset(HashMap hashMap) {
        String contentType = (String) hashMap.get("Content-Type");
        if (contentType != null) {
            // Parameters come after the first ';'. For example, 'text/html; charset=UTF-8' yields
            // 'charset=UTF-8' once trimmed, and that splits to UTF-8. The name has to be the exact
            // lowercase word charset.
            String[] parts = contentType.split(";", 0);
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].trim().split("=", 0);
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }

    public static void prepareRequest(HttpURLConnection httpURLConnection, HttpRequest httpRequest, byte[] body) throws IOException {
        // encodeType 0 means GET and 1 means POST. Any other value throws IllegalStateException,
        // which execute reports as code 8.
        switch (httpRequest.encodeType) {
            case 0:
                httpURLConnection.setRequestMethod("GET");
                return;
            case 1:
                httpURLConnection.setRequestMethod("POST");
                // A POST with a null body sends no body and sets no Content-Type.
                if (body != null) {
                    httpURLConnection.setDoOutput(true);
                    String contentTypeHeader = "Content-Type";
                    // execute copies request.headers onto the connection before this call, so a
                    // Content-Type given there is already present and kept. The JSON UTF-8 default
                    // applies only when none was given.
                    if (!httpURLConnection.getRequestProperties().containsKey(contentTypeHeader)) {
                        HashMap hashMap = httpRequest.headers;
                        String contentType = "application/json; charset=UTF-8";
                        if (hashMap.containsKey(contentTypeHeader)) {
                            contentType = (String) hashMap.get(contentTypeHeader);
                        }
                        httpURLConnection.setRequestProperty(contentTypeHeader, contentType);
                    }
                    // Opening the output stream starts the request, so every request property has
                    // to be set before this point.
                    DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    dataOutputStream.write(body);
                    dataOutputStream.close();
                }
                return;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    public final HttpURLConnection openConnection(URL url, HttpRequest httpRequest) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Redirects follow the process-wide HttpURLConnection default, not a per-request setting.
        httpURLConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        httpURLConnection.setConnectTimeout((int) httpRequest.getConnectTimeout());
        httpURLConnection.setReadTimeout((int) httpRequest.getReadTimeout());
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        // URL lowercases the protocol, and only https URLs yield an HttpsURLConnection, so the
        // casts stay inside this branch.
        if ("https".equals(url.getProtocol())) {
            SSLSocketFactory socketFactory = this.sslSocketFactory;
            if (socketFactory != null) {
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(socketFactory);
            }
            HostnameVerifier verifier = this.hostnameVerifier;
            if (verifier != null) {
                ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(verifier);
            }
        }
        return httpURLConnection;
    }

    /**
     * Failures found before connecting are thrown as codes 1, 12, 13 and 14. An empty URL or empty
     * GET params are returned inside an HttpResponse as codes 10 and 9, and transport failures
     * become 6, 7 or 8. Statuses such as 404 or 500 still come back as an HttpResponse, with the
     * body read from the error stream.
     */
    public final HttpResponse execute() throws HttpException {
        // A network type of -1 or lower is treated as no connectivity (code 1).
        if (NetworkUtils2.networkType.get() <= -1) {
            String url = this.request.buildUrl();
            throw new HttpException(1, url, String.format(Locale.getDefault(), "http request failed, network is unavailable!!! url: %s", new Object[]{url}), null);
        } else if ((this.request.serverList.type == 2) && !this.config.hasAccount()) {
            String url = this.request.buildUrl();
            // Code 12: the server list is type 2 and the config reports no account.
            throw new HttpException(12, url, String.format(Locale.getDefault(), "http request failed, sdk is unavailable!!! url: %s", new Object[]{url}), null);
        } else {
            // Plain requests always pass this check. An HttpDnsRequest passes only when the
            // provider is 1.
            if (!(this.request instanceof HttpDnsRequest) || this.config.provider == 1) {
                Map map = this.request.params;
                HttpDnsConfig httpDnsConfig = this.config;
                // The outer check already requires provider 1 for an HttpDnsRequest, so in effect
                // every HttpDnsRequest must carry sign, host, timestamp and from. A null map fails
                // as well and ends in code 14.
                if (!(this.request instanceof HttpDnsRequest) || httpDnsConfig.provider != 1 || (map != null && map.containsKey("sign") && map.containsKey("host") && map.containsKey("timestamp") && map.containsKey("from"))) {
                    NetworkUtils2.networkType.get();
                    // Start time for the useTime in failure messages; elapsedRealtime is
                    // monotonic, so wall-clock changes don't skew it.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    String responseBody = "";
                    HttpURLConnection connection = null;
                    // Once the response stream is open, closing it disconnects the connection.
                    boolean streamOpened = false;
                    // Stays -1 until the server answers, which lets the IOException branch tell
                    // apart failures before and after a status arrived.
                    int responseCode = -1;
                    try {
                        String buildUrl = this.request.buildUrl();
                        byte[] encodeBody;
                        if (TextUtils.isEmpty(buildUrl)) {
                            return new HttpResponse(HttpException.hostUnavailable(this.request.buildUrl()));
                        }
                        // POST (type 1) sends the data as the body; other types put the encoded
                        // params into the query string and send no body.
                        if (this.request.encodeType == 1) {
                            encodeBody = this.request.encodeBody();
                        } else {
                            String encodeParams = this.request.encodeParams(this.request.params);
                            if (TextUtils.isEmpty(encodeParams)) {
                                return new HttpResponse(HttpException.noParams(this.request.buildUrl()));
                            }
                            buildUrl = buildUrl + (buildUrl.contains("?") ? "&" : "?") + encodeParams;
                            encodeBody = null;
                        }
                        if (DLog.logEnabled) {
                            DLog.info("HttpCallImpl", "url:" + buildUrl);
                        }
                        URL requestUrl = new URL(buildUrl);
                        connection = openConnection(requestUrl, this.request);
                        HashMap requestHeaders = this.request.headers;
                        // Headers are set before prepareRequest, because the POST body write there
                        // starts the request.
                        for (Map.Entry entry : (Set<Map.Entry>) requestHeaders.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            connection.setRequestProperty(key, value);
                            if (DLog.logEnabled) {
                                DLog.writeLog(3, "HttpCallImpl", "request header: " + key + "->" + value, null);
                            }
                        }
                        prepareRequest(connection, this.request, encodeBody);
                        // This sends the request. An IOException here leaves responseCode at -1
                        // and so becomes code 7, with the cause kept.
                        responseCode = connection.getResponseCode();
                        if (responseCode == -1) {
                            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
                        }
                        HashMap headers = flattenHeaders(connection.getHeaderFields());
                        // 1xx, 204 and 304 responses have no body, so nothing is read, the
                        // response length is 0 and the connection is dropped directly.
                        if (100 <= responseCode && responseCode < 200 || responseCode == 204 || responseCode == 304) {
                            int requestLength;
                            if (encodeBody == null) {
                                requestLength = 0;
                            } else {
                                requestLength = encodeBody.length;
                            }
                            HttpResponse httpResponse = new HttpResponse(responseCode, "", headers, requestLength, 0);
                            connection.disconnect();
                            return httpResponse;
                        }
                        // Set before the stream exists, so the catch blocks stop disconnecting and
                        // the close inside readStream takes over that job.
                        streamOpened = true;
                        // getContentLength returns -1 when the length is unknown, which only
                        // changes the starting buffer size.
                        byte[] readStream = readStream(new ResponseInputStream(connection), connection.getContentLength());
                        if (readStream != null) {
                            try {
                                responseBody = new String(readStream, parseCharset(headers));
                            } catch (UnsupportedEncodingException unused) {
                                responseBody = new String(readStream, Charset.defaultCharset());
                            }
                        }
                        if (DLog.logEnabled) {
                            DLog.writeLog(3, "HttpCallImpl", "http response: " + responseBody, null);
                        }
                        int requestLength;
                        if (encodeBody == null) {
                            requestLength = 0;
                        } else {
                            requestLength = encodeBody.length;
                        }
                        // The last argument is the number of bytes read, not the length of the
                        // decoded string.
                        return new HttpResponse(responseCode, responseBody, headers, requestLength, readStream.length);
                    } catch (IOException e) {
                        long useTime = SystemClock.elapsedRealtime() - elapsedRealtime;
                        HttpException exception;
                        // Code 6, without the cause, when a status outside 2xx had already
                        // arrived. Code 7, with the cause, when no status arrived or it was 2xx; a
                        // connect timeout, for example, gives 7.
                        if ((responseCode < 200 || responseCode >= 300) && responseCode != -1) {
                            String url = this.request.buildUrl();
                            exception = new HttpException(6, url, String.format(Locale.getDefault(), "http request failed, httpCode: %d, useTime: %d ms, url: %s", new Object[]{Integer.valueOf(responseCode), Long.valueOf(useTime), url}), null);
                        } else {
                            String url = this.request.buildUrl();
                            exception = new HttpException(7, url, String.format(Locale.getDefault(), "http request failed, has a IOException, useTime: %d ms, url: %s", new Object[]{Long.valueOf(useTime), url}), e);
                        }
                        if (!streamOpened && connection != null) {
                            connection.disconnect();
                        }
                        throw exception;
                    } catch (AssertionError | InternalError e) {
                        long useTime = SystemClock.elapsedRealtime() - elapsedRealtime;
                        String url = this.request.buildUrl();
                        HttpException exception = HttpException.error(url, useTime, e);
                        if (!streamOpened && connection != null) {
                            connection.disconnect();
                        }
                        throw exception;
                    } catch (Throwable th) {
                        long useTime = SystemClock.elapsedRealtime() - elapsedRealtime;
                        String url = this.request.buildUrl();
                        HttpException exception = HttpException.error(url, useTime, th);
                        if (!streamOpened && connection != null) {
                            connection.disconnect();
                        }
                        throw exception;
                    }
                } else {
                    String url = this.request.buildUrl();
                    // Code 14: an HTTP DNS request without its signing params.
                    throw new HttpException(14, url, String.format(Locale.getDefault(), "http request failed, lack key params!!! url: %s", new Object[]{url}), null);
                }
            } else {
                String url = this.request.buildUrl();
                // Code 13: an HttpDnsRequest while the config's provider is not 1.
                throw new HttpException(13, url, String.format(Locale.getDefault(), "http request failed, config request invalid!!! url: %s", new Object[]{url}), null);
            }
        }
    }

    /**
     * Wraps a connection's body stream and disconnects on close, which is how readStream frees the
     * connection.
     */
    public static final class ResponseInputStream extends FilterInputStream {
        public final HttpURLConnection connection;

        public ResponseInputStream(HttpURLConnection httpURLConnection) throws IOException {
            super(openStream(httpURLConnection));
            this.connection = httpURLConnection;
        }

        // Error responses have no input stream, so the error stream is read instead.
        private static InputStream openStream(HttpURLConnection httpURLConnection) {
            try {
                return httpURLConnection.getInputStream();
            } catch (IOException unused) {
                InputStream errorStream = httpURLConnection.getErrorStream();
                // When neither stream exists, an empty stream is used, so readStream returns a
                // zero-length array.
                return errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]);
            }
        }

        @Override
        public final void close() throws IOException {
            HttpURLConnection httpURLConnection = this.connection;
            try {
                super.close();
            } finally {
                // Runs in finally so the connection is dropped even when closing the stream
                // throws.
                httpURLConnection.disconnect();
            }
        }
    }
}
