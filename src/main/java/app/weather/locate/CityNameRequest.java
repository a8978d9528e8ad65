/*
 * Fetches a city response with a Volley GET and turns the body into a String. getHeaders asks the
 * server for compressed content and a closed connection. parseNetworkResponse checks the content
 * type and either decompresses or decodes the bytes, and deliverResponse passes the resulting
 * string to the listener given at construction. The error listener receives the failures,
 * including the ParseError responses built during parsing.
 */
package app.weather.locate;

import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import app.weather.db.WeatherLog;


import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

public final class CityNameRequest extends Request {

    public final Response.Listener listener;
    /**
     * Method 0 is Volley's GET. The CityKeyRequest listener is kept under its Response.Listener
     * type.
     */
    public CityNameRequest(String url, CityKeyRequest listener, WeatherInfoErrorListener errorListener) {
        super(0, url, errorListener);
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(Object response) {
        // Receives the String built by parseNetworkResponse.
        listener.onResponse((String) response);
    }

    @Override
    public final HashMap getHeaders() {
        WeatherLog.debug("WeatherInfoUpdateJobService", "CityName getHeaders");
        // A fresh map is built for each request. Parsing decompresses only a body whose encoding
        // is exactly gzip.
        HashMap headers = new HashMap();
        headers.put("Accept-Encoding","gzip,deflate");
        headers.put("Connection","close");
        return headers;
    }

    /**
     * Decodes a JSON response body, unzipping it when it is gzip-encoded.
     * Responses without headers or without a JSON content type yield an error response.
     *
     * @param response Response from the network
     * @return The parsed response, or an error response
     */
    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        Map headers = response.headers;
        // Empty defaults mean a missing Content-Type fails the JSON check below, and a missing
        // Content-Encoding takes the plain branch.
        String contentType = "";
        String encodeType = "";
        if (headers != null) {
            if (headers.containsKey("Content-Encoding")) {
                encodeType = (String) headers.get("Content-Encoding");
            }
            if (headers.containsKey("Content-Type")) {
                contentType = (String) headers.get("Content-Type");
            }
        } else {
            // Without headers neither type nor charset can be known, so the request fails with a
            // ParseError.
            VolleyError error = new ParseError();
            return Response.error(error);
        }

        WeatherLog.debug("GzipRequest", "headers = " + headers.toString());
        WeatherLog.debug("GzipRequest", "encodeType = " + (TextUtils.isEmpty(encodeType) ? "No-encode" : encodeType) + " , contentType = " + (TextUtils.isEmpty(contentType) ? "No-type" : contentType));

        // Uses contains, not equals, so values with parameters such as application/json;
        // charset=utf-8 pass.
        if (!contentType.contains("application/json")) {
            return Response.error(new ParseError());
        }

        byte[] responseByte = response.data;
        String parsed;
        // Only an exact "gzip" value is decompressed. Any other encoding value is decoded as plain
        // text with the header charset.
        if ("gzip".equals(encodeType)) {
            GZIPInputStream gzipInputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                StringBuilder out = new StringBuilder();
                gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(
                        responseByte));
                // No charset is given, so the platform default decodes the unzipped bytes.
                inputStreamReader = new InputStreamReader(gzipInputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String input;
                // readLine drops line terminators, so a multi-line body is joined into one line
                // with no separators.
                while ((input = bufferedReader.readLine()) != null) {
                    out.append(input);
                }
                parsed = out.toString();
            } catch (IOException e) {
                // A corrupt or truncated gzip body ends here as a ParseError; the finally block
                // still closes the streams.
                return Response.error(new ParseError(e));
            } finally {
                // Each close is attempted separately, so one failing close is logged without
                // skipping the others or replacing the parsed result.
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException ioe) {
                        WeatherLog.errorWithException("GzipRequest", "parseNetworkResponse inputStreamReader Exception", ioe);
                    }

                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ioe) {
                        WeatherLog.errorWithException("GzipRequest", "parseNetworkResponse bufferedReader Exception", ioe);
                    }
                }
                if (gzipInputStream != null) {
                    try {
                        gzipInputStream.close();
                    } catch (IOException ioe) {
                        WeatherLog.errorWithException("GzipRequest", "parseNetworkResponse gzipInputStream Exception", ioe);
                    }
                }
            }
        } else {
            try {
                // parseCharset takes the charset from the Content-Type header and falls back to
                // Volley's default when none is given.
                parsed = new String(responseByte,
                        HttpHeaderParser.parseCharset(headers));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        // The cache entry is derived from the response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
