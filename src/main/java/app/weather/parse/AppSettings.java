/*
 * Helpers for a weather content provider: they read and rewrite its city, weather, AQI, widget and
 * settings tables through one static ContentResolver, tell the weather receivers and widgets about
 * changes by broadcast, set update alarms, and keep small settings in SharedPreferences. The
 * constructor, reached through getInstance, assigns that static resolver, so the static query
 * helpers need an instance to exist first. A locale change goes from updateLanguage into
 * onLocaleChanged, which swaps stored city names between Chinese and English, rebuilds the
 * localized condition, wind and AQI texts, and ends with sendDataChangeBroadcast. The
 * recommendation helpers count located cities in UsualCity, pick one, and insert or reorder it in
 * CityOrder. The update helpers turn stored periods and timestamps into alarm times or an enqueued
 * update job.
 */
package app.weather.parse;

import app.weather.*;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.core.app.JobIntentService;
import androidx.activity.result.LogHelper;
import android.text.TextUtils;

import com.vivo.weather.provider.R;
import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.city.CityProvider;
import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;
import app.weather.db.WeatherLog;
import app.weather.WeatherUtil;
import app.weather.parse.ReportManager;
import sysutil.ProcessInfo;
import app.weather.model.CityInfo;
import httpdns.SdkUtils;
import weatherprovider.WeatherContract.Alert;
import weatherprovider.WeatherContract.Authorization;
import weatherprovider.WeatherContract.AutoUpdate;
import weatherprovider.WeatherContract.CityAqi;
import weatherprovider.WeatherContract.CityOrder;
import weatherprovider.WeatherContract.HourData;
import weatherprovider.WeatherContract.LocalWeather;
import weatherprovider.WeatherContract.UsualCity;
import weatherprovider.WeatherContract.WeatherIndex;
import weatherprovider.WeatherContract.WeatherMessage;
import weatherprovider.WeatherContract.WeatherWidget;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class AppSettings {

    /**
     * Static, and replaced each time an AppSettings is built, because the constructor reassigns
     * it. It stays null until the first construction. Most static helpers that use it wrap the
     * call in try/catch, so a call made too early logs an error and returns that helper's default:
     * isLBS gives false, isAuthorized treats the value as 3, and queryCityOrder gives a null
     * cursor.
     */
    public static ContentResolver resolver;
    /**
     * These final receiver components are assigned in the second static initializer below.
     * WEATHER_RECEIVER copies weatherReceiver in a third initializer. Java runs static
     * initializers in textual order, so moving that third block above the second would copy a
     * null.
     */
    public static final ComponentName weatherReceiver;
    public static final ComponentName weatherWidgetReceiver;
    public static final ComponentName dreamWidgetReceiver;
    public static final ComponentName doubleClockReceiver;
    public static final ComponentName widgetDataChangeReceiver;
    public static final ComponentName timerWidgetReceiver;  //桌面计时器卡片

    /**
     * isSystemApp checks this list before it asks the package manager. Entries that start with
     * "com.example." count only on debug builds, as isDebugBuild decides. On other builds a match
     * on such an entry falls through to the system-flag check.
     */
    public static final String[] TRUSTED_PACKAGES = {
            "com.vivo.weather", // weather app itself
            "com.vivo.health", // health app
            "com.vivo.dream.weather",
            "com.vivo.doubletimezoneclock",
            "com.vivo.simplelauncher",
            "com.vivo.widgetweather",
            "com.example.weatherlocalhelper",
            "com.example.testapplication",
            "com.vivo.timerwidget",
            "com.vivo.effectengine"
    };

    public static final String URL_REGEX = "^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}(/)";

    /**
     * addUsualCity deletes rows only when the UsualCity table holds more than this many. Each call
     * removes one date, the earliest, so after a long gap several calls are needed before the
     * table is back at this size.
     */
    private static final int MAX_USUALCITY_SIZE = 50;
    /**
     * addRecommendCityToDb inserts this many empty WeatherMessage rows for a newly recommended
     * city, for later updates to fill.
     */
    public static final int DEFAULT_ROW_COUNT = 16;
    /**
     * Read at class initialization. The following static block may replace it with the customize
     * property, and then derives countryCode from it.
     */
    public static String countryRegion = getSystemProperty("ro.product.country.region", "N");
    public static final String countryCode;
    static {
        // An empty or "N" region property falls back to ro.product.customize.bbk, which also
        // defaults to "N".
        if (TextUtils.isEmpty(countryRegion) || "N".equals(countryRegion)) {
            countryRegion = AppSettings.getSystemProperty("ro.product.customize.bbk" , "N");
        }
        // Only when both properties say "N" is the dev.weather.country.code property consulted.
        // For example, region "N" and customize "IN" gives countryCode "IN". Region "N", customize
        // "N" and no dev property gives "N", which makes sIsOverseas false.
        if ("N".equals(countryRegion)) {
            countryCode = AppSettings.getSystemProperty("dev.weather.country.code" , "N");
        } else {
            countryCode = countryRegion;
        }
    }
    /**
     * The application context, never an Activity context, because the constructor takes
     * getApplicationContext. Instance methods use it for resolvers, broadcasts, alarms and
     * preferences.
     */
    public Context appContext;
    /**
     * Refilled from resources on every getWindString call. It holds the last array loaded, and
     * getWindString indexes it immediately after loading.
     */
    public String[] windScaleNames;


    // ---- The names the newer callers use (AppSettings, CityHelper, CityListStore) ----

    /**
     * Overseas build: the region properties name a country ("N" means none, the domestic build).
     */
    public static final boolean sIsOverseas = !"N".equals(countryCode);
    /** Domestic locate replies come encrypted and carry Chinese city names. */
    public static final boolean encryptEnabled = !sIsOverseas;
    /** Request timeout unit: the timeout is netRequestTime * 2500 ms. */
    public static int netRequestTime = 4;
    /** When set, the hot city tables are not read from the bundled raw data. */
    public static boolean skipHotcityInit = false;
    /** When the last locate was started, 0 when none is running. */
    public static volatile long lastLocateTime = 0L;
    /** The server-minus-device clock offset last read from the prefs. */
    public static volatile long timeOffset = 0L;
    /** The weather app's receiver that starts its location service. */
    public static final ComponentName locateServiceComponent = new ComponentName("com.vivo.weather", "com.vivo.weather.LocalCityLocateReciver");
    /** weatherReceiver under the name the out-of-build app/locate LocalCityLocateTask reads. */
    public static final ComponentName WEATHER_RECEIVER;

    /**
     * 86,400,000 ms. It is the delay for startDailyUpdate and the staleness limit for
     * needCityListUpdate.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public PowerManager powerManager;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public volatile static AppSettings instance;

    /**
     * Besides setting the instance fields, this overwrites the static resolver for every static
     * helper. It also tries to load a native map library; any Throwable from that, including a
     * missing library, is logged and construction continues.
     */
    public AppSettings(Context context) {
        appContext = null;
        windScaleNames = null;
        powerManager = null;
        // The parameter is reassigned too, so the rest of the constructor works only with the
        // application context.
        context = appContext = context.getApplicationContext();
        resolver = context.getContentResolver();
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // An UnsatisfiedLinkError (no native library off the device) is caught too.
        try {
            System.loadLibrary("BaiduMapSDK_base_v6_0_0");
        }catch (Throwable e) {
            LogHelper.logMessage(e, new StringBuilder("loadLibrary  exception"), "WeatherUtils");
        }
    }

    /**
     * Reports interactive (screen on) when no PowerManager was obtained, so callers that skip work
     * with the screen off will not skip it then.
     */
    public final boolean isScreenOn() {
        boolean isScreenOn = true;
        PowerManager powerManager = this.powerManager;
        if (powerManager != null) {
            isScreenOn = powerManager.isInteractive();
        }
        WeatherLog.verbose("WeatherUtils", "isScreenOn:" + isScreenOn);
        return isScreenOn;
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from both
     * constructing. Only the first caller's context is used; later contexts are ignored.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class){
                if (instance == null) {
                    instance = new AppSettings(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * True only when the whole string is one or more ASCII letters, so an empty string gives false
     * and "abc1" gives false. The pattern is compiled again on each call.
     */
    public static boolean isLetters(String str){
        Pattern p = Pattern.compile("[a-zA-Z]+");
        return p.matcher(str).matches();
    }

    static {
        // Assigns the final receiver components declared at the top of the class. They name the
        // provider's own update receiver, the weather app's receiver and the widget receivers that
        // sendDataChangeBroadcast targets.
        weatherReceiver = new ComponentName("com.vivo.weather.provider", "com.vivo.weather.provider.dataParse.WeatherReceiver");
        weatherWidgetReceiver = new ComponentName("com.vivo.weather", "com.vivo.weather.WeatherReceiver");
        widgetDataChangeReceiver = new ComponentName("com.vivo.widgetweather","com.vivo.widgetweather.WeatherDataChangeBroadcastReceiver");
        new ComponentName("com.vivo.weather","com.vivo.weather.LocalCityLocateReciver");
        doubleClockReceiver = new ComponentName("com.vivo.doubletimezoneclock","com.vivo.doubletimezoneclock.IWidgetStaticallyBroadcastReceiver");
        dreamWidgetReceiver = new ComponentName("com.vivo.dream.weather","com.vivo.dream.weather.IWidgetStaticallyBroadcastReceiver");
        timerWidgetReceiver = new ComponentName("com.vivo.timerwidget","com.vivo.timerwidget.timeweatherwidget.TimeWeatherWidgetStaticallyReceiver");
    }

    /**
     * Makes three passes over the tables, then broadcasts a data change. The first pass walks
     * CityOrder: it renames cities whose stored script does not match the system language across
     * six tables, rewrites condition_real, and requests a fresh fetch for rows that have no
     * condition code. The second pass rebuilds the condition, wind and direction texts of each
     * renamed city's WeatherMessage rows. The third pass relocalizes the level text of every AQI
     * row. The widget table is then renamed the same way as CityOrder.
     */
    public final void onLocaleChanged(Context context) {
        WeatherLog.verbose("WeatherUtils", "LocaleChangeData *********** start");
        List<String> CityIdList = new ArrayList<>();
        String language = Locale.getDefault().getLanguage();
        String countryName = Locale.getDefault().getCountry();
        boolean sysCn = false;
        // The target language counts as Chinese when either the language is "zh" or the country is
        // CN. So an English UI with a CN region still gets Chinese names.
        if ("zh".equals(language) || "CN".equalsIgnoreCase(countryName)) {
            sysCn = true;
        }
        // With find() and the ^...$ anchors, a name matches only when all of it is CJK ideographs
        // in the U+4E00 to U+9FA5 range or hyphens. "北京" counts as Chinese; "Beijing" and the
        // mixed "北京A" do not. An empty name also matches.
        Pattern pattern=Pattern.compile("^[\\u4e00-\\u9fa5-]*$");
        ComponentName weatherUpdateReceiver = weatherReceiver;
        Cursor cityOrderCursor = null;
        String city = "";
        try {
            cityOrderCursor = resolver.query(
                    CityOrder.CONTENT_URI, new String[]{
                            "city",
                            "area_id",
                            "local",
                            "condition_real_code",
                            "timezone",
                            "countrycode"
                    },
                    null, null, null);
            // Reused across rows. The rename branch replaces it with a fresh object before putting
            // "city", and the condition branch clears it, so no field leaks from one row to the
            // next.
            ContentValues cv = new ContentValues();
            if (cityOrderCursor != null) {
                if (cityOrderCursor.moveToFirst()) {

                    do {
                        String realCity = cityOrderCursor.getString(0);
                        String areaId = cityOrderCursor.getString(1);
                        String local = cityOrderCursor.getString(2);
                        String timeZone = cityOrderCursor.getString(4);
                        String countryCode = cityOrderCursor.getString(5);
                        // A located row is not renamed here. A manual relocate broadcast is sent
                        // for it instead. Inside a do-while, continue jumps to the moveToNext
                        // condition, so the cursor still advances.
                        if (TextUtils.equals("local", local) && isLBS()) {
                            Intent locateIntent = new Intent("com.vivo.weather.startlocation").setComponent(weatherUpdateReceiver);
                            locateIntent.putExtra("manual", true);
                            locateIntent.putExtra("source_from","locale_change");
                            context.sendBroadcast(locateIntent);
                            continue;
                        }
                        String conditionCode = cityOrderCursor.getString(3);
                        boolean isCityZh = pattern.matcher(realCity).find();
                        // Renames only on a mismatch. For example, with a Chinese system and the
                        // stored name "Beijing", isCityZh is false and sysCn is true, so the row
                        // gets the Chinese name from the city table.
                        if (sysCn != isCityZh) {
                            String cityEn = null;
                            // Index 0 is the Chinese name and index 1 the English name from the
                            // city table. Both are null when the area_id is empty or has no row.
                            String[] cityZH_EN = getLanguageCityFromAreaId(areaId);
                            String selectionName = cityZH_EN[0];
                            String realCityEn = cityZH_EN[1];
                            // English names may be stored with doubled single quotes, the SQL
                            // escape form. "Xi''an" becomes "Xi'an" before it is written.
                            if (realCityEn != null && realCityEn.contains("''")) {
                                realCityEn = realCityEn.replace("''", "'");
                                WeatherLog.debug("WeatherUtils", "LocaleChangeData quotes replace to quote");
                            }
                            // city is the new name and cityEn is the name currently stored, which
                            // the WHERE clauses must match. Stored "北京" under an English system
                            // gives city = "Beijing" and cityEn = "北京". Stored "Beijing" under
                            // Chinese gives the reverse.
                            if (isCityZh) {
                                city = realCityEn;
                            } else {
                                city = selectionName;
                            }
                            if (isCityZh) {
                                cityEn = selectionName;
                            } else {
                                cityEn = realCityEn;
                            }
                            // When the city table has no translation, the row keeps its name. city
                            // falls back to realCity so that the condition update below still
                            // finds the row.
                            if (!TextUtils.isEmpty(city)) {
                                cv = new ContentValues();
                                cv.put("city", city);
                                WeatherLog.verbose("WeatherUtils", "LocaleChangeData update city " + city + ",conditionCode = " + conditionCode);
                                try {
                                    // All six tables are keyed by the old name plus area_id. They
                                    // share one try block, so an exception in an early update
                                    // skips the later tables for this row.
                                    resolver.update(CityOrder.CONTENT_URI, cv, "city = ? AND area_id = ?", new String[]{
                                            cityEn, areaId
                                    });
                                    resolver.update(WeatherMessage.CONTENT_URI, cv, "city = ? AND area_id = ?", new String[]{
                                            cityEn, areaId
                                    });
                                    resolver.update(Alert.CONTENT_URI, cv, "city = ? AND area_id = ?", new String[]{
                                            cityEn, areaId
                                    });
                                    resolver.update(CityAqi.CONTENT_URI, cv, "city = ? AND area_id = ?", new String[]{
                                            cityEn, areaId
                                    });
                                    resolver.update(WeatherIndex.CONTENT_URI, cv, "city = ? AND area_id = ?", new String[]{
                                            cityEn, areaId
                                    });
                                    resolver.update(HourData.CONTENT_URI, cv, "city = ? AND area_id = ?", new String[]{
                                            cityEn, areaId
                                    });
                                } catch (Exception e) {
                                    WeatherLog.errorWithException("WeatherUtils", "LocaleChangeData1 Exception", e);
                                }
                            } else {
                                city = realCity;
                            }
                        } else {
                            city = realCity;
                        }
                        // A row with a condition code gets its localized text rewritten here. A
                        // row without one has no code to rebuild from, so a full weather update
                        // for that city is requested from the update receiver instead.
                        if (conditionCode != null) {
                            conditionCode = getConditionString(context, conditionCode);
                            WeatherLog.verbose("WeatherUtils", "LocaleChangeData update conditionReal " + conditionCode);
                            // Recorded as "name/areaId" with the name as it is now, after any
                            // rename, for the WeatherMessage pass below.
                            CityIdList.add((city + "/" + areaId));
                            // Clears the "city" value the rename branch may have put, so that this
                            // update touches only condition_real.
                            cv.clear();
                            cv.put("condition_real", conditionCode);
                            try {
                                // Matches on the new name, because the rename above has already
                                // been applied to CityOrder.
                                resolver.update(CityOrder.CONTENT_URI, cv, "area_id = ? AND city = ?", new String[]{
                                        areaId, city
                                });
                            } catch (Exception e) {
                                WeatherLog.errorWithException("WeatherUtils", "LocaleChangeData2 Exception", e);
                            }
                        } else {
                            Intent intent = new Intent("com.vivo.weather.update.ALARM_ALERT").setComponent(weatherUpdateReceiver);
                            intent.putExtra("city", city);
                            intent.putExtra("cityId", areaId);
                            intent.putExtra("timezone", timeZone);
                            intent.putExtra("countrycode", countryCode);
                            context.sendBroadcast(intent);
                        }

                    } while (cityOrderCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "LocaleChangeData3 Exception", e);
        } finally {
            if (cityOrderCursor != null) {
                cityOrderCursor.close();
            }
        }
        int i = 0;
        while (i < CityIdList.size()) {
            String cityEntry = CityIdList.get(i);
            String realCity = "";
            String realAreaId="";
            // A name that itself contains "/" splits into more than two parts. realCity and
            // realAreaId then stay empty and the query runs with empty arguments.
            if (cityEntry.contains("/")) {
                String[] datas = cityEntry.split("/");
                if (datas != null && datas.length == 2) {
                    realCity =  datas[0];
                    realAreaId=datas[1];
                }
            }
            Cursor weatherMessageCursor = null;
            try {
                weatherMessageCursor = resolver.query(WeatherMessage.CONTENT_URI, new String[]{
                        "condition_code",
                        "wind_power_code",
                        "wind_dir_code",
                        "_id"
                }, "city = ? AND area_id = ?", new String[]{
                        realCity,realAreaId
                }, null);
                if (weatherMessageCursor != null && weatherMessageCursor.moveToFirst()) {
                    ContentValues dayValues = new ContentValues();
                    do {
                        String conditionCoe = weatherMessageCursor.getString(0);
                        // Wind power and direction are read as integer codes. The localized texts
                        // are rebuilt from them with getWindString and the wind_dirs array.
                        int windPower = weatherMessageCursor.getInt(1);
                        int windDir = weatherMessageCursor.getInt(2);
                        int _id = weatherMessageCursor.getInt(3);

                        String windString = getWindString(context, windPower);
                        String conditionString = getConditionString(context, conditionCoe);
                        String[] direction = context.getResources().getStringArray(R.array.wind_dirs);
                        String windDirect;
                        // Direction codes outside the array fall back to the first entry, the same
                        // rule getWindDirection applies.
                        if (windDir >= 0 && windDir < direction.length) {
                           windDirect = direction[windDir];
                        } else {
                            windDirect = direction[0];
                        }

                        dayValues.clear();
                        dayValues.put("condition", conditionString);
                        dayValues.put("direction", windDirect);
                        dayValues.put("wind", windString);
                        // forecast gets the same text as condition, because both are rebuilt from
                        // the single condition code.
                        dayValues.put("forecast", conditionString);
                        try {
                            // Adding _id makes each day's row be updated on its own, since one
                            // city has several WeatherMessage rows that share city and area_id.
                            resolver.update(WeatherMessage.CONTENT_URI, dayValues, "city = ? AND area_id = ? AND _id = ?", new String[]{
                                    realCity, realAreaId, String.valueOf(_id)
                            });

                        } catch (Exception e) {
                            WeatherLog.errorWithException("WeatherUtils", "LocaleChangeData weatherMessageCursor1 Exception", e);
                        }
                    } while (weatherMessageCursor.moveToNext());

                }
            } catch (Exception e) {
                WeatherLog.errorWithException("WeatherUtils", "LocaleChangeData weatherMessageCursor2 Exception", e);
            } finally {
                if (weatherMessageCursor != null) {
                    weatherMessageCursor.close();
                }
            }
            i++;
        }

        // Every AQI row is relocalized, whatever its city's language, because the level text
        // depends only on the stored level_code.
        Cursor aqiCursor = null;
        try {
            aqiCursor = resolver.query(CityAqi.CONTENT_URI,new String[]{
                    "city","area_id","level_code"
            },null,null,null);
            if(aqiCursor != null) {
                if(aqiCursor.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    do{
                        String aqiCity = aqiCursor.getString(0);
                        String areaId = aqiCursor.getString(1);
                        int levelCode = aqiCursor.getInt(2);
                        // Level 0, or a level beyond the array, gives an empty string; see
                        // getAqiLevelString.
                        String levelCodeString = getAqiLevelString(context,levelCode);
                        cv.clear();
                        cv.put("level",levelCodeString);
                        try {
                            resolver.update(CityAqi.CONTENT_URI,cv,"city = ? AND area_id = ?",new String[] {
                                    aqiCity,areaId
                            });

                        }catch (Exception e) {
                            WeatherLog.errorWithException("WeatherUtils", "isAutoLocalOpen aqiCursor1 Exception", e);
                        }
                    }while (aqiCursor.moveToNext());
                }
            }

        }
        catch (Exception e)
        {
            WeatherLog.errorWithException("WeatherUtils", "LocaleChangeData aqiCursor2 Exception", e);
        }
        finally {
            if (aqiCursor != null) {
                aqiCursor.close();
            }
        }
        Cursor widgetCursor = null;
        try {
            widgetCursor = resolver.query(WeatherWidget.CONTENT_URI,new String[]{
                    "city_name","city_id","widget_id"
            },null,null,null);
            if (widgetCursor != null) {
                if (widgetCursor.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    do {
                        city = widgetCursor.getString(0);
                        String areaId = widgetCursor.getString(1);
                        String id = widgetCursor.getString(2);
                        // Widgets with no city name are skipped. As above, continue still advances
                        // the cursor.
                        if (TextUtils.isEmpty(city)) {
                            continue;
                        }
                        // Same language test as for CityOrder. After the branches, city is the new
                        // name and realCityEn is the name currently stored, used to match the row.
                        // Stored "北京" under English gives city "Beijing", and realCityEn becomes
                        // "北京".
                        boolean isCityZh = pattern.matcher(city).find();
                        if (sysCn != isCityZh) {
                            String[] cityZH_EN = getLanguageCityFromAreaId(areaId);
                            String selectionName = cityZH_EN[0];
                            String realCityEn = cityZH_EN[1];
                            if (isCityZh) {
                                city = realCityEn;
                            } else {
                                city = selectionName;
                            }
                            if (isCityZh) {
                                realCityEn = selectionName;
                            }
                            if (!TextUtils.isEmpty(city)) {
                                cv.clear();
                                cv.put("city_name", city);
                                try {
                                    // widget_id is added to the key, so each widget row is renamed
                                    // on its own even when several widgets show the same city.
                                    resolver.update(WeatherWidget.CONTENT_URI, cv, "city_name = ? AND city_id = ? AND widget_id = ?", new String[]{
                                            realCityEn, areaId, id
                                    });
                                } catch (Exception e) {
                                    WeatherLog.errorWithException("WeatherUtils", "isAutoLocalOpen WeatherWidget Exception", e);
                                }
                            }
                        }
                    } while (widgetCursor.moveToNext());
                }
            }
        }   catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "LocaleChangeData widgetCursor Exception", e);
        } finally {
            if (widgetCursor != null) {
                widgetCursor.close();
            }
        }
        // Sent even when nothing changed, so the widgets always reload after a locale change.
        AppSettings.sendDataChangeBroadcast();
    }

    /**
     * Returns a two-element array, Chinese name first and English name second. Both are left null
     * for an empty id, a missing row or a query failure. When several rows share the area_id, the
     * first one is used.
     */
    public final String[] getLanguageCityFromAreaId(String areaId) {
        String[] cityZHEN = new String[2];
        if (TextUtils.isEmpty(areaId)) {
            WeatherLog.verbose("WeatherUtils", "getCityEnFromAreaId areaId is null,return");
            return cityZHEN;
        }
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(CityProvider.cityUri, new String[] {
                    "city", "city_en"
            }, "area_id = ?", new String[] {
                    areaId
            }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String city_zh = cursor.getString(0);
                String city_en = cursor.getString(1);
                cityZHEN[0] = city_zh;
                cityZHEN[1] = city_en;
            }
        } catch(Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getLanguageCityFromAreaId Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityZHEN;
    }

    /**
     * Either property set to "1" counts as a debug build. isSystemApp and
     * isAgreedSensitiveBehavior change behaviour on it.
     */
    public static boolean isDebugBuild() {
        return SdkUtils.getSystemProperty("sys.vusbd.root", "0").equals("1") || SdkUtils.getSystemProperty("ro.debuggable", "0").equals("1");
    }
    
    /**
     * Reads column 1 of row _id=1 of the authorization table. The projection is null, so the index
     * follows the table's own column order. The value 3 is kept when there is no row or the query
     * fails. The result is true for 1 or 3, so a missing row passes and a stored 2 does not.
     */
    public static boolean isAuthorized() {
        int authorize = 3;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Authorization.CONTENT_URI, null, "_id=1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                authorize = cursor.getInt(1);
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "queryAuthorizationStatus exception ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return (authorize == 1)|| (authorize == 3);
    }
    
    /**
     * The Settings.Secure value decides, and the debug and authorization checks only supply its
     * default. On a release build with the setting absent the result is 1, so true. On a debug
     * build with authorization 2 and the setting absent it is 0, so false. The first status
     * computed survives only when reading the setting throws.
     */
    public static boolean isAgreedSensitiveBehavior(Context context) {
        int status;
        if (isDebugBuild()) {
            // makes sure the resolver is initialized before it is queried
            getInstance(context);
            if (!isAuthorized()) {
                status = 0;
            } else {
                status = 1;
            }
        } else {
            status = 1;
        }
        try {
            int defaultStatus;
            ContentResolver contentResolver = context.getContentResolver();
            if (isDebugBuild()) {
                getInstance(context);
                if (!isAuthorized()) {
                    defaultStatus = 0;
                } else {
                    defaultStatus = 1;
                }
            } else {
                defaultStatus = 1;
            }
            status = Settings.Secure.getInt(contentResolver, "weather_provider_sensitive_behavior", defaultStatus);
        } catch (Exception e) {
            WeatherLog.error("WeatherUtils", "isAgreedSensitiveBehavior error:" + e.toString());
        }
        boolean agreed = false;
        if (status == 1) {
            agreed = true;
        }
        WeatherLog.debug("WeatherUtils", "isAgreedSensitiveBehavior is:" + status);
        return agreed;
    }

    /**
     * The "current_time" preferences file is shared with getTimeRecord, saveTimeDiff,
     * saveServerTime and setTimeAbnormal.
     */
    public static void setNeedUpdateCurrentTime(Context context, boolean needUpdate) {
        SharedPreferences prefs = context.getSharedPreferences("current_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("need_update", needUpdate);
        editor.apply();
        WeatherLog.verbose("WeatherUtils", "setNeedUpdateCurrentTime need_update = " + needUpdate);
    }

    /**
     * Stored in the "weather" preferences file, which also holds the language and
     * citylist_update_time keys read further down.
     */
    public static void setCityVersion(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences("weather", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CityVersion", version);
        editor.apply();
        WeatherLog.verbose("WeatherUtils", "setOldVersion " + version);
    }

    /**
     * Returns 0 when the version was never set or the preferences cannot be read.
     */
    public static int getCityVersion(Context context) {
        int CityVersion = 0;
        try {
            SharedPreferences prefs = context.getSharedPreferences("weather", 0);
            CityVersion = prefs.getInt("CityVersion", 0);
            WeatherLog.verbose("WeatherUtils", "getOldVersion version:" + CityVersion);
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getOldVersion Exception", e);
        }
        return CityVersion;
    }

    /**
     * Built from the net_time and local_time strings that saveServerTime writes. Each is an empty
     * string when absent.
     */
    public static String getTimeRecord(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("current_time", Context.MODE_PRIVATE);
        return LogHelper.concat(prefs.getString("net_time", ""), ", ", prefs.getString("local_time", ""));
    }

    /**
     * For each CityOrder row, currentdate is parsed in the device's default zone, timeDiff is
     * subtracted, and the result is formatted in the city's own zone and stored as updatetime.
     * With equal zones, currentdate 10:00:00 and a timeDiff of 3,600,000 give an updatetime of
     * 09:00:00. An unparsable date ends the whole loop in the outer catch, so later rows are left
     * unchanged.
     */
    public static void resetUpdateTimeInDb(long timeDiff) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CityOrder.CONTENT_URI, null, null, null, "orderid");
            ContentValues values = new ContentValues();
            if(cursor != null && cursor.moveToFirst()){
                do{
                    String cityiNfo = cursor.getString(cursor.getColumnIndex("city"));
                    String cityId = cursor.getString(cursor.getColumnIndex("area_id"));
                    String timezone = cursor.getString(cursor.getColumnIndex("timezone"));
                    String currentTimeString = cursor.getString(cursor.getColumnIndex("currentdate"));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    TimeZone cityTimeZone = TimeZone.getTimeZone(timezone);
                    Date currentTime = sdf.parse(currentTimeString);
                    long updateTime = currentTime.getTime() - timeDiff;
                    // The zone is applied only after parsing, so the input is read as device-local
                    // time and the output is written as city-local time. TimeZone.getTimeZone
                    // returns GMT for an unknown id.
                    sdf.setTimeZone(cityTimeZone);
                    String updateTimeString = sdf.format(new Date(updateTime));

                    WeatherLog.verbose("WeatherUtils", "resetUpdatetimeInDb currentTimeString = " + currentTimeString + ",updateTimeString = " + updateTimeString);

                    try {
                        values.clear();
                        values.put("updatetime", updateTimeString);
                        resolver.update(CityOrder.CONTENT_URI, values, "city = ? AND area_id = ?", new String[] {
                                cityiNfo, cityId
                        });
                    } catch (Exception e) {
                        WeatherLog.verbose("WeatherUtils", "update updateTimeString err,"+e.getMessage());
                    }
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.verbose("WeatherUtils", "resetUpdatetimeInDb queryCityOrderCursor err,"+e.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * The exposure time is set 5 seconds ahead, and the map is copied before it is handed to the
     * report manager.
     */
    public static void reportTimeError(long diff, String netTime, String localTime) {
        WeatherLog.debug("WeatherUtils", " reportTimeError last time check status, netTime and local time:" + netTime + "   " + localTime);
        long exposeTime = System.currentTimeMillis() + 5000;
        Map<String, String> params = new HashMap<>(3);
        params.put("net_time", netTime);
        params.put("local_time", localTime);
        params.put("diff", String.valueOf(diff));
        ReportManager.getInstance().sendSingleEvent(new HashMap<>(params), "00124|014", exposeTime);
    }

    /**
     * Same reporting path as reportTimeError, with a 30-second exposure offset and only the
     * failure type as its parameter.
     */
    public static void reportFailEvent(String failType) {
        long exposeTime = System.currentTimeMillis() + 30000;
        Map<String, String> params = new HashMap<>();
        params.put("fail_type", failType);
        ReportManager.getInstance().sendSingleEvent(new HashMap<>(params), "00122|014", exposeTime);
    }

    /**
     * maps an update source to its numeric report code
     */
    public static String getSourceCode(String source) {
        // An empty or null source gives "", and an unknown source gives "-1". For example,
        // "locale_change" gives "7" and "iwidget_recommend" gives "11", the source
        // addRecommendCityToDb puts on its broadcast.
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        int code;
        switch (source) {
            case "from_pushNotify":
                code = 1;
                break;
            case "locale_change":
                code = 7;
                break;
            case "earthquake_push":
                code = 2;
                break;
            case "auto_update_mode_1":
                code = 3;
                break;
            case "auto_update_mode_2":
                code = 4;
                break;
            case "auto_update_mode_3":
                code = 5;
                break;
            case "auto_update_mode_4":
                code = 6;
                break;
            case "locate_result_not_null":
                code = 10;
                break;
            case "weather_after_locate":
                code = 13;
                break;
            case "update_except_local":
                code = 8;
                break;
            case "weather_widget_update":
                code = 12;
                break;
            case "locate_result_null":
                code = 9;
                break;
            case "iwidget_recommend":
                code = 11;
                break;
            default:
                code = -1;
                break;
        }
        return String.valueOf(code);
    }

    /**
     * Returns -1 when the package is not installed or the lookup fails.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            LogHelper.logDebug(e, new StringBuilder("getAppVersionCode err,"), "WeatherUtils");
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * Unlike the static initializer, this uses "unknown" as the sentinel and never consults the
     * dev country property. A device with neither property returns "unknown", not "N".
     */
    public static String getCountryRegion() {
        String countryRegion = getSystemProperty("ro.product.country.region" , "unknown");
        if ("unknown".equals(countryRegion)) {
            countryRegion = getSystemProperty("ro.product.customize.bbk" , "unknown");
        }
        return countryRegion;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(key, default) by reflection. The method is
     * static, so the first invoke argument is ignored. Exceptions are logged; any other Throwable
     * silently keeps the default.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            value = (String) systemProperties.getMethod("get", String.class, String.class).invoke(systemProperties, key, defaultValue);
        } catch (Exception e) {
            WeatherLog.error("WeatherUtils", e.getMessage());
        } catch (Throwable t) {
            // fall back to the default value
        }
        WeatherLog.verbose("WeatherUtils", "getStringProperty = " + value);
        return value;
    }

    /**
     * Same reflective read with an empty default. A missing property, or a failed reflection call,
     * gives "".
     */
    public static String getDemesticHost() {
        String prop = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            prop = (String) systemProperties.getMethod("get", String.class, String.class).invoke(systemProperties, "dev.weather.demestic.host", "");
        } catch (Exception e) {
            WeatherLog.error("OSUtils", "getProperty method exception:" + e.getMessage());
        } catch (Throwable t) {
            // fall back to the empty host
        }
        WeatherLog.verbose("OSUtils", "getStringProperty = " + prop);
        return prop;
    }

    /**
     * Marks every CityOrder row invalid. needsDataUpdate returns true for such rows, so the next
     * update pass fetches all of them again. The reset broadcast goes out only when at least one
     * row existed, while the data-change broadcast is always sent.
     */
    public final void resetWeatherInfo() {
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(CityOrder.CONTENT_URI, null, null, null, "orderid");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String city = cursor.getString(cursor.getColumnIndex("city"));
                    String cityId = cursor.getString(cursor.getColumnIndex("area_id"));
                    ContentValues values = new ContentValues();
                    values.put("invalid",1);
                    appContext.getContentResolver().update(CityOrder.CONTENT_URI, values,"area_id=? and city=?",new String[]{cityId,city});
                } while (cursor.moveToNext());
                appContext.sendBroadcast(new Intent("com.vivo.weather.ACTION_WEATHER_RESET"));
            }
        } catch (Exception e) {
            WeatherLog.error("WeatherUtils", "resetWeatherInfo error : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        sendDataChangeBroadcast();
    }

    /**
     * A package in TRUSTED_PACKAGES returns true at once, except for "com.example." entries on
     * non-debug builds, which break out to the package manager check. A package that cannot be
     * found returns false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        String[] trustedPackages = TRUSTED_PACKAGES;
        for (String trustedPackage : trustedPackages) {
            if (trustedPackage.equals(packageName)) {
                if (trustedPackage.startsWith("com.example.") && !isDebugBuild()) {
                    break;
                }
                return true;
            }
        }
        PackageInfo packageInfo = null;
        boolean isSystem = false;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "isSystemApp packageName:" + packageName, e);
            return false;
        }
        // isSystem is still false here, so this only guards against a missing PackageInfo or
        // ApplicationInfo. Bit value 1 of the flags is ApplicationInfo.FLAG_SYSTEM.
        if (!(isSystem || packageInfo == null || packageInfo.applicationInfo == null)) {
            int flags = packageInfo.applicationInfo.flags;
            if (((flags & 1) == 1) || ((flags & 128) == 1)) {
                isSystem = true;
            }
        }
        return isSystem;
    }

    public static void setDoubleClockWidgetStatus(final int status) {
        try {
            ContentValues values = new ContentValues();
            // Stored one lower than the status, and getDoubleClockWidgetStatus adds the one back.
            // Setting 2 stores 1 and later reads as 2.
            values.put("doubleclock", status - 1);
            resolver.update(LocalWeather.CONTENT_URI, values, "_id = 1", null);
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "setDoubleClockWidgetStatus Exception", e);
        }
    }

    public static int getDoubleClockWidgetStatus() {
        // Status 1 is returned when row 1 of LocalWeather is missing or the query fails.
        int status = 1;
        Cursor cursor = null;
        try {
            cursor = resolver.query(LocalWeather.CONTENT_URI, null, "_id = 1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("doubleclock")) + 1;
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getDoubleClockWidgetStatus Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * queryCityOrder(true) passes no selection, so the recommend flag is cleared on every
     * CityOrder row, not only on added ones.
     */
    public static void deleteOldAutoRecommendFlag() {
        Cursor cursor = null;
        try {
            cursor = queryCityOrder(true);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int cityOrderid = cursor.getInt(cursor.getColumnIndex("_id"));
                    ContentValues cv = new ContentValues();
                    cv.put("recommend", "");
                    resolver.update(CityOrder.CONTENT_URI, cv, "_id = ?", new String[] {
                            String.valueOf(cityOrderid)
                    });
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "deleteOldAutoRecommendFlag Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Located cities carry local = "local". The caller closes the cursor, which is null on failure
     * and is ordered by orderid.
     */
    public static Cursor queryLocalCity() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CityOrder.CONTENT_URI, new String[]{"city", "area_id"}, "local = ?", new String[]{"local"}, "orderid");
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("queryLocalCity exception:"), "WeatherUtils");
        }
        return cursor;
    }

    /**
     * The caller owns the returned cursor and must close it. It is null when the query throws.
     */
    public static Cursor queryWidgetCity() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(WeatherWidget.CONTENT_URI, new String[]{"city_id", "city_name"}, null,
                    null);
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "queryWidgetCity Exception", e);
        }
        return cursor;
    }

    /**
     * true selects every row and false only rows with added=1; both are sorted by orderid.
     * deleteOldAutoRecommendFlag uses the first, deleteRecommendCityIfOverMaxCount the second.
     */
    public static Cursor queryCityOrder(boolean activeCity) {
        Cursor cursor = null;
        try {
            Uri uri = CityOrder.CONTENT_URI;
            String sortOrder = "orderid";
            String selection = activeCity ? null : "added=1";
            cursor = resolver.query(uri, null, selection, null, sortOrder);
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("queryCityOrder exception:"), "WeatherUtils");
        }
        return cursor;
    }

    /**
     * Records at most one located city per calendar day in UsualCity, for
     * getAutoRecommendCityInfoWithNewVersion to count. The locate result is used only when the
     * server's area and the locally resolved sub-locality agree by prefix, or when either is
     * empty. "Nanshan District" against "Nanshan" passes; two unrelated names log and return.
     */
    public static void addUsualCity(String province, String locality, String parentId, String subLocality, String areaId, String timezone, String countryCode, String serverLocationArea) {
        WeatherLog.debug("WeatherUtils", "addUsualCity:" + "locality:" + locality + ",parentId:" + parentId + ",subLocality:" + subLocality + ",areaId:" + areaId + ",origin:" + "locate_city" + ",serverLocationCity:" + serverLocationArea);
        if (TextUtils.isEmpty(serverLocationArea) || TextUtils.isEmpty(subLocality) || serverLocationArea.startsWith(subLocality) || subLocality.startsWith(serverLocationArea)) {
            if (resolver != null) {
                long originTime = System.currentTimeMillis();
                String origin = "locate_city";
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                // Format.format accepts a Number, so the long millisecond value is formatted
                // directly in the device's zone.
                String timeString =sf.format(originTime);
                String[] timeStrings = timeString.split(" ");
                String date = "";
                String time = "";
                if (!"".equals(timeStrings) && timeStrings.length == 2) {
                    date = timeStrings[0];
                    time = timeStrings[1];
                }
                Cursor existCursor = null;
                try {
                    existCursor = resolver.query(UsualCity.CONTENT_URI, null, "mark_date = ?", new String[] {
                            date
                    }, null);
                    // A row already marked with today's date blocks the insert, so later locates
                    // on the same day do not add to the counts.
                    if (existCursor == null || existCursor.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        if (!TextUtils.isEmpty(province)) {
                            values.put("province", province);
                        }
                        values.put("locality", locality);
                        values.put("parent_id", parentId);
                        values.put("sublocality", subLocality);
                        values.put("area_id", areaId);
                        values.put("mark_date", date);
                        values.put("mark_time", time);
                        values.put("origin", origin);
                        if (!TextUtils.isEmpty(timezone)) {
                            values.put("timezone", timezone);
                        }
                        if (!TextUtils.isEmpty(countryCode)) {
                            values.put("countrycode", countryCode);
                        }
                        resolver.insert(UsualCity.CONTENT_URI,values);
                        WeatherLog.verbose("WeatherUtils", "addUsualCity add UsualCity locality = " + locality);
                    } else {
                        WeatherLog.verbose("WeatherUtils", "no need to addUsualCity,the date exists");
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException("WeatherUtils", "addUsualCity existCursor Exception", e);
                } finally {
                    if (existCursor != null) {
                        existCursor.close();
                    }
                }
                Cursor allCursor = null;
                try {
                    allCursor = resolver.query(UsualCity.CONTENT_URI, null, null, null, "mark_date");
                    // mark_date is yyyy-MM-dd, so the ascending text sort is also chronological
                    // and the first row has the oldest date. All rows with that date are deleted
                    // at once.
                    if (allCursor != null && allCursor.getCount() > MAX_USUALCITY_SIZE && allCursor.moveToFirst()) {
                        String minDate = allCursor.getString(allCursor.getColumnIndex("mark_date"));
                        resolver.delete(UsualCity.CONTENT_URI, "mark_date = ?", new String[] {
                                minDate
                        });
                        WeatherLog.verbose("WeatherUtils", "UsualCity is more than maxValue,delete date = " + minDate);
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException("WeatherUtils", "addUsualCity allCursor Exception", e);
                } finally {
                    if (allCursor != null) {
                        allCursor.close();
                    }
                }
            }
            return;
        }
        WeatherLog.verbose("WeatherUtils", "addUsualCity but locate data inconsistency, return.");
    }

    /**
     * Returns null only when no resolver exists yet. Otherwise it returns a CityInfo that stays
     * empty unless a recommendation applies. The UsualCity rows are grouped by locality and
     * counted into the result column, biggest group first and the newest date breaking ties, so
     * only the most frequent locality is considered.
     */
    public static CityInfo getAutoRecommendCityInfoWithNewVersion(int percentage) {
        WeatherLog.debug("WeatherUtils", "getAutoRecommendCityInfoWithNewVersion,status:" + percentage);
        CityInfo cityInfo = new CityInfo();
        ContentResolver cr = resolver;
        if (cr == null) {
            return null;
        }
        Cursor cursor;
        String localCity = "";
        cursor = null;
        try {
            cursor = queryLocalCity();
            if (cursor != null && cursor.moveToFirst()) {
                localCity = cursor.getString(0);
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getAutoRecommendCityInfoWithNewVersion Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor = null;
        String[] cityOrderColumns = new String[] { "province", "locality", "sublocality", "mark_date", "area_id", "parent_id","COUNT('locality')AS result"};
        try {
            // The selection string closes a parenthesis and appends the GROUP BY. The column list
            // ends with the COUNT aliased as result, read below as column 6.
            cursor = resolver.query(UsualCity.CONTENT_URI, cityOrderColumns, "origin = 'locate_city')GROUP BY(locality", null, "result desc,mark_date desc");
            WeatherLog.debug("WeatherUtils", "getAutoRecommendCityInfoWithNewVersion,usualCityCursor:" + cursor);
            if (cursor != null && cursor.moveToFirst()) {
                String localityCity = cursor.getString(1);
                String sublocalityCity = cursor.getString(2);
                String sublocalityCityId = cursor.getString(4);
                String localityCityId = cursor.getString(5);
                int result = cursor.getInt(6);
                // Mode 2 recommends unconditionally. Mode 3 needs at least 30 located records for
                // the top locality. Any other value never recommends. For example, mode 3 with a
                // count of 29 returns the empty CityInfo.
                if (percentage == 2 || (percentage == 3 && result >= 30)) {
                    // Nothing is recommended when there is no located city, or when the top
                    // sub-locality is the located city itself.
                    if (TextUtils.isEmpty(localCity) || localCity.equals(sublocalityCity)) {
                        WeatherLog.debug("WeatherUtils", "getAutoRecommendCityInfo,sublocalityCity:" + sublocalityCity + ",localCity:" + localCity);
                    } else {
                        // The parent locality is preferred when both its name and its id are
                        // present. Otherwise the sub-locality and its area id are used.
                        if (localityCity == null || localityCityId == null) {
                            cityInfo = getRecommendCityInfo(sublocalityCityId, sublocalityCity);
                            WeatherLog.debug("WeatherUtils", "getAutoRecommendCityInfoWithNewVersion sublocalityCity = " + sublocalityCity + " , areaId = " + sublocalityCityId);
                        } else {
                            cityInfo = getRecommendCityInfo(localityCityId, localityCity);
                            WeatherLog.debug("WeatherUtils", "getAutoRecommendCityInfoWithNewVersion localityCity = " + localityCity + " , localityCityId = " + localityCityId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            WeatherLog.debug("WeatherUtils", "getAutoRecommendCityInfoWithNewVersion,e:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        WeatherLog.verbose("WeatherUtils", "getAutoRecommendCityInfoWithNewVersion cityInfo city:" + cityInfo.getCity() + ",cityId:" + cityInfo.getCityId());
        return cityInfo;
    }

    /**
     * @description: get CityInfo according to cityId
     */
    public static CityInfo getRecommendCityInfo(String cityId, String city) {
        CityInfo cityInfo = new CityInfo();
        Cursor cursor = null;
        String cityzh = "";
        String cityen = "";
        try {
            cursor = resolver.query(CityProvider.cityUri,null,"area_id= ?",new String[] {
                    cityId
            },null);
            if (cursor == null || !cursor.moveToFirst()) {
                cityen = "";
                cityzh = "";
            } else {
                String language = Locale.getDefault().getLanguage();
                boolean cityLanguage = "CN".equalsIgnoreCase(Locale.getDefault().getCountry())|| "zh".equalsIgnoreCase(language);
                int idIndex = cursor.getColumnIndex("area_id");
                int cityIndex = cursor.getColumnIndex(cityLanguage ? "city" : "city_en");
                cityzh = cursor.getString(idIndex);
                cityen = cursor.getString(cityIndex);
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getAutoRecommendInfoFromCity Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only when both looked-up values are non-empty do they replace the arguments. An empty
        // column keeps the caller's pair.
        if (! ("".equals(cityzh) || "".equals(cityen))) {
            cityId = cityzh;
            city = cityen;
        }
        cityInfo.setCity(city);
        cityInfo.setCityId(cityId);

        WeatherLog.verbose("WeatherUtils", "getRecommendCityInfo city= " + city+",cityId = "+cityId);
        return cityInfo;
    }

    /**
     * A manually recommended added city wins over an automatically recommended one. With neither,
     * both entries are "".
     */
    public static String[] getRecommendCity() {
        String city = "";
        String cityId = "";
        String[] results = new String[] {
                city, cityId
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(CityOrder.CONTENT_URI, null, "added = ? AND recommend = ?", new String[] {
                    "1", "recommend_manual"
            }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int cityIdx = cursor.getColumnIndex("city");
                int cityIdIdx = cursor.getColumnIndex("area_id");
                city = cursor.getString(cityIdx);
                cityId = cursor.getString(cityIdIdx);
                WeatherLog.verbose("WeatherUtils", "getRecommendCity recommend_manual city = " + city + ",areaId = " + cityId);
            } else {
                Cursor autoCursor = null;
                try {
                    autoCursor = resolver.query(CityOrder.CONTENT_URI, null, "added = ? AND recommend = ?", new String[] {
                            "1", "recommend_auto"
                    }, null);
                    if (autoCursor != null && autoCursor.moveToFirst()) {
                        int cityIdx = autoCursor.getColumnIndex("city");
                        int cityIdIdx = autoCursor.getColumnIndex("area_id");
                        city = autoCursor.getString(cityIdx);
                        cityId = autoCursor.getString(cityIdIdx);
                        WeatherLog.verbose("WeatherUtils", "getRecommendCity recommend_auto city = " + city + ",areaId = " + cityId);
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException("WeatherUtils", "getRecommendCity autoCursor Exception", e);
                } finally {
                    if (autoCursor != null) {
                        autoCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getRecommendCity cursor Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        results[0] = city;
        results[1] = cityId;

        return results;
    }

    /**
     * State 2, meaning the city is not among the added cities, inserts it through
     * addRecommendCityToDb. States 0 and 1 only tag the existing row. The match uses LIKE, so "%"
     * or "_" in a city name act as wildcards.
     */
    public final void adjustAutoRecommendCityWithNewVersion(CityInfo cityInfo) {
        String city = cityInfo.getCity();
        String cityId = cityInfo.getCityId();
        int state = getRecommendCityState(city, cityId);
        WeatherLog.verbose("WeatherUtils", "adjustAutoRecommendCityWithNewVersion state = " + state + ",city:" + city + ",cityId:" + cityId);
        if (state == 2) {
            addRecommendCityToDb(cityInfo);

        } else {
            ContentValues cv = new ContentValues();
            cv.put("recommend", "recommend_auto");
            try {
                resolver.update(CityOrder.CONTENT_URI, cv, "city like ? AND area_id = ?", new String[] {
                        city, cityId
                });
            } catch (Exception e) {
                WeatherLog.errorWithException("WeatherUtils", "adjustAutoRecommendCityWithNewVersion Exception", e);
            }
        }
    }

    /**
     * Compares added cities in orderid order. A row matches when either name contains the other
     * and the area_id is equal, for example a stored "Nanshan District" against "Nanshan" with the
     * same id. It returns 0 when the match is the first row, 1 for a later row, and 2 when nothing
     * matches. A missing resolver, a failed query, or a null name in a row also gives 2.
     */
    private static int getRecommendCityState(String city, String cityId) {
        if (resolver == null) {
            WeatherLog.verbose("WeatherUtils", "addRecommendToCityManagerList mResolver is null");
            return 2;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(CityOrder.CONTENT_URI, null, "added = 1", null, "orderid");
            if(cursor != null && cursor.moveToFirst()){
                int cityIdx = cursor.getColumnIndex("city");
                int cityIdIdx = cursor.getColumnIndex("area_id");
                do{
                    String cityOrderCity = cursor.getString(cityIdx);
                    String cityOrderCityId = cursor.getString(cityIdIdx);
                    if ((cityOrderCity.contains(city) || city.contains(cityOrderCity))&& cityOrderCityId.equals(cityId)) {
                        if (cursor.getPosition() == 0) {
                            return 0;//current city
                        }
                        return 1;//old city id
                    }
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getRecommendCityState Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 2;//new city id
    }

    /**
     * Puts a recommended city into CityOrder and seeds its weather rows, then requests its first
     * weather fetch. The city table supplies the timezone, which is left "" when the id is
     * unknown.
     */
    private void addRecommendCityToDb(CityInfo cityInfo) {
        String city = cityInfo.getCity();
        String cityId = cityInfo.getCityId();
        WeatherLog.verbose("WeatherUtils", "addRecommendCityToDb city = " + city + ",cityId = " + cityId);
        String timezone = "";
        Cursor cursor = null;
        try {
            cursor = resolver.query(CityProvider.cityUri, new String[] {
                    "timezone"
            }, "area_id=?", new String[]{
                    cityId
            }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    timezone = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getTimezone Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String countryCode = cityInfo.getCountryCode();
        String countryName = cityInfo.getCountryName();
        cursor = null;
        try{
            // Only added rows that are not the located city take part in the reordering. The
            // located city keeps its place.
            cursor = resolver.query(CityOrder.CONTENT_URI, null, "local='' AND added=1", null, "orderid");
            if(cursor != null && cursor.moveToFirst()){
                int orderIdIdx = cursor.getColumnIndex("orderid");
                int cityIdx = cursor.getColumnIndex("city");
                int cityIdIdx = cursor.getColumnIndex("area_id");
                // the new city takes the place of the first one, the others move down by one
                int currentOrderId = cursor.getInt(orderIdIdx);
                // Runs count+1 times: each of the count passes shifts one row down, and the extra
                // last pass inserts the new city. Rows at orderid 2, 3 and 4 become 3, 4 and 5,
                // and the new city takes orderid 2. The delete before the insert removes any
                // earlier row for the same city and id, including one just shifted.
                for (int i = 0; i <= cursor.getCount(); i++) {
                    ContentValues values = new ContentValues();
                    if (i < cursor.getCount()) {
                        cursor.moveToPosition(i);
                        int cityOrderId = cursor.getInt(orderIdIdx);
                        String cityOrderCity = cursor.getString(cityIdx);
                        String cityOrderCityId = cursor.getString(cityIdIdx);
                        values.put("orderid", (cityOrderId + 1));
                        resolver.update(CityOrder.CONTENT_URI, values, "city like ? AND area_id = ?", new String[]{
                                cityOrderCity, cityOrderCityId
                        });
                    } else {
                        resolver.delete(CityOrder.CONTENT_URI, "city like ? AND area_id = ?", new String[]{
                                city, cityId
                        });
                        values.put("city", city);
                        values.put("area_id", cityId);
                        values.put("added", 1);
                        values.put("recommend", "recommend_auto");
                        values.put("timezone", timezone);
                        values.put("countrycode", countryCode);
                        values.put("countryname", countryName);
                        values.put("orderid", currentOrderId);
                        resolver.insert(CityOrder.CONTENT_URI, values);
                    }
                }
            }else{
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        WeatherLog.error("WeatherUtils", "addRecommendCityToDb cursor close error " + e.getMessage());
                    }
                }
                // With no non-located added city, only the first row of all CityOrder rows is
                // compared, by name prefix in either direction and equal id. A match turns that
                // row into an added, non-located auto recommendation.
                cursor = queryCityOrder(true);
                boolean existStatus = false;
                if (cursor != null && cursor.moveToFirst()) {
                    int cityIdx = cursor.getColumnIndex("city");
                    int cityIdIdx = cursor.getColumnIndex("area_id");
                    if (cityIdIdx != -1 && cityIdx != -1) {
                        String cityOrderCity = cursor.getString(cityIdx);
                        String cityOrderCityId = cursor.getString(cityIdIdx);
                        if ((cityOrderCity.startsWith(city) || city.startsWith(cityOrderCity)) && cityOrderCityId.equals(cityId)) {
                            ContentValues values = new ContentValues();
                            values.put("added", 1);
                            values.put("recommend", "recommend_auto");
                            values.put("local", "");
                            resolver.update(CityOrder.CONTENT_URI, values, "city like ? AND area_id = ?", new String[]{
                                    city, cityId
                            });
                            existStatus = true;
                        }
                    }
                }
                if (!existStatus) {
                    ContentValues values = new ContentValues();
                    values.put("city", city);
                    values.put("area_id", cityId);
                    values.put("added", 1);
                    // Fixed orderid 2 when no row could be reused.
                    values.put("orderid", 2);
                    values.put("recommend", "recommend_auto");
                    values.put("timezone", timezone);
                    values.put("countrycode", countryCode);
                    values.put("countryname", countryName);
                    resolver.insert(CityOrder.CONTENT_URI, values);
                }
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "addRecommendCityToDb Exception", e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        try {
            // Old rows of this city are deleted before the seeding, so repeated recommendations do
            // not pile up 16 message rows, one AQI row and 24 hour rows each time.
            resolver.delete(WeatherMessage.CONTENT_URI, "city like ? AND area_id = ?", new String[]{city,cityId});
            for (int i = 0; i < DEFAULT_ROW_COUNT; i++) {
                ContentValues values = new ContentValues();
                values.put("city", city);
                values.put("area_id", cityId);
                resolver.insert(WeatherMessage.CONTENT_URI, values);
            }
            resolver.delete(CityAqi.CONTENT_URI, "city like ? AND area_id = ?", new String[]{city,cityId});
            ContentValues values = new ContentValues();
            values.put("city", city);
            values.put("area_id", cityId);
            resolver.insert(CityAqi.CONTENT_URI, values);
            resolver.delete(HourData.CONTENT_URI, "city like ? AND area_id = ?", new String[]{city,cityId});


            for (int i = 0; i < 24; i++) {
                values = new ContentValues();
                values.put("city", city);
                values.put("area_id", cityId);
                resolver.insert(HourData.CONTENT_URI, values);
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "addCityToDbAfter Exception", e);
        }
        String realCity = cityInfo.getCity();
        String realCityId = cityInfo.getCityId();
        String realTimezone = cityInfo.getTimeZone();
        String realCountryCode = cityInfo.getCountryCode();
        // The update receiver then fetches weather into the seeded rows. The source_from value
        // maps to report code 11 in getSourceCode.
        Intent intent = new Intent("com.vivo.weather.update.ALARM_ALERT").setComponent(weatherReceiver);
        intent.putExtra("city",realCity);
        intent.putExtra("cityId",realCityId);
        intent.putExtra("timezone",realTimezone);
        intent.putExtra("countrycode",realCountryCode);
        intent.putExtra("source_from","iwidget_recommend");
        appContext.sendBroadcast(intent);
    }


    public static void sendDataChangeBroadcast() {
        // Does nothing before the application object exists. An implicit broadcast always goes
        // out; each widget package also gets an explicit one when canSendDataChangeTo allows it.
        if (WeatherProviderApplication.instance == null) {
            return;
        }
        WeatherProviderApplication.instance.sendBroadcast(new Intent("com.vivo.weather.data.change"));
        if (canSendDataChangeTo(WeatherProviderApplication.instance, "com.vivo.widgetweather")) {
            Intent intent = new Intent("com.vivo.weather.data.change");
            intent.setComponent(widgetDataChangeReceiver);
            WeatherProviderApplication.instance.sendBroadcast(intent);
        }
        if (canSendDataChangeTo(WeatherProviderApplication.instance, "com.vivo.doubletimezoneclock")) {
            Intent doubleClockIntent = new Intent("com.vivo.weather.data.change");
            doubleClockIntent.setComponent(doubleClockReceiver);
            WeatherProviderApplication.instance.sendBroadcast(doubleClockIntent);
        }
        if (canSendDataChangeTo(WeatherProviderApplication.instance, "com.vivo.dream.weather")) {
            Intent dreamIntent = new Intent("com.vivo.weather.data.change");
            dreamIntent.setComponent(dreamWidgetReceiver);
            WeatherProviderApplication.instance.sendBroadcast(dreamIntent);
        }

        if (canSendDataChangeTo(WeatherProviderApplication.instance, "com.vivo.timerwidget")) {
            Intent timerIntent = new Intent("com.vivo.weather.data.change");
            timerIntent.setComponent(timerWidgetReceiver);
            WeatherProviderApplication.instance.sendBroadcast(timerIntent);
        }

        WeatherLog.verbose("WeatherUtils", "sendDataChangeBroadcast *****");
    }

    /**
     * Flag 128 is PackageManager.GET_META_DATA, which fills metaData. When the package is missing
     * or declares no limit key, the lookup ends empty and the answer is true. Otherwise the
     * Settings.Secure value stored under that key must be 1. For example, a limit key set to 0
     * blocks the broadcast to that package.
     */
    public static boolean canSendDataChangeTo(WeatherProviderApplication weatherProviderApplication, String packageName) {
        String changeKey = "";
        try{
            changeKey = weatherProviderApplication.getPackageManager().getApplicationInfo(packageName, 128).metaData.getString("com.vivo.weather.limit.data.change" , "");
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "useLimitSendDataChangeToApp error", e);
        }
        WeatherLog.debug("WeatherUtils", "useLimitSendDataChangeToApp:" + changeKey);
        if (TextUtils.isEmpty(changeKey)) {
            return true;
        }
        int result = 0;
        try{
            result = Settings.Secure.getInt(weatherProviderApplication.getContentResolver(), changeKey, 0);
        }
        catch(Exception e){
            WeatherLog.error("WeatherUtils", "isHaveWidgetInLaunch error:" + e.toString());
        }
        WeatherLog.debug("WeatherUtils", "widget key is:" + changeKey + ",isHaveWidgetInLaunch is:" + result);
        return result == 1;
    }

    public static void setAutoUpdateSkipStatus(String skipStatus) {
        if (!TextUtils.isEmpty(skipStatus)) {
            try {
                // Only validates. A non-numeric value such as "abc" throws, is logged, and nothing
                // is written. A valid one is stored as the original string.
                Integer.parseInt(skipStatus);
                ContentValues values = new ContentValues();
                values.put("skipstatus", skipStatus);
                resolver.update(AutoUpdate.CONTENT_URI, values, "_id=1", null);
            } catch (Exception e) {
                LogHelper.logMessage(e, new StringBuilder("setAutoUpdateSkipStatus error : "), "WeatherUtils");
            }
        }
    }

    /**
     * setNextWeatherUpdate reads dayPeriod, nightPeriod, dayStart and dayEnd back, and canLocate
     * reads locationTimeInterval. The periods are in minutes and the day bounds are hours of the
     * day.
     */
    public final void saveUpdatePeriods(int dayFrequency, int nightFrequency, int dayStartTime, int dayEndTime, int autoSwitchOnBlackScreen, int timeInterval) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt("dayPeriod", dayFrequency);
        editor.putInt("nightPeriod", nightFrequency);
        editor.putInt("dayStart", dayStartTime);
        editor.putInt("dayEnd", dayEndTime);
        editor.putInt("autoSwitchOnBlackScreen", autoSwitchOnBlackScreen);
        editor.putInt("locationTimeInterval", timeInterval);
        editor.apply();
    }

    @TargetApi(19)
    public final void setNextWeatherUpdate(Context context) {
        boolean isDay;
        WeatherLog.verbose("WeatherUtils", "setNextWeatherUpdate 2");
        Calendar calendar = new GregorianCalendar();
        long currentMs = calendar.getTimeInMillis();
        Context applicationContext = this.appContext;
        SharedPreferences perPre = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        int dayFrequency = perPre.getInt("dayPeriod", 60);
        int nightFrequency = perPre.getInt("nightPeriod", 240);
        int dayStartTime = perPre.getInt("dayStart", 6);
        int dayEndTime = perPre.getInt("dayEnd", 22);
        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND.
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        int second = calendar.get(13);
        long millisOfDay = ((((((long)hour) * 60) * 60) * 1000) + (((long)minute) * 60 * 1000)) + (((long)second) * 1000);
        // Both ends are inclusive to the second. 22:00:00 still counts as day, while 22:30 is
        // 81,000,000 ms, beyond 79,200,000, so it is night.
        if (millisOfDay < (((long)dayStartTime) * 60 * 60 * 1000) || millisOfDay > (((long)dayEndTime) * 60 * 60 * 1000)) {
            isDay = false;
        } else {
            isDay = true;
        }
        WeatherLog.verbose("WeatherUtils", "setNextWeatherUpdate currentTime = " + hour + ":" + minute + ":" + second + ", isDay = " + isDay + ",dayFrequency = " + dayFrequency + ",nightFrequency = " + nightFrequency + ", dayStart = " + dayStartTime + ", dayEnd = " + dayEndTime);
        SharedPreferences preferences = applicationContext.getSharedPreferences("AutoUpdate", 0);
        long updateTime = preferences.getLong("weather_auto_update_time", 0);
        if (updateTime == 0) {
            SharedPreferences.Editor editor = applicationContext.getSharedPreferences("AutoUpdate", 0).edit();
            editor.putLong("weather_auto_update_time", currentMs);
            editor.apply();
            updateTime = currentMs;
        }
        // For example, by day with dayPeriod 60, the trigger is the base plus 3,600,000 ms.
        long updateMs = updateTime + ((isDay ? dayFrequency : nightFrequency) * 60000L);
        logUpdateTime(updateMs);
        AlarmManager am = (AlarmManager)context.getSystemService("alarm");
        Intent intent = new Intent("com.vivo.weather.update.ALARM_ALERT_ALL").setComponent(weatherReceiver);
        intent.putExtra("source_from","auto_update_mode_4");
        // Type 1 is AlarmManager.RTC, so the alarm does not wake the device. This PendingIntent
        // has the same action, component and request code 0 as the one in scheduleWeatherUpdate.
        // Intent matching ignores extras, so FLAG_CANCEL_CURRENT in either method cancels the
        // other's pending alarm.
        am.set(1, updateMs, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE));
    }

    @TargetApi(19)
    public final void scheduleWeatherUpdate(long delayMs, String source) {
        WeatherLog.verbose("WeatherUtils", "setNextWeatherUpdate 1");
        Intent intent = new Intent("com.vivo.weather.update.ALARM_ALERT_ALL").setComponent(weatherReceiver);
        intent.putExtra("tag_time_change", TextUtils.equals("auto_update_mode_3", source));
        intent.putExtra("source_from",source);
        if (0 == delayMs) {
            this.appContext.sendBroadcast(intent);
        } else {
            long updateMs = new GregorianCalendar().getTimeInMillis() + delayMs;
            logUpdateTime(updateMs);
            AlarmManager am = (AlarmManager)this.appContext.getSystemService("alarm");
            am.set(1, updateMs, PendingIntent.getBroadcast(this.appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /**
     * True when the row is marked invalid (see resetWeatherInfo), when it is missing, or when any
     * of the three timestamps is empty. Otherwise it compares the time since updatetime with the
     * interval column, read as seconds and defaulting to 60. With an interval of 3600 and an
     * update 30 minutes ago, 1,800,000 minus 3,600,000 is negative, so the answer is false.
     */
    public final boolean needsDataUpdate(String cityId, String cityName) {
        boolean needUpdate = true;
        Cursor cursor = null;
        String updateTimeStr = "";
        String publishedTimeStr = "";
        String currentDateStr = "";
        int updateFrequency = 60;
        int skipStatus = 0;
        try {
            cursor = this.appContext.getContentResolver().query(CityOrder.CONTENT_URI, null, "area_id=? and city=?", new String[]{cityId, cityName}, "orderid");
            if (cursor != null && cursor.moveToFirst()) {
                int updateFrequencyIndex = cursor.getColumnIndex("interval");
                int updateTimeIndex = cursor.getColumnIndex("updatetime");
                int publishedTimeIndex = cursor.getColumnIndex("releasetime");
                int currentDateIndex = cursor.getColumnIndex("currentdate");
                int skipStatusIndex = cursor.getColumnIndex("invalid");
                String updateFrequencyStr = cursor.getString(updateFrequencyIndex);
                updateTimeStr = cursor.getString(updateTimeIndex);
                publishedTimeStr = cursor.getString(publishedTimeIndex);
                currentDateStr = cursor.getString(currentDateIndex);
                skipStatus = cursor.getInt(skipStatusIndex);
                try {
                    updateFrequency = Integer.parseInt(updateFrequencyStr);
                } catch (NumberFormatException e) {
                    WeatherLog.error("WeatherUtils", "updateDataIfNeeded() exception:" + e.getMessage());
                }
            }
        } catch (Exception e) {
            WeatherLog.error("WeatherUtils", "updateDataIfNeeded() exception:" + e.getMessage());
            // Reached only on a query failure. The strings stay empty, so the method still returns
            // true.
            updateFrequency = 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (skipStatus == 1) {
            return true;
        } else if (updateTimeStr == null || "".equals(updateTimeStr) || publishedTimeStr == null || "".equals(publishedTimeStr) || currentDateStr == null || "".equals(currentDateStr)) {
            return true;
        } else {
            try {
                long updateTime = System.currentTimeMillis();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                Date dateTime = sf.parse(updateTimeStr);
                // releasetime is parsed to the minute. A value in any other format throws
                // ParseException, and needUpdate stays true.
                Date publishedDate = minuteFormat.parse(publishedTimeStr);
                Date currentDate = sf.parse(currentDateStr);
                long lastUpdateTime = dateTime.getTime();
                long lastPublishedTime = publishedDate.getTime();
                long lastCurrentTime = currentDate.getTime();
                long interDate = (updateTime - lastUpdateTime) - (updateFrequency * 1000L);
                WeatherLog.verbose("WeatherUtils", "updateDataIfNeeded cityId:" + cityId + ", city:" + cityName + ", updateTimeStr:" + updateTimeStr + ", publishedTimeStr:" + publishedTimeStr + ", currentDateStr:" + currentDateStr + ", diff:" + interDate);
                if (interDate <= 0) {
                    needUpdate = false;
                }
            } catch (ParseException e) {
                WeatherLog.error("WeatherUtils", "updateDataIfNeeded() exception:" + e.getMessage());
            }
            return needUpdate;
        }
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. local is sent as true
     * for any non-empty value. The work is enqueued on the update job service with job id 11014.
     */
    public final void sendUpdateIntent(Cursor cursor, String autoUpdate, String source) {
        String realCity = cursor.getString(cursor.getColumnIndex("city"));
        String realCityId = cursor.getString(cursor.getColumnIndex("area_id"));
        String timezone = cursor.getString(cursor.getColumnIndex("timezone"));
        String countryCode = cursor.getString(cursor.getColumnIndex("countrycode"));
        String local = cursor.getString(cursor.getColumnIndex("local"));
        boolean isAuotoLocal = true;
        if (TextUtils.isEmpty(local)) {
            isAuotoLocal = false;
        }
        Intent dataIntent = new Intent();
        dataIntent.putExtra("city", realCity);
        dataIntent.putExtra("cityId", realCityId);
        dataIntent.putExtra("local", isAuotoLocal);
        dataIntent.putExtra("auto",autoUpdate);
        dataIntent.putExtra("source_from",source);
        WeatherLog.debug("WeatherUtils","updateInfo:" + realCity);
        dataIntent.setClass(appContext,WeatherInfoUpdateJobService.class);
        int jobId = WeatherInfoUpdateJobService.JOB_ID;
        JobIntentService.enqueueWork(appContext.getApplicationContext(),WeatherInfoUpdateJobService.class,11014, dataIntent);
    }

    /**
     * True only when row 1 of LocalWeather has lbsstate 1. A missing row or a failed query gives
     * false.
     */
    public static boolean isLBS() {
        boolean lbsStatus = false;
        Cursor cursor = null;
        try {
            cursor = resolver.query(LocalWeather.CONTENT_URI, null, "_id=1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("lbsstate")) == 1) {
                    lbsStatus = true;
                }
            }
        } catch (Exception e) {
            WeatherLog.verbose("WeatherUtils", "isLBS exception " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lbsStatus;
    }

    public static void logUpdateTime(long tick) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", Locale.getDefault());
        WeatherLog.verbose("WeatherUtils", "weather_data_update time: " + sf.format(new Date(tick)));
    }

    /**
     * Powers 0 to 18 are formatted into the wind_power string with digits for the current
     * language. Higher powers index the named scales from 19 on, so power 20 picks entry 1 when
     * the array is long enough. Negative powers give "".
     */
    public final String getWindString(Context context, int windPower) {
        String windPowerStr = "";
        this.windScaleNames = context.getResources().getStringArray(R.array.wind_scales);
        String bft = context.getResources().getString(R.string.wind_power);
        if (windPower >= 0 && windPower <= 18) {
            String language = Locale.getDefault().getLanguage();
            windPowerStr = String.format(bft, new Object[] {
                    NumberFormat.getInstance(new Locale(language)).format((long)windPower)
            });
        } else if (windPower > 18 && windPower < this.windScaleNames.length) {
            windPowerStr = this.windScaleNames[windPower - 19];
        }
        return windPowerStr;
    }

    /**
     * Accepts "N" for the plain condition array, "a_N" for the auto array, or two such codes
     * joined by "*", translated side by side. "3*a_2" gives entry 3 of the plain array, "*", then
     * entry 1 of the auto array. A null or non-numeric code is caught and gives "", or the first
     * side alone when only the second side fails.
     */
    public final String getConditionString(Context context, String conditionCode) {
        String conditionString = "";
        try {
            if (conditionCode.contains("*")) {
                String[] codes = conditionCode.split("\\*");
                if (codes != null && codes.length == 2) {
                    String firstCode = codes[0];
                    String lastCode = codes[1];
                    String firstString = "";
                    String lastString = "";
                    if (firstCode.startsWith("a")) {
                        String[] firsts = firstCode.split("_");
                        if (firsts != null && firsts.length == 2) {
                            firstString = getIndexedString(context, Integer.parseInt(firsts[1]), true);
                        }
                    } else {
                        firstString = getIndexedString(context, Integer.parseInt(firstCode), false);
                    }
                    if (lastCode.startsWith("a")) {
                        String[] lasts = lastCode.split("_");
                        if (lasts != null && lasts.length == 2) {
                            lastString = getIndexedString(context, Integer.parseInt(lasts[1]), true);
                        }
                    } else {
                        lastString = getIndexedString(context, Integer.parseInt(lastCode), false);
                    }
                    conditionString = firstString + "*" + lastString;
                }
            } else if (conditionCode.startsWith("a")) {
                String[] codes = conditionCode.split("_");
                if (codes != null && codes.length == 2) {
                    conditionString = getIndexedString(context, Integer.parseInt(codes[1]), true);
                }
            } else {
                conditionString = getIndexedString(context, Integer.parseInt(conditionCode), false);
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getWeatherConditionString Exception", e);
        }
        return conditionString;
    }

    /**
     * Levels are 1-based, so level 1 is entry 0. Level 0, or an index outside the array, gives "".
     */
    public final String getAqiLevelString(Context context, int level) {
        String[] aqis = context.getResources().getStringArray(R.array.weathers_aqi_level_string);
        if (level != 0) {
            try {
                return aqis[level - 1];
            } catch (Exception e) {
                WeatherLog.errorWithException("WeatherUtils", "getAqiLevelString Exception", e);
            }
        }
        return "";
    }

    /**
     * get index string(weather_condition_index & weather_condition_auto_index array)
     */
    public final String getIndexedString(Context context, int index, boolean auto_index) {
        String string = "";
        if (index >= 0) {
            if (auto_index) {
                string = context.getResources().getStringArray(R.array.weather_condition_auto_index)[index - 1];
            } else {
                string = context.getResources().getStringArray(R.array.weather_condition_index)[index > 31 ? 32 : index];
            }
        }
        return string;
    }

    static {
        // weatherReceiver is assigned in the static block above.
        WEATHER_RECEIVER = weatherReceiver;
    }

    // ---- Members under the names the newer callers use ----

    /** Starts locating the device city through this app's receiver. */
    public final void locate() {
        // Carries no extras, unlike the locale-change request, which marks itself manual and gives
        // its source.
        appContext.sendBroadcast(new Intent("com.vivo.weather.startlocation").setComponent(weatherReceiver));
    }

    /** Turning locating off sends the close action, which clears the running locate. */
    public final void setLocateEnabled(boolean enabled) {
        if (enabled) {
            locate();
        } else {
            appContext.sendBroadcast(new Intent("com.vivo.weather.closelocation").setComponent(weatherReceiver));
        }
    }

    /**
     * The auto-recommended city as city and area_id. The caller closes the cursor, which is null
     * on failure.
     */
    public static Cursor queryAutoRecommendCity() {
        Cursor cursor = null;
        try {
            // Sorted by orderid, so the first row is the highest-placed auto recommendation.
            cursor = resolver.query(CityOrder.CONTENT_URI, new String[]{"city", "area_id"}, "added = ? AND recommend = ?", new String[]{"1", "recommend_auto"}, "orderid");
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "queryAutoRecommendCity Exception", e);
        }
        return cursor;
    }

    /**
     * With more than 15 added cities, the last auto-recommended city that is not the located one
     * is deleted from every weather table, and the weather app is told.
     */
    public static void deleteRecommendCityIfOverMaxCount() {
        String delCity = "";
        String delAreaId = "";
        Cursor cursor = null;
        try {
            cursor = queryCityOrder(false);
            // The count covers only added rows, so 16 added cities is the smallest list that
            // triggers a delete.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 15) {
                int cityIndex = cursor.getColumnIndex("city");
                int areaIdIndex = cursor.getColumnIndex("area_id");
                int recommendIndex = cursor.getColumnIndex("recommend");
                int localIndex = cursor.getColumnIndex("local");
                do {
                    // Each match overwrites the last one, so the auto recommendation with the
                    // highest orderid wins. With auto rows at orderid 3 and 9, the city at 9 is
                    // deleted.
                    if ("recommend_auto".equals(cursor.getString(recommendIndex)) && !"local".equals(cursor.getString(localIndex))) {
                        delCity = cursor.getString(cityIndex);
                        delAreaId = cursor.getString(areaIdIndex);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "deleteAutoRecommendCityIfOverMaxCount1 Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(delCity) || TextUtils.isEmpty(delAreaId)) {
            WeatherLog.verbose("WeatherUtils", "deleteRecommendCityIfOverMaxCount not need to del ");
            return;
        }
        try {
            WeatherLog.verbose("WeatherUtils", "deleteRecommendCityIfOverMaxCount delCity = " + delCity);
            String[] args = new String[]{delCity, delAreaId};
            resolver.delete(CityOrder.CONTENT_URI, "city = ? AND area_id = ?", args);
            resolver.delete(WeatherMessage.CONTENT_URI, "city = ? AND area_id = ?", args);
            resolver.delete(HourData.CONTENT_URI, "city = ? AND area_id = ?", args);
            resolver.delete(CityAqi.CONTENT_URI, "city = ? AND area_id = ?", args);
            resolver.delete(WeatherIndex.CONTENT_URI, "city = ? AND area_id = ?", args);
            resolver.delete(Alert.CONTENT_URI, "city = ? AND area_id = ?", args);
            if (WeatherProviderApplication.instance != null) {
                Intent delCityIntent = new Intent("com.vivo.weather.ACTION_DELCITY");
                // Limited by package to the weather app, so only it receives the deletion notice.
                delCityIntent.setPackage("com.vivo.weather");
                WeatherProviderApplication.instance.sendBroadcast(delCityIntent);
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "deleteAutoRecommendCityIfOverMaxCount2 Exception", e);
        }
    }

    /** Called once the tables of a city have been renamed; the listeners reload them. */
    public static void renameCity(String oldCity, String newCity, String areaId) {
        WeatherLog.verbose("WeatherUtils", "renameCity " + oldCity + " -> " + newCity + ", areaId:" + areaId);
        sendDataChangeBroadcast();
    }

    /** Renames the stored cities only when the device language differs from the one last recorded. */
    public final void updateLanguage(Context context) {
        // Compares Locale.toString, for example "zh_CN". With no stored value the first call
        // always runs onLocaleChanged. The new value is saved only after that method returns.
        String language = Locale.getDefault().toString();
        SharedPreferences prefs = context.getSharedPreferences("weather", 0);
        if (!language.equals(prefs.getString("language", null))) {
            onLocaleChanged(context);
            prefs.edit().putString("language", language).apply();
        }
    }

    /** Sets the auto-update state of row 1. */
    public final void setAutoUpdateEnabled(boolean enabled) {
        try {
            ContentValues values = new ContentValues();
            // Row 1 of AutoUpdate holds a single state; true stores 1 and false stores 0.
            values.put("state", enabled ? 1 : 0);
            resolver.update(AutoUpdate.CONTENT_URI, values, "_id=1", null);
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "setAutoUpdateEnabled error", e);
        }
    }

    /**
     * After a database upgrade every city is marked invalid so its weather is fetched again. It runs
     * on its own thread, which waits until the upgrade has released the database.
     */
    public final void applyUpgrade() {
        // Returns at once; the reset and its broadcasts run on the named background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                resetWeatherInfo();
            }
        }, "applyUpgrade").start();
    }

    /**
     * Request code 1 keeps this PendingIntent apart from the code-0 update alarms.
     * startDailyUpdate and cancelLocalUpdate build equal intents, so the cancel finds the one that
     * was set.
     */
    private PendingIntent dailyUpdateIntent() {
        Intent intent = new Intent("com.vivo.weather.startlocation").setComponent(weatherReceiver);
        intent.putExtra("isDailyUpdateLocalWeather", true);
        return PendingIntent.getBroadcast(appContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets the alarm for the next daily locate-and-update, one day from now. */
    public final void startDailyUpdate() {
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // RTC, not a wakeup type, so on a sleeping device the alarm waits until it wakes.
        long triggerMs = System.currentTimeMillis() + DAY_MILLIS;
        logUpdateTime(triggerMs);
        am.set(AlarmManager.RTC, triggerMs, dailyUpdateIntent());
    }

    /** Cancels the daily locate-and-update alarm. */
    public final void cancelLocalUpdate() {
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(dailyUpdateIntent());
    }

    /** The clock was set while offline: the stored city times are corrected with the last offset. */
    public final void refreshTimeSettings() {
        // With no offset ever saved, getTimeDiff returns 0 and each updatetime becomes currentdate
        // converted to the city's zone.
        resetUpdateTimeInDb(getTimeDiff(appContext));
    }

    // ---- Server time ----

    public static void saveTimeDiff(Context context, long diffMillis) {
        SharedPreferences.Editor editor = context.getSharedPreferences("current_time", Context.MODE_PRIVATE).edit();
        // getTimeDiff reads this key back, and refreshTimeSettings passes the value to
        // resetUpdateTimeInDb.
        editor.putLong("current_and_update_diff_milles", diffMillis);
        editor.apply();
        WeatherLog.verbose("WeatherUtils", "saveTimeDiff " + diffMillis);
    }

    public static long getTimeDiff(Context context) {
        return context.getSharedPreferences("current_time", Context.MODE_PRIVATE).getLong("current_and_update_diff_milles", 0L);
    }

    public static void setTimeOffset(long offset) {
        // Only the volatile field is set; nothing is persisted, so it is 0 again after a restart.
        timeOffset = offset;
    }

    /** Keeps the server and device times of the last sync, as getTimeRecord reads them. */
    public static void saveServerTime(Context context, long serverMillis, long localMillis) {
        // Both times are formatted in the device's default zone with English digits, the strings
        // getTimeRecord later joins.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SharedPreferences.Editor editor = context.getSharedPreferences("current_time", Context.MODE_PRIVATE).edit();
        editor.putString("net_time", sf.format(new Date(serverMillis)));
        editor.putString("local_time", sf.format(new Date(localMillis)));
        editor.apply();
    }

    /** Marks that the device clock was found off by an hour or more. */
    public static void setTimeAbnormal(Context context, boolean abnormal) {
        SharedPreferences.Editor editor = context.getSharedPreferences("current_time", Context.MODE_PRIVATE).edit();
        editor.putBoolean("time_abnormal", abnormal);
        editor.apply();
        WeatherLog.verbose("WeatherUtils", "setTimeAbnormal " + abnormal);
    }

    // ---- Process and guards ----

    public static String getProcessName() {
        return ProcessInfo.getCurrentProcessName();
    }

    public static boolean isMainProcess(Context context) {
        String processName = ProcessInfo.getProcessName(context);
        // An empty process name is treated as the main process, so work guarded by this still runs
        // when the name cannot be read.
        return TextUtils.isEmpty(processName) || context.getPackageName().equals(processName);
    }

    public static boolean isSetupComplete(Context context) {
        try {
            // Defaults to 1 when the setting is absent, and the catch also returns true, so only
            // an explicit non-1 value reports setup as incomplete.
            return Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 1) == 1;
        } catch (Exception e) {
            WeatherLog.error("WeatherUtils", "isSetupComplete error:" + e.toString());
        }
        return true;
    }

    /**
     * A new locate may start once locationTimeInterval minutes (3 by default) have passed since the
     * last successful one, or when the clock went back.
     */
    public static boolean canLocate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long last = prefs.getLong("last_location_time", 0L);
        long interval = prefs.getInt("locationTimeInterval", 3) * 60000L;
        // A negative value means the clock moved back, and locating is allowed. For example, a
        // locate 2 minutes ago with the default 3-minute interval gives 120,000 < 180,000, so
        // false. A last time of 0 gives a huge value, so true.
        long passed = System.currentTimeMillis() - last;
        WeatherLog.verbose("WeatherUtils", "canLocate passed:" + passed + ", interval:" + interval);
        return passed < 0 || passed >= interval;
    }

    /**
     * The provider locates the city itself when it holds the location permission; otherwise the
     * callers take the permission path (the screen, or a failed locate).
     */
    public static boolean useLocalCityLocate(Context context) {
        return PermissionUtils.isLocationPermissionGranted(context);
    }

    /**
     * -1: no network, do not locate. 1: Wi-Fi. 2: mobile data in the same cell as the last locate
     * (checked only when checkCell is set). 3: mobile data, locate.
     */
    public final int getLocateType(boolean checkCell) {
        // Any connected network that is not mobile returns 1. On mobile, the location area code is
        // read only from a GSM cell location; for other cell types it stays "".
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            WeatherLog.error("WeatherUtils", "getLocateType network error:" + e.getMessage());
        }
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        String cell = "";
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation location = tm == null ? null : tm.getCellLocation();
            if (location instanceof GsmCellLocation) {
                cell = String.valueOf(((GsmCellLocation) location).getLac());
            }
        } catch (Exception e) {
            WeatherLog.error("WeatherUtils", "getLocateType cell error:" + e.getMessage());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String lastCell = prefs.getString("last_locate_lac", "");
        WeatherLog.verbose("WeatherUtils", "getLocateType lac:" + cell + ", last:" + lastCell);
        // Returns 2 only when asked to check, the code is known and it equals the stored one. For
        // example, stored "1234" and current "1234" give 2. An unknown code never matches, so it
        // always leads on to 3.
        if (checkCell && !TextUtils.isEmpty(cell) && cell.equals(lastCell)) {
            return 2;
        }
        // Saved only on the path to 3, so the next checked call compares against this cell. An
        // empty code is saved as "".
        prefs.edit().putString("last_locate_lac", cell).apply();
        return 3;
    }

    /** True when the city list was never fetched or was fetched more than a day ago. */
    public final boolean needCityListUpdate(Context context) {
        long last = context.getSharedPreferences("weather", 0).getLong("citylist_update_time", 0L);
        long passed = System.currentTimeMillis() - last;
        // A negative elapsed time, from a clock moved back, also counts as stale.
        return last == 0L || passed < 0 || passed > DAY_MILLIS;
    }

    // ---- Errors ----

    /** The name the out-of-build app/locate LocalCityErrorListener and WeatherErrorListener call. */
    public static void reportFailType(String error) {
        reportFailEvent(error);
    }

    // ---- Texts ----

    /** An out-of-range direction code gives the first entry, as in onLocaleChanged. */
    public final String getWindDirection(Context context, int windDir) {
        String[] direction = context.getResources().getStringArray(R.array.wind_dirs);
        if (windDir >= 0 && windDir < direction.length) {
            return direction[windDir];
        }
        return direction[0];
    }

    // ---- Language and server ----

    public static String getLanguageCode(Context context) {
        return WeatherUtil.getLanguageCode();
    }

    /** "zh_CN" becomes "zh-cn", the form the servers take; null gives "". */
    public static String getRequestLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        return language.replace("_", "-").toLowerCase(Locale.getDefault());
    }

    public static String formatLocationKey(String locationKey) {
        // Null or empty gives "", and anything else has leading and trailing whitespace removed.
        return TextUtils.isEmpty(locationKey) ? "" : locationKey.trim();
    }

    /** The authorization state of row 1 of the authorization table, "3" when there is none. */
    public static String getAuthId() {
        String authId = "3";
        Cursor cursor = null;
        try {
            cursor = resolver.query(Authorization.CONTENT_URI, null, "_id=1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The same column 1 of row 1 that isAuthorized reads, returned as text. A failed
                // query also leaves "3".
                authId = String.valueOf(cursor.getInt(1));
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("WeatherUtils", "getAuthId exception ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return authId;
    }
}
