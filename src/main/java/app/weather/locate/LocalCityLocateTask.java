/*
 * Resolves a device location into a weather city and keeps the local-city rows of the weather
 * content provider in step with it. As an AsyncTask, doInBackground normalizes the address fields
 * from locationParams, picks a city name, stores the encoded coordinates and street, and queues
 * one locate request tagged "locate_url" whose replies go to LocalCityLocateListener. The static
 * notifyLocateResult then compares the located city with the stored local city. It adds, marks,
 * deletes and reorders CityOrder rows through the helper methods, and broadcasts the locate result
 * and an update request. The task's city and areaId fields are shared state: several helpers
 * overwrite them with stored values, and later steps use the rewritten values.
 */
package app.weather.locate;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import app.weather.parse.AppSettings;
import app.weather.parse.ConfigErrorListener;
import app.weather.parse.NetUtils;
import app.weather.parse.DeviceUtils;
import app.weather.WeatherRequest;
import app.weather.db.WeatherLog;
import app.domain.ConfigManager;

import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.weather.provider.R;
import com.vivo.weather.provider.WeatherProviderApplication;

import weatherprovider.WeatherContract;

import net.zentelor.NamedThreadFactory;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Holds one locate attempt's inputs and intermediate results in public fields, so the static
 * notifyLocateResult and the request listeners can read and rewrite them. The String arguments
 * passed to execute are ignored; all input comes through the constructor.
 */
public final class LocalCityLocateTask extends AsyncTask<String, Void, String> {
    public Context context = null;
    /**
     * Starts at 180 in the constructor, a value the overseas request sends as an empty lat
     * parameter. doInBackground replaces it with the parsed latitude and returns early when that
     * falls outside -90..90.
     */
    public double latitude;
    /**
     * Starts at 360, which the overseas request sends as an empty lon. A parsed value outside
     * -180..180 stops doInBackground before any request.
     */
    public double longitude;
    /**
     * The address fields start empty and are replaced from locationParams in doInBackground, where
     * a null value is turned back into an empty string.
     */
    public String countryCode = "";
    public String country = "";
    public String province = "";
    public String subAdminArea = "";
    public String locality = "";
    public String subLocality = "";
    public String thoroughfare = "";
    /**
     * Display name of the located city. doInBackground picks it from the address fields, and the
     * has*Table helpers, getOrderIdOfCity and notifyLocateResult may overwrite it with the name
     * already stored in the provider, so later queries and broadcasts use that stored spelling.
     */
    public String city = "";
    /**
     * Area id of the located city. Nothing in doInBackground sets it; getOrderIdOfCity and
     * notifyLocateResult may replace it with a stored id, and notifyLocateResult treats an empty
     * value as a failed locate.
     */
    public String areaId = "";
    /**
     * Falls back to locality in notifyLocateResult when empty, before it is passed to
     * addUsualCity.
     */
    public String parentCity = "";
    public String parentId = "";
    /**
     * Selects the auto request parameter, "0" when true and "1" otherwise, and is copied into the
     * update broadcast's app extra.
     */
    public boolean isFromApp = false;
    /**
     * When the located city matches the stored local city, true forces the update broadcast even
     * if the stored data is still fresh.
     */
    public boolean manualLocate = false;
    /**
     * In preview mode new or re-marked CityOrder rows get added = 2, the added-reset step in
     * notifyLocateResult is skipped, and previewManualAdded is recomputed.
     */
    public boolean previewRelated = false;
    /**
     * Address map from the caller. doInBackground reads String values under latitude, longitude,
     * countryCode, countryName, province, subAdminArea, locality, subLocality and thoroughfare; a
     * null or empty map stops the task and sends notifyLocateResult down its fallback branch.
     */
    public HashMap locationParams = null;
    /**
     * Passed through to the domestic post parameters only.
     */
    public int locateType = -1;
    /**
     * Settings helper from AppSettings.getInstance; doInBackground stops at once if it is null.
     */
    public AppSettings weatherUtils = null;
    /**
     * Extra value handed unchanged to the domestic post parameters; overseas requests send an
     * empty value instead.
     */
    public final String extraParam;
    /**
     * Run through AppSettings.formatLocationKey for domestic requests; overseas requests send an
     * empty key.
     */
    public final String locationKey;
    public boolean isFinished;
    public String weatherInfo = "";
    /**
     * Final and empty; it is what the success path puts in the timezone extra and passes to
     * addUsualCity.
     */
    public final String timeZone = "";
    public String lastTimezone = "";
    /**
     * Shared NetUtils used to encode the stored coordinates and street and to build the locate
     * request.
     */
    public NetUtils weatherCache = null;
    /**
     * Handle of the 36-second timer started by requestWeatherLocate; the timer's own run clears
     * it.
     */
    public ScheduledFuture scheduledFuture;
    public String stationName = "";
    public String regionName = "";
    /**
     * True when, in preview mode, some CityOrder row for the located city has added == 1; it is
     * carried on the locate-success broadcast.
     */
    public boolean previewManualAdded = false;
    /**
     * Set to false right after each request is queued and to true when the 36-second timer fires.
     */
    public boolean timeoutExpired = false;
    public boolean isPending = false;

    public LocalCityLocateTask(Context context, boolean isFromApp, boolean manualLocate, HashMap locationParams, int locateType, boolean previewRelated, String locationKey, String extraParam) {
        // Only the application context is kept, so the task does not hold on to a caller's
        // shorter-lived context.
        Context mContext = context.getApplicationContext();
        this.context = mContext;
        weatherUtils = AppSettings.getInstance(mContext);
        this.isFinished = false;
        // These out-of-range start values let the overseas request tell an unparsed coordinate
        // from a real one, since 180 and 360 are blanked there.
        this.latitude = 180.0D;
        this.longitude = 360.0D;
        this.isFromApp = isFromApp;
        this.manualLocate = manualLocate;
        this.locationParams = locationParams;
        this.locateType = locateType;
        // lazily create the shared NetUtils instance
        NetUtils repo = NetUtils.instance;
        // The second read inside the lock covers two tasks constructed at once: only the first
        // creates the NetUtils, and every later task reuses NetUtils.instance.
        if (repo == null) {
            synchronized (NetUtils.class) {
                repo = NetUtils.instance;
                if (repo == null) {
                    repo = new NetUtils(mContext);
                    NetUtils.instance = repo;
                }
            }
        }
        weatherCache = repo;
        this.previewRelated = previewRelated;
        this.locationKey = locationKey;
        this.extraParam = extraParam;
    }

