/*
 * Performs one of several weather-provider tasks when run. The task is chosen by an integer type
 * fixed at construction, and two untyped slots are cast to whatever that task expects. Cases 2 and
 * 3 forward a typeface or a result straight to a listener or consumer. Case 5 caches a rain
 * response with stored coordinates in the shared recent-city list, under that list's lock. The
 * remaining cases parse server JSON for city lists, overseas configuration, city keys, weather
 * data and server time, and save the results through settings, preferences or the owning job
 * service. Type 11 queues a Volley server-time request.
 */
package app.weather.task;

import app.weather.cache.CachedLocation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.activity.result.LogHelper;
import androidx.appcompat.app.OverseasConfigParser;
import androidx.emoji2.text.TypedCallback;

import app.weather.parse.AppSettings;
import app.weather.parse.CityListParser;
import app.weather.parse.ConfigErrorListener;
import app.weather.parse.NetUtils;
import app.weather.parse.WeatherJsonInfoParse;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.CityListUpdateJobService;
import com.vivo.weather.provider.dataParse.WeatherHandleJobService;
import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;
import com.vivo.weather.provider.dataParse.WeatherReceiver;

import weatherprovider.WeatherContract;

import app.json.JsonType;
import parser.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import function.ResultConsumer;

import app.domain.ConfigManager;

import app.weather.db.WeatherLog;


import app.weather.WeatherUtil;

import app.weather.locate.CityInfoHolder;
import app.weather.locate.CityListResponseHandler;
import app.weather.locate.CloseConnectionRequest;

import app.weather.locate.CityKeyRequest;
import callback.TypefaceListener;

public final class DispatchRunnable implements Runnable {

    /**
     * Payload for the chosen task; depending on the type it is a callback holder, a consumer, an
     * Intent, a raw response string or a Context.
     */
    public final Object argument;

    /**
     * Selects the branch in run(); values 2, 3 and 5 through 11 have their own cases, and every
     * other value falls to the default time-response case.
     */
    public final int type;

    /**
     * Object the payload is applied to, such as a Typeface, a Context, a handler or holder linked
     * to a job service, or a receiver; its required class depends on the type.
     */
    public final Object target;

    /**
     * Stores owner, type and payload unchanged; callers must pass objects whose classes match what
     * run() casts them to for that type, or run() throws ClassCastException.
     */
    public DispatchRunnable(Object serviceInstance, int command, Object message) {
        type = command;
        target = serviceInstance;
        argument = message;
    }

    /**
     * Same effect as the other constructor with payload and owner in a different parameter order;
     * the boolean is never read, so it only makes the signature distinct.
     */
    public DispatchRunnable(Object message, Object serviceInstance, int command, boolean unusedFlag) {
        type = command;
        argument = message;
        target = serviceInstance;
    }

