/*
 * Handles a failed city name request for WeatherInfoUpdateJobService and decides whether to retry
 * it. From the network response it takes the server Date header, reduced to a short time string,
 * and an error body whose Code, Message and Reference are parsed for logging. While tryCount is
 * above zero it calls requestCityName again with one fewer try, dropping the language on the last
 * retry or when the server rejects it. With no tries left it falls back to updateCityNameDb. The
 * fields only carry the first request's arguments into the retry.
 */
package app.weather.locate;

import android.content.ContentResolver;
import android.text.TextUtils;

import app.weather.parse.AppSettings;
import app.weather.db.WeatherLog;

import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.json.JsonType;
import parser.JsonParser;

/**
 * Each instance serves one request; all its state is set once in the constructor.
 */
public final class WeatherInfoErrorListener
implements Response.ErrorListener {
    public final WeatherInfoUpdateJobService service;
    public final String cityName;
    public final String language;
    public final int tryCount;
    public final String cityId;
    public final String areaId;
    public final int pageIndex;
    public final String parentCityName;

    public WeatherInfoErrorListener(WeatherInfoUpdateJobService service, String cityName, String language, int tryCount, String cityId, String areaId, int pageIndex, String parentCityName) {
        this.service = service;
        this.cityName = cityName;
        this.language = language;
        this.tryCount = tryCount;
        this.cityId = cityId;
        this.areaId = areaId;
        this.pageIndex = pageIndex;
        this.parentCityName = parentCityName;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        int unsetValue = WeatherInfoUpdateJobService.UNSET_VALUE;
        WeatherInfoUpdateJobService service = this.service;
        service.getClass();
        StringBuilder builder = new StringBuilder("CityName onErrorResponse error = ");
        String empty = "";
        WeatherLog.debug("WeatherInfoUpdateJobService", builder.append(volleyError == null ? "" : volleyError.toString()).toString());
        // Retried with the server date when the response carries one, else with the city name
        String cityNameOrDate = this.cityName;
        NetworkResponse networkResponse;
        String message;
        if (volleyError != null && (networkResponse = volleyError.networkResponse) != null) {
            Map headers = networkResponse.headers;
            String dateHeader;
            if (headers != null) {
                dateHeader = (String) headers.get("Date");
                ContentResolver contentResolver = AppSettings.resolver;
                ParsePosition position = new ParsePosition(0);
                if (dateHeader != null) {
                    Locale locale = Locale.US;
                    // The Date header is parsed as an RFC 1123 style date in US locale; the parse
                    // position confirms that the text parsed without error.
                    Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", locale).parse(dateHeader, position);
                    if (date != null && position.getIndex() > 0 && position.getErrorIndex() == -1) {
                        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", locale);
                        format.setTimeZone(TimeZone.getTimeZone("gmt"));
                        // Formatted in GMT as yyyyMMddHHmmss and cut to 11 characters, keeping the
                        // date, the hour and the tens digit of the minute, so 14:37 ends in "143".
                        cityNameOrDate = format.format(date).substring(0, 11);
                    } else {
                        // A header that fails to parse gives an empty string, not the city name.
                        cityNameOrDate = "";
                    }
                } else {
                    cityNameOrDate = "";
                }
            } else {
                // Without headers only the logged date is emptied; cityNameOrDate keeps the city
                // name.
                dateHeader = "";
            }
            WeatherLog.debug("WeatherInfoUpdateJobService", "CityName onErrorResponse networkResponse date : " + (dateHeader == null ? "" : dateHeader) + "/" + (cityNameOrDate == null ? "" : cityNameOrDate));
            byte[] data = networkResponse.data;
            String body;
            if (data != null) {
                try {
                    // The error body is read as UTF-8; a decoding failure leaves it empty.
                    body = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    WeatherLog.debug("WeatherInfoUpdateJobService", "CityName onErrorResponse networkResponse data error " + e.toString());
                    body = "";
                }
            } else {
                body = "";
            }
            WeatherLog.debug("WeatherInfoUpdateJobService", "CityName onErrorResponse networkResponse data : ".concat(body));
            JsonType jsonType = JsonParser.getJsonType(body);
            WeatherLog.debug("OWJPNetResponseError", "parse JsonType = " + jsonType);
            String code = "";
            String reference = "";
            message = "";
            // Taken together these tests pass only for a JSON object body; any other type leaves
            // Code, Message and Reference empty.
            if (jsonType != JsonType.NULL && jsonType != JsonType.ILLEGAL && jsonType != JsonType.ARRAY && jsonType == JsonType.OBJECT) {
                JSONObject object = null;
                try {
                    object = new JSONObject(body);
                } catch (JSONException e) {
                    WeatherLog.errorWithException("OWJPNetResponseError", "parse JsonType Exception", e);
                }
                if (object != null) {
                    // Each field is read only when present and not JSON null; a failed read leaves
                    // that field empty.
                    if (!object.isNull("Code")) {
                        try {
                            code = object.getString("Code");
                        } catch (JSONException e) {
                            WeatherLog.error("OWJPNetResponseError", "parse code error : " + e.toString());
                            code = "";
                        }
                    }
                    if (!object.isNull("Message")) {
                        try {
                            message = object.getString("Message");
                        } catch (JSONException e) {
                            WeatherLog.error("OWJPNetResponseError", "parse message error : " + e.toString());
                            message = "";
                        }
                    }
                    if (!object.isNull("Reference")) {
                        try {
                            reference = object.getString("Reference");
                        } catch (JSONException e) {
                            WeatherLog.error("OWJPNetResponseError", "parse reference error : " + e.toString());
                            reference = "";
                        }
                    }
                }
            }
            // Empty fields are shown as NULL in the logged summary.
            String errorResponse = "OEntryErrorResponse:[Code=" + (!TextUtils.isEmpty(code) ? code : "NULL") + ";Message=" + (!TextUtils.isEmpty(message) ? message : "NULL") + ";Reference=" + (!TextUtils.isEmpty(reference) ? reference : "NULL") + "]";
            WeatherLog.debug("WeatherInfoUpdateJobService", "CityName onErrorResponse networkResponse errorresponse : " + errorResponse);
            WeatherLog.debug("WeatherInfoUpdateJobService", "CityName onErrorResponse networkResponse statusCode : " + networkResponse.statusCode);
        } else {
            message = "";
        }
        int tryCount = this.tryCount;
        String requestLanguage;
        // The language is dropped when the server message says it is unsupported or when tryCount
        // is 1, that is, for the last retry, which is sent with tryCount 0.
        if (message != null && message.contains("Language invalid or not supported") || tryCount == 1) {
            requestLanguage = "";
        } else {
            requestLanguage = this.language;
        }
        WeatherLog.verbose("WeatherInfoUpdateJobService", "CityName onErrorResponse tryCount:" + tryCount + " , language : " + (requestLanguage != null ? requestLanguage : empty));
        // With tryCount 2 the request is retried with the language and tryCount 1, then once more
        // without it and tryCount 0, after which the next failure reaches updateCityNameDb.
        if (tryCount > 0) {
            this.service.requestCityName(this.cityId, this.areaId, requestLanguage, cityNameOrDate, tryCount - 1, this.pageIndex);
            return;
        }
        // Reached when tryCount is zero or below; cityId is passed as both the second and the last
        // argument.
        service.updateCityNameDb(this.pageIndex, this.cityId, this.parentCityName, this.cityId);
    }
}