    /**
     * Applies a locate reply to the provider and informs the rest of the app; data is passed
     * unchanged to addUsualCity in both branches. The success branch needs a non-empty
     * locationParams plus non-empty city and areaId on the task. Otherwise the fallback branch
     * reuses the stored local city, or broadcasts a locate failure when there is none.
     */
    public static void notifyLocateResult(LocalCityLocateTask task, String data) {
        WeatherLog.verbose("LocalCityLocateTask", "notifyLocateResult " + task.city + ", " + task.areaId);
        Context context = task.context;
        boolean previewRelated = task.previewRelated;
        // Only in preview mode is previewManualAdded recomputed; outside it the field keeps its
        // earlier value.
        if (previewRelated) {
            // whether the located city was added manually from the preview
            boolean previewAdded = false;
            Cursor cursor = null;
            try {
                // The same id and name query runs again below for the added reset; here it only
                // decides previewManualAdded.
                cursor = context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI, null, "area_id=? and city=?", new String[]{task.areaId, task.city}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // One matching row with added == 1 is enough; the loop stops at the first.
                    while (cursor.moveToNext()) {
                        if (cursor.getInt(cursor.getColumnIndex("added")) == 1) {
                            previewAdded = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                WeatherLog.error("LocalCityLocateTask", "checkPreviewAddedCity exception" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            task.previewManualAdded = previewAdded;
        }

        final boolean locateFrom = task.isFromApp;
        AppSettings weatherUtils = task.weatherUtils;
        HashMap locationResult = task.locationParams;
        int changeMode = 3;
        if (locationResult != null && locationResult.size() != 0 && !TextUtils.isEmpty(task.city) && !TextUtils.isEmpty(task.areaId)) {
            // Both intents are filled in step by step; which of them is sent, and with which
            // result, depends on the branches below.
            Intent locateIntent = new Intent("com.vivo.weather.ACTION_LOCATE_SUCCESS");
            // The update intent is addressed to the AppSettings.weatherReceiver component rather
            // than delivered by action alone.
            Intent updateIntent = (new Intent("com.vivo.weather.update.ALARM_ALERT")).setComponent(AppSettings.weatherReceiver);
            locateIntent.putExtra("city", task.city);
            locateIntent.putExtra("cityId", task.areaId);
            locateIntent.putExtra("preview_manual_added_city", task.previewManualAdded);
            updateIntent.putExtra("app", locateFrom);
            updateIntent.putExtra("city", task.city);
            updateIntent.putExtra("cityId", task.areaId);
            String timezone = task.timeZone;
            updateIntent.putExtra("timezone", timezone);
            updateIntent.putExtra("countrycode", task.countryCode);
            boolean addedReset = false;
            // Outside preview, a stored row for the located city flagged added == 2 is set back to
            // 0, and addedReset makes the no-change path renumber the list afterwards. Only the
            // first matching row is inspected.
            if (!previewRelated) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI, null, "area_id=? and city=?", new String[]{task.areaId, task.city}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int added = cursor.getInt(cursor.getColumnIndex("added"));
                        if (added == 2) {
                            ContentValues values = new ContentValues();
                            values.put("added", 0);
                            context.getContentResolver().update(WeatherContract.CityOrder.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{task.city, task.areaId});
                            addedReset = true;
                            WeatherLog.error("LocalCityLocateTask", "locate success adjust added to 0");
                        }
                    }
                } catch (Exception e) {
                    WeatherLog.error("LocalCityLocateTask", e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            updateIntent.putExtra("source_from", "locate_result_not_null");
            // Starts true, so a query that throws is treated as a city change.
            boolean cityNeedChange = true;
            Cursor cursor = null;
            try {
                // Reads the current local rows sorted by orderid; only the first, lowest-ordered
                // one is compared.
                cursor = context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI, null, "local=?", new String[]{"local"}, "orderid");
                if (cursor != null && cursor.moveToFirst()) {
                    String cityId = cursor.getString(cursor.getColumnIndex("area_id"));
                    String localCity = cursor.getString(cursor.getColumnIndex("city"));
                    // The comparison is loose: ids match when one ends with the other, and names
                    // match when one starts with the other. For example a stored id "AB12" and a
                    // located "12" match, as do a stored "Eastside District" and a located
                    // "Eastside". A match adopts the stored spelling and skips the change.
                    if (TextUtils.isEmpty(localCity) || TextUtils.isEmpty(cityId) || (!cityId.endsWith(task.areaId) && !task.areaId.endsWith(cityId)) || !localCity.startsWith(task.city) && !task.city.startsWith(localCity)) {
                        cityNeedChange = true;
                    } else {
                        task.city = localCity;
                        task.areaId = cityId;
                        cityNeedChange = false;
                    }
                } else {
                    cityNeedChange = true;
                }

                if (cursor == null || cursor.getCount() == 0) {
                    cityNeedChange = true;
                }
            } catch (Exception e) {
                WeatherLog.error("LocalCityLocateTask", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // changeMode is sent as the result extra. It is 1 when there was no local row, or when
            // the located city was new and the old local row is deleted. It is 2 when the city was
            // new and the old one kept, 3 when an existing row is marked local and the old local
            // deleted, and 4 when an existing row is marked and nothing deleted.
            if (cityNeedChange) {
                Cursor localCursor = null;
                try {
                    localCursor = context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI, null, "local = ?", new String[]{"local"}, null);
                    if (localCursor == null || localCursor.getCount() == 0) {
                        // With no local row there is nothing to compare or delete, so the located
                        // city is simply inserted.
                        task.addCity();
                        changeMode = 1;
                    } else if (!localCursor.moveToFirst()) {
                        changeMode = 1;
                    } else {
                        // getColumnIndexOrThrow makes a missing column throw into the outer catch,
                        // which sets changeMode to 1.
                        int added = localCursor.getInt(localCursor.getColumnIndexOrThrow("added"));
                        String localCityId = localCursor.getString(localCursor.getColumnIndexOrThrow("area_id"));
                        String localCityName = localCursor.getString(localCursor.getColumnIndexOrThrow("city"));
                        // An old local row with added == 0 is deleted once another city becomes
                        // local, and other added values keep it. A row with the located id but a
                        // different name is always replaced.
                        boolean needDelete = added == 0;
                        if (TextUtils.equals(localCityId, task.areaId) && !TextUtils.equals(localCityName, task.city)) {
                            needDelete = true;
                        }

                        // getOrderIdOfCity may fuzzy-match an existing row and rewrite task.city
                        // and task.areaId to it, so markLocalCity and the comparison that follows
                        // act on that stored row.
                        if (task.getOrderIdOfCity(task.areaId, task.city) == -1) {
                            task.addCity();
                            changeMode = needDelete ? 1 : 2;
                        } else {
                            task.markLocalCity();
                            // Example: located "Eastside" with id "12" fuzzy-matches old local
                            // "Eastside District" / "AB12". Both task fields now equal the old
                            // row's, so needDelete is cleared and changeMode becomes 4.
                            if (TextUtils.equals(localCityId, task.areaId) && TextUtils.equals(localCityName, task.city)) {
                                needDelete = false;
                            }
                            if (!needDelete) {
                                changeMode = 4;
                            }
                        }

                        try {
                            if (needDelete) {
                                // This deletes the previous local city's rows across all weather
                                // tables. It is skipped when the new city was fuzzy-matched onto
                                // that same row.
                                task.deleteCity(localCityId, localCityName);
                            } else if (AppSettings.getDoubleClockWidgetStatus() == 2) {
                                // keep the current city right behind the local one
                                String[] cityInfo = AppSettings.getRecommendCity();
                                // getRecommendCity gives the name at index 0 and the id at index
                                // 1. These orderid writes only set the sort order that
                                // reorderCities reads next, and it then renumbers every row.
                                String currentCity = cityInfo[0];
                                String currentCityId = cityInfo[1];
                                ContentValues values = new ContentValues();
                                values.put("orderid", 1);
                                context.getContentResolver().update(WeatherContract.CityOrder.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{currentCity, currentCityId});
                                values.clear();
                                values.put("orderid", 2);
                                context.getContentResolver().update(WeatherContract.CityOrder.CONTENT_URI, values, "city = ? AND area_id = ?", new String[]{localCityName, localCityId});
                            }
                        } catch (Exception e) {
                            WeatherLog.error("LocalCityLocateTask", e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // An exception here still reaches reorderCities and both broadcasts, reporting
                    // result 1.
                    changeMode = 1;
                    WeatherLog.error("LocalCityLocateTask", e.getMessage());
                } finally {
                    if (localCursor != null) {
                        localCursor.close();
                    }
                }

                // Renumbering runs after any add, mark or delete, so orderid values and local
                // flags follow the new local city before the broadcasts go out.
                task.reorderCities();
                WeatherLog.verbose("LocalCityLocateTask", "notifyLocateResult localcity  change, start update. " + changeMode);
                locateIntent.putExtra("result", changeMode);
                context.sendBroadcast(locateIntent);
                // The update request carries the possibly rewritten city and areaId plus the
                // coordinates parsed in doInBackground.
                updateIntent.putExtra("local", true);
                updateIntent.putExtra("city", task.city);
                updateIntent.putExtra("cityId", task.areaId);
                updateIntent.putExtra("timezone", timezone);
                updateIntent.putExtra("countrycode", task.countryCode);
                updateIntent.putExtra("weatherinfo", task.weatherInfo);
                updateIntent.putExtra("latitude", task.latitude);
                updateIntent.putExtra("longitude", task.longitude);
                context.sendBroadcast(updateIntent);
            } else {
                // No row was added or marked on this path, but a reset added flag still calls for
                // a renumbering pass.
                if (addedReset) {
                    task.reorderCities();
                }

                // In preview mode the matched local row is flagged added = 2, the same value
                // addCity and markLocalCity write for preview rows.
                if (previewRelated) {
                    WeatherLog.verbose("LocalCityLocateTask", "updateAddedLocalCity,mPreviewRelated" + previewRelated);

                    try {
                        ContentValues values = new ContentValues();
                        values.put("added", 2);
                        context.getContentResolver().update(WeatherContract.CityOrder.CONTENT_URI, values, "area_id=? and city=?", new String[]{task.areaId, task.city});
                    } catch (Exception e) {
                        WeatherLog.error("LocalCityLocateTask", e.getMessage());
                    }
                }

                locateIntent.putExtra("city", task.city);
                locateIntent.putExtra("cityId", task.areaId);
                updateIntent.putExtra("city", task.city);
                updateIntent.putExtra("cityId", task.areaId);
                updateIntent.putExtra("timezone", timezone);
                updateIntent.putExtra("countrycode", task.countryCode);
                // The three endings differ only in the update broadcast. A manual locate or stale
                // data per needsDataUpdate sends one, while fresh data sends only the locate
                // result with reset set; all three report result 0.
                if (task.manualLocate) {
                    WeatherLog.verbose("LocalCityLocateTask", "notifyLocateResult localcity no change, but mManualLocate is true");
                    locateIntent.putExtra("result", 0);
                    context.sendBroadcast(locateIntent);
                    updateIntent.putExtra("local", true);
                    updateIntent.putExtra("city", task.city);
                    updateIntent.putExtra("cityId", task.areaId);
                    updateIntent.putExtra("timezone", timezone);
                    updateIntent.putExtra("countrycode", task.countryCode);
                    updateIntent.putExtra("weatherinfo", task.weatherInfo);
                    updateIntent.putExtra("latitude", task.latitude);
                    updateIntent.putExtra("longitude", task.longitude);
                    context.sendBroadcast(updateIntent);
                } else if (weatherUtils.needsDataUpdate(task.areaId, task.city)) {
                    WeatherLog.verbose("LocalCityLocateTask", "notifyLocateResult localcity no change, but time old, update now.");
                    locateIntent.putExtra("result", 0);
                    context.sendBroadcast(locateIntent);
                    updateIntent.putExtra("local", true);
                    updateIntent.putExtra("city", task.city);
                    updateIntent.putExtra("cityId", task.areaId);
                    updateIntent.putExtra("timezone", timezone);
                    updateIntent.putExtra("countrycode", task.countryCode);
                    updateIntent.putExtra("weatherinfo", task.weatherInfo);
                    updateIntent.putExtra("latitude", task.latitude);
                    updateIntent.putExtra("longitude", task.longitude);
                    context.sendBroadcast(updateIntent);
                } else {
                    WeatherLog.verbose("LocalCityLocateTask", "notifyLocateResult localcity no change, time new, don't update.");
                    locateIntent.putExtra("result", 0);
                    locateIntent.putExtra("reset", true);
                    context.sendBroadcast(locateIntent);
                }
            }

            // A missing parent city falls back to the normalized locality, from which the
            // R.string.desc_city text has been removed.
            if (TextUtils.isEmpty(task.parentCity)) {
                task.parentCity = task.locality;
            }

            // addUsualCity receives the possibly rewritten city and areaId together with the reply
            // data passed in.
            task.weatherUtils.addUsualCity(task.province, task.parentCity, task.parentId, task.city, task.areaId, task.timeZone, task.countryCode, data);

            WeatherLog.debug("LocalCityLocateTask", "addUsualCity2:mParentCity:" + task.parentCity + ",parentId:" + task.parentId + ",subLocality:" + task.city + ",areaId:" + task.areaId);
        } else {
            // Fallback: with no usable located city, the first row from
            // AppSettings.queryCityOrder(true) is used if its local column is non-empty. Otherwise
            // these values stay empty and a failure is broadcast.
            Cursor cursor = null;
            String localCity = "";
            String cityId = "";
            String timezone = "";
            String countryCode = "";
            String parentId = "";
            try {
                cursor = AppSettings.queryCityOrder(true);
                if (cursor != null && cursor.moveToFirst()) {
                    String local = cursor.getString(cursor.getColumnIndex("local"));
                    if (local != null && !"".equals(local)) {
                        int areaIdIdx = cursor.getColumnIndex("area_id");
                        int cityIdx = cursor.getColumnIndex("city");
                        int timezoneIdx = cursor.getColumnIndex("timezone");
                        int countryCodeIdx = cursor.getColumnIndex("countrycode");
                        int parentIdIdx = cursor.getColumnIndex("parent_id");
                        cityId = cursor.getString(areaIdIdx);
                        localCity = cursor.getString(cityIdx);
                        timezone = cursor.getString(timezoneIdx);
                        countryCode = cursor.getString(countryCodeIdx);
                        parentId = cursor.getString(parentIdIdx);
                    }
                }
            } catch (Exception e) {
                WeatherLog.error("LocalCityLocateTask", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // results only repackages the five values read above; empty strings remain when no
            // local row was found.
            String[] results = new String[]{localCity, cityId, timezone, countryCode, parentId};
            String resultCity = results[0];
            String resultCityId = results[1];
            String resultTimezone = results[2];
            String resultCountryCode = results[3];
            String resultParentId = results[4];
            if (!TextUtils.isEmpty(resultCityId) && !TextUtils.isEmpty(resultCity)) {
                Intent intent = new Intent("com.vivo.weather.ACTION_LOCATE_SUCCESS");
                // Here the update intent goes out before the success intent, and only when the
                // stored data needs refreshing.
                if (weatherUtils.needsDataUpdate(resultCityId, resultCity)) {
                    Intent updateIntent = (new Intent("com.vivo.weather.update.ALARM_ALERT")).setComponent(AppSettings.weatherReceiver);
                    updateIntent.putExtra("local", true);
                    updateIntent.putExtra("city", resultCity);
                    updateIntent.putExtra("cityId", resultCityId);
                    updateIntent.putExtra("timezone", resultTimezone);
                    updateIntent.putExtra("countrycode", resultCountryCode);
                    updateIntent.putExtra("app", locateFrom);
                    updateIntent.putExtra("source_from", "locate_result_null");
                    context.sendBroadcast(updateIntent);
                } else {
                    intent.putExtra("reset", true);
                }

                intent.putExtra("preview_manual_added_city", task.previewManualAdded);
                context.sendBroadcast(intent);
                // Unlike the success branch, this call uses the task's locality as parent city and
                // takes the other fields from the stored row.
                task.weatherUtils.addUsualCity(task.province, task.locality, resultParentId, resultCity, resultCityId, resultTimezone, resultCountryCode, data);
                WeatherLog.debug("LocalCityLocateTask", "addUsualCity:locality:" + task.locality + ",parentId:" + resultParentId + ",subLocality:" + resultCity + ",areaId:" + resultCityId);
            } else {
                // The failure broadcast carries no extras.
                context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
            }
        }
    }

    /**
     * Inserts the located city into every per-city table that lacks it. The order row gets orderid
     * 0 and, in preview, added == 2. It also gets AppSettings.DEFAULT_ROW_COUNT blank daily rows, one air
     * quality row and 24 blank hourly rows. Each table is checked separately, so partial leftovers
     * are filled in without duplicating rows. One exception stops the remaining inserts.
     */
    public final void addCity() {
        String cityId = this.areaId;
        boolean previewRelated = this.previewRelated;
        WeatherLog.verbose("LocalCityLocateTask", "add:" + city + ", " + cityId + ", mPreviewRelated = " + previewRelated);

        try {
            // cityOrderExists leaves this.city alone, but each has*Table check below may reset it
            // from stored rows, so later inserts use that value.
            if (!cityOrderExists(this.areaId, this.city)) {
                ContentValues values = new ContentValues();
                values.put("city", this.city);
                values.put("area_id", this.areaId);
                values.put("orderid", 0);
                if (previewRelated) {
                    values.put("added", 2);
                }

                // Without previewRelated the added column is left unset in this insert.
                this.context.getContentResolver().insert(WeatherContract.CityOrder.CONTENT_URI, values);
            }

            if (!this.hasCityInDailyTable(this.areaId, this.city)) {
                ContentValues[] values = new ContentValues[AppSettings.DEFAULT_ROW_COUNT];

                // Loop bound and array size must stay equal, or bulkInsert receives null entries
                // or the loop overruns the array.
                for(int i = 0; i < AppSettings.DEFAULT_ROW_COUNT; ++i) {
                    ContentValues dailyValues = new ContentValues();
                    dailyValues.put("city", this.city);
                    dailyValues.put("area_id", this.areaId);
                    values[i] = dailyValues;
                }

                this.context.getContentResolver().bulkInsert(WeatherContract.WeatherMessage.CONTENT_URI, values);
            }

            if (!this.hasCityInCityTable(this.areaId, this.city)) {
                ContentValues values = new ContentValues();
                values.put("city", this.city);
                values.put("area_id", this.areaId);
                this.context.getContentResolver().insert(WeatherContract.CityAqi.CONTENT_URI, values);
            }

            if (!this.hasCityInHourlyTable(this.areaId, this.city)) {
                ContentValues[] values = new ContentValues[24];

                // Exactly 24 blank rows; this bound and the array size above must change together.
                for(int i = 0; i < 24; ++i) {
                    ContentValues hourlyValues = new ContentValues();
                    hourlyValues.put("city", city);
                    hourlyValues.put("area_id", areaId);
                    values[i] = hourlyValues;
                }

                this.context.getContentResolver().bulkInsert(WeatherContract.HourData.CONTENT_URI, values);
            }
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", e.getMessage());
        }

    }

    /**
     * Checks the CityAqi table, not CityOrder, for a row with this id and name. When rows exist,
     * this.city is set to the city value of the last one read. A query that throws reports false,
     * which makes addCity insert.
     */
    public final boolean hasCityInCityTable(String areaId, String localCity) {
        Cursor cityCur = null;
        boolean hasData = false;
        try {
            cityCur = this.context.getContentResolver().query(WeatherContract.CityAqi.CONTENT_URI, null, "area_id=? and city=?", new String[]{areaId, localCity}, null);
            if (cityCur != null && cityCur.getCount() > 0) {
                while(cityCur.moveToNext()) {
                    // Every row is visited only to keep the last one's city value.
                    this.city = cityCur.getString(cityCur.getColumnIndex("city"));
                }
                hasData = true;
            }
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", e.getMessage());
        } finally {
            if (cityCur != null) {
                cityCur.close();
            }
        }
        return hasData;
    }

    /**
     * Exact match on both id and name; unlike the has*Table helpers it leaves this.city untouched.
     * A query that throws is logged and read as absent.
     */
    public final boolean cityOrderExists(String areaId, String city) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI, null, "area_id=? and city=?", new String[]{areaId, city}, null);
            if(cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", "cityOrderExists exception" + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Runs on the AsyncTask worker thread and returns null on every path; its effects are the task
     * fields, the LocalWeather row with _id 1, and the queued request. It returns before any
     * request when settings or location data are missing or the coordinates are out of range.
     * Outside overseas mode it also returns early when no city name can be derived.
     */
    @Override
    public final String doInBackground(String... params) {
        if (this.weatherUtils == null) {
            WeatherLog.verbose("LocalCityLocateTask", "getCityInfoWithLocation but mWeatherUtils is null,return");
            return null;
        }
        HashMap locationResult = this.locationParams;
        if (locationResult == null || locationResult.size() == 0) {
            WeatherLog.verbose("LocalCityLocateTask", "getCityNameWithLocation mLocationResult is null, return.");
            return null;
        }
        // A throw here is only logged: the coordinates and address fields keep what they held, and
        // the steps below still run with them.
        try {
            this.latitude = Double.parseDouble((String)locationResult.get("latitude"));
            this.longitude = Double.parseDouble((String)locationResult.get("longitude"));
            // Only the range is checked; a missing coordinate key makes parseDouble throw, which
            // lands in the catch below.
            if (this.latitude < -90.0D || this.latitude > 90.0D) {
                WeatherLog.verbose("LocalCityLocateTask", "getCityNameWithLoc lat err " + this.latitude);
                return null;
            }

            if (this.longitude < -180.0D || this.longitude > 180.0D) {
                WeatherLog.verbose("LocalCityLocateTask", "getCityNameWithLoc lng err " + this.longitude);
                return null;
            }

            this.countryCode = (String)locationResult.get("countryCode");
            this.country = (String)locationResult.get("countryName");
            this.province = (String)locationResult.get("province");
            this.subAdminArea = (String)locationResult.get("subAdminArea");
            this.locality = (String)locationResult.get("locality");
            this.subLocality = (String)locationResult.get("subLocality");
            this.thoroughfare = (String)locationResult.get("thoroughfare");
        } catch (Exception e) {
            WeatherLog.errorWithException("LocalCityLocateTask", "getCityInfoWithLocation Exception", e);
        }

        // Each address field becomes a non-null string, so the isEmpty checks, string joins and
        // domestic post parameters below see "" instead of null.
        if (this.countryCode == null) {
            this.countryCode = "";
        }

        if (this.country == null) {
            this.country = "";
        }

        if (this.province == null) {
            this.province = "";
        }

        if (this.subAdminArea == null) {
            this.subAdminArea = "";
        }

        if (this.locality == null) {
            this.locality = "";
        } else if (this.locality.endsWith(this.context.getString(R.string.desc_city))) {
            this.locality = this.locality.replace(this.context.getString(R.string.desc_city), "");
        }

        if (this.subLocality == null) {
            this.subLocality = "";
        }

        if (this.thoroughfare == null) {
            this.thoroughfare = "";
        }

        WeatherLog.verbose("LocalCityLocateTask", "countryCode************ " + this.countryCode + ",mCountryName " + this.country + ",mAdminArea " + this.province + ",mSubAdminArea " + this.subAdminArea + ",mLocalCity " + this.locality + ",mSubLocalCity " + this.subLocality + ",mThoroughfare " + this.thoroughfare);
        String province = this.province;
        String subAdminArea = this.subAdminArea;
        String locality = this.locality;
        String subLocality = this.subLocality;
        // Localities listed in R.array.localCity_not_need_report_ffpm skip the abnormal-location
        // report below; the match is exact and uses the normalized locality.
        String[] localCities = this.context.getResources().getStringArray(R.array.localCity_not_need_report_ffpm);
        boolean needReport = true;

        for(int i = 0; i < localCities.length; ++i) {
            if (localCities[i].equals(this.locality)) {
                needReport = false;
                break;
            }
        }

        String city;
        // The most specific non-empty field wins: subLocality, then locality, subAdminArea and
        // province, and each fallback past subLocality is reported with its own code. For example
        // an empty subLocality with locality "Eastside" sets city to "Eastside" and reports code
        // "1".
        if (!TextUtils.isEmpty(subLocality)) {
            city = subLocality;
        } else if (!TextUtils.isEmpty(locality)) {
            city = locality;
            if (needReport) {
                ConfigErrorListener.getInstance();
                ConfigErrorListener.reportLocationAbnormal(String.valueOf(this.longitude), String.valueOf(this.latitude), buildLocationKey(), "1");
            }
        } else if (!TextUtils.isEmpty(subAdminArea)) {
            city = subAdminArea;
            if (needReport) {
                ConfigErrorListener.getInstance();
                ConfigErrorListener.reportLocationAbnormal(String.valueOf(this.longitude), String.valueOf(this.latitude), buildLocationKey(), "2");
            }

        } else if (!TextUtils.isEmpty(province)) {
            city = province;
            if (needReport) {
                ConfigErrorListener.getInstance();
                ConfigErrorListener.reportLocationAbnormal(String.valueOf(this.longitude), String.valueOf(this.latitude), buildLocationKey(), "3");
            }

        } else {
            city = "";
        }

        this.city = city;
        WeatherLog.verbose("LocalCityLocateTask", "getCityInfoWithLoc,mCity = " + this.city);
        // Outside overseas mode an empty city ends the task without a request; overseas mode
        // continues with whatever city resulted.
        if (!AppSettings.sIsOverseas && TextUtils.isEmpty(this.city)) {
            return null;
        }

        // The raw strings from the map, not the parsed doubles, are encoded and stored; an empty
        // value is only logged.
        String lat = (String)locationResult.get("latitude");
        String lng = (String)locationResult.get("longitude");
        NetUtils weatherCache = this.weatherCache;
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            WeatherLog.verbose("LocalCityLocateTask", "updateLatAndLng start but lat or lng is null,lat = " + lat + ",lng = " + lng);
        }

        try {
            ContentValues values = new ContentValues();

            try {
                // A failure here is logged and the update below still runs with whatever the
                // strings hold at that point. this.thoroughfare keeps the encoded form afterwards.
                lat = weatherCache.encodeString(lat);
                lng = weatherCache.encodeString(lng);
                this.thoroughfare = weatherCache.encodeString(this.thoroughfare);
            } catch (Exception e) {
                WeatherLog.error("LocalCityLocateTask", "updateLatitudeAndLongitude() excep:" + e.getMessage());
            }

            values.put("latitude", lat);
            values.put("longitude", lng);
            values.put("street", this.thoroughfare);
            // Writes to the LocalWeather row with _id 1 only, so a single stored location is kept.
            this.context.getContentResolver().update(WeatherContract.LocalWeather.CONTENT_URI, values, "_id = ?", new String[]{"1"});
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", "updateLatitudeAndLongitude update err," + e.getMessage());
        }

        // Overseas mode sends an empty location key and extra value; otherwise locationKey goes
        // through AppSettings.formatLocationKey first.
        if (AppSettings.sIsOverseas) {
            this.requestWeatherLocate("", "");
            return null;
        }
        this.requestWeatherLocate(AppSettings.formatLocationKey(this.locationKey), this.extraParam);
        return null;
    }

    /**
     * Removes a city's rows from six per-city tables matching both id and name, and from the
     * Banner table by id alone, then sets position 0 in the CurrentCity row with _id 1. The two
     * steps use separate try blocks, so the position reset runs even when a delete throws, though
     * a throwing delete skips the deletes after it.
     */
    public final void deleteCity(String cityId, String localCity) {
        try {
            this.context.getContentResolver().delete(WeatherContract.CityOrder.CONTENT_URI, "area_id=? AND city=?", new String[]{cityId, localCity});
            this.context.getContentResolver().delete(WeatherContract.WeatherMessage.CONTENT_URI, "area_id=? AND city=?", new String[]{cityId, localCity});
            this.context.getContentResolver().delete(WeatherContract.HourData.CONTENT_URI, "area_id=? AND city=?", new String[]{cityId, localCity});
            this.context.getContentResolver().delete(WeatherContract.CityAqi.CONTENT_URI, "area_id=? AND city=?", new String[]{cityId, localCity});
            this.context.getContentResolver().delete(WeatherContract.WeatherIndex.CONTENT_URI, "area_id=? AND city=?", new String[]{cityId, localCity});
            this.context.getContentResolver().delete(WeatherContract.RainNotify.CONTENT_URI, "area_id=? AND city=?", new String[]{cityId, localCity});
            this.context.getContentResolver().delete(WeatherContract.Banner.CONTENT_URI, "area_id=?", new String[]{cityId});
        } catch (Exception e) {
            WeatherLog.errorWithException("LocalCityLocateTask", "deleteCity Exception", e);
        }

        try {
            ContentValues values = new ContentValues();
            values.put("position", 0);
            this.context.getContentResolver().update(WeatherContract.CurrentCity.CONTENT_URI, values, "_id=1", null);
        } catch (Exception e) {
            WeatherLog.errorWithException("LocalCityLocateTask", "deleteCity getContentResolver().update Exception", e);
        }

    }

    /**
     * Joins four address fields with "#" and keeps empty ones as empty slots: country "A",
     * province "B", locality "C" and an empty subLocality give "A#B#C#".
     */
    public final String buildLocationKey() {
        return this.country + "#" + this.province + "#" + this.locality + "#" + this.subLocality;
    }

    /**
     * Returns the orderid of the located city or -1 when nothing matches. The exact pass compares
     * the id exactly and the name with LIKE, taking the first row in orderid order. The loose pass
     * below may rewrite this.city and this.areaId.
     */
    public final int getOrderIdOfCity(String cityId, String localCity) {
        int orderId = -1;
        Cursor cursor = null;

        try {
            cursor = this.context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI, null, "area_id=? AND city like ?", new String[]{cityId, localCity}, "orderid");
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                orderId = cursor.getInt(cursor.getColumnIndexOrThrow("orderid"));
            }

            if(orderId == -1) {
                if(cursor != null) {
                    cursor.close();
                    cursor = null;
                }

                // fall back to a fuzzy match over all cities
                cursor = AppSettings.queryCityOrder(true);
                if(cursor != null && cursor.moveToFirst()) {
                    do {
                        String orderCity = cursor.getString(cursor.getColumnIndex("city"));
                        String orderAreaId = cursor.getString(cursor.getColumnIndex("area_id"));
                        // Containment is checked both ways for both fields, so "Eastside" / "12"
                        // matches a stored "Eastside District" / "AB12". The first such row wins,
                        // and its stored name and id replace the task's.
                        if((localCity.contains(orderCity) || orderCity.contains(localCity)) && (cityId.contains(orderAreaId) || orderAreaId.contains(cityId))) {
                            WeatherLog.verbose("LocalCityLocateTask", "getOrderIdOfCity got it, " + orderCity + orderAreaId + localCity + cityId);
                            orderId = cursor.getInt(cursor.getColumnIndex("orderid"));
                            this.city = orderCity;
                            this.areaId = orderAreaId;
                            break;
                        }
                    } while(cursor.moveToNext());

                    WeatherLog.verbose("LocalCityLocateTask", "do--while id = " + orderId);
                }
            }
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return orderId;
    }

    /**
     * Same pattern as hasCityInCityTable, for the HourData table: true when any row exists, with
     * this.city set from the last row read.
     */
    public final boolean hasCityInHourlyTable(String areaId, String city) {
        boolean hasData = false;
        Cursor cursor = null;

        try {
            cursor = this.context.getContentResolver().query(WeatherContract.HourData.CONTENT_URI, null, "area_id=? and city=?", new String[]{areaId, city}, null);
            if(cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    this.city = cursor.getString(cursor.getColumnIndex("city"));
                }

                hasData = true;
            }
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }
        return hasData;
    }

    /**
     * Returns every CityOrder row sorted by orderid, or null when the query throws; the caller
     * must close the cursor, as reorderCities does.
     */
    public final Cursor queryCityOrder() {
        Cursor cursor = null;

        try {
            cursor = this.context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI, null, null, null, "orderid");
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", e.getMessage());
        }

        return cursor;
    }

    /**
     * Rewrites orderid and the local flag of every CityOrder row in one pass over the rows sorted
     * by orderid. A row is flagged local when its area_id equals this.areaId, whatever its name.
     * If the first row is local, rows are numbered 1, 2, 3 in order; otherwise local rows get 1
     * and each other row gets its 1-based position plus one.
     */
    public final void reorderCities() {
        Cursor cursor = null;

        try {
            cursor = this.queryCityOrder();
            if(cursor != null && cursor.getCount() > 0) {
                int offset = 0;
                cursor.moveToFirst();
                // Only the first row decides which numbering scheme is used for the whole pass.
                String localCityAreaId = cursor.getString(cursor.getColumnIndexOrThrow("area_id"));
                boolean isCurrentLocal = TextUtils.equals(this.areaId, localCityAreaId);

                int index;
                do {
                    index = offset + 1;
                    String areaId = cursor.getString(cursor.getColumnIndexOrThrow("area_id"));
                    String city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
                    boolean isLocal = TextUtils.equals(this.areaId, areaId);
                    ContentValues values = new ContentValues();
                    values.put("local", isLocal?"local":"");
                    // Example: rows A, B (local), C in that order give A = 2, B = 1, C = 4,
                    // because offset holds the previous position and adding 2 lands one past the
                    // current position.
                    if(!isCurrentLocal) {
                        if(isLocal) {
                            values.put("orderid", 1);
                        } else {
                            offset += 2;
                            values.put("orderid", offset);
                        }
                    } else {
                        values.put("orderid", index);
                    }

                    WeatherLog.verbose("LocalCityLocateTask", "cityId = " + areaId + ",city = " + city + ",index = " + index);
                    this.context.getContentResolver().update(WeatherContract.CityOrder.CONTENT_URI, values, "area_id=? AND city=?", new String[]{areaId, city});
                    // offset becomes this row's 1-based position, so the next non-local row's
                    // offset + 2 equals its own position plus one.
                    offset = index;
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Flags the row matching this.areaId and this.city as local with orderid 0, so it sorts ahead
     * of rows with positive orderid when reorderCities runs next. In preview mode it also sets
     * added = 2. Other rows keep their local flag until reorderCities rewrites it.
     */
    public final void markLocalCity() {
        boolean previewRelated = this.previewRelated;
        WeatherLog.verbose("LocalCityLocateTask", "update,mPreviewRelated" + previewRelated);

        try {
            ContentValues values = new ContentValues();
            values.put("local", "local");
            values.put("orderid", 0);
            if(previewRelated) {
                values.put("added", 2);
            }

            this.context.getContentResolver().update(WeatherContract.CityOrder.CONTENT_URI, values, "area_id=? and city=?", new String[]{this.areaId, this.city});
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", e.getMessage());
        }

    }

    /**
     * Builds and queues the locate request and starts a 36-second timer. Overseas mode builds a
     * secured query URL and sends an empty parameter map, while domestic mode posts to
     * NetUtils.getWeatherApiUrl with parameters from getWeatherLocatePostParams. Either way every
     * earlier request tagged locate_url is cancelled first.
     */
    public final void requestWeatherLocate(String locationKey, String extraParam) {
        HashMap postData = new HashMap<>();
        boolean isForeign = AppSettings.sIsOverseas;
        boolean isFromApp = this.isFromApp;
        NetUtils repo = this.weatherCache;
        String defaultAuto = "0";
        Map param;
        String url;
        if(isForeign) {
            double lat = this.latitude;
            double lon = this.longitude;
            String auto;
            if(isFromApp) {
                auto = "0";
            } else {
                auto = "1";
            }

            // This context comes from the shared NetUtils instance and feeds the language and SIM
            // lookups below.
            Context mContext = (Context) repo.context;
            String replaceString = "";
            String baseUrl = ConfigManager.getInstance().getDomain() + "/v5/getweather";
            String testDomain = AppSettings.getDemesticHost();
            // A non-empty AppSettings.getDemesticHost value replaces the configured domain in
            // front of the same path.
            if(!TextUtils.isEmpty(testDomain)) {
                baseUrl = testDomain.concat("/v5/getweather");
                WeatherLog.verbose("NetUtils", "getWeatherLocateUrl NetUtils is for test");
            }

            WeatherLog.verbose("NetUtils", "getWeatherLocateUrl countryName:, province:, subadminarea:, localCity:, subLocalCity:, locationKey:");
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon();

            try {
                // setScale(3, 4) rounds half up to three decimals, since 4 is
                // BigDecimal.ROUND_HALF_UP: 31.23456 becomes 31.235. The 180 and 360 start values
                // survive rounding unchanged and are sent as empty strings.
                double newlat = (new BigDecimal(lat)).setScale(3, 4).doubleValue();
                double newlon = (new BigDecimal(lon)).setScale(3, 4).doubleValue();
                // 180 / 360 mark a missing coordinate
                builder.appendQueryParameter("lat", (new StringBuilder()).append(newlat == 180.0D ? "" : (Object) Double.valueOf(newlat)).append("").toString());
                builder.appendQueryParameter("lon", (new StringBuilder()).append(newlon == 360.0D ? "" : (Object) Double.valueOf(newlon)).append("").toString());
                if(!TextUtils.isEmpty("")) {
                    builder.appendQueryParameter("locationKey", "");
                }

                String encodeCountryCode = URLEncoder.encode("", "utf-8");
                String encodeCountryName = URLEncoder.encode("", "utf-8");
                String encodeProvince = URLEncoder.encode("", "utf-8");
                String encodeSubAdminArea = URLEncoder.encode("", "utf-8");
                String encodeLocalCity = URLEncoder.encode("", "utf-8");
                String encodeSubLocalCity = URLEncoder.encode("", "utf-8");
                builder.appendQueryParameter("model", repo.model);
                builder.appendQueryParameter("elapsedtime", String.valueOf(SystemClock.elapsedRealtime()));
                builder.appendQueryParameter("countryCode", encodeCountryCode.concat(""));
                builder.appendQueryParameter("country", encodeCountryName.concat(""));
                builder.appendQueryParameter("province", encodeProvince.concat(""));
                builder.appendQueryParameter("subadminarea", encodeSubAdminArea.concat(""));
                builder.appendQueryParameter("city", encodeLocalCity.concat(""));
                builder.appendQueryParameter("area", encodeSubLocalCity.concat(""));
                builder.appendQueryParameter("cfrom", "0");
                builder.appendQueryParameter("version", repo.versionCode);
                // userType is 2 on tablets, 3 on foldables and 1 otherwise; tablet wins when both
                // flags are set.
                builder.appendQueryParameter("userType", DeviceUtils.isTablet?"2":(DeviceUtils.isFoldable?"3":"1"));
                builder.appendQueryParameter("auto", !TextUtils.isEmpty(auto) ? auto : defaultAuto);
                builder.appendQueryParameter("showYesterday", "true");
                builder.appendQueryParameter("showLastHourTemp", "true");
                String languageCode = AppSettings.getLanguageCode(mContext);
                // The language code is lowercased with underscores turned into hyphens, so "zh_CN"
                // becomes "zh-cn".
                String language = languageCode.replace("_", "-").toLowerCase(Locale.getDefault());
                builder.appendQueryParameter("language", language);
            } catch (Exception e) {
                WeatherLog.error("NetUtils", e.getMessage());
            }

            try {
                HashMap securityParams = new HashMap<>();
                securityParams = NetUtils.getSimParams(mContext);
                String networkType = NetUtils.getNetworkName(mContext);
                // The SIM and network parameters are added only when a network name is available;
                // a null name leaves all six out.
                if(networkType != null) {
                    builder.appendQueryParameter("st1", "" + Uri.encode((String) securityParams.get("st1")));
                    builder.appendQueryParameter("st2", "" + Uri.encode((String) securityParams.get("st2")));
                    builder.appendQueryParameter("sn1", "" + Uri.encode((String) securityParams.get("sn1")));
                    builder.appendQueryParameter("sn2", "" + Uri.encode((String) securityParams.get("sn2")));
                    builder.appendQueryParameter("ms", "" + Uri.encode((String) securityParams.get("ms")));
                    builder.appendQueryParameter("nt", "" + Uri.encode(networkType));
                }
            } catch (Exception e) {
                WeatherLog.error("NetUtils", e.getMessage());
            }

            String builtUrl = builder.toString();

            try {
                // The built URL goes through the application's security cipher; a
                // SecurityKeyException leaves url empty.
                url = WeatherProviderApplication.instance.getSecurityCipher().toSecurityUrlV2(builtUrl, 1);
            } catch (SecurityKeyException e) {
                WeatherLog.errorWithException("NetUtils", "getWeatherLocateUrl", e);
                url = "";
            }

            if(!TextUtils.isEmpty(url)) {
                // replaceString only feeds the debug log: the secured URL with every
                // AppSettings.URL_REGEX match removed.
                replaceString = Pattern.compile(AppSettings.URL_REGEX).matcher(url).replaceAll("");
            }

            WeatherLog.debug("NetUtils", "getWeatherLocateUrl,replaceString:".concat(replaceString));
            // Overseas parameters travel in the URL, so the request body map stays empty.
            param = postData;
        } else {
            url = NetUtils.getWeatherApiUrl();
            String auto;
            if(isFromApp) {
                auto = "0";
            } else {
                auto = "1";
            }

            // Domestic parameters carry every normalized address field, the coordinates,
            // locateType and the caller's key and extra values; the empty string fills the slot
            // after subLocality.
            param = this.weatherCache.getWeatherLocatePostParams(this.countryCode, this.country, this.province, this.subAdminArea, this.locality, this.subLocality, "", this.latitude, this.longitude, auto, this.locateType, locationKey, extraParam);
        }

        // Cancelling by tag first means an earlier locate request still in the queue cannot
        // deliver a reply alongside this one.
        WeatherProviderApplication.instance.getRequestQueue().cancelAll("locate_url");
        // One listener class serves as both success and error callback, and each instance holds
        // this task.
        Request request = new WeatherRequest(url, new LocalCityLocateListener(this), new LocalCityLocateListener(this), param, 7);
        // Each attempt times out after 20000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("locate_url");
        WeatherProviderApplication.instance.getRequestQueue().add(request);
        // Each request gets its own one-thread executor. Calling shutdown right after schedule
        // still lets the delayed task run, because ScheduledThreadPoolExecutor keeps delayed tasks
        // after shutdown by default; the thread then ends.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("TP-LocalCityLocateTask"));
        this.scheduledFuture = executor.schedule(new Runnable() {
            public void run() {
                // Clearing the handle when the timer fires leaves scheduledFuture null afterwards.
                LocalCityLocateTask.this.scheduledFuture = null;
                LocalCityLocateTask.this.timeoutExpired = true;
            }
        }, 36000L, TimeUnit.MILLISECONDS);
        executor.shutdown();
        // Reset for the new request; the timer sets it back to true 36000 ms after scheduling.
        this.timeoutExpired = false;
        WeatherLog.debug("LocalCityLocateTask", "mScheduledFuture schedule" + this.scheduledFuture);
    }

    /**
     * Checks the WeatherMessage table, which addCity fills with DEFAULT_ROW_COUNT rows per city.
     * Like the other has*Table helpers, it sets this.city from the last row read and returns false
     * on a query that throws.
     */
    public final boolean hasCityInDailyTable(String areaId, String city) {
        boolean hasData = false;
        Cursor cursor = null;

        try {
            cursor = this.context.getContentResolver().query(WeatherContract.WeatherMessage.CONTENT_URI, null, "area_id=? and city=?", new String[]{areaId, city}, null);
            if(cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    this.city = cursor.getString(cursor.getColumnIndex("city"));
                }

                hasData = true;
            }
        } catch (Exception e) {
            WeatherLog.error("LocalCityLocateTask", e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }
        return hasData;
    }

    /**
     * Adds nothing to the base class: doInBackground returns null on every path, and the locate
     * reply arrives through the LocalCityLocateListener callbacks instead.
     */
    @Override
    public final void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