    @Override
    public final void run() {
        // The task to run is chosen by the type given at construction.
        switch (type) {
            case 2: {
                // The listener is held inside the callback passed as payload and may be null, in
                // which case the loaded typeface is dropped.
                TypefaceListener coordinator = (TypefaceListener) ((TypedCallback) argument).target;
                if (coordinator != null) {
                    coordinator.onTypefaceLoaded((Typeface) target);
                }
                return;
            }

            case 3:
                ((ResultConsumer) argument).accept(target);
                return;
            case 5: {
                // The list is a static field shared through WeatherUtil, so the whole trim, lookup
                // and append sequence runs while holding its lock.
                ArrayList<CachedLocation> recentCities = WeatherUtil.recentCities;
                synchronized (recentCities) {
                    if (recentCities.size() >= 6) {
                        // The count to drop is size minus 7: with 9 cached entries two are removed
                        // from the front, the earliest added, while at 6 or 7 the count is zero or
                        // negative and the loop removes nothing.
                        int removeCount = recentCities.size() - 7;
                        Iterator<CachedLocation> iterator = recentCities.iterator();
                        if (iterator != null) {
                            while (removeCount > 0 && iterator.hasNext()) {
                                iterator.next();
                                iterator.remove();
                                removeCount--;
                            }
                        }
                    }
                    // The timestamp is taken before the provider lookup, so the cached entry
                    // records the time at which handling started.
                    long fetchTime = System.currentTimeMillis();
                    Intent intent = (Intent) argument;
                    // The Intent extras carry the source tag, city id and raw response that are
                    // cached together with the coordinates.
                    String cFrom = intent.getStringExtra("cFrom");
                    String cityId = intent.getStringExtra("cityId");
                    String response = intent.getStringExtra("response");

                    double latitude;
                    double longitude;
                    try {
                        // Reads the stored coordinates of the row with _id 1 from the local
                        // weather provider; the projection lists longitude first, so column 0 is
                        // longitude and column 1 is latitude.
                        Cursor cursor = ((Context) target).getContentResolver().query(WeatherContract.LocalWeather.CONTENT_URI, new String[]{"longitude", "latitude"}, "_id=1", null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    Context context = (Context) target;
                                    // NetUtils is created lazily; the second null check inside the
                                    // class lock means threads racing here end up using a single
                                    // instance.
                                    NetUtils netUtils = NetUtils.instance;
                                    if (netUtils == null) {
                                        synchronized (NetUtils.class) {
                                            netUtils = NetUtils.instance;
                                            if (netUtils == null) {
                                                netUtils = new NetUtils(context);
                                                NetUtils.instance = netUtils;
                                            }
                                        }
                                    }
                                    // Stored values go through decodeString before parsing, so a
                                    // value that does not yield a number throws, and the catch
                                    // below skips caching.
                                    latitude = Double.parseDouble(netUtils.decodeString(cursor.getString(1)));
                                    longitude = Double.parseDouble(netUtils.decodeString(cursor.getString(0)));
                                } else {
                                    // Out-of-range coordinates mark a missing location.
                                    latitude = 180;
                                    longitude = 360;
                                }
                            } catch (Throwable error) {
                                try {
                                    cursor.close();
                                } catch (Throwable suppressed) {
                                    error.addSuppressed(suppressed);
                                }
                                throw error;
                            }
                        } else {
                            latitude = 180;
                            longitude = 360;
                        }
                        // On the normal path the cursor is closed here, once coordinates are
                        // known.
                        if (cursor != null) {
                            cursor.close();
                        }

                    } catch (Exception e) {
                        // Any Exception from the query, decoding or parsing abandons the task, so
                        // no entry is added to the list.
                        WeatherLog.errorWithException("AtomizationUtil", "handleRainfallUpdate get latitude&longitude Exception", e);
                        return;
                    }
                    // The entry is appended at the end, which is why the trimming above removes
                    // from the front.
                    recentCities.add(new CachedLocation(cityId, fetchTime, response, latitude, longitude, cFrom));
                    WeatherLog.debug("AtomizationUtil", "weather request rain data cached, size = " + recentCities.size() + ", cityId = " + cityId);
                }
                return;
            }
            case 6: {
                // The payload is the raw city-list response body.
                String cityInfo = (String) argument;
                WeatherLog.verbose("CityListUpdateJobService", "updateCityList onResponse json:" + cityInfo);
                long startTime = System.currentTimeMillis();
                Object cityInfoParsecode = CityListParser.alertUri;
                // The handler target links back to the job service whose context, decoder and
                // completion callback are used below.
                CityListUpdateJobService jobService = ((CityListResponseHandler) target).jobService;
                CityListParser cityListParser = new CityListParser();
                // The parser's fields are reset and its lists emptied before the application
                // context, resolver and settings are attached, so results from this response start
                // from nothing.
                cityListParser.context = null;
                cityListParser.resolver = null;
                cityListParser.settings = null;
                cityListParser.hotCities = new ArrayList<>();
                cityListParser.localeCities = new ArrayList<>();
                cityListParser.internationalHotCities = new ArrayList<>();
                cityListParser.addedCities = new ArrayList<>();
                cityListParser.updatedCities = new ArrayList<>();
                cityListParser.removedCities = new ArrayList<>();
                Context applicationContext = jobService.getApplicationContext();
                cityListParser.context = applicationContext;
                cityListParser.resolver = applicationContext.getContentResolver();
                cityListParser.settings = AppSettings.getInstance(applicationContext);
                // Overseas builds receive an encoded body that must be decoded before it can be
                // parsed as JSON.
                if (AppSettings.sIsOverseas) {
                    cityInfo = jobService.cityListManager.decodeResponse(cityInfo);
                }
                WeatherLog.verbose("CityListInfoParse", "parse response string begin...");
                // jobResult starts at 1 and becomes 3 only once a data object is found; an empty
                // body, a nonzero retcode or a JSON error before that point leaves it at 1 for
                // notifyUpdateEnd.
                int jobResult = 1;
                if (!TextUtils.isEmpty(cityInfo)) {
                    JSONObject mainJO;
                    try {
                        WeatherLog.verbose("CityListInfoParse", "parse ...try to parse ");
                        mainJO = new JSONObject(cityInfo);
                        WeatherLog.verbose("CityListInfoParse", "parse ...mainJO = " + mainJO);
                        // A response without retcode counts as retcode 0 and is processed as
                        // success, unlike the overseas config case, which treats a missing retcode
                        // as failure.
                        int retcode = 0;
                        if (mainJO.has("retcode")) {
                            retcode = mainJO.getInt("retcode");
                            WeatherLog.verbose("CityListInfoParse", "parse ...retcode = " + retcode);
                        }
                        if (retcode == 0) {
                            if (mainJO.has("data")) {
                                JSONObject data = mainJO.getJSONObject("data");
                                // Each missing field falls back to a default: 60 for dayPeriod,
                                // 240 for nightPeriod, hours 6 and 22 for the day window, "1" for
                                // skipStatus and 1 for autoSwitchOnBlackScreen.
                                int dayPeriod = data.optInt("dayPeriod", 60);
                                int nightPeriod = data.optInt("nightPeriod", 240);
                                int dayStart = data.optInt("dayStart", 6);
                                int dayEnd = data.optInt("dayEnd", 22);
                                String skipStatus = data.optString("skipStatus", "1");
                                int autoSwitchOnBlackScreen = data.optInt("autoSwitchOnBlackScreen", 1);
                                int locationTimeInterval = 3;
                                // A JSON null for locationTimeInterval keeps 3, and optInt's own
                                // default covers a value that is not a number.
                                if (!data.isNull("locationTimeInterval")) {
                                    locationTimeInterval = data.optInt("locationTimeInterval", 3);
                                }
                                // Update periods are saved before the city lists are parsed, so a
                                // later JSON error leaves the new schedule in place.
                                cityListParser.settings.saveUpdatePeriods(dayPeriod, nightPeriod, dayStart, dayEnd, autoSwitchOnBlackScreen, locationTimeInterval);
                                AppSettings.setAutoUpdateSkipStatus(skipStatus);
                                cityListParser.parseHotCity(data);
                                // Set right after hot cities parse, so if locale or international
                                // parsing throws JSONException the job still reports 3.
                                jobResult = 3;
                                cityListParser.parseLocaleCity(data);
                                cityListParser.parseInternationalHotCity(data);
                                jobResult = 3;
                            }
                        } else {
                            if (mainJO.has("message")) {
                                WeatherLog.error("CityListInfoParse", "error message from server:" + mainJO.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        WeatherLog.verbose("CityListInfoParse", e.toString());
                    }
                }
                // Completion is reported on every path through this case, and the static
                // isUpdating flag is cleared afterwards.
                CityListUpdateJobService.notifyUpdateEnd(jobService, jobResult);
                WeatherLog.verbose("CityListUpdateJobService", "updateCityList onResponse time:" + (System.currentTimeMillis() - startTime) + "ms");
                CityListUpdateJobService.isUpdating = false;
                return;
            }
            case 7: {
                String response = (String) argument;
                WeatherLog.verbose("CityListUpdateJobService", "updateOverConfig onResponse json:" + response);
                long startTime = System.currentTimeMillis();
                // The handler's job service also serves as the Context for the config parser.
                Context context = ((CityListResponseHandler) target).jobService;
                OverseasConfigParser parsers = new OverseasConfigParser();
                parsers.resolver = null;
                parsers.settings = null;
                parsers.context = context;
                parsers.resolver = context.getContentResolver();
                parsers.settings = AppSettings.getInstance(context);
                WeatherLog.verbose("OWJPConfig", "parse begin...");
                // An empty body ends the task early; this and every other exit from the case log
                // timing and clear isUpdating.
                if (TextUtils.isEmpty(response)) {
                    WeatherLog.verbose("CityListUpdateJobService", "updateOverConfig onResponse time:" + (System.currentTimeMillis() - startTime) + "ms");
                    CityListUpdateJobService.isUpdating = false;
                    return;
                }
                try {
                    JSONObject firstPageJO = new JSONObject(response);
                    WeatherLog.verbose("OWJPConfig", "parse ...mainJO = " + firstPageJO);
                    int retcode;
                    // A missing or null retcode is taken as 1, so only an explicit 0 lets parsing
                    // continue.
                    if (!firstPageJO.isNull("retcode")) {
                        retcode = firstPageJO.getInt("retcode");
                        WeatherLog.verbose("OWJPConfig", "parse ...retcode = " + retcode);
                    } else {
                        retcode = 1;
                    }
                    if (retcode != 0) {
                        WeatherLog.verbose("OWJPConfig", "parse data is incomplete, return.");
                        WeatherLog.verbose("CityListUpdateJobService", "updateOverConfig onResponse time:" + (System.currentTimeMillis() - startTime) + "ms");
                        CityListUpdateJobService.isUpdating = false;
                        return;
                    }
                    if (!firstPageJO.isNull("data")) {
                        JSONObject data = firstPageJO.getJSONObject("data");
                        if (data != null) {
                            boolean noCountryCode = data.isNull("countryCode");
                            String countryCode = noCountryCode ? "" : data.getString("countryCode");
                            WeatherLog.verbose("OWJPConfig", "parse data countryCode = " + countryCode);
                            // Settings are applied only when the response countryCode equals the
                            // stored country code; a missing code becomes the empty string and is
                            // compared the same way.
                            if (AppSettings.countryCode.equals(countryCode)) {
                                // Each optional string field is saved only when present and
                                // non-null; otherwise nothing is written for it.
                                if (!data.isNull("skipStatus")) {
                                    String skip = data.getString("skipStatus");
                                    WeatherLog.verbose("OWJPConfig", "parse data skipStatus = " + skip);
                                    AppSettings.getInstance(parsers.context);
                                    AppSettings.setAutoUpdateSkipStatus(skip);
                                }
                                if (!data.isNull("sourceUrl")) {
                                    String source = data.getString("sourceUrl");
                                    WeatherLog.verbose("OWJPConfig", "parse data sourceUrl = " + source);
                                    parsers.saveSourceUrl(source);
                                }
                                if (!data.isNull("thresholdMax")) {
                                    String max = data.getString("thresholdMax");
                                    WeatherLog.verbose("OWJPConfig", "parse data thresholdMax = " + max);
                                    parsers.saveThresholdMax(max);
                                }
                                if (!data.isNull("thresholdMin")) {
                                    String min = data.getString("thresholdMin");
                                    WeatherLog.verbose("OWJPConfig", "parse data thresholdMin = " + min);
                                    parsers.saveThresholdMin(min);
                                }
                                int dayPeriod = 60;
                                // The value is read from the same key whose presence is tested,
                                // so the default of 60 is kept whenever that key is absent.
                                if (!data.isNull("dayInterval")) {
                                    dayPeriod = data.optInt("dayInterval", 60);
                                    WeatherLog.verbose("OWJPConfig", "parse data dayFrequency = " + dayPeriod);
                                }
                                int nightPeriod = 240;
                                if (!data.isNull("nightInterval")) {
                                    nightPeriod = data.optInt("nightInterval", 240);
                                    WeatherLog.verbose("OWJPConfig", "parse data nightFrequency = " + nightPeriod);
                                }
                                int dayStart = 6;
                                if (!data.isNull("dayStart")) {
                                    dayStart = data.optInt("dayStart", 6);
                                    WeatherLog.verbose("OWJPConfig", "parse data dayStart = " + dayStart);
                                }
                                int dayEnd = 22;
                                if (!data.isNull("dayEnd")) {
                                    dayEnd = data.optInt("dayEnd", 22);
                                    WeatherLog.verbose("OWJPConfig", "parse data dayEnd = " + dayEnd);
                                }
                                // The four schedule values are written together in one preferences
                                // edit, so absent keys overwrite stored values with the defaults
                                // 60, 240, 6 and 22.
                                AppSettings appSettings = parsers.settings;
                                if (appSettings != null) {
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appSettings.appContext).edit();
                                    editor.putInt("dayPeriod", dayPeriod);
                                    editor.putInt("nightPeriod", nightPeriod);
                                    editor.putInt("dayStart", dayStart);
                                    editor.putInt("dayEnd", dayEnd);
                                    editor.apply();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error stops the remaining fields from being applied, while fields
                    // already saved stay saved.
                    LogHelper.logError(e, new StringBuilder("parse error : "), "OWJPConfig");
                }
                WeatherLog.verbose("CityListUpdateJobService", "updateOverConfig onResponse time:" + (System.currentTimeMillis() - startTime) + "ms");
                CityListUpdateJobService.isUpdating = false;
                return;
            }
            case 8: {
                String response = (String) argument;
                // The target bundles the job service and a Context, read from its secondary and
                // primary fields.
                ConfigManager manager = (ConfigManager) target;
                try {
                    WeatherLog.verbose("WeatherHandleJobService", "handleUpdateCurrentTime ,response = " + response);
                    long startTime = System.currentTimeMillis();
                    WeatherHandleJobService service = (WeatherHandleJobService) manager.secondary;
                    Context context = (Context) manager.primary;
                    // After the server time is parsed, the time difference is read back through
                    // AppSettings and stored as the global time offset.
                    WeatherHandleJobService.parseCurrentTime(service, response, startTime, context);
                    long timeOffset = AppSettings.getTimeDiff(context);
                    AppSettings.setTimeOffset(timeOffset);
                    return;
                } catch (Exception e) {
                    WeatherLog.verbose("WeatherHandleJobService", "handleUpdateCurrentTime err ," + e.getMessage());
                    ConfigErrorListener.getInstance();
                    ConfigErrorListener.reportEarthquakeHistoryAbnormal("10012_25_1", e.getMessage());
                    return;
                }
            }
            case 9: {
                CityKeyRequest keyRequestO = (CityKeyRequest) target;
                // The payload is an encoded body that the service's utility decodes before its
                // JSON type is checked.
                String response = ((WeatherInfoUpdateJobService) keyRequestO.service).weatherUtils.decodeResponse((String) argument);
                WeatherLog.debug("OWJPLocationKey", "parse begin");
                JsonType jsonType = JsonParser.getJsonType(response);
                String result = "";
                String jsCityKey = "";
                String localizedName = "";
                String englishName = "";
                // code ends as 1 when the JSON type is NULL, 4 for an Unauthorized error, 3 when a
                // non-empty Key is parsed, and 5 for every other outcome; only 3 writes to the
                // database.
                int code;
                if (jsonType != JsonType.NULL) {
                    code = 5;
                    if (jsonType == JsonType.ILLEGAL) {
                        JsonParser.logError("ILLEGAL Error", new Exception("wrong json format!!!"));
                    } else if (jsonType == JsonType.ARRAY) {
                        JsonParser.logError("ARRAY Error", new Exception("wrong json format!!!"));
                    } else if (jsonType == JsonType.OBJECT) {
                        // The labelled block lets each failure jump out with break while keeping
                        // the code set so far, 5 by default or 4 for Unauthorized.
                        parse: {
                            JSONObject mainJO;
                            try {
                                mainJO = new JSONObject(response);
                            } catch (JSONException e) {
                                JsonParser.logError("OBJECT", e);
                                break parse;
                            }
                            WeatherLog.debug("OWJPLocationKey", "parse mainJO = " + mainJO.toString());
                            // A Code field marks an error response; any value other than
                            // Unauthorized is logged and leaves code at 5.
                            if (!mainJO.isNull("Code")) {
                                String errorCode;
                                try {
                                    errorCode = mainJO.getString("Code");
                                } catch (JSONException e) {
                                    JsonParser.logError("Code", e);
                                    break parse;
                                }
                                WeatherLog.debug("OWJPLocationKey", "errorCode = " + errorCode);
                                if ("Unauthorized".equals(errorCode)) {
                                    JsonParser.logError("Unauthorized", new Exception("wrong json format!!!"));
                                    code = 4;
                                    break parse;
                                }
                                JsonParser.logError("Unknow OBJECT Error", new Exception("wrong json format!!!"));
                            } else {
                                if (!mainJO.isNull("Key")) {
                                    try {
                                        jsCityKey = mainJO.getString("Key");
                                    } catch (JSONException e) {
                                        JsonParser.logError("Key", e);
                                        break parse;
                                    }
                                }
                                // Without a non-empty Key the parse fails; with one, the name
                                // fields are optional and a read error on them is only logged.
                                if (!TextUtils.isEmpty(jsCityKey)) {
                                    if (!mainJO.isNull("Rank")) {
                                        try {
                                            mainJO.getString("Rank");
                                        } catch (JSONException e) {
                                            JsonParser.logError("Rank", e);
                                        }
                                    }
                                    if (!mainJO.isNull("LocalizedName")) {
                                        try {
                                            localizedName = mainJO.getString("LocalizedName");
                                        } catch (JSONException e) {
                                            JsonParser.logError("LocalizedName", e);
                                        }
                                    }
                                    if (!mainJO.isNull("EnglishName")) {
                                        try {
                                            englishName = mainJO.getString("EnglishName");
                                        } catch (JSONException e) {
                                            JsonParser.logError("EnglishName", e);
                                        }
                                    }
                                    WeatherLog.debug("OWJPLocationKey", "parse end");
                                    code = 3;
                                } else {
                                    JsonParser.logError("Null Key Error", new Exception("wrong json format!!!"));
                                }
                            }
                        }
                    } else {
                        JsonParser.logError("Unknow Error", new Exception("wrong json format!!!"));
                    }
                } else {
                    JsonParser.logError("ILLEGAL Error", new Exception("wrong json format!!!"));
                    code = 1;
                }
                // The name saved prefers LocalizedName, falls back to EnglishName, and stays empty
                // when both are absent; the city key is saved on every success.
                if (code == 3) {
                    if (!TextUtils.isEmpty(localizedName)) {
                        result = localizedName;
                    } else if (!TextUtils.isEmpty(englishName)) {
                        result = englishName;
                    }
                    ((WeatherInfoUpdateJobService) keyRequestO.service).updateCityNameDb(keyRequestO.extra, (String) keyRequestO.cityId, jsCityKey, result);
                }
                WeatherLog.verbose("WeatherInfoUpdateJobService", "CityName onResponse : ".concat(response));
                return;
            }
            case 10: {
                // The holder's fields carry the city info string, city id, city key, a flag passed
                // to notifyUpdateEnd and the service, as read below.
                CityInfoHolder holder = (CityInfoHolder) target;
                WeatherLog.verbose("WeatherInfoUpdateJobService", "updateWeather cityInfo:" + (String) holder.nestedParentTouch);
                String cityInfo = (String) holder.nestedParentTouch;
                WeatherInfoUpdateJobService service = (WeatherInfoUpdateJobService) holder.service;
                String json = (String) argument;
                // Overseas bodies are decoded before parsing, as in the city-list case.
                if (AppSettings.sIsOverseas) {
                    json = service.weatherUtils.decodeResponse(json);
                    WeatherLog.verbose("WeatherInfoUpdateJobService", "updateWeather cityInfo:" + cityInfo + ",decodeResponse " + json);
                }
                String cityId = (String) holder.nestedParentNonTouch;
                String cityKey = (String) holder.view;
                WeatherJsonInfoParse parser = new WeatherJsonInfoParse(service, cityId, cityKey);
                // The parse is checked against the service's current city key; a result of 3 means
                // data was parsed and still has to be written.
                int parseResult = parser.parse(json, service.currentCityKey);
                // For any other result the update counts as finished at once; for 3 the return of
                // updateCityData decides, and false skips both the end notification and the map
                // update.
                boolean isFinished = (parseResult == 3) ? parser.updateCityData() : true;
                if (isFinished) {
                    service.notifyUpdateEnd(cityId, cityKey, holder.nestedScrollEnabled, parseResult);
                    // Resets this city info's entry to FALSE once the end has been reported.
                    service.cityExistsMap.put(cityInfo, Boolean.FALSE);
                    return;
                }
                return;
            }
            case 11:
                handleUpdateCurrentTime();
                return;
            // Every type without its own case, including 0, 1 and 4, runs this branch, which
            // matches case 8 but uses a WeatherReceiver to parse the time.
            default: {
                String response = (String) argument;
                ConfigManager manager = (ConfigManager) target;
                try {
                    WeatherLog.verbose("WeatherReceiver", "handleUpdateCurrentTime ,response = " + response);
                    long startTime = System.currentTimeMillis();
                    WeatherReceiver receiver = (WeatherReceiver) manager.secondary;
                    Context context = (Context) manager.primary;
                    WeatherReceiver.parseCurrentTime(receiver, response, startTime, context);
                    long timeOffset = AppSettings.getTimeDiff(context);
                    AppSettings.setTimeOffset(timeOffset);
                    return;
                } catch (Exception e) {
                    WeatherLog.verbose("WeatherReceiver", "handleUpdateCurrentTime err ," + e.getMessage());
                    ConfigErrorListener.getInstance();
                    ConfigErrorListener.reportEarthquakeHistoryAbnormal("10012_25_1", e.getMessage());
                    return;
                }
            }
        }
    }

    /**
     * Queues a server-time request for the receiver in target with the Context in argument, unless
     * device setup is incomplete or the need_update preference is false; that preference defaults
     * to true.
     */
    private final void handleUpdateCurrentTime() {
        WeatherReceiver weatherReceiver = (WeatherReceiver) target;
        Context context = (Context) argument;
        int defaultValue = WeatherReceiver.defaultValue;

        if (!AppSettings.isSetupComplete(context)) {
            WeatherLog.debug("WeatherReceiver", "setUpWizardNotComplete return!");
        } else {
            boolean needUpdate = context.getSharedPreferences("current_time", 0).getBoolean("need_update", true);
            WeatherLog.debug("WeatherReceiver", "handleUpdateCurrentTime needUpdate = " + needUpdate);
            if (needUpdate) {
                // Pending requests with the receiver's tag are cancelled first, so repeated calls
                // leave at most one time request from here queued.
                WeatherProviderApplication.instance.getRequestQueue().cancelAll(weatherReceiver.updateTimeTag);
                String timeUrl;
                // Overseas builds take URL 2 from the static getWeatherUrl after making sure
                // NetUtils exists; other builds use the instance's time-check URL.
                if (AppSettings.sIsOverseas) {
                    if (NetUtils.instance == null) {
                        synchronized (NetUtils.class) {
                            if (NetUtils.instance == null) {
                                NetUtils.instance = new NetUtils(context);
                            }
                        }
                    }
                    timeUrl = NetUtils.getWeatherUrl(2);
                } else {
                    NetUtils netUtils = NetUtils.instance;
                    if (netUtils == null) {
                        synchronized (NetUtils.class) {
                            netUtils = NetUtils.instance;
                            if (netUtils == null) {
                                netUtils = new NetUtils(context);
                                NetUtils.instance = netUtils;
                            }
                        }
                    }
                    timeUrl = netUtils.getTimeCheckUrl();
                }
                // The response handler wraps the receiver and Context; the error listener and the
                // trailing request argument carry fixed values passed straight through.
                ConfigManager handler = new ConfigManager(weatherReceiver, 8, context);
                ConfigErrorListener configErrorListener = new ConfigErrorListener(14, false);
                Request closeConnectionRequest = new CloseConnectionRequest(0,
                        timeUrl,
                        handler,
                        configErrorListener, 3);
                // Allows 20 seconds per attempt, with Volley's default retry count and backoff
                // multiplier.
                closeConnectionRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Using the same tag that was cancelled above lets the next call remove this
                // request if it is still pending.
                closeConnectionRequest.setTag(weatherReceiver.updateTimeTag);
                WeatherProviderApplication.instance.getRequestQueue().add(closeConnectionRequest);
            }
        }
    }
}
