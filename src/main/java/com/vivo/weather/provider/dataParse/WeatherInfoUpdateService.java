/*
 * Refreshes stored weather for one city per intent, either by parsing weather JSON carried in the
 * intent or by sending Volley requests, and renames a city across the weather tables when the
 * locale changes. onHandleIntent is the entry point. A language-change intent goes to
 * updateCityName, which reads a localized name from the RenvoTroProvider table or requests it over
 * the network. Any other intent either parses and saves the supplied JSON or calls updateWeather,
 * which sends one POST in domestic mode or four tagged requests (conditions, hours, days, alerts)
 * in overseas mode. updateWeatherData saves a completed WeatherRequestInfo, and updateCityNameDb
 * writes a new name. cityExistsMap holds a per-city flag that is raised before an update and
 * cleared after a successful save, so repeat intents for that city are dropped in between.
 */
package com.vivo.weather.provider.dataParse;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.vivo.weather.provider.AppLog;
import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.city.CityProvider;
import com.vivo.weather.provider.dataParse.helper.CityListManager;
import com.vivo.weather.provider.dataParse.helper.CityListStore;
import com.vivo.weather.provider.dataParse.helper.CityWeatherParser;
import com.vivo.weather.provider.dataParse.helper.TimeHelper;
import com.vivo.weather.provider.dataParse.helper.parser.WeatherJsonParser;
import com.vivo.weather.provider.dataParse.model.WeatherRequestInfo;
import com.vivo.weather.provider.dataParse.model.WeatherResult;
import com.vivo.weather.provider.database.CityWeatherInfo;
import com.vivo.weather.provider.renvotro.RenvoTroProvider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherInfoUpdateService extends IntentService {
    private static final String TAG = "WeatherInfoUpdateService";

    /**
     * Builds request URLs and POST parameters; it is the CityListManager singleton set in
     * onCreate.
     */
    private CityListManager urlBuilder = null;
    /**
     * Shared CityListStore singleton. Besides config flags, it formats request times and turns
     * condition and wind codes into display text.
     */
    CityListStore weatherConfig = null;
    private Context context = null;
    private TimeHelper timeHelper = null;
    /**
     * Keyed by cityId + "_" + city. The value is true while an update for that city is running and
     * false once it was saved; the key is absent if the city was never seen. onHandleIntent skips
     * a city whose value is true.
     */
    HashMap<String, Boolean> cityExistsMap = new HashMap<String, Boolean>();
    /**
     * Resolver from the application context; it stays null until onCreate runs.
     */
    private ContentResolver cr = null;
    /**
     * Set to an empty string just before embedded JSON is parsed; the request methods use their
     * own local language variables instead.
     */
    String language;

    public WeatherInfoUpdateService() {
        // IntentService needs a name for its worker thread; an empty one is given.
        super("");
    }

    /**
     * Fills every helper field before any intent is handled, since onHandleIntent and the request
     * methods dereference them without null checks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        // These helpers are singletons, so every instance of this service shares their state.
        urlBuilder = CityListManager.getInstance(this);
        weatherConfig = CityListStore.getInstance(this);
        timeHelper = TimeHelper.getInstance(this);
        cr = context.getContentResolver();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and returns as soon as the
     * Volley requests are queued; their results arrive later through the listeners.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries nothing to do.
        if (intent == null) {
            return;
        }
        // The extra name must match the sender's spelling exactly, or every intent takes the
        // weather branch.
        boolean isChange = intent.getBooleanExtra("languagechage", false);
        if (isChange) {
            String key = intent.getStringExtra("locationkey");
            String cityname = intent.getStringExtra("cityname");
            // Passed on until it reaches updateCityNameDb as updateCount, where 0 triggers a
            // data-changed notice.
            int updateCount = intent.getIntExtra("updatecount", 0);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(cityname)) {
                // Locale.toString gives a form such as "en_US", which updateCityName checks
                // against the supported-language list.
                updateCityName(cityname, key, Locale.getDefault().toString(), updateCount);
            }
        } else {
            String cityId = intent.getStringExtra("cityId");
            String city = intent.getStringExtra("city");
            String timezone = intent.getStringExtra("timezone");
            String countrycode = intent.getStringExtra("countrycode");
            String province = intent.getStringExtra("province");
            boolean local = intent.getBooleanExtra("local", false);
            String weatherjson = intent.getStringExtra("weatherinfo");
            String auto = intent.getStringExtra("auto");
            AppLog.debug(TAG, "onHandleIntent() cityId:" + cityId + " , city = " + city + " , timezone = " + (timezone == null ? "" : timezone) + " , countryCode = " + (countrycode == null ? "" : countrycode));
            // Both id and name are needed to build the map key and the request tag.
            if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(city)) {
                AppLog.debug(TAG, "onHandleIntent city is null, return.");
                return;
            }
            // For example, cityId "101" and city "Paris" give "101_Paris"; updateWeather uses the
            // same string as its request tag.
            String cityInfo = cityId + "_" + city;
            if (isCityExists(cityInfo)) {
                AppLog.debug(TAG, "onHandleIntent() cityInfo:" + cityInfo + ", exist,return.");
                return;
            }
            // The flag is raised before any work, so a second intent for the same city is skipped
            // until the flag is cleared.
            cityExistsMap.put(cityInfo, true);

            // Weather JSON handed in with the intent is parsed and saved directly, without any
            // network request.
            if (!TextUtils.isEmpty(weatherjson)) {
                CityWeatherParser cityWeatherParser = new CityWeatherParser(this, cityId, city);
                language = "";
                CityListManager.ResultCode resultCode = cityWeatherParser.parse(weatherjson, language);
                // success starts as true, so a parse result other than SUCCESS is still broadcast,
                // as a failure. Only a failed save suppresses the broadcast, and then the flag
                // stays true.
                boolean success = true;
                if (resultCode == CityListManager.ResultCode.SUCCESS) {
                    success = cityWeatherParser.saveData();
                }
                if (success) {
                    sendUpdateBroadcast(cityId, city, local, resultCode);
                    cityExistsMap.put(cityInfo, false);
                }
            } else {
                // The retry value 2 is used only by the overseas requests; the domestic POST
                // ignores it.
                updateWeather(local, cityId, city, timezone, countrycode, 2, auto);
                if (weatherConfig != null) {
                    boolean isLbs = weatherConfig.isLbs();
                    boolean isMarked = weatherConfig.isMarkLocate();
                    AppLog.debug(TAG, "onHandleIntent markUpdateCityIfNeed isLbs = " + isLbs + " , markLocate = " + isMarked);
                    // The first listed city is marked for update unless location-based mode and
                    // mark-locate are both on.
                    if (!(isLbs && isMarked)) {
                        markUpdateCityIfNeed(city, cityId, timezone, countrycode, province);
                    }
                }
            }
        }
    }

    /**
     * Fetches the daily forecast for the city in info. An empty tmpLanguage is replaced by the
     * formatted current time before the URL is built, while the error listener gets the original
     * tmpLanguage and retry. The tag cityId_cityName_days cancels an earlier days request for the
     * same city that is still queued. The timeout is netRequestTime * 2500 ms with one retry and
     * backoff 1.0; for example, netRequestTime 4 gives 10000 ms. Caching is off, so each call goes
     * to the network.
     */
    public void requestDays(final WeatherRequestInfo info, int retry, String tmpLanguage) {
        String cityId = info.getCityId();
        String cityName = info.getCityName();
        boolean local = info.isLocal();
        String language = tmpLanguage;
        if (TextUtils.isEmpty(language)) {
            language = weatherConfig.formatRequestTime(timeHelper.getCurrentTime());
        }
        final String url = urlBuilder.getDaysUrl(cityId, language);
        AppLog.info(TAG, "daysUrl - " + url.replaceAll(CityListStore.urlMaskRegex, ""));
        final String reqTag = cityId + "_" + cityName + "_days";
        WeatherProviderApplication.getInstance().getRequestQueue().cancelAll(reqTag);
        DaysRequest request = new DaysRequest(this, url, new DaysSuccessListener(this, info, cityId, cityName), new DaysErrorListener(this, tmpLanguage, retry, info, cityId, cityName, local));
        request.setRetryPolicy(new DefaultRetryPolicy(CityListStore.netRequestTime * 2500, 1, 1.0f));
        request.setTag(reqTag);
        request.setShouldCache(false);
        WeatherProviderApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Same flow as requestDays, but with the hours URL and the _hours tag, so days and hours
     * requests for one city never cancel each other.
     */
    public void requestHours(final WeatherRequestInfo info, int retry, String tmpLanguage) {
        String cityId = info.getCityId();
        String cityName = info.getCityName();
        boolean local = info.isLocal();
        String language = tmpLanguage;
        if (TextUtils.isEmpty(language)) {
            language = weatherConfig.formatRequestTime(timeHelper.getCurrentTime());
        }
        final String url = urlBuilder.getHoursUrl(cityId, language);
        AppLog.info(TAG, "hoursUrl - " + url.replaceAll(CityListStore.urlMaskRegex, ""));
        final String reqTag = cityId + "_" + cityName + "_hours";
        WeatherProviderApplication.getInstance().getRequestQueue().cancelAll(reqTag);
        HoursRequest request = new HoursRequest(this, url, new HoursSuccessListener(this, info, cityId, cityName), new HoursErrorListener(this, tmpLanguage, retry, info, cityId, cityName, local));
        request.setRetryPolicy(new DefaultRetryPolicy(CityListStore.netRequestTime * 2500, 1, 1.0f));
        request.setTag(reqTag);
        request.setShouldCache(false);
        WeatherProviderApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Same flow as requestDays, with the conditions URL and the _conditions tag.
     */
    public void requestConditions(final WeatherRequestInfo info, int retry, String tmpLanguage) {
        boolean local = false;
        String cityId = info.getCityId();
        String cityName = info.getCityName();
        local = info.isLocal();
        String language = tmpLanguage;
        if (TextUtils.isEmpty(language)) {
            language = weatherConfig.formatRequestTime(timeHelper.getCurrentTime());
        }
        final String reqTag = cityId + "_" + cityName + "_conditions";
        final String url = urlBuilder.getConditionsUrl(cityId, language);
        AppLog.info(TAG, "currentConditionsUrl - " + url.replaceAll(CityListStore.urlMaskRegex, ""));
        WeatherProviderApplication.getInstance().getRequestQueue().cancelAll(reqTag);
        ConditionsRequest request = new ConditionsRequest(this, url, new ConditionsSuccessListener(this, info, cityId, cityName), new ConditionsErrorListener(this, tmpLanguage, retry, info, cityId, cityName, local));
        AppLog.info(TAG, "netRequestTime = " + CityListStore.netRequestTime);
        request.setRetryPolicy(new DefaultRetryPolicy(CityListStore.netRequestTime * 2500, 1, 1.0f));
        request.setTag(reqTag);
        request.setShouldCache(false);
        WeatherProviderApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Chooses where a localized city name comes from. If the supported-language list contains
     * tmpLanguage, the local table is read. Otherwise (the list is null, empty or lacks the
     * language), the name is requested over the network with 3 retries and the time from
     * formatRequestTime(-1). The last parameter, named retry here, is passed on as updateCount.
     */
    public void updateCityName(String name, String key, String tmpLanguage, int retry) {
        ArrayList<String> suport = CityListStore.getSupportedLanguages();
        if (suport != null) {
            AppLog.info(TAG, "updateCityName suprt = " + suport.toString() + ", language = " + tmpLanguage);
        }
        if (!(suport == null || suport.size() <= 0 || !suport.contains(tmpLanguage))) {
            updateCityNameFromSql(name, key, tmpLanguage, suport, retry);
            return;
        }

        requestCityName(name, key, CityListStore.convertLanguage(tmpLanguage), weatherConfig.formatRequestTime(-1l), 3, retry);
    }

    /**
     * Reads the column name_<tmpLanguage> from RenvoTroProvider for the row whose location_key
     * equals key. A found row renames the city at once through updateCityNameDb and returns. A
     * missing row or a null cursor falls back to requestCityName. Exceptions are logged, and the
     * cursor is closed in finally.
     */
    public void updateCityNameFromSql(String name, String key, String tmpLanguage, ArrayList<String> suport, int retry) {
        AppLog.info(TAG, "updateCityNameFromSQL cityname = " + name + " , locationkey = " + key);
        if (cr != null) {
            String citySearchName = "";
            Cursor cursorTmp1 = null;
            int i = 0;
            for (; i < suport.size(); i++) {
                // Builds the column name from the language, so "en_US" gives "name_en_US".
                citySearchName = "name_" + tmpLanguage;
                AppLog.info(TAG, "updateCityNameFromSQL citySearchName = " + citySearchName + " cityname = " + name + " , locationkey = " + key);
                try {
                    cursorTmp1 = cr.query(RenvoTroProvider.CONTENT_URI, new String[]{"location_key", citySearchName}, "location_key = ?", new String[]{key}, null);
                    if (cursorTmp1 != null && cursorTmp1.moveToFirst()) {
                        // Index 1 is the localized-name column of the two-column projection.
                        String newName = cursorTmp1.getString(1);
                        AppLog.info(TAG, "updateCityNameFromSQL updateCityNameDb citySearchName = " + citySearchName + " cityname = " + name + " , locationkey = " + key);
                        updateCityNameDb(name, key, newName, retry);
                        return;
                    }
                    String time = weatherConfig.formatRequestTime(-1l);
                    String language = CityListStore.convertLanguage(tmpLanguage);
                    AppLog.info(TAG, "updateCityNameFromSQL updateCityNameFromNet citySearchName = " + citySearchName + " cityname = " + name + " , locationkey = " + key);
                    requestCityName(name, key, language, time, 3, retry);
                } catch (Exception e) {
                    AppLog.error(TAG, "updateCityNameFromSQL error : " + e.getMessage());
                } finally {
                    if (cursorTmp1 != null) {
                        cursorTmp1.close();
                    }
                }
                cursorTmp1 = null;
            }
        }
    }

    /**
     * Requests a localized name for key. An empty language falls back to "en-us". The tag
     * key_cityname cancels any queued name request for the same key. retry goes only to the error
     * listener, and updateCount goes to both listeners. The timeout rule is the same as in
     * requestDays.
     */
    public void requestCityName(String name, String key, String language, String time, int retry, int updateCount) {
        String tmpLanguage = language;
        if (TextUtils.isEmpty(tmpLanguage)) {
            tmpLanguage = "en-us";
        }
        final String url = urlBuilder.getCityNameUrl(key, time, tmpLanguage);
        AppLog.info(TAG, "citynameUrl - " + url.replaceAll(CityListStore.urlMaskRegex, ""));
        final String reqTag = key + "_cityname";
        WeatherProviderApplication.getInstance().getRequestQueue().cancelAll(reqTag);
        CityNameRequest request = new CityNameRequest(this, url, new CityNameSuccessListener(this, name, updateCount), new CityNameErrorListener(this, time, tmpLanguage, retry, name, key, updateCount, key));
        AppLog.info(TAG, "netRequestTime = " + CityListStore.netRequestTime);
        request.setRetryPolicy(new DefaultRetryPolicy(CityListStore.netRequestTime * 2500, 1, 1.0f));
        request.setTag(reqTag);
        request.setShouldCache(false);
        WeatherProviderApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Alerts take two language values. tmpLanguage falls back to the formatted current time and
     * language falls back to "en-us"; both go into the URL and to the error listener. The rest
     * matches requestDays, with the _alerts tag.
     */
    public void requestAlerts(final WeatherRequestInfo info, int retry, String tmpLanguage, String language) {
        String cityId = info.getCityId();
        String cityName = info.getCityName();
        boolean local = info.isLocal();
        String locationlanguage = tmpLanguage;
        if (TextUtils.isEmpty(locationlanguage)) {
            locationlanguage = weatherConfig.formatRequestTime(timeHelper.getCurrentTime());
        }
        String lang = language;
        if (TextUtils.isEmpty(lang)) {
            lang = "en-us";
        }
        final String url = urlBuilder.getAlertsUrl(cityId, locationlanguage, lang);
        AppLog.info(TAG, "alertsurl - " + url.replaceAll(CityListStore.urlMaskRegex, ""));
        final String reqTag = cityId + "_" + cityName + "_alerts";
        WeatherProviderApplication.getInstance().getRequestQueue().cancelAll(reqTag);
        AlertsRequest request = new AlertsRequest(this, url, new AlertsSuccessListener(this, info, cityId, cityName), new AlertsErrorListener(this, locationlanguage, lang, retry, info, cityId, cityName, local));
        request.setRetryPolicy(new DefaultRetryPolicy(CityListStore.netRequestTime * 2500, 1, 1.0f));
        request.setTag(reqTag);
        request.setShouldCache(false);
        WeatherProviderApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * In domestic mode, sends one POST for cityId with a 20000 ms timeout and one retry; the retry
     * argument is not used on this path. In overseas mode, builds one WeatherRequestInfo and
     * starts four requests with it, each given formatRequestTime(-1) as its tmpLanguage argument.
     */
    private void updateWeather(boolean local, String cityId, String cityName, String timezone, String countrycode, int retry, String auto) {
        final String cityInfo = cityId + "_" + cityName;
        AppLog.info(TAG, "updateWeather cityInfo = " + cityInfo);
        if (!CityListStore.isOverseas) {
            // Drops any pending POST for the same city, so only the newest one can complete.
            WeatherProviderApplication.getInstance().getRequestQueue().cancelAll(cityInfo);
            final String url = urlBuilder.getWeatherUrl();
            Map<String, String> params = urlBuilder.getWeatherParams("", "", "", "", "", "", cityId, 180d, 360d, auto, -1);
            WeatherRequest request = new WeatherRequest(this, Request.Method.POST, url, new WeatherSuccessListener(this, cityInfo, cityId, cityName, local), new WeatherErrorListener(this, cityId, cityName, local, cityInfo), params);
            request.setRetryPolicy(new DefaultRetryPolicy(1000 * 20, 1, 1.0f));
            request.setTag(cityInfo);
            request.setShouldCache(false);
            WeatherProviderApplication.getInstance().getRequestQueue().add(request);
        } else {
            String time = weatherConfig.formatRequestTime(-1l);
            // The same info object goes to all four listeners; updateWeatherData later reads each
            // part's result and code from such an object.
            WeatherRequestInfo info = new WeatherRequestInfo();
            info.setCityName(cityName);
            info.setCityId(cityId);
            info.setTimezone(timezone);
            info.setCountryCode(countrycode);
            info.setLocal(local);
            requestConditions(info, retry, time);
            requestHours(info, retry, time);
            requestDays(info, retry, time);
            // Alerts always get 3 retries, plus a language converted from the device locale.
            requestAlerts(info, 3, time, CityListStore.convertLanguage(Locale.getDefault().toString()));
        }
    }

    /**
     * Returns true only when the map holds cityInfo mapped to true; a missing key or false gives
     * false.
     */
    private boolean isCityExists(String cityInfo) {
        boolean ret = false;
        if (cityExistsMap != null && cityExistsMap.containsKey(cityInfo)) {
            ret = cityExistsMap.get(cityInfo);
        }
        AppLog.debug(TAG, "cityExists ret:" + ret);
        return ret;
    }

    /**
     * SUCCESS sends ACTION_UPDATE_SUCCESS. Any other code sends ACTION_UPDATE_FAIL with type
     * nodata, servererror or networkerror, and every remaining code, ILLEGAL and UNAUTH included,
     * is reported as timeout.
     */
    private void sendUpdateBroadcast(String cityId, String city, boolean local, CityListManager.ResultCode code) {
        Intent intent = new Intent();
        if (code == CityListManager.ResultCode.SUCCESS) {
            intent.setAction("com.vivo.weather.ACTION_UPDATE_SUCCESS");
        } else {
            intent.setAction("com.vivo.weather.ACTION_UPDATE_FAIL");
            if (code == CityListManager.ResultCode.NODATA) {
                intent.putExtra("type", "nodata");
            } else if (code == CityListManager.ResultCode.SERVERERROR) {
                intent.putExtra("type", "servererror");
            } else if (code == CityListManager.ResultCode.NETWORKERROR) {
                intent.putExtra("type", "networkerror");
            } else {
                intent.putExtra("type", "timeout");
            }
        }
        intent.putExtra("city", city);
        intent.putExtra("cityId", cityId);
        intent.putExtra("local", local);
        sendBroadcast(intent);
        // CityListStore observers are notified after the broadcast has gone out.
        CityListStore.notifyDataChanged();
    }

    /**
     * Saves the four collected parts for a city and announces the outcome.
     */
    public void updateWeatherData(String cityId, String city, WeatherRequestInfo info) {
        AppLog.info(TAG, "updateWeatherData city  = " + city + " , cityid = " + cityId);
        // An UNAUTH code from any of the four parts stops here: nothing is saved or broadcast, and
        // info is not reset.
        if (info.getConditionsCode() == CityListManager.ResultCode.UNAUTH
                || info.getHoursCode() == CityListManager.ResultCode.UNAUTH
                || info.getDaysCode() == CityListManager.ResultCode.UNAUTH
                || info.getAlertsCode() == CityListManager.ResultCode.UNAUTH) {
            return;
        }
        CityWeatherParser parser = new CityWeatherParser(this, cityId, city);
        AppLog.info(TAG, "updateWeatherData parse city = " + info.getCityName() + " , cityID = " + info.getCityId());
        parser.setWeatherData(info.getConditionsResult(), info.getHoursResult(), info.getDaysResult(), info.getAlertsResult(), info.getTimezone(), info.getCountryCode());
        boolean parse = parser.saveData();
        CityListManager.ResultCode resultCode = CityListManager.ResultCode.ILLEGAL;
        // NODATA is reported only when all four parts are NODATA; any other mix counts as SUCCESS.
        // For example, conditions NODATA with the other three SUCCESS gives SUCCESS.
        if (info.getConditionsCode() == CityListManager.ResultCode.NODATA && info.getHoursCode() == CityListManager.ResultCode.NODATA && info.getDaysCode() == CityListManager.ResultCode.NODATA && info.getAlertsCode() == CityListManager.ResultCode.NODATA) {
            resultCode = CityListManager.ResultCode.NODATA;
        } else {
            resultCode = CityListManager.ResultCode.SUCCESS;
        }
        // The broadcast, the cleared flag and the reset of info all depend on a successful save.
        if (parse) {
            String cityInfo = cityId + "_" + city;
            sendUpdateBroadcast(cityId, city, info.isLocal(), resultCode);
            cityExistsMap.put(cityInfo, false);
            info.reset();
        }
    }

    /**
     * Renames a city from oldname to cityname in six tables and in CityListStore for rows whose
     * area_id is key, then rewrites localized text for the renamed rows. Nothing happens if key or
     * the new name is empty, or if cr or weatherConfig is null. A failure during the rename is
     * logged and returns before any text refresh.
     */
    final void updateCityNameDb(String oldname, String key, String cityname, int updateCount) {
        AppLog.info(TAG, "updateCityNameDb oldname = " + oldname + " , key = " + key + " , newname = " + cityname);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(cityname)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("city", cityname);
        if (cr != null && weatherConfig != null) {
            try {
                // Each table is matched on both the old name and the area id, so rows with the
                // same id under another name stay as they are.
                cr.update(CityWeatherInfo.AreaTable.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{oldname, key});
                cr.update(CityWeatherInfo.ConditionTable.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{oldname, key});
                cr.update(CityWeatherInfo.DailyTable.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{oldname, key});
                cr.update(CityWeatherInfo.AirQualityTable.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{oldname, key});
                cr.update(CityWeatherInfo.HourlyForecastTable.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{oldname, key});
                cr.update(CityWeatherInfo.AlertTable.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{oldname, key});
                CityListStore.renameCity(oldname, cityname, key);
            } catch (Exception e) {
                AppLog.error(TAG, "updateCityNameDb error : " + e.getMessage());
                return;
            }
            Cursor cursor = null;
            try {
                String city = "";
                String areaid = "";
                String conditionsRealCode = "";
                String timeZone = "";
                String countryCode = "";
                // Read under the new name, because the rename above has already been written.
                cursor = cr.query(CityWeatherInfo.AreaTable.CONTENT_URI, new String[]{"city", "area_id", "condition_real_code", "timezone", "countrycode"}, "area_id = ? AND city = ?", new String[]{key, cityname}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    city = cursor.getString(0);
                    areaid = cursor.getString(1);
                    conditionsRealCode = cursor.getString(2);
                    timeZone = cursor.getString(3);
                    countryCode = cursor.getString(4);
                    // With no stored real-time condition code there is no text to redo. Instead,
                    // an ALARM_ALERT intent to CityListStore.alarmComponent carries the city, id,
                    // timezone and country code.
                    if (conditionsRealCode == null) {
                        Intent alertIntent = new Intent("com.vivo.weather.update.ALARM_ALERT").setComponent(CityListStore.alarmComponent);
                        alertIntent.putExtra("city", city);
                        alertIntent.putExtra("cityId", areaid);
                        alertIntent.putExtra("timezone", timeZone);
                        alertIntent.putExtra("countrycode", countryCode);
                        sendBroadcast(alertIntent);
                    } else {
                        String conditionsReal = weatherConfig.getConditionText(this, conditionsRealCode);
                        AppLog.debug(TAG, "LocaleChangeData update conditionReal " + conditionsReal);
                        // values still holds the city column from the rename, so it is cleared and
                        // only condition_real is written.
                        values.clear();
                        values.put("condition_real", conditionsReal);
                        cr.update(CityWeatherInfo.AreaTable.CONTENT_URI, values, "area_id = ? AND city = ?", new String[]{areaid, city});
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "updateCityNameDb condition error : " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            cursor = null;
            try {
                // Each condition row has its texts rebuilt from its stored codes in the current
                // locale.
                cursor = cr.query(CityWeatherInfo.ConditionTable.CONTENT_URI, new String[]{"condition_code", "wind_power_code", "wind_dir_code", "_id"}, "city = ? AND area_id = ?", new String[]{cityname, key}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    values = new ContentValues();
                    do {
                        String conditionCode = cursor.getString(0);
                        int windPowerCode = cursor.getInt(1);
                        int windDirCode = cursor.getInt(2);
                        int id = cursor.getInt(3);
                        String windPowerStr = weatherConfig.getWindPowerText(this, windPowerCode);
                        String conditionStr = weatherConfig.getConditionText(this, conditionCode);
                        String windDirStr = weatherConfig.getWindDirectionText(this, windDirCode);
                        values.clear();
                        values.put("condition", conditionStr);
                        values.put("direction", windDirStr);
                        values.put("wind", windPowerStr);
                        // forecast gets the same text as condition.
                        values.put("forecast", conditionStr);
                        // A failed row update is logged, and the loop moves on to the next row.
                        try {
                            cr.update(CityWeatherInfo.ConditionTable.CONTENT_URI, values, "city = ? AND area_id = ? AND _id = ?", new String[]{cityname, key, String.valueOf(id)});
                        } catch (Exception e) {
                            AppLog.logException(TAG, "isAutoLocalOpen weatherMessageCursor Exception", e);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                AppLog.error(TAG, "updateCityNameDb weatherMessageCursor error : " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A nonzero updateCount skips the data-changed notice.
            if (updateCount == 0) {
                CityListStore.notifyDataChanged();
            }
        }
    }

    /**
     * Queries the added cities ordered by orderid and compares only the first row with cityname
     * and keyname. On a match, it registers the city through addUsualCity with the "update_city"
     * tag and sets needUpdate. No rows, no match, or an exception leave everything unchanged apart
     * from a log line.
     */
    private void markUpdateCityIfNeed(String cityname, String keyname, String timeZone, String countryCode, String province) {
        AppLog.debug(TAG, "markUpdateCityIfNeed city = " + cityname + "areaId = " + keyname);
        // Taken from the application context here, not from the cr field.
        ContentResolver cr = this.getApplicationContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(CityWeatherInfo.AreaTable.CONTENT_URI, null, "added = 1", null, "orderid");
            if (cursor != null && cursor.moveToFirst()) {
                int cityIndex = cursor.getColumnIndex("city");
                int areaIdIndex = cursor.getColumnIndex("area_id");
                String city = cursor.getString(cityIndex);
                String areaId = cursor.getString(areaIdIndex);
                if (cityname.equals(city) && keyname.equals(areaId)) {
                    // Overseas: a missing timezone or country code is filled from the stored area
                    // row, and the province from the intent is used.
                    if (CityListStore.isOverseas) {
                        if (TextUtils.isEmpty(timeZone)) {
                            timeZone = cursor.getString(cursor.getColumnIndex("timezone"));
                        }
                        if (TextUtils.isEmpty(countryCode)) {
                            countryCode = cursor.getString(cursor.getColumnIndex("countrycode"));
                        }
                        if (weatherConfig != null) {
                            weatherConfig.addUsualCity(province, cityname, "", cityname, keyname, "update_city", timeZone, countryCode);
                            weatherConfig.setNeedUpdate(true);
                        }
                    } else {
                        // Domestic: province and higher_city come from the CityProvider row for
                        // the area id, and timezone and country code are sent empty. If
                        // CityProvider has no such row, nothing is added.
                        Cursor cursorTmp = null;
                        try {
                            cursorTmp = cr.query(CityProvider.CONTENT_URI, null, "area_id= ?", new String[]{keyname}, null);
                            if (cursorTmp != null && cursorTmp.moveToFirst()) {
                                int iCityIndexTmp = cursorTmp.getColumnIndex("province");
                                int iAreaIndexTmp = cursorTmp.getColumnIndex("higher_city");
                                String prov = cursorTmp.getString(iCityIndexTmp);
                                String localityStr = cursorTmp.getString(iAreaIndexTmp);
                                AppLog.debug(TAG, "update_city addUsualCity province = " + prov + ",localityStr = " + localityStr);
                                if (weatherConfig != null) {
                                    weatherConfig.addUsualCity(prov, localityStr, "", cityname, keyname, "update_city", "", "");
                                    weatherConfig.setNeedUpdate(true);
                                }
                            }
                        } catch (Exception e) {
                            AppLog.debug(TAG, "exception " + e.getMessage());
                        } finally {
                            if (cursorTmp != null) {
                                cursorTmp.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logException(TAG, "markUpdateCityIfNeed Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns a Volley error into a WeatherResult for cityId and city. With a network response, it
     * records the Date header and decodes the body as UTF-8. If the body parses with
     * WeatherJsonParser to SUCCESS, the parsed result replaces the one built here. The HTTP status
     * code is then set on whichever result is kept. Without a response, only the id and the city
     * are set.
     */
    private WeatherResult parseErrorResponse(String methord, String cityId, String city, int retry, VolleyError volleyError) {
        AppLog.info(TAG, methord + " onErrorResponse error = " + (volleyError == null ? "" : volleyError.toString()));
        CityListManager.ResultCode resultCode = CityListManager.ResultCode.ILLEGAL;
        WeatherResult weatherResult = new WeatherResult();
        weatherResult.setCityId(cityId);
        weatherResult.setCity(city);
        if (volleyError != null && volleyError.networkResponse != null) {
            if (volleyError.networkResponse.headers != null) {
                // This is null if the response carried no Date header.
                weatherResult.setDate(volleyError.networkResponse.headers.get("Date"));
                weatherResult.setCityId(CityListStore.parseServerDate(weatherResult.getDate()));
            }
            AppLog.info(TAG, methord + " onErrorResponse networkResponse date : " + (weatherResult.getDate() == null ? "" : weatherResult.getDate()) + "/" + (weatherResult.getCityId() == null ? "" : weatherResult.getCityId()));
            if (volleyError.networkResponse.data != null) {
                try {
                    // Java guarantees the UTF-8 charset, so this catch only logs.
                    weatherResult.setData(new String(volleyError.networkResponse.data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    AppLog.info(TAG, methord + " onErrorResponse networkResponse data error " + e.toString());
                }
            }

            AppLog.info(TAG, methord + " onErrorResponse networkResponse data : " + (weatherResult.getData() == null ? "" : weatherResult.getData()));
            if (weatherResult.getData() != null) {
                WeatherJsonParser jsonParser = new WeatherJsonParser(weatherResult);
                resultCode = CityListManager.ResultCode.UNAUTH;
                resultCode = jsonParser.parse(weatherResult.getData());
                if (resultCode == CityListManager.ResultCode.SUCCESS) {
                    weatherResult = jsonParser.getResult();
                }
            }

            AppLog.info(TAG, methord + " onErrorResponse networkResponse errorresponse : " + weatherResult.toString());
            // Set after any replacement, so the status code lands on the returned object.
            weatherResult.setStatusCode(volleyError.networkResponse.statusCode);
            AppLog.info(TAG, methord + " onErrorResponse networkResponse statusCode : " + weatherResult.getStatusCode());
        }

        // The city is blanked when the result is invalid or when retry is 1; for example, a valid
        // result with retry 1 still returns an empty city.
        if (!weatherResult.isValid() || retry == 1) {
            weatherResult.setCity("");
        }
        return weatherResult;
    }
}
