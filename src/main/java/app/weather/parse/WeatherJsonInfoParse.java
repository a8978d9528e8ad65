/*
 * Turns one weather-service JSON reply for a single city into entry objects held on the instance,
 * then writes those entries into the weather content provider. A caller builds the parser with a
 * city id and name and calls parse. parse fills the city-info, observation, index, air,
 * golden-hour, daily, hourly and alert entries. The caller then calls updateCityData, which checks
 * temperature ranges, updates the city order row, batch-updates the daily and hourly rows by their
 * stored _id, updates the air and index rows and replaces the alerts. The temperature bounds read
 * during parsing and the today high/low kept in fields link the two steps. The static locationStr
 * reads a separate location reply into a NetUtils holder.
 */
package app.weather.parse;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.LogHelper;

import com.vivo.weather.provider.dataParse.entry.AlertEntry;
import com.vivo.weather.provider.dataParse.entry.AqiEntry;
import com.vivo.weather.provider.dataParse.entry.CityInfoEntry;
import com.vivo.weather.provider.dataParse.entry.FutureInfoEntry;
import com.vivo.weather.provider.dataParse.entry.HourInfoEntry;
import com.vivo.weather.provider.dataParse.entry.IndexEntry;
import com.vivo.weather.provider.dataParse.entry.ObsEntry;
import com.vivo.weather.provider.dataParse.entry.SunEntry;
import weatherprovider.WeatherContract;
import app.weather.db.WeatherLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherJsonInfoParse {

    /**
     * Context used for inserts through its own resolver, for the settings string lookups and for
     * sending the alert broadcast.
     */
    public Context mContext = null;

    /**
     * Resolver taken from the context in the constructor; it runs the queries, updates, deletes
     * and batch operations against the weather provider.
     */
    public ContentResolver mResolver = null;

    /**
     * Settings singleton built from the application context; updateCityData uses it to turn
     * condition, wind and air-level codes into display strings.
     */
    public AppSettings mSettings = null;

    /**
     * City name that, together with mCityId, forms the key pair in most selections on the
     * provider; if the constructor received an empty name, parseCityInfo fills it from the reply's
     * nameZh.
     */
    public String mCity = "";

    /**
     * Area id used as the main row key; if it is empty, parseCityInfo fills it from the reply's
     * locationKey, so a value given to the constructor always takes precedence.
     */
    public String mCityId = "";

    /**
     * Current-conditions entry shared by several steps: the constructor sets "not provided"
     * defaults, parseObsInfo overwrites most fields, parse adds the common URLs and last-hour
     * temperature, parseIndexInfo adds the dress index, and updateCityData reads it for the city
     * order row and for today's daily row.
     */
    public ObsEntry mObsEntry = null;

    /**
     * Life-index entry written by parseIndexInfo, with its UV index copied in by parseObsInfo;
     * updateIndexIfNeeded stores every field of it, defaults included.
     */
    public IndexEntry mIndexEntry = null;

    /**
     * Air-quality entry that parseAirCondition replaces field by field; updateCityData writes it
     * to the city AQI row even when the reply had no air block, in which case the constructor
     * defaults are stored.
     */
    public AqiEntry mAqiEntry = null;

    /**
     * Twilight and dawn times that parseGoldenHourInfo fills and updateCityData copies only into
     * the daily row whose date matches today.
     */
    public SunEntry mGoldenHourEntry = null;

    /**
     * City metadata (area id, parent, time zone, interval, country and data source) filled by
     * parseCityInfo; updateCityData reads its time zone to build the current local time string.
     */
    public CityInfoEntry mCityInfo = null;

    /**
     * Daily entries in list order: the parsed daily forecast first, padded to 15, then the
     * yesterday entry appended after them. updateCityData treats index 0 as today for the city
     * order row. The parse methods only append, so a second parse on the same instance adds to the
     * earlier entries.
     */
    public final ArrayList mFutureInfoEntryList = new ArrayList<>();

    /**
     * Hourly entries appended by parseHoursForecast; updateCityData writes entry i to the i-th
     * stored hourly row.
     */
    public final ArrayList mHourInfoEntryList = new ArrayList<>();

    /**
     * Alerts that passed the completeness checks in parseAlert, in reply order; updateAlerts
     * compares and stores them by this position.
     */
    public final ArrayList mAlertEntryList = new ArrayList<>();

    /**
     * Today's date as yyyyMMdd digits, derived in updateCityData from the city-local time string;
     * the daily loop compares it with each entry's integer date to choose the row that receives
     * the current observation.
     */
    public String mTodayDate = "";

    /**
     * Outcome code of the last parse; the log switch in parse names 1 as NODATA, 3 as SUCCESS, 6
     * as SERVERERROR and 7 as NETWORKERROR, and it starts at 1.
     */
    public int mResult = 1;

    /**
     * City-local "yyyy-MM-dd HH:mm:ss" string built in updateCityData from the device time plus
     * the stored clock difference; it is written as "currentdate" and is the source of mTodayDate.
     */
    public String mCurrentTimeStr = "";

    /**
     * Upper limit for a plausible forecast high, 70 unless the reply's tempRangeMax replaces it;
     * checkHighAndLowTemp rejects any high above it.
     */
    public int mMaxFutureRealTemp = 70;

    /**
     * Lower limit for a plausible forecast low, -75 unless tempRangeMin replaces it;
     * checkHighAndLowTemp rejects any low below it.
     */
    public int mMinFutureRealTemp = -75;

    /**
     * Today's high used by checkObsTemperature as the clamp ceiling; it starts at the same 70
     * bound and is replaced from today's forecast or, after a failed range check, from the stored
     * city order row.
     */
    public int mTodayHigh = 70;

    /**
     * Today's low used by checkObsTemperature as the clamp floor; it starts at -75 and changes in
     * the same places as mTodayHigh.
     */
    public int mTodayLow = -75;

    /**
     * Data-source fields read from the reply's "source" object; parse reads them before the
     * location block so parseCityInfo can copy them into mCityInfo.
     */
    public String mSourceName = "";

    public String mSourceUrl = "";

    public String mSourceType = "";

    /**
     * Stores the context, resolver and settings and builds every entry with "not provided"
     * markers, -1 for numeric codes and "" for text, so later steps can tell absent data apart.
     * For example, updateCityData writes "uvindex" and "dress_index" only when they are not -1.
     * The city id and name given here are kept, and parseCityInfo does not replace them when they
     * are non-empty.
     */
    public WeatherJsonInfoParse(Context context, String cityId, String city) {
        this.mContext = context;
        mResolver = context.getContentResolver();
        mSettings = AppSettings.getInstance(context.getApplicationContext());
        ObsEntry obsEntry = new ObsEntry();
        obsEntry.mCondition = "";
        obsEntry.mConditionCode = "";
        obsEntry.mTemp = "";
        obsEntry.mHumidity = "";
        obsEntry.mFeelsLike = "";
        obsEntry.mWindPowerCode = -1;
        obsEntry.mWindDirCode = -1;
        obsEntry.mReportTime = "";
        obsEntry.mIcon = -1;
        obsEntry.mNewIcon = -1;
        obsEntry.mBackground = -1;
        obsEntry.mNewBg = -1;
        obsEntry.mUvIndex = -1;
        obsEntry.mUvIndexLevel = -1;
        obsEntry.mDressIndex = -1;
        obsEntry.mMobileLink = "";
        obsEntry.mPressure = "";
        obsEntry.mDailyUrl = "";
        obsEntry.mVisibility = -1;
        obsEntry.mCommonUvIndexUrl = "";
        obsEntry.mPm25Url = "";
        obsEntry.mPressureTendency = "";
        // Wind degrees start at 0 rather than -1, so a missing value cannot be told from a north
        // reading by this field alone.
        obsEntry.mWindDegrees = 0;
        obsEntry.mFeelTempUrl = "";
        obsEntry.mWindUrl = "";
        obsEntry.mHumidityUrl = "";
        obsEntry.mUvIndexUrl = "";
        obsEntry.mVisibilityUrl = "";
        obsEntry.mPressureUrl = "";
        obsEntry.mNewVisibility = "";
        obsEntry.mSunRiseSunSetUrl = "";
        obsEntry.mLastHourTemp = "";
        obsEntry.mExposureStr = "";
        obsEntry.mWindSpeed = "";
        mObsEntry = obsEntry;
        IndexEntry indexEntry = new IndexEntry();
        indexEntry.mUvIndex = -1;
        indexEntry.mDressIndex = -1;
        indexEntry.mDressCategory = "";
        indexEntry.mDressDetails = "";
        indexEntry.mComfortIndex = -1;
        indexEntry.mComfortCategory = "";
        indexEntry.mComfortDetails = "";
        indexEntry.mSpfIndex = -1;
        indexEntry.mSpfCategory = "";
        indexEntry.mSpfDetails = "";
        indexEntry.mUmbrellaIndex = -1;
        indexEntry.mDressSummary = "";
        indexEntry.mSpfSummary = "";
        mIndexEntry = indexEntry;
        AqiEntry aqiEntry = new AqiEntry();
        aqiEntry.mAqi = "";
        aqiEntry.mPm25 = "";
        aqiEntry.mPm10 = "";
        aqiEntry.mSo2 = "";
        aqiEntry.mCo = "";
        aqiEntry.mMobileLink = "";
        mAqiEntry = aqiEntry;
        SunEntry sunEntry = new SunEntry();
        sunEntry.mTwilightStartTime = "";
        sunEntry.mTwilightEndTime = "";
        sunEntry.mDawnStartTime = "";
        sunEntry.mDawnEndTime = "";
        mGoldenHourEntry = sunEntry;
        // City info starts with whatever defaults CityInfoEntry gives; parseCityInfo fills it only
        // when the reply has a "location" object.
        mCityInfo = new CityInfoEntry();
        mCityId = cityId;
        this.mCity = city;
    }

    /**
     * Formats an epoch time in milliseconds as "yyyy-MM-dd HH:mm:ss" in the given zone, using
     * English digits whatever the device locale. An empty or null zone falls back to the device
     * default, and a zone id that TimeZone does not know is treated by TimeZone.getTimeZone as
     * GMT. For example, a "Asia/Shanghai" zone yields the wall-clock time eight hours ahead of
     * UTC.
     */
    public static String getTimeStr(String timezone, long millis) {
        TimeZone timeZone;
        if (TextUtils.isEmpty(timezone)) {
            WeatherLog.error("WeatherJsonInfoParse", "timezone empty.");
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = TimeZone.getTimeZone(timezone);
        }
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date(millis));
    }

    /**
     * Reads a location lookup reply and copies its values into a new NetUtils holder. model gets
     * the display name, clientVersion the location key, versionCode the parent city,
     * encodedVersion the parent key and context the full city string. securityKeyCipher gets the
     * country code, and codec gets the country name in overseas mode only. A null or empty reply,
     * invalid JSON, or any field that exists but cannot be read as a string returns the holder
     * with none of these fields set.
     */
    public static NetUtils locationStr(Context context, String cityEnStr, String jsonStr) {
        NetUtils netUtils = new NetUtils();
        // Every value defaults to an empty string, so a reply without "data" or "location" still
        // reaches the display-name logic below with empty inputs.
        if (jsonStr != null && !"".equals(jsonStr)) {
            String locationKey = "";
            String nameEn = "";
            String localizedName = "";
            String parentId = "";
            String parentCity = "";
            String countryZh = "";
            String countryEn = "";
            String cityStr = "";
            String countryCode = "";
            JSONObject rootObject;
            try {
                rootObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse",
                        "getLocalCity exception: " + e.getMessage() + "*** json = " + jsonStr);
                return netUtils;
            }
            // Failing to read "data" or "location" as objects is only logged; parsing then
            // continues with empty values instead of returning early, unlike the per-field
            // failures inside the location object.
            if (rootObject.has("data")) {
                JSONObject dataObject = null;
                try {
                    dataObject = rootObject.getJSONObject("data");
                } catch (JSONException e) {
                    WeatherLog.error("WeatherJsonInfoParse", "getDataObject exception: " + e.getMessage());
                }
                if (dataObject != null && dataObject.has("location")) {
                    JSONObject locObject = null;
                    try {
                        locObject = dataObject.getJSONObject("location");
                    } catch (JSONException e) {
                        WeatherLog.error("WeatherJsonInfoParse", "getLocalCityInfo exception: " + e.getMessage());
                    }
                    if (locObject != null) {
                        if (locObject.has("locationKey")) {
                            try {
                                locationKey = locObject.getString("locationKey");
                            } catch (JSONException e) {
                                WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity areaId exec " + e.getMessage());
                                return netUtils;
                            }
                        }
                        if (locObject.has("localizedName")) {
                            try {
                                localizedName = locObject.getString("localizedName");
                            } catch (JSONException e) {
                                WeatherLog.error("WeatherJsonInfoParse",
                                        "getLocalCity localizedName exception: " + e.getMessage());
                                return netUtils;
                            }
                        }
                        if (locObject.has("nameZh")) {
                            try {
                                cityStr = locObject.getString("nameZh");
                            } catch (JSONException e) {
                                WeatherLog.error("WeatherJsonInfoParse", "getLocalCity city exception: " + e.getMessage());
                                return netUtils;
                            }
                        }
                        if (locObject.has("nameEn")) {
                            try {
                                nameEn = locObject.getString("nameEn");
                            } catch (JSONException e) {
                                WeatherLog.error("WeatherJsonInfoParse", "getLocalCity cityEn exception: " + e.getMessage());
                                return netUtils;
                            }
                        }
                        if (locObject.has("parentKey")) {
                            try {
                                parentId = locObject.getString("parentKey");
                            } catch (JSONException e) {
                                WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity parentId exec " + e.getMessage());
                                return netUtils;
                            }
                        }
                        if (locObject.has("city")) {
                            try {
                                parentCity = locObject.getString("city");
                            } catch (JSONException e) {
                                WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity parentCity exec " + e.getMessage());
                                return netUtils;
                            }
                        }
                        if (locObject.has("countryZh")) {
                            try {
                                countryZh = locObject.getString("countryZh");
                            } catch (JSONException e) {
                                WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity countryZh exec " + e.getMessage());
                                return netUtils;
                            }
                        }
                        if (locObject.has("countryEn")) {
                            try {
                                countryEn = locObject.getString("countryEn");
                            } catch (JSONException e) {
                                WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity countryEh exec " + e.getMessage());
                                return netUtils;
                            }
                        }
                        if (locObject.has("countryCode")) {
                            try {
                                countryCode = locObject.getString("countryCode");
                            } catch (JSONException e) {
                                WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity countryCode exec " + e.getMessage());
                                return netUtils;
                            }
                        }
                    }
                }
            }
            String cityDisplayStr;
            // Overseas mode picks the country name by language and prefers the localized name over
            // the English one for the city.
            if (AppSettings.sIsOverseas) {
                AppSettings.getInstance(context);
                // The language code is normalised so that a code like "zh_CN" becomes "zh-cn";
                // only that exact value, or an empty code, selects the Chinese country name.
                String language = AppSettings.getLanguageCode(context).replace("_", "-").toLowerCase(Locale.getDefault());
                if (!TextUtils.isEmpty(language) && !language.equals("zh-cn")) {
                    netUtils.codec = countryEn;
                } else {
                    netUtils.codec = countryZh;
                }
                // Falls back to nameEn when localizedName is empty; the chosen string replaces any
                // nameZh value read earlier, so context also receives it.
                if (!TextUtils.isEmpty(localizedName)) {
                    cityStr = localizedName;
                } else {
                    cityStr = nameEn;
                }
                boolean empty = TextUtils.isEmpty(cityStr);
                // The display name defaults to "--" and becomes the text before the first comma,
                // so "Springfield, Region, Country" shows "Springfield".
                cityDisplayStr = "--";
                if (!empty) {
                    String[] split = cityStr.split(",");
                    if (split != null && split.length >= 1) {
                        cityDisplayStr = split[0];
                    }
                }
                WeatherLog.verbose("WeatherJsonInfoParse",
                        "cityStr = " + cityStr + " cityDisplayStr = " + cityDisplayStr + ",cityEn= " + nameEn);
            } else if (!TextUtils.isEmpty(cityStr)) {
                // Outside overseas mode the display name comes from nameZh only when it splits
                // into exactly three comma-separated parts, so "A,B,C" gives "A" while "A,B" falls
                // back to the caller's cityEnStr.
                String[] split = cityStr.split(",");
                if (split != null && split.length == 3) {
                    cityDisplayStr = split[0];
                } else {
                    cityDisplayStr = cityEnStr;
                }
            } else {
                // With no nameZh at all, the caller's cityEnStr is used as the display name.
                cityDisplayStr = cityEnStr;
            }
            netUtils.model = cityDisplayStr;
            netUtils.clientVersion = locationKey;
            netUtils.versionCode = parentCity;
            netUtils.encodedVersion = parentId;
            netUtils.context = cityStr;
            netUtils.securityKeyCipher = countryCode;
            return netUtils;
        }
        return netUtils;
    }

    /**
     * Creates 24 empty hourly rows for this city, carrying only the city name and the given area
     * id. queryHourIds calls it when none exist, and later passes fill the rows in place by _id.
     */
    public final void insertHourData(String areaId) {
        for (int i = 0; i < 24; i++) {
            ContentValues values = new ContentValues();
            values.put("city", mCity);
            values.put("area_id", areaId);
            mContext.getContentResolver().insert(WeatherContract.HourData.CONTENT_URI, values);
        }
    }

    /**
     * Makes sure a city AQI row exists for this id and name, so the later update keyed on area_id
     * has a row to change. Nothing happens when either key is empty, and query or insert failures
     * are only logged.
     */
    public final void ensureAqiRecord() {
        if (!TextUtils.isEmpty(mCityId) && !TextUtils.isEmpty(mCity)) {
            Cursor cursor = null;
            try {
                ContentResolver resolver = mResolver;
                Uri uri = WeatherContract.CityAqi.CONTENT_URI;
                cursor = resolver.query(uri, null, "area_id=? and city = ?", new String[]{mCityId, mCity}, null);
                // A null cursor or an empty result both count as missing, so the row is inserted
                // in either case.
                if (cursor == null || !cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("area_id", mCityId);
                    values.put("city", mCity);
                    this.mContext.getContentResolver().insert(uri, values);
                }
            } catch (Exception e) {
                WeatherLog.error("WeatherJsonInfoParse", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Creates DEFAULT_ROW_COUNT empty daily rows for this city, which the daily batch in
     * updateCityData later updates by _id.
     */
    public final void insertDailyData(String areaId) {
        for (int i = 0; i < AppSettings.DEFAULT_ROW_COUNT; i++) {
            ContentValues values = new ContentValues();
            values.put("city", mCity);
            values.put("area_id", areaId);
            mContext.getContentResolver().insert(WeatherContract.WeatherMessage.CONTENT_URI, values);
        }
    }

    /**
     * Returns false when the high is below the low or either value is outside the plausible
     * bounds, and true otherwise, including when either string is not an integer (an empty string
     * passes). On a false result it also reloads mTodayHigh and mTodayLow from the stored city
     * order row, so later clamping uses the last stored daily range. For example, with the default
     * bounds, high "72" and low "60" fail because 72 exceeds 70.
     */
    public final boolean checkHighAndLowTemp(String high, String low) {
        boolean isTempValid = true;
        int maxTemp;
        int minTemp;
        try {
            maxTemp = Integer.parseInt(high);
            minTemp = Integer.parseInt(low);
        } catch (Exception e) {
            WeatherLog.error("WeatherJsonInfoParse", "checkHighAndLowTemp exception:" + e.getStackTrace());
            return true;
        }
        // Three rejection cases: inverted range, high above mMaxFutureRealTemp, or low below
        // mMinFutureRealTemp.
        if (maxTemp < minTemp || mMaxFutureRealTemp < maxTemp || mMinFutureRealTemp > minTemp) {
            Cursor cursor = null;
            try {
                cursor = mResolver.query(WeatherContract.CityOrder.CONTENT_URI, new String[]{"low", "high"},
                        "city = ? AND area_id = ?", new String[]{mCity, mCityId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String lowStr = cursor.getString(0);
                    String highStr = cursor.getString(1);
                    // An empty stored value leaves the current field unchanged; a non-numeric one
                    // throws and is caught below, which also leaves the remaining field unchanged.
                    if (!"".equals(lowStr)) {
                        this.mTodayLow = Integer.parseInt(lowStr);
                    }
                    if (!"".equals(highStr)) {
                        mTodayHigh = Integer.parseInt(highStr);
                    }
                }
            } catch (Exception e) {
                WeatherLog.errorWithException("WeatherJsonInfoParse", "checkHighAndLowTemp Exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The result is false even if reloading the stored range failed, so callers skip
            // writing this pair either way.
            isTempValid = false;
        }
        return isTempValid;
    }

    /**
     * Clamps the observed temperature into [mTodayLow, mTodayHigh] and returns it as a string, or
     * returns "" for empty input. With today's range 20 to 30, "33" returns "30" and "15" returns
     * "20". A non-numeric string is compared as 0, so it is returned unchanged unless 0 falls
     * outside the range, in which case the matching bound is returned.
     */
    public final String checkObsTemperature(String temp) {
        if (!"".equals(temp)) {
            int value;
            try {
                value = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                WeatherLog.errorWithException("WeatherJsonInfoParse", "checkObsTemprature get initTemp error", e);
                value = 0;
            }
            // The bounds come from fields that updateCityData sets just before this call, so
            // calling this earlier would clamp against the 70 and -75 defaults.
            int todayHigh = this.mTodayHigh;
            if (value > todayHigh) {
                temp = String.valueOf(todayHigh);
            } else {
                int todayLow = this.mTodayLow;
                if (value < todayLow) {
                    temp = String.valueOf(todayLow);
                }
            }
        } else {
            temp = "";
        }
        return temp;
    }

    /**
     * Returns the lowest _id of the city order row matching this id and name, or -1 when there is
     * no row or the query fails; updateCityData stops with false on -1.
     */
    public final int getCityOrderId() {
        int id = -1;
        Cursor cursor = null;
        try {
            // Sorting by _id makes the first row, and so the returned id, deterministic when
            // several rows match.
            cursor = mResolver.query(WeatherContract.CityOrder.CONTENT_URI, new String[]{"_id"}, "area_id=? AND city = ?",
                    new String[]{mCityId, mCity}, "_id");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            WeatherLog.error("WeatherJsonInfoParse", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Returns the _id values of this city's hourly rows in ascending _id order, so index i is the
     * row that receives hourly entry i. With no rows it inserts 24 placeholders and returns null,
     * as it also does on a query error.
     */
    public final int[] queryHourIds() {
        int[] ids = null;
        Cursor cursor = null;
        try {
            cursor = mResolver.query(WeatherContract.HourData.CONTENT_URI, new String[]{"_id"}, "area_id=? AND city = ?",
                    new String[]{mCityId, mCity}, "_id");
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                ids = new int[count];
                for (int i = 0; i < count; i++) {
                    // Each position is visited explicitly so the array order matches the sort
                    // order of the cursor.
                    cursor.moveToPosition(i);
                    ids[i] = cursor.getInt(0);
                }
            } else {
                insertHourData(mCityId);
            }
        } catch (Exception e) {
            WeatherLog.error("WeatherJsonInfoParse", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Returns the _id values of this city's daily rows in ascending order, so index i is the row
     * that receives daily entry i. When no rows exist it inserts DEFAULT_ROW_COUNT placeholders
     * and returns null, so that call's daily batch queues no updates.
     */
    public final int[] queryDailyIds() {
        int[] ids = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = mResolver;
            Uri uri = WeatherContract.WeatherMessage.CONTENT_URI;
            cursor = resolver.query(uri, new String[]{"_id"}, "area_id=? AND city = ?", new String[]{mCityId, mCity},
                    "_id");
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                // A short set of rows gets one extra placeholder row on each call, not the whole
                // shortfall.
                if (count < AppSettings.DEFAULT_ROW_COUNT) {
                    ContentValues values = new ContentValues();
                    values.put("city", mCity);
                    values.put("area_id", mCityId);
                    this.mContext.getContentResolver().insert(uri, values);
                    count = cursor.getCount();
                }
                ids = new int[count];
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    ids[i] = cursor.getInt(0);
                }
            } else {
                insertDailyData(mCityId);
            }
        } catch (Exception e) {
            WeatherLog.error("WeatherJsonInfoParse", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Parses one reply and returns the result code, which is also kept in mResult. A null or empty
     * reply returns the previous code unchanged, with 1 for a fresh instance. Invalid JSON gives 7
     * and a non-zero retcode gives 6. A location block that fails parseCityInfo gives 1, and so
     * does a data block where current, daily, hourly, air and alert are all absent or unreadable.
     * Any other data block gives 3. Sections are parsed in a fixed order: source, location,
     * common, current, index, daily, yesterday, last-hour temperature, hourly, air, alert and
     * golden hour.
     */
    public final int parse(String json, String defaultHourlyUrl) {
        if (json != null && !"".equals(json)) {
            JSONObject rootJson;
            try {
                rootJson = new JSONObject(json);
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parse main exec " + e.getMessage() + "------------" + json);
                // 7 is used here for a reply that is not valid JSON.
                mResult = 7;
                return 7;
            }
            if (rootJson.has("retcode")) {
                int status;
                try {
                    status = rootJson.getInt("retcode");
                } catch (JSONException e) {
                    WeatherLog.verbose("WeatherJsonInfoParse", "getResult exec 1");
                    // A retcode that exists but is not an integer is treated as status 1, so it
                    // also ends with code 6.
                    status = 1;
                }
                if (status != 0) {
                    WeatherLog.verbose("WeatherJsonInfoParse", "parse data is incomplete, return.");
                    mResult = 6;
                    return 6;
                }
            }
            // Without a "data" object none of the entries change and the code stays at its
            // previous value.
            if (rootJson.has("data")) {
                try {
                    JSONObject weatherJson = rootJson.getJSONObject("data");
                    // Source must come before location because parseCityInfo copies the source
                    // fields into the city info when it runs.
                    if (weatherJson.has("source")) {
                        try {
                            JSONObject sourceObject = weatherJson.getJSONObject("source");
                            if (sourceObject.has("name")) {
                                mSourceName = sourceObject.getString("name");
                            }
                            if (sourceObject.has("url")) {
                                mSourceUrl = sourceObject.getString("url");
                            }
                            if (sourceObject.has("sourceType")) {
                                mSourceType = sourceObject.getString("sourceType");
                            }
                        } catch (JSONException e) {
                            WeatherLog.verbose("WeatherJsonInfoParse", "getDataSourceName object exec " + e.getMessage());
                            // Failure here returns the current code without touching mResult, so
                            // later sections are not parsed.
                            return mResult;
                        }
                    }
                    if (weatherJson.has("location")) {
                        JSONObject locationObject;
                        try {
                            locationObject = weatherJson.getJSONObject("location");
                        } catch (JSONException e) {
                            WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity object exec " + e.getMessage());
                            return mResult;
                        }
                        // A missing "location" object skips parseCityInfo entirely, so the city
                        // info keeps its defaults while the other sections are still parsed.
                        int result = parseCityInfo(locationObject);
                        mResult = result;
                        if (result == 1) {
                            return result;
                        }
                    }
                    boolean hasCommon = weatherJson.has("common");
                    ObsEntry obsEntry = this.mObsEntry;
                    String hourlyUrl;
                    String dailyUrl;
                    // hourlyUrl defaults to the caller's URL and dailyUrl to "" whether or not a
                    // common block exists; the common block can replace both.
                    if (hasCommon) {
                        JSONObject commonObject = null;
                        hourlyUrl = defaultHourlyUrl;
                        dailyUrl = "";
                        try {
                            commonObject = weatherJson.getJSONObject("common");
                            hourlyUrl = commonObject.has("hourlyUrl") ? commonObject.getString("hourlyUrl") : defaultHourlyUrl;
                            dailyUrl = commonObject.has("dailyUrl") ? commonObject.getString("dailyUrl") : "";
                        } catch (JSONException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "parse commonHourlyUrl exec " + e.getMessage());
                        }
                        String exposureStr;
                        // Each optional common field is read with getString, so an absent key
                        // throws and becomes ""; commonObject stays null only when "common" itself
                        // is not an object.
                        if (commonObject != null) {
                            try {
                                exposureStr = commonObject.getString("exposureStr");
                            } catch (JSONException e) {
                                WeatherLog.error("WeatherJsonInfoParse", "get exposureStr error " + e.getMessage());
                                exposureStr = "";
                            }
                        } else {
                            exposureStr = "";
                        }
                        String uvIndexUrl;
                        if (commonObject != null) {
                            try {
                                uvIndexUrl = commonObject.getString("uvIndexUrl");
                            } catch (JSONException e) {
                                WeatherLog.error("WeatherJsonInfoParse", "get uvIndexUrl error " + e.getMessage());
                                uvIndexUrl = "";
                            }
                        } else {
                            uvIndexUrl = "";
                        }
                        String pm25Url;
                        if (commonObject != null) {
                            try {
                                pm25Url = commonObject.getString("pm25Url");
                            } catch (JSONException e) {
                                WeatherLog.error("WeatherJsonInfoParse", "get pm25Url error " + e.getMessage());
                                pm25Url = "";
                            }
                        } else {
                            pm25Url = "";
                        }
                        String sunRiseSunSetUrl;
                        if (commonObject != null) {
                            try {
                                sunRiseSunSetUrl = commonObject.getString("sunRiseSunSetUrl");
                            } catch (JSONException e) {
                                WeatherLog.error("WeatherJsonInfoParse", "get sunriseSunsetUrl error " + e.getMessage());
                                sunRiseSunSetUrl = "";
                            }
                        } else {
                            sunRiseSunSetUrl = "";
                        }
                        // Only these four common fields go into the observation entry; hourlyUrl
                        // and dailyUrl are passed on as arguments below.
                        obsEntry.mExposureStr = exposureStr;
                        obsEntry.mCommonUvIndexUrl = uvIndexUrl;
                        obsEntry.mPm25Url = pm25Url;
                        obsEntry.mSunRiseSunSetUrl = sunRiseSunSetUrl;
                    } else {
                        hourlyUrl = defaultHourlyUrl;
                        dailyUrl = "";
                    }

                    JSONObject currentData = null;
                    if (weatherJson.has("current")) {
                        try {
                            currentData = weatherJson.getJSONObject("current");
                            WeatherLog.verbose("WeatherJsonInfoParse", "current data: " + currentData.toString());
                        } catch (JSONException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "getObsInfo object exec " + e.getMessage());
                        }
                        // parseObsInfo runs even when "current" was not an object; it then
                        // receives null and only logs.
                        parseObsInfo(currentData, dailyUrl);
                    }

                    // The index block counts toward neither result code; a non-object value is
                    // dropped here rather than passed on, because parseIndexInfo does not accept
                    // null.
                    if (weatherJson.has("index")) {
                        JSONObject indexData;
                        try {
                            indexData = weatherJson.getJSONObject("index");
                        } catch (Exception e) {
                            WeatherLog.verbose("WeatherJsonInfoParse", "get indexObject err," + e.getMessage());
                            indexData = null;
                        }
                        if (indexData != null) {
                            parseIndexInfo(indexData);
                        }
                    }

                    JSONArray dailyArray = null;
                    if (weatherJson.has("daily")) {
                        try {
                            dailyArray = weatherJson.getJSONArray("daily");
                        } catch (JSONException e) {
                            WeatherLog.verbose("WeatherJsonInfoParse", "parse daysArray exec " + e.getMessage());
                        }
                        // A daily value that is not an array reaches parseFutureInfo as null, so
                        // no padding to 15 happens in that case.
                        parseFutureInfo(dailyArray);
                    }

                    // Yesterday is parsed after the daily list, so its entry lands after the
                    // padded forecast, at index 15 or later.
                    if (weatherJson.has("yesterday")) {
                        JSONObject yesterdayData = null;
                        try {
                            yesterdayData = weatherJson.getJSONObject("yesterday");
                        } catch (JSONException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "parse yesterday exec " + e.getMessage());
                        }
                        parseYesterdayData(yesterdayData);
                    } else {
                        WeatherLog.error("WeatherJsonInfoParse", "parse yesterday is null");
                    }

                    // lastHourTemp must be an integer in the reply; it is stored as a decimal
                    // string, and "" means absent or unreadable.
                    String lastHourTemp;
                    if (weatherJson.has("lastHourTemp")) {
                        try {
                            lastHourTemp = String.valueOf(weatherJson.getInt("lastHourTemp"));
                        } catch (JSONException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "parse lastHourTemp exec " + e.getMessage());
                            lastHourTemp = "";
                        }
                    } else {
                        lastHourTemp = "";
                    }
                    obsEntry.mLastHourTemp = lastHourTemp;

                    JSONArray hoursArray = null;
                    if (weatherJson.has("hourly")) {
                        try {
                            hoursArray = weatherJson.getJSONArray("hourly");
                            WeatherLog.verbose("WeatherJsonInfoParse", "hours array: " + hoursArray.toString());
                        } catch (JSONException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "parse hours exec " + e.getMessage());
                            hoursArray = null;
                        }
                        // The hourly mobile links are built from the hourlyUrl chosen from the
                        // common block above.
                        parseHoursForecast(hoursArray, hourlyUrl);
                    }

                    JSONObject airObject = null;
                    if (weatherJson.has("air")) {
                        try {
                            airObject = weatherJson.getJSONObject("air");
                        } catch (JSONException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "parse air exec " + e.getMessage());
                        }
                        parseAirCondition(airObject);
                    }

                    JSONArray alertArray = null;
                    if (weatherJson.has("alert")) {
                        try {
                            alertArray = weatherJson.getJSONArray("alert");
                        } catch (JSONException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "parse alert exec " + e.getMessage());
                        }
                        parseAlert(alertArray);
                    }

                    if (weatherJson.has("goldenHour")) {
                        JSONObject goldenHourObject = null;
                        try {
                            goldenHourObject = weatherJson.getJSONObject("goldenHour");
                        } catch (JSONException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "parse goldenHour exec " + e.getMessage());
                        }
                        parseGoldenHourInfo(goldenHourObject);
                    }

                    // Index, yesterday, golden hour and last-hour temperature do not count here,
                    // so a reply with only those sections still reports 1.
                    if (currentData == null && dailyArray == null && hoursArray == null && airObject == null
                            && alertArray == null) {
                        WeatherLog.verbose("WeatherJsonInfoParse", "all data is null except cityInfo");
                        mResult = 1;
                    } else {
                        mResult = 3;
                    }
                } catch (JSONException e) {
                    WeatherLog.verbose("WeatherJsonInfoParse", "getData object exec " + e.getMessage());
                }
            }
            // The switch only chooses a name for the log line; the returned value is mResult
            // itself.
            String statusStr;
            switch (mResult) {
                case 1:
                    statusStr = "NODATA";
                    break;
                case 2:
                    statusStr = "TIMEOUT";
                    break;
                case 3:
                    statusStr = "SUCCESS";
                    break;
                case 4:
                    statusStr = "UNAUTH";
                    break;
                case 5:
                    statusStr = "ILLEGAL";
                    break;
                case 6:
                    statusStr = "SERVERERROR";
                    break;
                case 7:
                    statusStr = "NETWORKERROR";
                    break;
                default:
                    statusStr = "null";
                    break;
            }
            WeatherLog.verbose("WeatherJsonInfoParse", "parse result = ".concat(statusStr));
            return mResult;
        }
        return mResult;
    }

    /**
     * Reads air-quality figures and overwrites every field of mAqiEntry. An absent or unreadable
     * text field becomes "", and levelCode becomes 0. A null object leaves the constructor
     * defaults in place.
     */
    public final void parseAirCondition(JSONObject jsonObject) {
        if (jsonObject == null) {
            WeatherLog.verbose("WeatherJsonInfoParse", "parseAirCondition jsonObject is null");
            return;
        }
        String aqi;
        if (jsonObject.has("airIndex")) {
            try {
                aqi = jsonObject.getString("airIndex");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseAirCondition aqi exec "), "WeatherJsonInfoParse");
                aqi = "";
            }
        } else {
            aqi = "";
        }
        String pm25;
        if (jsonObject.has("pm25")) {
            try {
                pm25 = jsonObject.getString("pm25");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseAirCondition pm25 exec "), "WeatherJsonInfoParse");
                pm25 = "";
            }
        } else {
            pm25 = "";
        }
        String pm10;
        if (jsonObject.has("pm10")) {
            try {
                pm10 = jsonObject.getString("pm10");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseAirCondition pm10 exec "), "WeatherJsonInfoParse");
                pm10 = "";
            }
        } else {
            pm10 = "";
        }
        String so2;
        if (jsonObject.has("so2")) {
            try {
                so2 = jsonObject.getString("so2");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseAirCondition so2 exec "), "WeatherJsonInfoParse");
                so2 = "";
            }
        } else {
            so2 = "";
        }
        String co;
        if (jsonObject.has("co")) {
            try {
                co = jsonObject.getString("co");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseAirCondition co exec "), "WeatherJsonInfoParse");
                co = "";
            }
        } else {
            co = "";
        }
        // levelCode must be an integer; updateCityData maps it to a level string through the
        // settings.
        int levelCode;
        if (jsonObject.has("levelCode")) {
            try {
                levelCode = jsonObject.getInt("levelCode");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseAirCondition levelCode exec " + e.getMessage());
                levelCode = 0;
            }
        } else {
            levelCode = 0;
        }
        String mobileLink = "";
        if (jsonObject.has("mobileLink")) {
            try {
                mobileLink = jsonObject.getString("mobileLink");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry mobileLink err,"), "WeatherJsonInfoParse");
            }
        }
        AqiEntry aqiEntry = this.mAqiEntry;
        aqiEntry.mAqi = aqi;
        aqiEntry.mPm25 = pm25;
        aqiEntry.mPm10 = pm10;
        aqiEntry.mSo2 = so2;
        aqiEntry.mCo = co;
        aqiEntry.mLevelCode = levelCode;
        aqiEntry.mMobileLink = mobileLink;
    }

    /**
     * Converts each alert object into an AlertEntry appended to mAlertEntryList. Elements that are
     * not objects are skipped, and an absent field becomes "". A field that is present but cannot
     * be read as a string stops the whole method, keeping alerts already added and dropping this
     * one and the rest. Which alerts are kept depends on the mode: overseas needs content, type
     * and description. Otherwise publisher, content, type, both descriptions and a region and time
     * found in the publisher text are also required.
     */
    public final void parseAlert(JSONArray jsonArray) {
        if (jsonArray == null) {
            WeatherLog.verbose("WeatherJsonInfoParse", "parseAlert jsonArray is null.");
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            // opt returns whatever the element is, so the instanceof test turns any non-object,
            // including JSON null, into a skipped element.
            Object opt = jsonArray.opt(i);
            JSONObject object;
            if (opt instanceof JSONObject) {
                object = (JSONObject) opt;
            } else {
                object = null;
            }
            if (object != null) {
                String publisher;
                if (object.has("publisher")) {
                    try {
                        publisher = object.getString("publisher");
                    } catch (JSONException e) {
                        LogHelper.logMessage(e, new StringBuilder("parseAlert publisher exec "), "WeatherJsonInfoParse");
                        return;
                    }
                } else {
                    publisher = "";
                }
                String level;
                if (object.has("alertLevel")) {
                    try {
                        level = object.getString("alertLevel");
                    } catch (JSONException e) {
                        LogHelper.logMessage(e, new StringBuilder("parseAlert publisher exec "), "WeatherJsonInfoParse");
                        return;
                    }
                } else {
                    level = "";
                }
                String content;
                if (object.has("alertText")) {
                    try {
                        content = object.getString("alertText");
                    } catch (JSONException e) {
                        LogHelper.logMessage(e, new StringBuilder("parseAlert content exec "), "WeatherJsonInfoParse");
                        return;
                    }
                } else {
                    content = "";
                }
                String type;
                if (object.has("alertType")) {
                    try {
                        type = object.getString("alertType");
                    } catch (JSONException e) {
                        LogHelper.logMessage(e, new StringBuilder("parseAlert type exec "), "WeatherJsonInfoParse");
                        return;
                    }
                } else {
                    type = "";
                }
                // hasDescription records whether the Chinese description was non-empty, which
                // decides the fallback to English below.
                String description;
                boolean hasDescription;
                if (object.has("descriptionZh")) {
                    try {
                        description = object.getString("descriptionZh");
                        hasDescription = !TextUtils.isEmpty(description);
                    } catch (JSONException e) {
                        WeatherLog.verbose("WeatherJsonInfoParse", "parseAlert descriptionZh err," + e.getMessage());
                        return;
                    }
                } else {
                    description = "";
                    hasDescription = false;
                }
                String descriptionEn;
                if (object.has("descriptionEn")) {
                    try {
                        descriptionEn = object.getString("descriptionEn");
                        // fall back to the English text when no Chinese description is given
                        if (!hasDescription) {
                            description = object.getString("descriptionEn");
                        }
                    } catch (JSONException e) {
                        WeatherLog.verbose("WeatherJsonInfoParse", "parseAlert descriptionEn err," + e.getMessage());
                        return;
                    }
                } else {
                    descriptionEn = "";
                }
                String source;
                if (object.has("source")) {
                    try {
                        source = object.getString("source");
                    } catch (JSONException e) {
                        WeatherLog.verbose("WeatherJsonInfoParse", "parseAlert source err," + e.getMessage());
                        return;
                    }
                } else {
                    source = "";
                }
                String duration;
                if (object.has("localEndTime")) {
                    try {
                        duration = object.getString("localEndTime");
                    } catch (JSONException e) {
                        WeatherLog.verbose("WeatherJsonInfoParse", "parseAlert duration err," + e.getMessage());
                        return;
                    }
                } else {
                    duration = "";
                }
                String url;
                if (object.has("url")) {
                    try {
                        url = object.getString("url");
                    } catch (JSONException e) {
                        WeatherLog.verbose("WeatherJsonInfoParse", "parseAlert url err," + e.getMessage());
                        return;
                    }
                } else {
                    url = "";
                }
                // region and time stay "" when the publisher is empty or has no match, and in the
                // non-overseas branch that alone drops the alert.
                String region = "";
                String time = "";
                try {
                    if (!TextUtils.isEmpty(publisher)) {
                        // The region is the first run of characters in the basic CJK ideograph
                        // range, so a publisher that begins with a Chinese place name yields that
                        // name.
                        Matcher chineseMatcher = Pattern.compile("([\u4e00-\u9fa5]+)").matcher(publisher);
                        // The time is the first text shaped like a hyphenated year-month-day
                        // followed by a space and hour:minute, with one or two digits allowed for
                        // month, day, hour and minute.
                        Matcher timeMatcher = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})([ ][0-9]{1,2}[:][0-9]{1,2})")
                                .matcher(publisher);
                        region = chineseMatcher.find() ? chineseMatcher.group() : "";
                        if (timeMatcher.find()) {
                            time = timeMatcher.group();
                        }
                        WeatherLog.verbose("WeatherJsonInfoParse", "publish_region = " + region + ",publish_time = " + time);
                    }
                } catch (Exception e) {
                    LogHelper.logError(e, new StringBuilder("chineseMatcher err,"), "WeatherJsonInfoParse");
                }
                ArrayList alertList = this.mAlertEntryList;
                // Overseas alerts do not need a publisher, English description or parsed region
                // and time.
                if (AppSettings.sIsOverseas) {
                    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(description)) {
                        AlertEntry alertEntry = new AlertEntry();
                        alertEntry.mPublisher = publisher;
                        alertEntry.mContent = content;
                        alertEntry.mType = type;
                        alertEntry.mLevel = level;
                        alertEntry.mDescription = description;
                        alertEntry.mDescriptionEn = descriptionEn;
                        alertEntry.mSource = source;
                        alertEntry.mDuration = duration;
                        alertEntry.mUrl = url;
                        alertList.add(alertEntry);
                    }
                } else if (!TextUtils.isEmpty(publisher) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(type)
                        && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(descriptionEn)
                        && !TextUtils.isEmpty(region) && !TextUtils.isEmpty(time)) {
                    AlertEntry alertEntry = new AlertEntry();
                    alertEntry.mPublisher = publisher;
                    alertEntry.mContent = content;
                    alertEntry.mType = type;
                    alertEntry.mLevel = level;
                    alertEntry.mDescription = description;
                    alertEntry.mDescriptionEn = descriptionEn;
                    alertEntry.mSource = source;
                    alertEntry.mDuration = duration;
                    alertEntry.mUrl = url;
                    alertList.add(alertEntry);
                }
            }
        }
    }

    /**
     * Reads the location object into mCityInfo and returns 3, or returns 1 when the object is null
     * or when locationKey, nameZh, parentKey, city, timezone or timeInterval exists but cannot be
     * read. The temperature bounds and country fields never cause a 1. On success it also fills
     * mCity and mCityId when they are still empty, and copies the source fields parse read
     * earlier.
     */
    public final int parseCityInfo(JSONObject object) {
        // The refresh interval defaults to 1 when the reply has no timeInterval.
        int interval = 1;
        if (object == null) {
            return 1;
        }
        String areaId;
        if (object.has("locationKey")) {
            try {
                areaId = object.getString("locationKey");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseCityInfo areaId exec " + e.getMessage());
                return 1;
            }
        } else {
            areaId = "";
        }
        String city;
        if (object.has("nameZh")) {
            try {
                city = object.getString("nameZh");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseCityInfo city exec "), "WeatherJsonInfoParse");
                return 1;
            }
        } else {
            city = "";
        }
        String parentId;
        if (object.has("parentKey")) {
            try {
                parentId = object.getString("parentKey");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseCityInfo parentId exec "), "WeatherJsonInfoParse");
                return 1;
            }
        } else {
            parentId = "";
        }
        String parentCity;
        if (object.has("city")) {
            try {
                parentCity = object.getString("city");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseCityInfo parentCity exec "), "WeatherJsonInfoParse");
                return 1;
            }
        } else {
            parentCity = "";
        }
        // The time zone defaults to "Asia/Shanghai"; a reply value replaces it only when it is
        // non-empty and ZoneId.of accepts it, so an invalid id is logged and the default is kept.
        String timezone = "Asia/Shanghai";
        if (object.has("timezone")) {
            String zoneStr;
            try {
                zoneStr = object.getString("timezone");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseCityInfo timeZone exec " + e.getMessage());
                return 1;
            }
            if (zoneStr != null && !"".equals(zoneStr)) {
                try {
                    // only accept zone ids that the platform can resolve
                    ZoneId.of(zoneStr);
                    timezone = zoneStr;
                } catch (Exception e) {
                    WeatherLog.error("WeatherJsonInfoParse",
                            "parseCityInfo timeZone invalid, timeZone = " + zoneStr + ", " + e.getMessage());
                }
            }
        }
        if (object.has("timeInterval")) {
            try {
                interval = object.getInt("timeInterval");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseCityInfo intervel exec " + e.getMessage());
                return 1;
            }
        }
        // tempRangeMax and tempRangeMin replace the plausibility bounds used by
        // checkHighAndLowTemp; a non-integer value is logged and the previous bound stays.
        if (object.has("tempRangeMax")) {
            try {
                mMaxFutureRealTemp = object.getInt("tempRangeMax");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseCityInfo mMaxFutureRealTemp exec " + e.getMessage());
            }
        }
        if (object.has("tempRangeMin")) {
            try {
                mMinFutureRealTemp = object.getInt("tempRangeMin");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseCityInfo mMinFutureRealTemp exec " + e.getMessage());
            }
        }
        // optString returns "" rather than throwing, so the country fields cannot make this method
        // fail.
        String countryCode;
        if (object.has("countryCode")) {
            countryCode = object.optString("countryCode");
        } else {
            countryCode = "";
        }
        String countryName;
        if (object.has("countryEn")) {
            countryName = object.optString("countryEn");
        } else {
            countryName = "";
        }
        // Keeping a non-empty constructor name or id here means the selections in the later update
        // steps still use the caller's key pair.
        if (TextUtils.isEmpty(mCity)) {
            mCity = city;
        }
        if (TextUtils.isEmpty(mCityId)) {
            mCityId = areaId;
        }
        // The source fields are the values parse stored just before calling here; a reply without
        // a "source" object leaves them at "" or at an earlier parse's values.
        CityInfoEntry cityInfo = this.mCityInfo;
        cityInfo.mCity = city;
        cityInfo.mAreaId = areaId;
        cityInfo.mParentCity = parentCity;
        cityInfo.mParentId = parentId;
        cityInfo.mTimezone = timezone;
        cityInfo.mInterval = interval;
        cityInfo.mCountryCode = countryCode;
        cityInfo.mCountryName = countryName;
        cityInfo.mSourceName = this.mSourceName;
        cityInfo.mSourceUrl = this.mSourceUrl;
        cityInfo.mSourceType = this.mSourceType;
        String[] split = "".split(" ");
        if (split != null && split.length == 2) {
            mTodayDate = split[0].replace("-", "");
        }
        return 3;
    }

    /**
     * Reads the current-conditions object and overwrites the observation entry, except the fields
     * set from the common block, the dress index and last-hour temperature. Absent or unreadable
     * fields get these defaults: "" for text, 0 for wind, icon and background codes, and -1 for UV
     * index, UV level and visibility. A null object keeps the constructor defaults, where the wind
     * codes are -1.
     */
    public final void parseObsInfo(JSONObject jsonObject, String dailyUrl) {
        if (jsonObject == null) {
            WeatherLog.verbose("WeatherJsonInfoParse", "parseObsInfo jsonObject is null");
            return;
        }
        String newVisibility = "";
        String temp;
        if (jsonObject.has("temp")) {
            try {
                temp = jsonObject.getString("temp");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsInfo temp exec "), "WeatherJsonInfoParse");
                temp = "";
            }
        } else {
            temp = "";
        }
        String condition;
        if (jsonObject.has("condition")) {
            try {
                condition = jsonObject.getString("condition");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsInfo Condition exec "), "WeatherJsonInfoParse");
                condition = "";
            }
        } else {
            condition = "";
        }
        String conditionCode;
        if (jsonObject.has("conditionCode")) {
            try {
                conditionCode = jsonObject.getString("conditionCode");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsInfo conditionCode exec "), "WeatherJsonInfoParse");
                conditionCode = "";
            }
        } else {
            conditionCode = "";
        }
        String humidity;
        if (jsonObject.has("humidity")) {
            try {
                humidity = jsonObject.getString("humidity");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsInfo humidity exec "), "WeatherJsonInfoParse");
                humidity = "";
            }
        } else {
            humidity = "";
        }
        String feelsLike;
        if (jsonObject.has("realfeel")) {
            try {
                feelsLike = jsonObject.getString("realfeel");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsInfo feelslike exec "), "WeatherJsonInfoParse");
                feelsLike = "";
            }
        } else {
            feelsLike = "";
        }
        // windPower must be an integer here, whereas the daily parser reads the same key as a
        // string and converts it.
        int windPowerCode;
        if (jsonObject.has("windPower")) {
            try {
                windPowerCode = jsonObject.getInt("windPower");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseObsInfo windPowerCode exec " + e.getMessage());
                windPowerCode = 0;
            }
        } else {
            windPowerCode = 0;
        }
        int windDirCode;
        if (jsonObject.has("windDirCode")) {
            try {
                windDirCode = jsonObject.getInt("windDirCode");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsInfo windDirCode exec "), "WeatherJsonInfoParse");
                windDirCode = 0;
            }
        } else {
            windDirCode = 0;
        }
        String windSpeed;
        if (jsonObject.has("windSpeed")) {
            try {
                windSpeed = jsonObject.getString("windSpeed");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseObsInfo windSpeed exec " + e.getMessage());
                windSpeed = "";
            }
        } else {
            windSpeed = "";
        }
        String reportTime;
        if (jsonObject.has("localTime")) {
            try {
                reportTime = jsonObject.getString("localTime");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsInfo reportTime exec "), "WeatherJsonInfoParse");
                reportTime = "";
            }
        } else {
            reportTime = "";
        }
        int icon;
        if (jsonObject.has("icon")) {
            try {
                icon = jsonObject.getInt("icon");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry icon exec "), "WeatherJsonInfoParse");
                icon = 0;
            }
        } else {
            icon = 0;
        }
        int newIcon;
        if (jsonObject.has("newIcon")) {
            try {
                newIcon = jsonObject.getInt("newIcon");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry newIcon exec "), "WeatherJsonInfoParse");
                newIcon = 0;
            }
        } else {
            newIcon = 0;
        }
        int background;
        if (jsonObject.has("background")) {
            try {
                background = jsonObject.getInt("background");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry background exec "), "WeatherJsonInfoParse");
                background = 0;
            }
        } else {
            background = 0;
        }
        int newBg;
        if (jsonObject.has("newBg")) {
            try {
                newBg = jsonObject.getInt("newBg");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry new background exec "), "WeatherJsonInfoParse");
                newBg = 0;
            }
        } else {
            newBg = 0;
        }
        // uvIndexLevel starts at -1 and stays there when the key is absent or not an integer.
        int uvIndexLevel = -1;
        int uvIndex;
        if (jsonObject.has("uvIndex")) {
            try {
                uvIndex = jsonObject.getInt("uvIndex");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry uvindex err, "), "WeatherJsonInfoParse");
                uvIndex = -1;
            }
        } else {
            uvIndex = -1;
        }
        String pressure;
        if (jsonObject.has("pressure")) {
            try {
                pressure = jsonObject.getString("pressure");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry pressure err, "), "WeatherJsonInfoParse");
                pressure = "";
            }
        } else {
            pressure = "";
        }
        String mobileLink;
        if (jsonObject.has("mobileLink")) {
            try {
                mobileLink = jsonObject.getString("mobileLink");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry mobileLink err,"), "WeatherJsonInfoParse");
                mobileLink = "";
            }
        } else {
            mobileLink = "";
        }
        // visibility is reset to -1 before the read, so a failed getInt leaves -1 rather than a
        // partial value.
        int visibility;
        if (jsonObject.has("visibility")) {
            visibility = -1;
            try {
                // getInt drops a fractional part, so a reply value of 10.5 is stored as 10 here.
                visibility = jsonObject.getInt("visibility");
                // In overseas mode the same reading is also kept with its fraction as text, so
                // 10.5 becomes "10.5"; a "newVisibility" key read below replaces that text.
                if (AppSettings.sIsOverseas) {
                    newVisibility = "" + jsonObject.getDouble("visibility");
                } else {
                    newVisibility = "";
                }
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry visibility err,"), "WeatherJsonInfoParse");
                newVisibility = "";
            }
        } else {
            visibility = -1;
        }
        if (jsonObject.has("uvIndexLevel")) {
            try {
                uvIndexLevel = jsonObject.getInt("uvIndexLevel");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry uvIndexLevel err,"), "WeatherJsonInfoParse");
            }
        }
        String pressureTendency;
        if (jsonObject.has("pressureTendency")) {
            try {
                pressureTendency = jsonObject.getString("pressureTendency");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry pressureTrend err,"), "WeatherJsonInfoParse");
                pressureTendency = "";
            }
        } else {
            pressureTendency = "";
        }
        int windDegrees;
        if (jsonObject.has("windDegrees")) {
            try {
                windDegrees = jsonObject.getInt("windDegrees");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry windDegree err,"), "WeatherJsonInfoParse");
                windDegrees = 0;
            }
        } else {
            windDegrees = 0;
        }
        String feelTempUrl;
        if (jsonObject.has("feelTempUrl")) {
            try {
                feelTempUrl = jsonObject.getString("feelTempUrl");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry feelTempUrl err,"), "WeatherJsonInfoParse");
                feelTempUrl = "";
            }
        } else {
            feelTempUrl = "";
        }
        String windUrl;
        if (jsonObject.has("windUrl")) {
            try {
                windUrl = jsonObject.getString("windUrl");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry windUrl err,"), "WeatherJsonInfoParse");
                windUrl = "";
            }
        } else {
            windUrl = "";
        }
        String uvIndexUrl;
        if (jsonObject.has("uvIndexUrl")) {
            try {
                uvIndexUrl = jsonObject.getString("uvIndexUrl");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry uvIndexUrl err,"), "WeatherJsonInfoParse");
                uvIndexUrl = "";
            }
        } else {
            uvIndexUrl = "";
        }
        String humidityUrl;
        if (jsonObject.has("humidityUrl")) {
            try {
                humidityUrl = jsonObject.getString("humidityUrl");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry humidityUrl err,"), "WeatherJsonInfoParse");
                humidityUrl = "";
            }
        } else {
            humidityUrl = "";
        }
        String visibilityUrl;
        if (jsonObject.has("visibilityUrl")) {
            try {
                visibilityUrl = jsonObject.getString("visibilityUrl");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry visibilityUrl err,"), "WeatherJsonInfoParse");
                visibilityUrl = "";
            }
        } else {
            visibilityUrl = "";
        }
        String pressureUrl;
        if (jsonObject.has("pressureUrl")) {
            try {
                pressureUrl = jsonObject.getString("pressureUrl");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry pressureUrl err,"), "WeatherJsonInfoParse");
                pressureUrl = "";
            }
        } else {
            pressureUrl = "";
        }
        // A failed newVisibility read keeps whatever the visibility block produced, which is ""
        // outside overseas mode.
        if (jsonObject.has("newVisibility")) {
            try {
                newVisibility = jsonObject.getString("newVisibility");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseObsEntry newVisibility err,"), "WeatherJsonInfoParse");
            }
        }
        ObsEntry obsEntry = this.mObsEntry;
        obsEntry.mCondition = condition;
        obsEntry.mConditionCode = conditionCode;
        obsEntry.mTemp = temp;
        obsEntry.mHumidity = humidity;
        obsEntry.mUvIndexLevel = uvIndexLevel;
        obsEntry.mFeelsLike = feelsLike;
        obsEntry.mWindPowerCode = windPowerCode;
        obsEntry.mWindDirCode = windDirCode;
        obsEntry.mWindSpeed = windSpeed;
        obsEntry.mReportTime = reportTime;
        obsEntry.mIcon = icon;
        obsEntry.mNewIcon = newIcon;
        obsEntry.mBackground = background;
        obsEntry.mNewBg = newBg;
        obsEntry.mUvIndex = uvIndex;
        obsEntry.mPressure = pressure;
        obsEntry.mMobileLink = mobileLink;
        obsEntry.mDailyUrl = dailyUrl;
        // The observed UV index is also copied into the index entry, so updateIndexIfNeeded stores
        // it even when the reply has no index block.
        mIndexEntry.mUvIndex = uvIndex;
        obsEntry.mVisibility = visibility;
        obsEntry.mPressureTendency = pressureTendency;
        obsEntry.mWindDegrees = windDegrees;
        obsEntry.mFeelTempUrl = feelTempUrl;
        obsEntry.mWindUrl = windUrl;
        obsEntry.mUvIndexUrl = uvIndexUrl;
        obsEntry.mHumidityUrl = humidityUrl;
        obsEntry.mVisibilityUrl = visibilityUrl;
        obsEntry.mPressureUrl = pressureUrl;
        obsEntry.mNewVisibility = newVisibility;
    }

    /**
     * Appends one FutureInfoEntry per daily object, in reply order, to mFutureInfoEntryList, then
     * pads the list with blank entries until it holds at least 15. Null elements are skipped, and
     * absent or unreadable fields get defaults: "" for text, 0 for moon phase, background, date
     * and the wind and UV codes, and -1 for the icons. For example, 10 daily objects give 5 blank
     * entries at indexes 10 to 14.
     */
    public final void parseFutureInfo(JSONArray forecastArray) {
        if (forecastArray == null) {
            WeatherLog.verbose("WeatherJsonInfoParse", "parseFutureInfo jsonArray is null");
            return;
        }
        int length = forecastArray.length();
        ArrayList futureList = this.mFutureInfoEntryList;
        for (int j = 0; j < length; j++) {
            // opt returns null for a JSON null element, which the next check skips.
            JSONObject forecastObj = (JSONObject) forecastArray.opt(j);
            if (forecastObj == null) {
                continue;
            }
            String dateStr;
            if (forecastObj.has("date")) {
                try {
                    dateStr = forecastObj.getString("date");
                } catch (JSONException e) {
                    WeatherLog.verbose("WeatherJsonInfoParse", "parseFutureInfo date exec " + e.getMessage());
                    dateStr = "";
                }
            } else {
                dateStr = "";
            }
            String week;
            if (forecastObj.has("week")) {
                try {
                    week = forecastObj.getString("week");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfo week exec "), "WeatherJsonInfoParse");
                    week = "";
                }
            } else {
                week = "";
            }
            String dayCondition;
            if (forecastObj.has("conditionDay")) {
                try {
                    dayCondition = forecastObj.getString("conditionDay");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfo condition exec "), "WeatherJsonInfoParse");
                    dayCondition = "";
                }
            } else {
                dayCondition = "";
            }
            String dayCode;
            if (forecastObj.has("conditionDayCode")) {
                try {
                    dayCode = forecastObj.getString("conditionDayCode");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfo conditionCode exec "),
                            "WeatherJsonInfoParse");
                    dayCode = "";
                }
            } else {
                dayCode = "";
            }
            String nightCondition;
            if (forecastObj.has("conditionNight")) {
                try {
                    nightCondition = forecastObj.getString("conditionNight");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfo windpower exec "), "WeatherJsonInfoParse");
                    nightCondition = "";
                }
            } else {
                nightCondition = "";
            }
            String nightCode;
            if (forecastObj.has("conditionNightCode")) {
                try {
                    nightCode = forecastObj.getString("conditionNightCode");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfo windDirCode exec "), "WeatherJsonInfoParse");
                    nightCode = "";
                }
            } else {
                nightCode = "";
            }
            String maxTemp;
            if (forecastObj.has("maxTemp")) {
                try {
                    maxTemp = forecastObj.getString("maxTemp");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfo high exec "), "WeatherJsonInfoParse");
                    maxTemp = "";
                }
            } else {
                maxTemp = "";
            }
            String minTemp;
            if (forecastObj.has("minTemp")) {
                try {
                    minTemp = forecastObj.getString("minTemp");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfo low exec "), "WeatherJsonInfoParse");
                    minTemp = "";
                }
            } else {
                minTemp = "";
            }
            String sunrise;
            if (forecastObj.has("sunRise")) {
                try {
                    sunrise = forecastObj.getString("sunRise");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry sunrise exec "),
                            "WeatherJsonInfoParse");
                    sunrise = "";
                }
            } else {
                sunrise = "";
            }
            String sunset;
            if (forecastObj.has("sunSet")) {
                try {
                    sunset = forecastObj.getString("sunSet");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry sunset exec "),
                            "WeatherJsonInfoParse");
                    sunset = "";
                }
            } else {
                sunset = "";
            }
            String moonrise;
            if (forecastObj.has("moonRise")) {
                try {
                    moonrise = forecastObj.getString("moonRise");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry moonrise exec "),
                            "WeatherJsonInfoParse");
                    moonrise = "";
                }
            } else {
                moonrise = "";
            }
            String moonset;
            if (forecastObj.has("moonSet")) {
                try {
                    moonset = forecastObj.getString("moonSet");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry moonset exec "),
                            "WeatherJsonInfoParse");
                    moonset = "";
                }
            } else {
                moonset = "";
            }
            int moonPhase;
            if (forecastObj.has("moonPhase")) {
                try {
                    moonPhase = forecastObj.getInt("moonPhase");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry moonPhase exec "),
                            "WeatherJsonInfoParse");
                    moonPhase = 0;
                }
            } else {
                moonPhase = 0;
            }
            // newIcon starts at -1 and keeps that value when the key is absent or not an integer.
            int newIcon = -1;
            int icon;
            if (forecastObj.has("icon")) {
                try {
                    icon = forecastObj.getInt("icon");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry icon exec "), "WeatherJsonInfoParse");
                    icon = -1;
                }
            } else {
                icon = -1;
            }
            if (forecastObj.has("newIcon")) {
                try {
                    newIcon = forecastObj.getInt("newIcon");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry newIcon exec "),
                            "WeatherJsonInfoParse");
                }
            }
            int bg;
            if (forecastObj.has("background")) {
                try {
                    bg = forecastObj.getInt("background");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry background exec "),
                            "WeatherJsonInfoParse");
                    bg = 0;
                }
            } else {
                bg = 0;
            }
            int newBg;
            if (forecastObj.has("newBg")) {
                try {
                    newBg = forecastObj.getInt("newBg");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry new background exec "),
                            "WeatherJsonInfoParse");
                    newBg = 0;
                }
            } else {
                newBg = 0;
            }
            String mobileLink;
            if (forecastObj.has("mobileLink")) {
                try {
                    mobileLink = forecastObj.getString("mobileLink");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry mobile_link exec "),
                            "WeatherJsonInfoParse");
                    mobileLink = "";
                }
            } else {
                mobileLink = "";
            }
            String prob;
            if (forecastObj.has("prob")) {
                try {
                    prob = forecastObj.getString("prob");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry prob exec "), "WeatherJsonInfoParse");
                    prob = "";
                }
            } else {
                prob = "";
            }
            // The "yyyy-MM-dd" date becomes an integer by removing the hyphens, so "2000-01-02"
            // becomes 20000102; a missing or malformed date gives 0.
            int date;
            try {
                date = Integer.parseInt(dateStr.replace("-", ""));
            } catch (Exception e) {
                WeatherLog.error("WeatherJsonInfoParse", "FutureInfo parse exception:" + dateStr);
                date = 0;
            }
            String realFeelMin;
            if (forecastObj.has("realFeelMin")) {
                try {
                    realFeelMin = forecastObj.getString("realFeelMin");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry REAL_FEEL_MIN exec "),
                            "WeatherJsonInfoParse");
                    realFeelMin = "";
                }
            } else {
                realFeelMin = "";
            }
            String realFeelMax;
            if (forecastObj.has("realFeelMax")) {
                try {
                    realFeelMax = forecastObj.getString("realFeelMax");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry REAL_FEEL_MAX exec "),
                            "WeatherJsonInfoParse");
                    realFeelMax = "";
                }
            } else {
                realFeelMax = "";
            }
            // These three codes are read as strings and then converted, so both a JSON number such
            // as 3 and a string such as "3" give 3; an absent key throws and gives 0.
            int windDirCode;
            try {
                windDirCode = Integer.parseInt(forecastObj.getString("windDirCode"));
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("FutureInfo WIND_DIR_CODE exception:"),
                        "WeatherJsonInfoParse");
                windDirCode = 0;
            }
            int windPowerCode;
            try {
                windPowerCode = Integer.parseInt(forecastObj.getString("windPower"));
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("FutureInfo WIND_POWER_CODE exception:"),
                        "WeatherJsonInfoParse");
                windPowerCode = 0;
            }
            int uvIndexLevel;
            try {
                uvIndexLevel = Integer.parseInt(forecastObj.getString("uvIndexLevel"));
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("FutureInfo uvIndexLevel exception:"),
                        "WeatherJsonInfoParse");
                uvIndexLevel = 0;
            }
            String aqi;
            if (forecastObj.has("aqi")) {
                try {
                    aqi = forecastObj.getString("aqi");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry AQI exec "), "WeatherJsonInfoParse");
                    aqi = "";
                }
            } else {
                aqi = "";
            }
            FutureInfoEntry futureEntry = new FutureInfoEntry();
            futureEntry.mDate = date;
            futureEntry.mWeek = week;
            futureEntry.mConditionDay = dayCondition;
            futureEntry.mConditionDayCode = dayCode;
            futureEntry.mConditionNight = nightCondition;
            futureEntry.mConditionNightCode = nightCode;
            futureEntry.mMaxTemp = maxTemp;
            futureEntry.mMinTemp = minTemp;
            futureEntry.mSunrise = sunrise;
            futureEntry.mSunset = sunset;
            futureEntry.mMoonrise = moonrise;
            futureEntry.mMoonset = moonset;
            futureEntry.mMoonPhase = moonPhase;
            futureEntry.mIcon = icon;
            futureEntry.mNewIcon = newIcon;
            futureEntry.mBackground = bg;
            futureEntry.mMobileLink = mobileLink;
            futureEntry.mProb = prob;
            futureEntry.mNewBg = newBg;
            futureEntry.mRealFeelMin = realFeelMin;
            futureEntry.mRealFeelMax = realFeelMax;
            futureEntry.mWindDirCode = windDirCode;
            futureEntry.mWindPowerCode = windPowerCode;
            futureEntry.mUvIndexLevel = uvIndexLevel;
            futureEntry.mAqi = aqi;
            futureList.add(futureEntry);
        }
        // pad the list so that it always holds 15 days
        if (futureList.size() < 15) {
            WeatherLog.debug("WeatherJsonInfoParse", "mFutureInfoEntryList.size() " + futureList.size());
            // The padding counts everything already in the list, so entries appended before this
            // call reduce how many blanks are added.
            int missing = 15 - futureList.size();
            for (int k = 0; k < missing; k++) {
                futureList.add(new FutureInfoEntry());
            }
        }
    }

    /**
     * Copies the twilight and dawn start and end times into mGoldenHourEntry, using "" for any
     * that are absent or unreadable; a null object keeps the constructor's empty strings.
     */
    public final void parseGoldenHourInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            WeatherLog.verbose("WeatherJsonInfoParse", "parseGoldenHourInfo jsonObject is null");
            return;
        }
        // dawnEnd starts as "" so a failed read of dawnEndTime leaves it empty, matching the other
        // three fields.
        String dawnEnd = "";
        String eveStart;
        if (jsonObject.has("twilightStartTime")) {
            try {
                eveStart = jsonObject.getString("twilightStartTime");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseGoldenHourInfo twilightStartTime exec "),
                        "WeatherJsonInfoParse");
                eveStart = "";
            }
        } else {
            eveStart = "";
        }
        String eveEnd;
        if (jsonObject.has("twilightEndTime")) {
            try {
                eveEnd = jsonObject.getString("twilightEndTime");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseGoldenHourInfo twilightEndTime exec "),
                        "WeatherJsonInfoParse");
                eveEnd = "";
            }
        } else {
            eveEnd = "";
        }
        String dawnStart;
        if (jsonObject.has("dawnStartTime")) {
            try {
                dawnStart = jsonObject.getString("dawnStartTime");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseGoldenHourInfo dawnStartTime exec "),
                        "WeatherJsonInfoParse");
                dawnStart = "";
            }
        } else {
            dawnStart = "";
        }
        if (jsonObject.has("dawnEndTime")) {
            try {
                dawnEnd = jsonObject.getString("dawnEndTime");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseGoldenHourInfo dawnEndTime exec "),
                        "WeatherJsonInfoParse");
            }
        }
        SunEntry sunEntry = this.mGoldenHourEntry;
        sunEntry.mTwilightStartTime = eveStart;
        sunEntry.mTwilightEndTime = eveEnd;
        sunEntry.mDawnStartTime = dawnStart;
        sunEntry.mDawnEndTime = dawnEnd;
    }

    /**
     * Appends one HourInfoEntry per hourly object to mHourInfoEntryList. Null elements are
     * skipped, text fields default to "" and numeric ones to -1. The icon and new icon are kept as
     * strings in mWeatherCode and mWeatherString.
     */
    public final void parseHoursForecast(JSONArray hoursArray, String hourlyUrl) {
        if (hoursArray == null) {
            WeatherLog.verbose("WeatherJsonInfoParse", "parseHours jsonArray is null.");
            return;
        }
        int count = hoursArray.length();
        ArrayList hourList = this.mHourInfoEntryList;
        // count is the full array length, including skipped null elements, so it can exceed the
        // number of entries added.
        for (int i = 0; i < count; i++) {
            JSONObject hourObject = (JSONObject) hoursArray.opt(i);
            if (hourObject == null) {
                continue;
            }
            String time;
            if (hourObject.has("time")) {
                try {
                    time = hourObject.getString("time");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast time exec "), "WeatherJsonInfoParse");
                    time = "";
                }
            } else {
                time = "";
            }
            String temp;
            if (hourObject.has("temp")) {
                try {
                    temp = hourObject.getString("temp");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast temp exec "), "WeatherJsonInfoParse");
                    temp = "";
                }
            } else {
                temp = "";
            }
            String pic;
            if (hourObject.has("icon")) {
                try {
                    pic = hourObject.getString("icon");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast pic exec "), "WeatherJsonInfoParse");
                    pic = "";
                }
            } else {
                pic = "";
            }
            String newPic;
            if (hourObject.has("newIcon")) {
                try {
                    newPic = hourObject.getString("newIcon");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast newPic exec "), "WeatherJsonInfoParse");
                    newPic = "";
                }
            } else {
                newPic = "";
            }
            String prob;
            if (hourObject.has("prob")) {
                try {
                    prob = hourObject.getString("prob");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast link exec "), "WeatherJsonInfoParse");
                    prob = "";
                }
            } else {
                prob = "";
            }
            String params;
            if (hourObject.has("params")) {
                try {
                    params = hourObject.getString("params");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast params exec "), "WeatherJsonInfoParse");
                    params = "";
                }
            } else {
                params = "";
            }
            int pm25 = -1;
            int windPowerCode;
            if (hourObject.has("windPower")) {
                try {
                    windPowerCode = hourObject.getInt("windPower");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast windPowerCode exec "),
                            "WeatherJsonInfoParse");
                    windPowerCode = -1;
                }
            } else {
                windPowerCode = -1;
            }
            String windSpeed;
            if (hourObject.has("windSpeed")) {
                try {
                    windSpeed = hourObject.getString("windSpeed");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast windSpeed exec "),
                            "WeatherJsonInfoParse");
                    windSpeed = "";
                }
            } else {
                windSpeed = "";
            }
            int aqi;
            if (hourObject.has("aqi")) {
                try {
                    aqi = hourObject.getInt("aqi");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast aqi exec "), "WeatherJsonInfoParse");
                    aqi = -1;
                }
            } else {
                aqi = -1;
            }
            int uvIndex;
            if (hourObject.has("uvIndex")) {
                try {
                    uvIndex = hourObject.getInt("uvIndex");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast uvIndex exec "), "WeatherJsonInfoParse");
                    uvIndex = -1;
                }
            } else {
                uvIndex = -1;
            }
            if (hourObject.has("pm25")) {
                try {
                    pm25 = hourObject.getInt("pm25");
                } catch (JSONException e) {
                    LogHelper.logMessage(e, new StringBuilder("parseHoursForecast pm25 exec "), "WeatherJsonInfoParse");
                }
            }
            HourInfoEntry hourEntry = new HourInfoEntry();
            hourEntry.mDate = time;
            hourEntry.mTemperature = temp;
            hourEntry.mWeatherCode = pic;
            hourEntry.mWeatherString = newPic;
            // Every entry stores the full array length; updateCityData reads it from the first
            // entry to decide how many hourly rows to write.
            hourEntry.mWeatherCount = count;
            hourEntry.mProb = prob;
            hourEntry.mWindPowerCode = windPowerCode;
            hourEntry.mAqi = aqi;
            hourEntry.mUvIndex = uvIndex;
            hourEntry.mPm25 = pm25;
            hourEntry.mWindSpeed = windSpeed;
            String mobileLink;
            // The mobile link is hourlyUrl followed directly by the entry's params string, with no
            // separator added; it is "" when either part is empty.
            if (!TextUtils.isEmpty(hourlyUrl) && !TextUtils.isEmpty(params)) {
                mobileLink = hourlyUrl + params;
            } else {
                mobileLink = "";
            }
            hourEntry.mMobileLink = mobileLink;
            hourList.add(hourEntry);
        }
        if (hourList != null) {
            WeatherLog.debug("WeatherJsonInfoParse",
                    "parseHoursForecast mHourInfoEntryList.size() = " + hourList.size() + ",count = " + count);
        }
    }

    /**
     * Reads the life-index object into mIndexEntry and also stores the dress index in the
     * observation entry, which feeds the city order row. Absent or unreadable numeric values
     * become -1 and text values "". The caller must pass a non-null object, since there is no null
     * check here.
     */
    public final void parseIndexInfo(JSONObject jsonObject) {
        int dressIndex;
        if (jsonObject.has("dressValue")) {
            try {
                dressIndex = jsonObject.getInt("dressValue");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("parseIndexInfo dressIndex err,"), "WeatherJsonInfoParse");
                dressIndex = -1;
            }
        } else {
            dressIndex = -1;
        }
        // The dress index is set on the observation entry before the other fields are read, so it
        // lands even though the index entry is only filled at the end.
        mObsEntry.mDressIndex = dressIndex;
        String dressCategory;
        if (jsonObject.has("dressCategory")) {
            try {
                dressCategory = jsonObject.getString("dressCategory");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("parseIndexInfo dressCategory err,"), "WeatherJsonInfoParse");
                dressCategory = "";
            }
        } else {
            dressCategory = "";
        }
        String dressDetails;
        if (jsonObject.has("dressDetails")) {
            try {
                dressDetails = jsonObject.getString("dressDetails");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("parseIndexInfo dressDetails err,"), "WeatherJsonInfoParse");
                dressDetails = "";
            }
        } else {
            dressDetails = "";
        }
        int comfortIndex;
        if (jsonObject.has("comfortValue")) {
            try {
                comfortIndex = jsonObject.getInt("comfortValue");
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("parseIndexInfo comfortIndex err,"), "WeatherJsonInfoParse");
                comfortIndex = -1;
            }
        } else {
            comfortIndex = -1;
        }
        String comfortCategory;
        if (jsonObject.has("comfortCategory")) {
            try {
                comfortCategory = jsonObject.getString("comfortCategory");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("parseIndexInfo comfortCategory err,"), "WeatherJsonInfoParse");
                comfortCategory = "";
            }
        } else {
            comfortCategory = "";
        }
        String comfortDetails;
        if (jsonObject.has("comfortDetails")) {
            try {
                comfortDetails = jsonObject.getString("comfortDetails");
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("parseIndexInfo comfortDetails err,"),
                        "WeatherJsonInfoParse");
                comfortDetails = "";
            }
        } else {
            comfortDetails = "";
        }
        int spfIndex;
        if (jsonObject.has("spfValue")) {
            try {
                spfIndex = jsonObject.getInt("spfValue");
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("parseIndexInfo spfIndex err,"), "WeatherJsonInfoParse");
                spfIndex = -1;
            }
        } else {
            spfIndex = -1;
        }
        String spfCategory;
        if (jsonObject.has("spfCategory")) {
            try {
                spfCategory = jsonObject.getString("spfCategory");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("parseIndexInfo spfCategory err,"), "WeatherJsonInfoParse");
                spfCategory = "";
            }
        } else {
            spfCategory = "";
        }
        String spfDetails;
        if (jsonObject.has("spfDetails")) {
            try {
                spfDetails = jsonObject.getString("spfDetails");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("parseIndexInfo spfDetails err,"), "WeatherJsonInfoParse");
                spfDetails = "";
            }
        } else {
            spfDetails = "";
        }
        int umbrellaIndex;
        if (jsonObject.has("umbrellaValue")) {
            try {
                umbrellaIndex = jsonObject.getInt("umbrellaValue");
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("parseIndexInfo umbrellaIndex err,"),
                        "WeatherJsonInfoParse");
                umbrellaIndex = -1;
            }
        } else {
            umbrellaIndex = -1;
        }
        String spfSummary;
        if (jsonObject.has("spfSummary")) {
            try {
                spfSummary = jsonObject.getString("spfSummary");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("parseIndexInfo spfSummary err,"), "WeatherJsonInfoParse");
                spfSummary = "";
            }
        } else {
            spfSummary = "";
        }
        String dressSummary;
        if (jsonObject.has("dressSummary")) {
            try {
                dressSummary = jsonObject.getString("dressSummary");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("parseIndexInfo dressSummary err,"), "WeatherJsonInfoParse");
                dressSummary = "";
            }
        } else {
            dressSummary = "";
        }
        // Every index field is overwritten, but mUvIndex is left as parseObsInfo set it.
        IndexEntry indexEntry = mIndexEntry;
        indexEntry.mDressIndex = dressIndex;
        indexEntry.mDressCategory = dressCategory;
        indexEntry.mDressDetails = dressDetails;
        indexEntry.mComfortIndex = comfortIndex;
        indexEntry.mComfortCategory = comfortCategory;
        indexEntry.mComfortDetails = comfortDetails;
        indexEntry.mSpfIndex = spfIndex;
        indexEntry.mSpfCategory = spfCategory;
        indexEntry.mSpfDetails = spfDetails;
        indexEntry.mUmbrellaIndex = umbrellaIndex;
        indexEntry.mSpfSummary = spfSummary;
        indexEntry.mDressSummary = dressSummary;
    }

    /**
     * Builds one FutureInfoEntry for yesterday and appends it after the padded daily list. It
     * reads the same day and night conditions, temperatures, icons, backgrounds, link and date as
     * the daily parser. Week is set to "", and the sun, moon, wind, probability and air fields
     * keep the FutureInfoEntry defaults. A null object adds nothing.
     */
    public final void parseYesterdayData(JSONObject jsonObject) {
        if (jsonObject == null) {
            WeatherLog.verbose("WeatherJsonInfoParse", "parseYesterdayData jsonObject is null");
            return;
        }
        String dateStr;
        if (jsonObject.has("date")) {
            try {
                dateStr = jsonObject.getString("date");
            } catch (JSONException e) {
                WeatherLog.verbose("WeatherJsonInfoParse", "parseFutureInfo date exec " + e.getMessage());
                dateStr = "";
            }
        } else {
            dateStr = "";
        }
        String dayCondition;
        if (jsonObject.has("conditionDay")) {
            try {
                dayCondition = jsonObject.getString("conditionDay");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfo condition exec "), "WeatherJsonInfoParse");
                dayCondition = "";
            }
        } else {
            dayCondition = "";
        }
        String dayCode;
        if (jsonObject.has("conditionDayCode")) {
            try {
                dayCode = jsonObject.getString("conditionDayCode");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfo conditionCode exec "), "WeatherJsonInfoParse");
                dayCode = "";
            }
        } else {
            dayCode = "";
        }
        String nightCondition;
        if (jsonObject.has("conditionNight")) {
            try {
                nightCondition = jsonObject.getString("conditionNight");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfo windpower exec "), "WeatherJsonInfoParse");
                nightCondition = "";
            }
        } else {
            nightCondition = "";
        }
        String nightCode;
        if (jsonObject.has("conditionNightCode")) {
            try {
                nightCode = jsonObject.getString("conditionNightCode");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfo windDirCode exec "), "WeatherJsonInfoParse");
                nightCode = "";
            }
        } else {
            nightCode = "";
        }
        String maxTemp;
        if (jsonObject.has("maxTemp")) {
            try {
                maxTemp = jsonObject.getString("maxTemp");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfo high exec "), "WeatherJsonInfoParse");
                maxTemp = "";
            }
        } else {
            maxTemp = "";
        }
        String minTemp;
        if (jsonObject.has("minTemp")) {
            try {
                minTemp = jsonObject.getString("minTemp");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfo low exec "), "WeatherJsonInfoParse");
                minTemp = "";
            }
        } else {
            minTemp = "";
        }
        int newIcon = -1;
        int icon;
        if (jsonObject.has("icon")) {
            try {
                icon = jsonObject.getInt("icon");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry icon exec "), "WeatherJsonInfoParse");
                icon = -1;
            }
        } else {
            icon = -1;
        }
        if (jsonObject.has("newIcon")) {
            try {
                newIcon = jsonObject.getInt("newIcon");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry newIcon exec "), "WeatherJsonInfoParse");
            }
        }
        int bg;
        if (jsonObject.has("background")) {
            try {
                bg = jsonObject.getInt("background");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry background exec "),
                        "WeatherJsonInfoParse");
                bg = 0;
            }
        } else {
            bg = 0;
        }
        int newBg;
        if (jsonObject.has("newBg")) {
            try {
                newBg = jsonObject.getInt("newBg");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry new background exec "),
                        "WeatherJsonInfoParse");
                newBg = 0;
            }
        } else {
            newBg = 0;
        }
        String mobileLink;
        if (jsonObject.has("mobileLink")) {
            try {
                mobileLink = jsonObject.getString("mobileLink");
            } catch (JSONException e) {
                LogHelper.logMessage(e, new StringBuilder("parseFutureInfoEntry mobile_link exec "),
                        "WeatherJsonInfoParse");
                mobileLink = "";
            }
        } else {
            mobileLink = "";
        }
        // The date uses the same hyphen-removal conversion as the daily entries, so the daily row
        // update can write it as an integer.
        int date;
        try {
            date = Integer.parseInt(dateStr.replace("-", ""));
        } catch (Exception e) {
            WeatherLog.error("WeatherJsonInfoParse", "FutureInfo parse exception:" + dateStr);
            date = 0;
        }
        FutureInfoEntry futureEntry = new FutureInfoEntry();
        futureEntry.mDate = date;
        futureEntry.mWeek = "";
        futureEntry.mConditionDay = dayCondition;
        futureEntry.mConditionDayCode = dayCode;
        futureEntry.mConditionNight = nightCondition;
        futureEntry.mConditionNightCode = nightCode;
        futureEntry.mMaxTemp = maxTemp;
        futureEntry.mMinTemp = minTemp;
        futureEntry.mIcon = icon;
        futureEntry.mNewIcon = newIcon;
        futureEntry.mBackground = bg;
        futureEntry.mNewBg = newBg;
        futureEntry.mMobileLink = mobileLink;
        mFutureInfoEntryList.add(futureEntry);
    }

    /**
     * Replaces this city's stored alerts with the parsed list when they differ and announces the
     * change with a broadcast carrying the city id. When the stored rows match by count, order and
     * every field, nothing is written or sent. A failed comparison query is treated as no change.
     * When there are no stored rows the list counts as changed even if it is empty, so a broadcast
     * with only the city id is sent.
     */
    public final void updateAlerts() {
        ContentResolver resolver = mResolver;
        ArrayList alertList = this.mAlertEntryList;
        Cursor cursor = null;
        boolean changed;
        try {
            cursor = mResolver.query(WeatherContract.Alert.CONTENT_URI, null, "area_id=? AND city=?", new String[]{mCityId, mCity},
                    null);
            changed = true;
            // stored alerts are only kept when every row equals the parsed entry at the same position
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() == alertList.size()) {
                changed = false;
                do {
                    // The cursor position doubles as the list index, which relies on the counts
                    // being equal as checked above.
                    AlertEntry alertEntry = (AlertEntry) alertList.get(cursor.getPosition());
                    String publisher = cursor.getString(cursor.getColumnIndexOrThrow("publisher"));
                    String level = cursor.getString(cursor.getColumnIndexOrThrow("level"));
                    String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                    String descriptionEn = cursor.getString(cursor.getColumnIndexOrThrow("descriptionEn"));
                    String source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
                    String duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                    // String.equals with a stored null returns false, so a null column counts as a
                    // difference.
                    if (!alertEntry.mPublisher.equals(publisher) || !alertEntry.mLevel.equals(level)
                            || !alertEntry.mContent.equals(content) || !alertEntry.mType.equals(type)
                            || !alertEntry.mSource.equals(source) || !alertEntry.mDescription.equals(description)
                            || !alertEntry.mDescriptionEn.equals(descriptionEn)
                            || !alertEntry.mDuration.equals(duration) || !alertEntry.mUrl.equals(url)) {
                        changed = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.error("WeatherJsonInfoParse", e.getMessage());
            changed = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!changed) {
            return;
        }
        try {
            // The old rows are deleted before the new ones are inserted; a failure after the
            // delete is only logged, so the table may then hold no alerts for this city.
            resolver.delete(WeatherContract.Alert.CONTENT_URI, "area_id=? AND city=?", new String[]{mCityId, mCity});
            Intent intent = new Intent("com.vivo.weather.ACTION_ALERTS_UPDATE");
            intent.putExtra("cityId", mCityId);
            // With an empty list only the delete and a broadcast without alert extras happen.
            if (alertList.size() > 0) {
                ArrayList<String> levels = new ArrayList<>();
                ArrayList<String> types = new ArrayList<>();
                ArrayList<String> contents = new ArrayList<>();
                ArrayList<String> publishers = new ArrayList<>();
                ArrayList<String> descriptions = new ArrayList<>();
                ArrayList<String> descriptionsEn = new ArrayList<>();
                ArrayList<String> sources = new ArrayList<>();
                ArrayList<String> durations = new ArrayList<>();
                ArrayList<String> urls = new ArrayList<>();
                ContentValues[] valuesArray = new ContentValues[alertList.size()];
                Iterator iterator = alertList.iterator();
                while (iterator.hasNext()) {
                    AlertEntry alertEntry = (AlertEntry) iterator.next();
                    ContentValues values = new ContentValues();
                    values.put("city", mCity);
                    values.put("area_id", mCityId);
                    values.put("publisher", alertEntry.mPublisher);
                    values.put("level", alertEntry.mLevel);
                    values.put("content", alertEntry.mContent);
                    values.put("type", alertEntry.mType);
                    values.put("description", alertEntry.mDescription);
                    values.put("descriptionEn", alertEntry.mDescriptionEn);
                    values.put("source", alertEntry.mSource);
                    values.put("duration", alertEntry.mDuration);
                    values.put("url", alertEntry.mUrl);
                    // indexOf places each row at its list position, so the bulk insert keeps the
                    // parsed order that the next comparison relies on.
                    valuesArray[alertList.indexOf(alertEntry)] = values;
                    types.add(alertEntry.mType);
                    contents.add(alertEntry.mContent);
                    levels.add(alertEntry.mLevel);
                    publishers.add(alertEntry.mPublisher);
                    descriptions.add(alertEntry.mDescription);
                    descriptionsEn.add(alertEntry.mDescriptionEn);
                    sources.add(alertEntry.mSource);
                    durations.add(alertEntry.mDuration);
                    urls.add(alertEntry.mUrl);
                }
                resolver.bulkInsert(WeatherContract.Alert.CONTENT_URI, valuesArray);
                intent.putStringArrayListExtra("type", types);
                intent.putStringArrayListExtra("content", contents);
                intent.putStringArrayListExtra("level", levels);
                // The publisher strings are sent under the "time" extra key; receivers must read
                // them from there.
                intent.putStringArrayListExtra("time", publishers);
                intent.putStringArrayListExtra("description", descriptions);
                intent.putStringArrayListExtra("descriptionEn", descriptionsEn);
                intent.putStringArrayListExtra("source", sources);
                intent.putStringArrayListExtra("duration", durations);
                intent.putStringArrayListExtra("url", urls);
            }
            // The broadcast is sent after the inserts, so receivers that read the table see the
            // new rows.
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            WeatherLog.error("WeatherJsonInfoParse", e.getMessage());
        }
    }

    /**
     * Writes the parsed data into the provider and returns false only when no city order row
     * exists for this id and name; otherwise it returns true even if individual writes fail, since
     * those are logged. The order is the city order row, the daily rows by _id, the AQI row, the
     * hourly rows by _id, then alerts and the index row. It must run after parse, because every
     * value comes from the parsed entries.
     */
    public final boolean updateCityData() {
        ContentResolver resolver = mResolver;
        CityInfoEntry cityInfo = this.mCityInfo;
        WeatherLog.verbose("WeatherJsonInfoParse",
                "updateCityData start.." + cityInfo.mCity + ",area_id " + cityInfo.mAreaId);
        if (getCityOrderId() == -1) {
            WeatherLog.verbose("WeatherJsonInfoParse", "updateCityData but cityOrderId is not exist,return");
            return false;
        }
        // The city order row is filled step by step; optional values such as low, high, temp,
        // releasetime, uvindex and pressure are put only when valid, so the update leaves the
        // stored columns unchanged otherwise.
        ContentValues values = new ContentValues();
        values.put("area_id", cityInfo.mAreaId);
        values.put("parent_id", cityInfo.getParentId());
        values.put("parent_city", cityInfo.getParentCity());
        ObsEntry obsEntry = this.mObsEntry;
        values.put("dailyUrl", obsEntry.getDailyUrl());
        values.put("exposureStr", obsEntry.getExposureStr());
        values.put("uvIndexUrl", obsEntry.getCommonUvIndexUrl());
        values.put("pm25Url", obsEntry.getPm25Url());
        ArrayList futureList = this.mFutureInfoEntryList;
        int size = futureList.size();
        Context context = this.mContext;
        AppSettings settings = mSettings;
        if (size > 0) {
            FutureInfoEntry today = (FutureInfoEntry) futureList.get(0);
            // Index 0 of the daily list is taken as today. A valid pair is stored and also becomes
            // the clamp range for the observed temperature. An invalid pair is not stored, and the
            // check has already reloaded the clamp range from the stored row.
            if (checkHighAndLowTemp(today.mMaxTemp, today.mMinTemp)) {
                values.put("low", today.mMinTemp);
                values.put("high", today.mMaxTemp);
                // An unparsable high or low is caught separately, so one bad value still lets the
                // other update the clamp range.
                try {
                    mTodayHigh = Integer.parseInt(today.mMaxTemp);
                } catch (NumberFormatException e) {
                    WeatherLog.errorWithException("WeatherJsonInfoParse", "high temp parse int error", e);
                }
                try {
                    this.mTodayLow = Integer.parseInt(today.mMinTemp);
                } catch (NumberFormatException e) {
                    WeatherLog.errorWithException("WeatherJsonInfoParse", "low temp parse int error", e);
                }
            } else {
                WeatherLog.verbose("WeatherJsonInfoParse", "updateCityData todayTemp over limit **");
            }
            // The observed condition text comes from the settings lookup of the observed code and
            // is stored only when both the code and its text are non-empty.
            String condition = settings.getConditionString(context, obsEntry.getConditionCode());
            String condition2 = settings.getConditionString(context, obsEntry.getConditionCode());
            if (!TextUtils.isEmpty(obsEntry.getConditionCode()) && !TextUtils.isEmpty(condition)
                    && !TextUtils.isEmpty(condition2)) {
                values.put("condition_real_code", obsEntry.getConditionCode());
                values.put("condition_real", condition);
            }
        } else if (!TextUtils.isEmpty(obsEntry.mCondition) && !TextUtils.isEmpty(obsEntry.getConditionCode())) {
            // Without any daily entries the reply's own condition text is used instead of the
            // settings lookup, again only when both text and code are present.
            values.put("condition_real", obsEntry.mCondition);
            values.put("condition_real_code", obsEntry.getConditionCode());
        }
        // Clamping uses the range set just above, so the observed temperature never exceeds a
        // stored today range; an empty observation leaves "temp" unchanged.
        String temp = checkObsTemperature(obsEntry.mTemp);
        if (!TextUtils.isEmpty(temp)) {
            values.put("temp", temp);
        }
        long now = System.currentTimeMillis();
        Long updateMillis = now;
        ContentResolver settingsResolver = AppSettings.resolver;
        // The update time is the device's local time in the default zone, while "currentdate"
        // below uses the city's zone and the clock correction.
        values.put("updatetime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Long.valueOf(now)));
        if (!TextUtils.isEmpty(obsEntry.mReportTime)) {
            values.put("releasetime", obsEntry.mReportTime);
        }
        values.put("interval", Integer.valueOf(cityInfo.getInterval()));
        // diff is the stored difference between network and device time in milliseconds, which is
        // added to the device time below.
        long diff = AppSettings.getTimeDiff(context);
        // a clock difference of an hour or more is flagged and reported
        if (Math.abs(diff) >= 3600000L) {
            AppSettings.setTimeAbnormal(context, true);
            // The last recorded network and local times are joined as "net, local" and split
            // again; only a result with exactly two parts is reported, so a missing or
            // comma-containing value skips the report.
            SharedPreferences sharedPreferences = context.getSharedPreferences("current_time", 0);
            String timeStatus = LogHelper.concat(sharedPreferences.getString("net_time", ""), ", ",
                    sharedPreferences.getString("local_time", ""));
            WeatherLog.verbose("WeatherJsonInfoParse", "last time check status, netTime and local time:" + timeStatus);
            String[] split = timeStatus.split(", ");
            if (split != null && split.length == 2) {
                String netTime = split[0];
                String localTime = split[1];
                WeatherLog.debug("WeatherUtils",
                        " reportTimeError last time check status, netTime and local time:" + netTime + "   " + localTime);
                long reportMillis = System.currentTimeMillis();
                HashMap map = new HashMap<>(3);
                map.put("net_time", netTime);
                map.put("local_time", localTime);
                map.put("diff", String.valueOf(diff));
                // The event is scheduled five seconds after the current time and carries the two
                // times and the difference as strings.
                ReportManager.getInstance().sendSingleEvent(map, "00124|014", reportMillis + 5000L);
            }
        }
        // The corrected time is formatted in the city's time zone; for example, a device that is 2
        // hours behind network time gets 7200000 added before formatting.
        long currentMillis = now + diff;
        this.mCurrentTimeStr = getTimeStr(cityInfo.mTimezone, currentMillis);
        WeatherLog.verbose("WeatherJsonInfoParse",
                "updateCityData ************** updateMilles = " + updateMillis + ",diffMilles = " + diff
                + ",currentMilles = " + currentMillis + ",mCurrentTimeStr = " + this.mCurrentTimeStr
                + ",timezone = " + cityInfo.mTimezone);
        values.put("currentdate", this.mCurrentTimeStr);
        values.put("icon", Integer.valueOf(obsEntry.mIcon));
        // Overseas mode stores the old icon code in both icon columns, ignoring the parsed
        // newIcon.
        if (AppSettings.sIsOverseas) {
            values.put("new_icon", Integer.valueOf(obsEntry.mIcon));
        } else {
            values.put("new_icon", Integer.valueOf(obsEntry.getNewIcon()));
        }
        values.put("background", Integer.valueOf(obsEntry.getBackground()));
        values.put("new_bg", Integer.valueOf(obsEntry.getNewBg()));
        values.put("last_hour_temp", obsEntry.getLastHourTemp());
        // The -1 "not provided" markers from the constructor and parseObsInfo keep these columns
        // unchanged.
        int uvIndex = obsEntry.mUvIndex;
        if (uvIndex != -1) {
            values.put("uvindex", Integer.valueOf(uvIndex));
        }
        int dressIndex = obsEntry.mDressIndex;
        if (dressIndex != -1) {
            values.put("dress_index", Integer.valueOf(dressIndex));
        }
        if (!TextUtils.isEmpty(obsEntry.mPressure)) {
            values.put("pressure", obsEntry.mPressure);
        }
        values.put("timezone", cityInfo.mTimezone);
        // Each successful update marks the city row as valid by writing 0 to "invalid".
        values.put("invalid", Integer.valueOf(0));
        values.put("mobilelink", obsEntry.getMobileLink());
        values.put("countrycode", cityInfo.mCountryCode);
        values.put("countryname", cityInfo.mCountryName);
        values.put("sourcename", cityInfo.getSourceName());
        values.put("sourceurl", cityInfo.getSourceUrl());
        values.put("sourcetype", cityInfo.getSourceType());
        values.put("uvIndexLevel", Integer.valueOf(obsEntry.getUvIndexLevel()));
        // The local time string "yyyy-MM-dd HH:mm:ss" splits on the space into date and time, and
        // the date loses its hyphens to become yyyyMMdd, the same form as the daily entries'
        // dates.
        String[] dateParts = this.mCurrentTimeStr.split(" ");
        if (dateParts != null && dateParts.length == 2) {
            mTodayDate = dateParts[0].replace("-", "");
        }
        try {
            resolver.update(WeatherContract.CityOrder.CONTENT_URI, values, "area_id=? AND city = ?",
                    new String[]{mCityId, this.mCity});
        } catch (Exception e) {
            LogHelper.logException(e, new StringBuilder("updateCityData update cityorder error : "),
                    "WeatherJsonInfoParse");
        }
        // The daily row ids are read after the city order update; when none exist this call
        // creates them and returns null, so no daily updates are queued this time.
        int[] dailyIds = queryDailyIds();
        WeatherLog.verbose("WeatherJsonInfoParse", "mFutureInfoEntryList.size() = " + futureList.size());
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Each daily entry, including padding and yesterday, becomes one update for the stored row
        // at the same position; entries past the number of stored rows are dropped.
        for (int i = 0; i < futureList.size(); i++) {
            FutureInfoEntry futureEntry = (FutureInfoEntry) futureList.get(i);
            ContentValues dayValues = new ContentValues();
            String dayCode = futureEntry.getConditionDayCode();
            String nightCode = futureEntry.getConditionNightCode();
            String condition = futureEntry.getConditionDay();
            String nightCondition = futureEntry.getConditionNight();
            String conditionCode;
            // With both codes present, the stored code is the day code alone when they match,
            // otherwise "day*night", such as "A*B". The text is rebuilt from the settings lookup
            // and joined the same way when the two texts differ.
            if (!TextUtils.isEmpty(dayCode) && !TextUtils.isEmpty(nightCode)) {
                if (TextUtils.equals(dayCode, nightCode)) {
                    conditionCode = dayCode;
                } else {
                    conditionCode = dayCode + "*" + nightCode;
                }
                condition = settings.getConditionString(context, dayCode);
                String nightText = settings.getConditionString(context, nightCode);
                if (!condition.equals(nightText)) {
                    condition = condition + "*" + nightText;
                }
            } else {
                // Without both codes the reply's own texts are joined with "*" when they differ
                // and the code is stored as "".
                if (!TextUtils.equals(condition, nightCondition)) {
                    condition = condition + "*" + nightCondition;
                }
                conditionCode = "";
            }
            dayValues.put("area_id", cityInfo.mAreaId);
            dayValues.put("date", Integer.valueOf(futureEntry.mDate));
            dayValues.put("week", futureEntry.getWeek());
            dayValues.put("condition_code", conditionCode);
            dayValues.put("condition", condition);
            // Each check that fails reloads mTodayHigh and mTodayLow from the stored city order
            // row; this has no effect on the rest of this method, since the observed temperature
            // was already clamped.
            if (checkHighAndLowTemp(futureEntry.mMaxTemp, futureEntry.mMinTemp)) {
                dayValues.put("high", futureEntry.mMaxTemp);
                dayValues.put("low", futureEntry.mMinTemp);
            } else {
                WeatherLog.verbose("WeatherJsonInfoParse", "updateCityData futureTemp over limit i = " + i);
            }
            // Only the row whose date equals today's city-local date receives the current
            // observation details; every other row gets empty observation columns.
            if (mTodayDate.equals(String.valueOf(futureEntry.mDate))) {
                if (!TextUtils.isEmpty(obsEntry.mHumidity)) {
                    int humidity;
                    try {
                        humidity = Integer.parseInt(obsEntry.mHumidity);
                    } catch (NumberFormatException e) {
                        WeatherLog.errorWithException("WeatherJsonInfoParse", "updateCityData getHumidity error", e);
                        humidity = -1;
                    }
                    // Humidity is stored with a percent sign and only when it parses to a value
                    // from 0 to 100, so "55" is stored as "55%".
                    if (humidity >= 0 && humidity <= 100) {
                        dayValues.put("humidity", obsEntry.mHumidity + "%");
                    }
                }
                dayValues.put("visibility", Integer.valueOf(obsEntry.getVisibility()));
                dayValues.put("pressureTendency", obsEntry.getPressureTendency());
                dayValues.put("windDegrees", Integer.valueOf(obsEntry.getWindDegrees()));
                dayValues.put("feelTempUrl", obsEntry.getFeelTempUrl());
                dayValues.put("windUrl", obsEntry.getWindUrl());
                dayValues.put("humidityUrl", obsEntry.getHumidityUrl());
                dayValues.put("uvIndexUrl", obsEntry.getUvIndexUrl());
                dayValues.put("visibilityUrl", obsEntry.getVisibilityUrl());
                dayValues.put("pressureUrl", obsEntry.getPressureUrl());
                dayValues.put("newVisibility", obsEntry.getNewVisibility());
                dayValues.put("sunRiseSunSetUrl", obsEntry.getSunRiseSunSetUrl());
                SunEntry sunEntry = this.mGoldenHourEntry;
                dayValues.put("twilightStartTime", sunEntry.getTwilightStartTime());
                dayValues.put("twilightEndTime", sunEntry.getTwilightEndTime());
                dayValues.put("dawnStartTime", sunEntry.getDawnStartTime());
                dayValues.put("dawnEndTime", sunEntry.getDawnEndTime());
                int feelsLike;
                try {
                    feelsLike = Integer.parseInt(obsEntry.mFeelsLike);
                } catch (NumberFormatException e) {
                    WeatherLog.error("WeatherJsonInfoParse", "updateCityData getFeelsLike error : " + e.getMessage());
                    feelsLike = 0;
                }
                boolean isOverseas = AppSettings.sIsOverseas;
                // Overseas mode stores any feels-like value, including an empty one. Elsewhere it
                // must be non-empty and parse to between -95 and 70; an unparsable value is
                // treated as 0 and fails only the non-empty test.
                if (isOverseas || -95 <= feelsLike && feelsLike <= 70 && !TextUtils.isEmpty(obsEntry.mFeelsLike)) {
                    dayValues.put("feelslike", obsEntry.mFeelsLike);
                }
                // The wind direction is stored only when the code is not -1 and the settings give
                // a non-empty direction for it.
                String direction = settings.getWindDirection(context, obsEntry.mWindDirCode);
                if (obsEntry.mWindDirCode != -1 && !TextUtils.isEmpty(direction)) {
                    dayValues.put("wind_dir_code", Integer.valueOf(obsEntry.mWindDirCode));
                    dayValues.put("direction", direction);
                }
                // Overseas mode stores the wind power whenever its text is non-empty, even for
                // code -1, and also stores the wind speed text.
                if (isOverseas) {
                    String windPower = settings.getWindString(context, obsEntry.mWindPowerCode);
                    WeatherLog.verbose("WeatherJsonInfoParse", "windowPower:" + windPower);
                    if (!TextUtils.isEmpty(windPower)) {
                        dayValues.put("wind_power_code", Integer.valueOf(obsEntry.mWindPowerCode));
                        dayValues.put("wind", windPower);
                    }
                    String windSpeed = obsEntry.getWindSpeed();
                    if (!TextUtils.isEmpty(windSpeed)) {
                        dayValues.put("wind_speed", windSpeed);
                    }
                } else {
                    String region = DeviceRegion.getRegionCode();
                    String windPower;
                    // For any region code in this list the wind power text is forced empty, so no
                    // wind power is stored for today's row there.
                    if (!"AE".equals(region) && !"MA".equals(region) && !"UA".equals(region) && !"EG".equals(region)
                            && !"PL".equals(region) && !"NG".equals(region) && !"JO".equals(region)
                            && !"ZA".equals(region) && !"TR".equals(region) && !"IT".equals(region)
                            && !"DE".equals(region) && !"ES".equals(region) && !"FR".equals(region)
                            && !"CL".equals(region) && !"CO".equals(region) && !"RS".equals(region)
                            && !"KE".equals(region) && !"TZ".equals(region) && !"SA".equals(region)
                            && !"CZ".equals(region) && !"UK".equals(region)) {
                        windPower = settings.getWindString(context, obsEntry.mWindPowerCode);
                    } else {
                        windPower = "";
                    }
                    WeatherLog.verbose("WeatherJsonInfoParse", "windowPower:" + windPower);
                    if (obsEntry.mWindPowerCode != -1 && !TextUtils.isEmpty(windPower)) {
                        dayValues.put("wind_power_code", Integer.valueOf(obsEntry.mWindPowerCode));
                        dayValues.put("wind", windPower);
                    }
                }
            } else {
                // Non-today rows have their observation-derived columns cleared so stale current
                // values do not stay on other days.
                dayValues.put("humidity", "");
                dayValues.put("feelslike", "");
                dayValues.put("wind_dir_code", "");
                dayValues.put("direction", "");
                dayValues.put("wind_power_code", "");
                dayValues.put("wind", "");
            }
            dayValues.put("sunrise", futureEntry.getSunrise());
            dayValues.put("sunset", futureEntry.getSunset());
            dayValues.put("moonPhase", Integer.valueOf(futureEntry.getMoonPhase()));
            dayValues.put("moonrise", futureEntry.getMoonrise());
            dayValues.put("moonset", futureEntry.getMoonset());
            dayValues.put("icon", Integer.valueOf(futureEntry.mIcon));
            // As in the city order row, overseas mode stores the old icon in both icon columns.
            if (AppSettings.sIsOverseas) {
                dayValues.put("new_icon", Integer.valueOf(futureEntry.mIcon));
            } else {
                dayValues.put("new_icon", Integer.valueOf(futureEntry.getNewIcon()));
            }
            dayValues.put("background", Integer.valueOf(futureEntry.getBackground()));
            dayValues.put("new_bg", Integer.valueOf(futureEntry.getNewBg()));
            dayValues.put("prob", futureEntry.getProb());
            // Every daily row receives the observed temperature, unclamped, as "bodytemp", and its
            // condition text as "forecast".
            dayValues.put("bodytemp", obsEntry.mTemp);
            dayValues.put("forecast", condition);
            dayValues.put("mobilelink", futureEntry.getMobileLink());
            dayValues.put("realFeelMin", futureEntry.getRealFeelMin());
            dayValues.put("realFeelMax", futureEntry.getRealFeelMax());
            // Rows after the first always get the forecast's wind codes, which overwrite the
            // observed values or the empty strings set above.
            if (i > 0) {
                dayValues.put("wind_dir_code", Integer.valueOf(futureEntry.getWindDirCode()));
                dayValues.put("wind_power_code", Integer.valueOf(futureEntry.getWindPowerCode()));
            }
            dayValues.put("uvIndexLevel", Integer.valueOf(futureEntry.getUvIndexLevel()));
            dayValues.put("aqi", futureEntry.getAqi());
            // The selection uses both the area id and the row's _id, so only that one stored row
            // is changed.
            if (dailyIds != null && dailyIds.length > i) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(WeatherContract.WeatherMessage.CONTENT_URI);
                String[] selectionArgs = new String[2];
                selectionArgs[0] = mCityId;
                selectionArgs[1] = String.valueOf(dailyIds[i]);
                operations.add(builder.withSelection("area_id=? and _id=?", selectionArgs).withValues(dayValues).build());
            }
        }
        // The daily updates run as one batch; if the batch throws, the failure is only logged and
        // the method goes on to the AQI step.
        if (resolver != null) {
            try {
                resolver.applyBatch("com.vivo.weather.provider", operations);
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("batch update weathermessageNew error:"),
                        "WeatherJsonInfoParse");
            }
        }
        // The AQI row is created first if needed, because the update below only changes existing
        // rows.
        ensureAqiRecord();
        AqiEntry aqiEntry = this.mAqiEntry;
        WeatherLog.verbose("WeatherJsonInfoParse",
                "aqi entry -- " + aqiEntry.mAqi + ",pm25 " + aqiEntry.mPm25 + ",pm10 " + aqiEntry.mPm10 + ",so2 "
                + aqiEntry.mSo2 + ",no2 , level " + aqiEntry.mLevelCode);
        ContentValues aqiValues = new ContentValues();
        aqiValues.put("area_id", cityInfo.mAreaId);
        aqiValues.put("aqi", aqiEntry.mAqi);
        aqiValues.put("pm25", aqiEntry.mPm25);
        aqiValues.put("pm10", aqiEntry.mPm10);
        aqiValues.put("so2", aqiEntry.mSo2);
        aqiValues.put("co", aqiEntry.getCo());
        aqiValues.put("level_code", Integer.valueOf(aqiEntry.mLevelCode));
        aqiValues.put("mobilelink", aqiEntry.getMobileLink());
        // The level text comes from the settings lookup of the level code, so a code of 0 from a
        // missing or unreadable level gets whatever text the settings give for 0.
        aqiValues.put("level", settings.getAqiLevelString(context, aqiEntry.mLevelCode));
        try {
            resolver.update(WeatherContract.CityAqi.CONTENT_URI, aqiValues, "area_id=?", new String[]{mCityId});
        } catch (Exception e) {
            LogHelper.logException(e, new StringBuilder("updateCityData update AQI error : "), "WeatherJsonInfoParse");
        }
        ArrayList hourList = this.mHourInfoEntryList;
        // The hourly step runs only when the reply had at least one hourly entry.
        if (hourList.size() > 0) {
            // The number of rows to write comes from the first entry's stored array length, which
            // counts skipped null elements too.
            int hourCount = ((HourInfoEntry) hourList.get(0)).mWeatherCount;
            // Without stored hourly rows this call inserts 24 placeholders and returns null, so no
            // hourly updates are queued this time.
            int[] hourIds = queryHourIds();
            Cursor cursor = null;
            String todayDate = "";
            String todayHigh = "";
            String todayLow = "";
            String tomorrowDate = "";
            String tomorrowHigh = "";
            String tomorrowLow = "";
            // The two earliest stored daily rows, sorted by date, give the today and tomorrow
            // ranges used to clamp the hourly temperatures; a failure here leaves them "", so no
            // clamping happens.
            try {
                cursor = mResolver.query(WeatherContract.WeatherMessage.CONTENT_URI, new String[]{"date", "high", "low"},
                        "city = ? AND area_id = ?", new String[]{this.mCity, mCityId}, "date");
                if (cursor != null) {
                    cursor.moveToPosition(0);
                    todayDate = cursor.getString(0);
                    todayHigh = cursor.getString(1);
                    todayLow = cursor.getString(2);
                    cursor.moveToPosition(1);
                    tomorrowDate = cursor.getString(0);
                    tomorrowHigh = cursor.getString(1);
                    tomorrowLow = cursor.getString(2);
                }
            } catch (Exception e) {
                WeatherLog.error("WeatherJsonInfoParse", "updateCityData query HourData error : " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            try {
                operations.clear();
                // Positions past the parsed entries, which occur when the array had null elements,
                // write blank HourInfoEntry values into the remaining rows.
                for (int i = 0; i < hourCount; i++) {
                    ContentValues hourValues = new ContentValues();
                    HourInfoEntry hourEntry;
                    if (i >= hourList.size()) {
                        hourEntry = new HourInfoEntry();
                    } else {
                        hourEntry = (HourInfoEntry) hourList.get(i);
                        String hourTemp = hourEntry.mTemperature;
                        String pic = hourEntry.mWeatherCode;
                        String newPic = hourEntry.mWeatherString;
                        // Removing hyphens lets the time be compared with the stored yyyyMMdd
                        // dates; for example, today 29 as high and an hour at 31 is stored as 29.
                        String time = hourEntry.mDate.replace("-", "");
                        // clamp the hourly temperature into the stored daily range before validating it
                        try {
                            if (!TextUtils.isEmpty(time) && time.startsWith(todayDate)) {
                                if (Integer.parseInt(hourTemp) > Integer.parseInt(todayHigh)) {
                                    hourTemp = todayHigh;
                                } else if (Integer.parseInt(hourTemp) < Integer.parseInt(todayLow)) {
                                    hourTemp = todayLow;
                                }
                            } else if (!TextUtils.isEmpty(time) && time.startsWith(tomorrowDate)) {
                                if (Integer.parseInt(hourTemp) > Integer.parseInt(tomorrowHigh)) {
                                    hourTemp = tomorrowHigh;
                                } else if (Integer.parseInt(hourTemp) < Integer.parseInt(tomorrowLow)) {
                                    hourTemp = tomorrowLow;
                                }
                            }
                        } catch (NumberFormatException e) {
                            WeatherLog.error("WeatherJsonInfoParse", "parseInt exception:" + hourTemp);
                        }
                        hourEntry.mTemperature = hourTemp;
                        // An hour is skipped when it has no temperature or icon. Outside overseas
                        // mode it also needs the new icon. The stored "temp" is the clamped
                        // mTemperature.
                        if (TextUtils.isEmpty(hourTemp) || "".equals(pic)
                                || (!AppSettings.sIsOverseas && "".equals(newPic))) {
                            continue;
                        }
                    }
                    // The values are built before the id check, so an hour whose row does not
                    // exist is simply not queued.
                    hourValues.put("area_id", cityInfo.mAreaId);
                    hourValues.put("time", hourEntry.mDate);
                    hourValues.put("temp", hourEntry.mTemperature);
                    hourValues.put("pic", hourEntry.mWeatherCode);
                    // Overseas mode stores the old icon code in both picture columns, as in the
                    // daily rows.
                    if (AppSettings.sIsOverseas) {
                        hourValues.put("new_pic", hourEntry.mWeatherCode);
                    } else {
                        hourValues.put("new_pic", hourEntry.mWeatherString);
                    }
                    hourValues.put("count", Integer.valueOf(hourEntry.mWeatherCount));
                    hourValues.put("mobilelink", hourEntry.mMobileLink);
                    hourValues.put("prob", hourEntry.getProb());
                    hourValues.put("wind_power_code", Integer.valueOf(hourEntry.getWindPowerCode()));
                    hourValues.put("wind_speed", hourEntry.getWindSpeed());
                    hourValues.put("aqi", Integer.valueOf(hourEntry.getAqi()));
                    hourValues.put("uv_index", Integer.valueOf(hourEntry.getUvIndex()));
                    hourValues.put("pm25_index", Integer.valueOf(hourEntry.getPm25()));
                    if (hourIds == null || hourIds.length <= i) {
                        continue;
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(WeatherContract.HourData.CONTENT_URI);
                    String[] selectionArgs = new String[2];
                    selectionArgs[0] = mCityId;
                    selectionArgs[1] = String.valueOf(hourIds[i]);
                    operations.add(builder.withSelection("area_id=? AND _id=?", selectionArgs).withValues(hourValues)
                            .build());
                }
                // All hourly updates go in one batch; its failure is logged and alerts and the
                // index are still written afterwards.
                if (resolver != null) {
                    try {
                        resolver.applyBatch("com.vivo.weather.provider", operations);
                    } catch (Exception e) {
                        WeatherLog.error("WeatherJsonInfoParse", "batch save hour data error:" + e.getMessage());
                    }
                }
                WeatherLog.debug("WeatherJsonInfoParse", "save hour data count = " + hourCount);
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("updateCityData update Hour error : "),
                        "WeatherJsonInfoParse");
            }
        }
        // Alerts and the index row are written last, after the daily, AQI and hourly writes.
        updateAlerts();
        updateIndexIfNeeded();
        return true;
    }

    /**
     * Writes the index entry into this city's index row, inserting the row first when missing.
     * Nothing is done when the city id or name is empty. Every index field is written, so -1 and
     * "" defaults overwrite stored values when the reply had no index data.
     */
    public final void updateIndexIfNeeded() {
        IndexEntry indexEntry = mIndexEntry;
        WeatherLog.verbose("WeatherJsonInfoParse", "updateIndexIfNeeded() mIndexEntry : " + indexEntry.toString());
        if (!TextUtils.isEmpty(mCityId) && !TextUtils.isEmpty(mCity)) {
            Cursor cursor = null;
            try {
                ContentResolver resolver = mResolver;
                Uri uri = WeatherContract.WeatherIndex.CONTENT_URI;
                cursor = resolver.query(uri, null, "area_id=? and city = ?", new String[]{mCityId, mCity}, null);
                // A null cursor falls into the insert branch, just like an empty result.
                if (cursor != null && cursor.moveToFirst()) {
                    WeatherLog.verbose("WeatherJsonInfoParse",
                            "city record already exists mCityId = " + mCityId + ", mCity = " + mCity);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("area_id", mCityId);
                    values.put("city", mCity);
                    this.mContext.getContentResolver().insert(uri, values);
                }
            } catch (Exception e) {
                WeatherLog.error("WeatherJsonInfoParse", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The update is keyed on area_id only, while the existence check above matched both id
            // and name.
            ContentValues values = new ContentValues();
            values.put("area_id", mCityInfo.mAreaId);
            values.put("uv_index", Integer.valueOf(indexEntry.mUvIndex));
            values.put("dress_index", Integer.valueOf(indexEntry.mDressIndex));
            values.put("dress_category", indexEntry.mDressCategory);
            values.put("dress_details", indexEntry.mDressDetails);
            values.put("comfort_index", Integer.valueOf(indexEntry.mComfortIndex));
            values.put("comfort_category", indexEntry.mComfortCategory);
            values.put("comfort_details", indexEntry.mComfortDetails);
            values.put("spf_index", Integer.valueOf(indexEntry.mSpfIndex));
            values.put("spf_category", indexEntry.mSpfCategory);
            values.put("spf_details", indexEntry.mSpfDetails);
            values.put("umbrella_index", Integer.valueOf(indexEntry.mUmbrellaIndex));
            values.put("spf_summary", indexEntry.mSpfSummary);
            values.put("dress_summary", indexEntry.mDressSummary);
            try {
                mResolver.update(WeatherContract.WeatherIndex.CONTENT_URI, values, "area_id=?", new String[]{mCityId});
            } catch (Exception e) {
                LogHelper.logException(e, new StringBuilder("updateCityData update AQI error : "),
                        "WeatherJsonInfoParse");
            }
        }
    }
}
