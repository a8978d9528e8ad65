/*
 * Turns a geocoded location map into the local city. doInBackground cleans the address fields and
 * picks the smallest non-empty area as the city name. It then writes the coordinates and street to
 * the local weather row and queues a tagged network request, with a timeout task scheduled beside
 * it. notifyLocateResult takes the filled-in task and compares the located city with the row
 * marked local in the city order table. It then adds, updates or deletes city rows and their
 * placeholder weather rows, renumbers the order and sends success, failure or update broadcasts.
 * The instance fields carry state between these stages, and several helpers overwrite city
 * (getCityOrderId also areaId) with the spelling of a stored row they matched.
 */
package app.locate;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.weather.provider.R;
import com.vivo.weather.provider.WeatherProviderApplication;

import app.weather.db.WeatherLog;
import request.RetryPolicy;
import net.zentelor.NamedThreadFactory;
import app.weather.FfpmUtils;
import app.weather.NetUtils;
import app.weather.WeatherUtils;
import weatherprovider.WeatherContract;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Resolves the local city from a location result and stores it.
 */
public final class LocalCityLocateTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "LocalCityLocateTask";

    /**
     * Address parts copied from locationResult in doInBackground. Each is forced to a non-null
     * string there, so later code can call string methods on them and pass them to broadcasts
     * without null checks.
     */
    public String countryCode = "";
    public String countryName = "";
    public String adminArea = "";
    public String subAdminArea = "";
    public String thoroughfare = "";
    public final String timezone = "";
    /**
     * Parsed from locationResult. doInBackground rejects latitude outside -90..90 and longitude
     * outside -180..180. notifyLocateResult forwards both as double extras in update broadcasts.
     */
    public double latitude = 180;
    public double longitude = 360;
    public boolean locating = false;
    public String weatherInfo = "";
    /**
     * City name chosen by the fallback in doInBackground. It is later replaced by the stored
     * spelling when a row is matched exactly (hasDailyWeather and its peers) or loosely
     * (getCityOrderId and the local-row comparison in notifyLocateResult).
     */
    public String city = "";
    /**
     * Not set anywhere in doInBackground. notifyLocateResult treats an empty value like a missing
     * city and takes the fallback branch that reuses the stored local city.
     */
    public String areaId = "";
    /**
     * When this is still empty at the end of a successful notifyLocateResult, locality is put in
     * its place before addUsualCity.
     */
    public String parentCity = "";
    public String parentId = "";
    public String locality = "";
    public String subLocality = "";

    // Used to indicate whether it's requested manually. Should report to server the update mode if true.
    public boolean fromApp = false;
    // Whether launched manually by Preview city list.
    public boolean manualLocate = false;
    // Whether launched manually by Preview city list, include the case which remove a city.
    public boolean previewRelated = false;
    // Whether the located city was already added manually in the Preview city list.
    public boolean previewAddedCity = false;

    /**
     * requestSource is mapped through WeatherUtils.getUpdateModeCode into the sourceFrom post
     * parameter. requestExtra goes into the parameters unchanged.
     */
    public final String requestSource;
    public final String requestExtra;

    /**
     * Read by the keys latitude, longitude, countryCode, countryName, province, subAdminArea,
     * locality, subLocality and thoroughfare. If it is null or empty, doInBackground stops early
     * and notifyLocateResult takes its fallback branch.
     */
    public HashMap<String, String> locationResult = null;
    /**
     * Passed unchanged to buildPostParams.
     */
    public int locateType = -1;
    public WeatherUtils weatherUtils = null;

    public boolean resultPosted = false;
    /**
     * Supplies the request URL, the post parameter map and encodeString, which is applied to the
     * stored coordinates and street.
     */
    public NetUtils preferences = null;
    /**
     * Holds the application context taken in the constructor, so the task does not keep an
     * Activity alive for as long as it runs.
     */
    @SuppressLint("StaticFieldLeak")
    public Context appContext = null;

    public boolean tasksScheduled = false;

    /**
     * Handle of the LocalCityTimeoutTask that is scheduled 36000 ms after the request is queued.
     */
    public ScheduledFuture<?> timeoutFuture;

    /**
     * Constructed by requesting the weather.
     *
     * @param context         the context
     * @param updateType      whether the update was requested from the app.
     * @param manualLocate    whether user manually launch a locating.
     * @param locationResult  the locateResult information
     * @param locateType      the locateType
     * @param previewRelated  whether the locate work is launched by preview add locate button.
     * @param requestSource   Type of request source.
     * @param requestExtra    additional request.
     */
    public LocalCityLocateTask(Context context, boolean updateType, boolean manualLocate,
                        HashMap<String, String> locationResult, int locateType,
                        boolean previewRelated, String requestSource, String requestExtra) {
        super();
        // Only the application context is kept, and the WeatherUtils and NetUtils instances are
        // fetched from it. updateType becomes fromApp, which selects "0" or "1" in the post
        // parameters and fills the app extra of update broadcasts.
        this.appContext = context.getApplicationContext();
        this.weatherUtils = WeatherUtils.getInstance(appContext);
        this.fromApp = updateType;
        this.manualLocate = manualLocate;
        this.locationResult = locationResult;
        this.locateType = locateType;
        this.preferences = NetUtils.getInstance(appContext);
        this.previewRelated = previewRelated;
        this.requestSource = requestSource;
        this.requestExtra = requestExtra;
    }

    /**
     * Overriding Android doInBackground method in the context of getting to a city name
     *
     * @param mlocationResult the locateResult information
     * @return the city name
     */
    @Override
    public final String doInBackground(String... mlocationResult) {
        // Every return in this method yields null. An early return here means nothing is stored
        // and no request is sent.
        if (weatherUtils == null) {
            WeatherLog.verbose(TAG, "getCityInfoWithLocation but mWeatherUtils is null,return");
            return null;
        }

        // An absent or empty map ends the task before any parsing, storing or networking.
        if (locationResult == null || locationResult.size() == 0) {
            WeatherLog.verbose(TAG, "getCityNameWithLocation mLocationResult is null, return.");
            return null;
        }
        try {
            // parseDouble throws when a key is missing (null) or the text is not numeric. The
            // catch below only logs, so execution goes on with the coordinates at their previous
            // values and with any address fields not yet read left as they were.
            latitude = Double.parseDouble(locationResult.get("latitude"));
            longitude = Double.parseDouble(locationResult.get("longitude"));
            // Out-of-range coordinates abort before anything is stored. For example, latitude 91
            // returns here and leaves every address field untouched.
            if ((latitude < -90) || (latitude > 90)) {
                WeatherLog.verbose(TAG, "getCityNameWithLocation latitude err " + latitude);
                return null;
            }
            if (longitude < -180 || longitude > 180) {
                WeatherLog.verbose(TAG, "getCityNameWithLocation longitude err " + longitude);
                return null;
            }
            // Address fields are read only after both range checks pass, so a rejected coordinate
            // leaves them at their earlier values.
            countryCode = locationResult.get("countryCode");
            countryName = locationResult.get("countryName");
            adminArea = locationResult.get("province");
            subAdminArea = locationResult.get("subAdminArea");
            locality = locationResult.get("locality");
            subLocality = locationResult.get("subLocality");
            thoroughfare = locationResult.get("thoroughfare");
        } catch (Exception e) {
            WeatherLog.errorWithException(TAG, "getCityInfoWithLocation Exception", e);
        }

        // Null entries become empty strings, so buildLocationKey, the TextUtils checks and the
        // post parameters see "" instead of null.
        if (countryCode == null) {
            countryCode = "";
        }

        if (countryName == null) {
            countryName = "";
        }

        if (adminArea == null) {
            adminArea = "";
        }

        if (subAdminArea == null) {
            subAdminArea = "";
        }

        if (locality == null) {
            locality = "";
        } else if (locality.endsWith(appContext.getString(R.string.city))) {
            locality = locality.replace(appContext.getString(R.string.city), "");
        }

        if (subLocality == null) {
            subLocality = "";
        }

        if (thoroughfare == null) {
            thoroughfare = "";
        }

        WeatherLog.verbose(TAG, "countryCode************ " + countryCode + ",mCountryName "
                + countryName + ",mAdminArea " + adminArea + ",mSubAdminArea " + subAdminArea
                + ",mLocalCity " + locality + ",mSubLocalCity " + subLocality + ",mThoroughfare " + thoroughfare);
        // Renames the four address levels, from largest (province) to smallest (neighborhood), for
        // the fallback below.
        String province = adminArea;
        String city = subAdminArea;
        String district = locality;
        String neighborhood = subLocality;

        // specialDistrict starts true and turns false only when locality equals an entry of
        // special_district_list. The fallback is reported to FfpmUtils only while it stays true.
        boolean specialDistrict = true;
        String[] districts = appContext.getResources().getStringArray(R.array.special_district_list);
        for (String str : districts) {
            if (str.equals(locality)) {
                specialDistrict = false;
                break;
            }
        }

        // Fall back to the next larger area when the sub locality is missing
        String targetLocation = neighborhood;
        // Trace: subLocality "" and locality "Northgate" give targetLocation "Northgate" and, if
        // Northgate is not in the list, a report with code "1". Codes "2" and "3" mark a fall to
        // subAdminArea or province. When all four levels are empty, the city ends up empty.
        if (TextUtils.isEmpty(targetLocation)) {
            if (!TextUtils.isEmpty(district)) {
                targetLocation = district;
                if (specialDistrict) {
                    FfpmUtils.getInstance().reportLocationAbnormal(String.valueOf(longitude),
                            String.valueOf(latitude), buildLocationKey(), "1");
                }
            } else if (!TextUtils.isEmpty(city)) {
                targetLocation = city;
                if (specialDistrict) {
                    FfpmUtils.getInstance().reportLocationAbnormal(String.valueOf(longitude),
                            String.valueOf(latitude), buildLocationKey(), "2");
                }
            } else if (!TextUtils.isEmpty(province)) {
                targetLocation = province;
                if (specialDistrict) {
                    FfpmUtils.getInstance().reportLocationAbnormal(String.valueOf(longitude),
                            String.valueOf(latitude), buildLocationKey(), "3");
                }
            } else {
                targetLocation = "";
            }
        }
        this.city = targetLocation;
        WeatherLog.verbose(TAG, "getCityInfoWithLocation,mCity = " + this.city);
        // No usable name, so return before the coordinates are stored or the request is sent.
        if (TextUtils.isEmpty(this.city)) {
            return null;
        }

        // Reads the raw strings again rather than formatting the parsed doubles, so the stored
        // text is exactly what the location map supplied.
        String latitudeStr = locationResult.get("latitude");
        String longitudeStr = locationResult.get("longitude");

        // Empty coordinate strings are only logged. The update below still runs and stores
        // whatever encodeString returns for them.
        if (TextUtils.isEmpty(latitudeStr) || TextUtils.isEmpty(longitudeStr)) {
            WeatherLog.verbose(TAG, "updateLatitudeAndLongitude start but latitude or longitude is null,"
                    + "latitude = " + latitudeStr + ",longitude = " + longitudeStr);
        }
        // Writes the encoded latitude, longitude and street into the local weather row with _id 1.
        // If encodeString throws partway, values already encoded stay encoded and the rest are
        // written raw. The thoroughfare field itself now holds its encoded form.
        try {
            ContentValues cv = new ContentValues();
            try {
                latitudeStr = preferences.encodeString(latitudeStr);
                longitudeStr = preferences.encodeString(longitudeStr);
                thoroughfare = preferences.encodeString(thoroughfare);
            } catch (Exception e) {
                WeatherLog.error(TAG, "updateLatitudeAndLongitude() excep:" + e.getMessage());
            }
            cv.put("latitude", latitudeStr);
            cv.put("longitude", longitudeStr);
            cv.put("street", thoroughfare);
            appContext.getContentResolver().update(WeatherContract.LocalWeather.CONTENT_URI,
                    cv, "_id = ?", new String[] { "1" });
        } catch (Exception e) {
            WeatherLog.error(TAG, "updateLatitudeAndLongitude update err," + e.getMessage());
        }
        // The post parameters combine the normalised address, the parsed doubles, "0" when fromApp
        // is true and "1" otherwise, the locate type, the mapped request source and the extra.
        String sourceFrom = WeatherUtils.getUpdateModeCode(requestSource);
        String extra = requestExtra;
        String url = preferences.getWeatherUrl();
        Map<String, String> map = preferences.buildPostParams(countryCode,
                countryName, adminArea, subAdminArea, locality,
                subLocality, "", latitude, longitude,
                fromApp ? "0" : "1",
                locateType, sourceFrom, extra);

        // Cancels earlier requests filed under the locate_url tag on the same client before adding
        // this one, which carries that tag too.
        WeatherProviderApplication.instance.getHttpDnsClient().cancelAll("locate_url");
        // Both listeners are built with this task instance itself, not with copies of its fields,
        // so they act on the same state this method filled in.
        WeatherRequest<String> request = new WeatherRequest<>(
                url, new LocalCityResponseListener(this),
                new LocalCityErrorListener(this), map);

        request.retryPolicy = new RetryPolicy(20000);
        request.tag = "locate_url";
        WeatherProviderApplication.instance.getHttpDnsClient().add(request);
        // A new one-thread executor is made for each run. It holds only the delayed
        // LocalCityTimeoutTask, which is also given this task.
        ScheduledThreadPoolExecutor timeoutExecutor =
                new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("TP-" + TAG));
        timeoutFuture = timeoutExecutor.schedule(new LocalCityTimeoutTask(this),
                36000L, TimeUnit.MILLISECONDS);
        // The scheduled timeout still runs after shutdown; the thread ends once it is done.
        timeoutExecutor.shutdown();
        tasksScheduled = false;
        WeatherLog.debug(TAG, "mScheduledFuture schedule" + timeoutFuture);

        // The located city is not returned. onPostExecute receives this null.
        return null;
    }

    /**
     * Adds nothing to AsyncTask's default handling, and the result is discarded.
     */
    @Override
    public final void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    /**
     * Reports the locate result.
     * 1.need to find out what new cities have been added
     * 2.find out if the cities have changed from last time or not
     * 3.OK, now save all this data to database
     *
     * @param cityInfo the cityInfo that located.
     * @param mRequestSource the request source passed on when the usual city is added.
     */
    public static void notifyLocateResult(LocalCityLocateTask cityInfo, String mRequestSource) {
        // Reads appContext, weatherUtils and the address fields set by the constructor and
        // doInBackground. A null cityInfo throws right here.
        WeatherLog.verbose(TAG, "notifyLocateResult " + cityInfo.city + ", "
                + cityInfo.areaId);
        Context context = cityInfo.appContext;
        // whether the preview added city
        if (cityInfo.previewRelated) {
            final String city = cityInfo.city;
            final String id = cityInfo.areaId;
            boolean newAdded = false;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        WeatherContract.CityOrder.CONTENT_URI, null, "area_id=? and city=?",
                        new String[] { id, city }, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        if (cursor.getInt(cursor.getColumnIndex("added")) == 1) {
                            newAdded = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                WeatherLog.error(TAG, "checkPreviewAddedCity exception" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            cityInfo.previewAddedCity = newAdded;
        }
        WeatherUtils instance = cityInfo.weatherUtils;
        boolean updateType = cityInfo.fromApp;
        // Fallback branch: with no location map, or no city name or id, reuse the city already
        // stored as local, if there is one.
        if (cityInfo.locationResult == null ||
                cityInfo.locationResult.size() == 0 ||
                TextUtils.isEmpty(cityInfo.city) || TextUtils.isEmpty(cityInfo.areaId)) {
            // this may caused by no net when locating
            String city = "";
            String cityId = "";
            String timezone = "";
            String countryCode = "";
            String parentId = "";
            Cursor cursor = null;
            try {
                // Only the first row of queryCityOrder(true) is used, and only if its local column
                // is non-empty. Otherwise all five values stay empty and a failure broadcast
                // follows.
                cursor = instance.queryCityOrder(true);
                if (cursor != null && cursor.moveToFirst()) {
                    String local = cursor.getString(cursor.getColumnIndex("local"));
                    if (local != null && !"".equals(local)) {
                        int cityIdColum = cursor.getColumnIndex("area_id");
                        int cityColum = cursor.getColumnIndex("city");
                        int timezoneColum = cursor.getColumnIndex("timezone");
                        int contryCodeColum = cursor.getColumnIndex("countrycode");
                        int cityParentIdColum = cursor
                                .getColumnIndex("parent_id");
                        cityId = cursor.getString(cityIdColum);
                        city = cursor.getString(cityColum);
                        timezone = cursor.getString(timezoneColum);
                        countryCode = cursor.getString(contryCodeColum);
                        parentId = cursor.getString(cityParentIdColum);
                    }
                }
            } catch (Exception e) {
                WeatherLog.error(TAG, e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // With a stored local city: when needsDataUpdate returns true, an update broadcast
            // tagged locate_result_null is sent and the success broadcast has no reset extra.
            // Otherwise no update is sent and the success broadcast carries reset true.
            if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(city)) {
                Intent intentChange = new Intent("com.vivo.weather.ACTION_LOCATE_SUCCESS");
                boolean updateEnable = instance.needsDataUpdate(cityId, city);
                if (updateEnable) {
                    Intent intentChangeUpdate = new Intent("com.vivo.weather.update.ALARM_ALERT").
                            setComponent(WeatherUtils.WEATHER_RECEIVER);
                    intentChangeUpdate.putExtra("local", true);
                    intentChangeUpdate.putExtra("city", city);
                    intentChangeUpdate.putExtra("cityId", cityId);
                    intentChangeUpdate.putExtra("timezone", timezone);
                    intentChangeUpdate.putExtra("countrycode", countryCode);
                    intentChangeUpdate.putExtra("app", updateType);
                    intentChangeUpdate.putExtra("source_from", "locate_result_null");
                    context.sendBroadcast(intentChangeUpdate);
                } else {
                    intentChange.putExtra("reset", true);
                }
                intentChange.putExtra("preview_manual_added_city", cityInfo.previewAddedCity);
                context.sendBroadcast(intentChange);

                // add to goup weather when mParentCity is null
                instance.addUsualCity(cityInfo.adminArea,
                        cityInfo.locality, parentId, city, cityId, timezone, countryCode, mRequestSource);

                WeatherLog.debug(TAG, "addUsualCity:locality:" + cityInfo.locality +
                        ",parentId:" + parentId + ",subLocality:" + city + ",areaId:" + cityId);
            } else {
                // No stored local city either, so only the failure action is broadcast and no
                // database row is touched.
                Intent intentChange = new Intent("com.vivo.weather.ACTION_LOCATE_FAIL");
                context.sendBroadcast(intentChange);
            }
        } else {
            // Success branch: both intents are built up front. Whether the local row changes
            // decides which of them is sent, and with which result and extras.
            Intent intentChange = new Intent("com.vivo.weather.ACTION_LOCATE_SUCCESS");
            Intent intentChangeUpdate = new Intent("com.vivo.weather.update.ALARM_ALERT").
                    setComponent(WeatherUtils.WEATHER_RECEIVER);
            intentChange.putExtra("city", cityInfo.city);
            intentChange.putExtra("cityId", cityInfo.areaId);
            intentChange.putExtra("preview_manual_added_city", cityInfo.previewAddedCity);

            intentChangeUpdate.putExtra("app", updateType);  //手动更新
            intentChangeUpdate.putExtra("city", cityInfo.city);
            intentChangeUpdate.putExtra("cityId", cityInfo.areaId);
            intentChangeUpdate.putExtra("timezone", cityInfo.timezone);
            intentChangeUpdate.putExtra("countrycode", cityInfo.countryCode);

            // hasLocated marks a non-preview locate of a city whose row had added 2. That value is
            // reset to 0, and the order is rebuilt later even if the local row is otherwise
            // unchanged.
            boolean hasLocated = false;
            if (!cityInfo.previewRelated) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(
                            WeatherContract.CityOrder.CONTENT_URI,
                            null,
                            "area_id=? and city=?",
                            new String[] { cityInfo.areaId, cityInfo.city }, null);
                    // Only the first matching row is examined. Rows whose added value is other
                    // than 2 are left as they are.
                    if (cursor != null && cursor.moveToFirst()) {
                        int added = cursor.getInt(cursor
                                .getColumnIndex("added"));
                        if (added == 2) {
                            ContentValues cv = new ContentValues();
                            cv.put("added", 0);
                            context.getContentResolver().update(WeatherContract.CityOrder.CONTENT_URI,
                                    cv, "city = ? AND area_id = ?",
                                    new String[]{cityInfo.city, cityInfo.areaId});
                            hasLocated = true;
                            WeatherLog.error(TAG, "locate success adjust added to 0");
                        }
                    }
                } catch (Exception e) {
                    WeatherLog.error(TAG, e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            intentChangeUpdate.putExtra("source_from", "locate_result_not_null");
            boolean needUpdateCityOrderId = false;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI,
                        null, "local=?", new String[] { "local" }, "orderid");
                // Compares the first row marked local (by orderid) with the located city loosely.
                // Ids match when either ends with the other, and names match when either starts
                // with the other. Example: stored "Springfield" and located "Springfield East"
                // match, so cityInfo takes "Springfield" and its stored id, and no order row is
                // rewritten.
                if (cursor != null && cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex("area_id"));
                    String city = cursor.getString(cursor.getColumnIndex("city"));
                    if (TextUtils.isEmpty(city) || TextUtils.isEmpty(id) ||
                            !(id.endsWith(cityInfo.areaId) || cityInfo.areaId.endsWith(id))
                            || !(city.startsWith(cityInfo.city) || cityInfo.city.startsWith(city))) {
                        needUpdateCityOrderId = true;
                    } else {
                        cityInfo.city = city;
                        cityInfo.areaId = id;
                    }
                } else {
                    needUpdateCityOrderId = true;
                }
                // A missing or empty result counts as a change, on top of the same decision in the
                // else above.
                if (cursor == null || cursor.getCount() == 0) {
                    needUpdateCityOrderId = true;
                }
            } catch (Exception e) {
                WeatherLog.error(TAG, e.getMessage());
                // Any query failure is also treated as a change, so the local row is rebuilt.
                needUpdateCityOrderId = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // changeResult ends as 1 when a new row was added and the old local row deleted, when
            // no local row existed, or when an exception cut the steps short. It is 2 when a row
            // was added and the old row kept, 3 when an existing row became local and the old one
            // was deleted, and 4 when it became local and the old one was kept.
            if (needUpdateCityOrderId) {
                int changeResult = 1;
                try {
                    ContentValues cv = new ContentValues();
                    cursor = context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI, null,
                            "local = ?", new String[]{"local"}, null);
                    // No row is marked local at all, so the located city is only added and nothing
                    // is deleted.
                    if (cursor == null || cursor.getCount() == 0) {
                        cityInfo.addCity();
                    } else if (cursor.moveToFirst()) {
                        // whether the previous local city record has to be removed
                        boolean addCity = false;
                        // getColumnIndexOrThrow throws on a missing column. The catch below then
                        // logs it and leaves changeResult at 1.
                        int existence = cursor.getInt(cursor.getColumnIndexOrThrow(
                                "added"));
                        String existArea = cursor.getString(cursor.getColumnIndexOrThrow(
                                "area_id"));
                        String existCity = cursor.getString(cursor.getColumnIndexOrThrow(
                                "city"));
                        // addCity here means the previous local row is deleted further down. That
                        // happens when the row has added 0, or when it has the same area id as the
                        // located city under a different name. It is cleared again below when the
                        // located city was fuzzy-matched onto that same row.
                        if (existence == 0) {
                            addCity = true;
                        }
                        if (TextUtils.equals(existArea, cityInfo.areaId)
                                && !TextUtils.equals(existCity, cityInfo.city)) {
                            addCity = true;
                        }
                        // getCityOrderId may copy a loosely matched row's city and areaId into
                        // cityInfo before returning. updateLocalCity and the equality check below
                        // then act on that stored row. A result of -1 means no row matched, so a
                        // new one is inserted.
                        if (cityInfo.getCityOrderId(cityInfo.areaId, cityInfo.city) == -1) {
                            cityInfo.addCity();
                            if (addCity) {
                                changeResult = 1;
                            } else {
                                changeResult = 2;
                            }

                        } else {
                            cityInfo.updateLocalCity();
                            if (TextUtils.equals(existArea, cityInfo.areaId)
                                    && TextUtils.equals(existCity, cityInfo.city)) {
                                addCity = false;
                            }
                            if (addCity) {
                                changeResult = 3;
                            } else {
                                changeResult = 4;
                            }
                        }
                        // Deleting the old local row also removes its daily, hourly, AQI, index
                        // and rain rows, and resets the current city position to 0.
                        if (addCity) {
                            cityInfo.deleteCity(existArea, existCity);
                        } else if (instance.getRecommendSource() == 2) {
                            // update orderid in citytable
                            final String recommendCity[] = WeatherUtils
                                    .getRecommendCity();
                            // Reached only when the old row stays and getRecommendSource returns
                            // 2. The recommended city (name at index 0, id at index 1) gets
                            // orderid 1 and the old local row gets 2, before reorderCities
                            // renumbers every row.
                            String cityRecomand = recommendCity[0];
                            String cityIdRecomand = recommendCity[1];

                            cv.put("orderid", 1);
                            context.getContentResolver().update(
                                    WeatherContract.CityOrder.CONTENT_URI,
                                    cv,
                                    "city = ? AND area_id = ?",
                                    new String[]{cityRecomand, cityIdRecomand});

                            cv.clear();
                            cv.put("orderid", 2);
                            context.getContentResolver().update(
                                    WeatherContract.CityOrder.CONTENT_URI,
                                    cv,
                                    "city = ? AND area_id = ?",
                                    new String[]{existCity, existArea});
                        }
                    }
                } catch (Exception e) {
                    WeatherLog.error(TAG, e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Renumbering runs even when the steps above failed. The success broadcast then
                // carries changeResult, and the update broadcast carries the final city, id,
                // coordinates and weatherInfo.
                cityInfo.reorderCities();
                WeatherLog.verbose(TAG, "notifyLocateResult localcity  change, start update. "
                        + changeResult);
                intentChange.putExtra("result",
                        changeResult);
                context.sendBroadcast(intentChange);

                intentChangeUpdate.putExtra("local", true);
                intentChangeUpdate.putExtra("city", cityInfo.city);
                intentChangeUpdate.putExtra("cityId", cityInfo.areaId);
                intentChangeUpdate.putExtra("timezone", cityInfo.timezone);
                intentChangeUpdate.putExtra("countrycode", cityInfo.countryCode);
                intentChangeUpdate.putExtra("weatherinfo", cityInfo.weatherInfo);
                intentChangeUpdate.putExtra("latitude", cityInfo.latitude);
                intentChangeUpdate.putExtra("longitude", cityInfo.longitude);
                context.sendBroadcast(intentChangeUpdate);
            } else {
                // Nothing changed in the local row, but the added value was reset above, so the
                // order is rebuilt.
                if (hasLocated) {
                    cityInfo.reorderCities();
                }
                // A preview-launched locate sets added to 2 on the matched row. addCity and
                // updateLocalCity use the same value for preview locates.
                if (cityInfo.previewRelated) {
                    WeatherLog.verbose(TAG, "updateAddedLocalCity,mPreviewRelated" +
                            cityInfo.previewRelated);
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("added", 2);
                        context.getContentResolver().update(
                                WeatherContract.CityOrder.CONTENT_URI,
                                cv,
                                "area_id=? and city=?",
                                new String[]{cityInfo.areaId, cityInfo.city});
                    } catch (Exception e) {
                        WeatherLog.error(TAG, e.getMessage());
                    }
                }

                // City and id are set again after the matching above may have replaced them with
                // the stored spelling.
                intentChange.putExtra("city", cityInfo.city);
                intentChange.putExtra("cityId", cityInfo.areaId);
                intentChangeUpdate.putExtra("city", cityInfo.city);
                intentChangeUpdate.putExtra("cityId", cityInfo.areaId);
                intentChangeUpdate.putExtra("timezone", cityInfo.timezone);
                intentChangeUpdate.putExtra("countrycode", cityInfo.countryCode);
                // manualLocate forces the update broadcast whatever needsDataUpdate would say.
                // Every no-change path sends result 0.
                if (cityInfo.manualLocate) {
                    WeatherLog.verbose(TAG, "notifyLocateResult localcity no change, "
                            + "but mManualLocate is true");
                    intentChange.putExtra("result", 0);
                    context.sendBroadcast(intentChange);

                    intentChangeUpdate.putExtra("local", true);
                    intentChangeUpdate.putExtra("city", cityInfo.city);
                    intentChangeUpdate.putExtra("cityId", cityInfo.areaId);
                    intentChangeUpdate.putExtra("timezone", cityInfo.timezone);
                    intentChangeUpdate.putExtra("countrycode", cityInfo.countryCode);
                    intentChangeUpdate.putExtra("weatherinfo", cityInfo.weatherInfo);
                    intentChangeUpdate.putExtra("latitude", cityInfo.latitude);
                    intentChangeUpdate.putExtra("longitude", cityInfo.longitude);
                    context.sendBroadcast(intentChangeUpdate);
                } else {
                    // if need updates
                    if (instance.needsDataUpdate(cityInfo.areaId, cityInfo.city)) {
                        WeatherLog.verbose(TAG,
                                "notifyLocateResult localcity no change, but time old, update now.");
                        intentChange.putExtra("result", 0);
                        context.sendBroadcast(intentChange);

                        intentChangeUpdate.putExtra("local", true);
                        intentChangeUpdate.putExtra("city", cityInfo.city);
                        intentChangeUpdate.putExtra("cityId", cityInfo.areaId);
                        intentChangeUpdate.putExtra("timezone", cityInfo.timezone);
                        intentChangeUpdate.putExtra("countrycode", cityInfo.countryCode);
                        intentChangeUpdate.putExtra("weatherinfo", cityInfo.weatherInfo);
                        intentChangeUpdate.putExtra("latitude", cityInfo.latitude);
                        intentChangeUpdate.putExtra("longitude", cityInfo.longitude);
                        context.sendBroadcast(intentChangeUpdate);
                    } else {
                        // Nothing to refresh, so only the success broadcast with reset true is
                        // sent, and no update broadcast.
                        WeatherLog.verbose(TAG,
                                "notifyLocateResult localcity no change, time new, don't update.");
                        intentChange.putExtra("result", 0);
                        intentChange.putExtra("reset", true);
                        context.sendBroadcast(intentChange);
                    }
                }
            }

            // add to goup weather when mParentCity is null
            if (cityInfo.parentCity == null || "".equals(cityInfo.parentCity)) {
                cityInfo.parentCity = cityInfo.locality;
            }
            instance.addUsualCity(cityInfo.adminArea,
                    cityInfo.parentCity, cityInfo.parentId,
                    cityInfo.city, cityInfo.areaId, cityInfo.timezone,
                    cityInfo.countryCode, mRequestSource);

            WeatherLog.debug(TAG, "addUsualCity2:mParentCity:" + cityInfo.parentCity +
                    ",parentId:" + cityInfo.parentId + ",subLocality:" + cityInfo.city
                    + ",areaId:" + cityInfo.areaId);
        }
    }

    /**
     * add the city to database
     */
    public final void addCity() {
        // Adds whichever rows are missing for the current city and areaId across the order, daily,
        // AQI and hourly tables. Each table is checked on its own, so a partly created city is
        // completed rather than duplicated. The existence checks may overwrite this.city with the
        // stored name.
        WeatherLog.verbose(TAG, "add:" + city + ", " + areaId + ", mPreviewRelated = "
                + previewRelated);
        boolean hasCity;
        try {
            // A failed order check returns before any insert is attempted.
            hasCity = cityOrderExists(areaId, city);
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
            return;
        }
        Context context = appContext;
        try {
            if (!hasCity) {
                ContentValues cv = new ContentValues();
                cv.put("city", city);
                cv.put("area_id", areaId);
                cv.put("orderid", 0); // need to reorder
                // The added value 2 is set only for preview locates. Otherwise the column is left
                // to the table's default.
                if (previewRelated) {
                    cv.put("added", 2); // not need to reorder
                }
                context.getContentResolver().insert(WeatherContract.CityOrder.CONTENT_URI, cv);
            }

            //没有daily表时，插入
            if (!hasDailyWeather(areaId, city)) {
                ContentValues cv;
                // DEFAULT_ROW_COUNT daily rows are inserted in one bulkInsert, each holding only
                // city and area_id.
                ContentValues values[] = new ContentValues[WeatherUtils.DEFAULT_ROW_COUNT];
                for (int i = 0; i < values.length; ++i) {
                    cv = new ContentValues();
                    cv.put("city", city);
                    cv.put("area_id", areaId);
                    values[i] = cv;
                }
                context.getContentResolver().bulkInsert(WeatherContract.WeatherMessage.CONTENT_URI,
                        values);
            }


            //如果城市表没有数据，则添加该城市基本信息
            if (!existsInCityTable(areaId, city)) {
                ContentValues values = new ContentValues();
                values.put("city", city);
                values.put("area_id", areaId);
                context.getContentResolver().insert(WeatherContract.CityAqi.CONTENT_URI, values);
            }

            //没有小时表时，插入
            if (!hasHourlyWeather(areaId, city)) {
                // 24 data
                ContentValues cv;
                // 24 hourly rows are built the same way as the daily ones, each holding only city
                // and area_id.
                ContentValues values[] = new ContentValues[24];
                for (int i = 0; i < values.length; ++i) {
                    cv = new ContentValues();
                    cv.put("city", city);
                    cv.put("area_id", areaId);
                    values[i] = cv;
                }
                context.getContentResolver().bulkInsert(WeatherContract.HourData.CONTENT_URI,
                        values);
            }

        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        }

    }

    /**
     * True when any hourly row matches area_id and city exactly. As a side effect, this.city
     * becomes the city column of the last matching row. A query error gives false and leaves
     * this.city unchanged.
     */
    public final boolean hasHourlyWeather(String areaId, String city) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = appContext.getContentResolver().query(
                    WeatherContract.HourData.CONTENT_URI,
                    null,
                    "area_id=? and city=?",
                    new String[] { areaId, city }, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    this.city = cursor.getString(cursor.getColumnIndex("city"));
                }

                result = true;
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same check as hasHourlyWeather against the daily weather table, including the overwrite of
     * this.city and false on error.
     */
    public final boolean hasDailyWeather(String areaId, String city) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = appContext.getContentResolver().query(
                    WeatherContract.WeatherMessage.CONTENT_URI,
                    null,
                    "area_id=? and city=?",
                    new String[] { areaId, city }, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    this.city = cursor.getString(cursor
                            .getColumnIndex("city"));
                }

                result = true;
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same check against the CityAqi table, which addCity fills with one basic row per city. It
     * also overwrites this.city.
     */
    public final boolean existsInCityTable(String areaId, String city) {
        Cursor cursor = null;
        boolean res = false;
        try {
            cursor = appContext.getContentResolver().query(
                    WeatherContract.CityAqi.CONTENT_URI,
                    null,
                    "area_id=? and city=?",
                    new String[] { areaId, city }, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    this.city = cursor.getString(cursor.getColumnIndex("city"));
                }

                res = true;
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Exact match on area_id and city in the order table. Unlike the other checks, it leaves
     * this.city untouched, and it reports false on a query error.
     */
    public final boolean cityOrderExists(String areaId, String city) {
        boolean cityInDf = false;
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(
                    WeatherContract.CityOrder.CONTENT_URI,
                    null,
                    "area_id=? and city=?",
                    new String[] { areaId, city }, null);
            if (cursor != null && cursor.getCount() > 0) {
                cityInDf = true;
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, "cityOrderExists exception" + e.getMessage());
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return cityInDf;
    }

    /**
     * Marks the order row for the current areaId and city as local, with orderid 0. reorderCities
     * must run afterwards to give it a real position, and until then other rows keep their old
     * local value.
     */
    public final void updateLocalCity() {
        boolean related = previewRelated;
        WeatherLog.verbose(TAG, "update,mPreviewRelated" + related);
        try {
            ContentValues cv = new ContentValues();
            cv.put("local", "local");
            cv.put("orderid", 0);
            if (related) {
                cv.put("added", 2);
            }
            appContext.getContentResolver().update(
                    WeatherContract.CityOrder.CONTENT_URI,
                    cv,
                    "area_id=? and city=?",
                    new String[] { areaId, city });
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        }

    }

    /**
     * Returns every order row sorted by orderid, or null on error. The caller owns the cursor and
     * must close it.
     */
    public final Cursor queryCityCursor() {
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(
                    WeatherContract.CityOrder.CONTENT_URI, null, null, null,
                    "orderid");

        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        }
        return cursor;
    }

    /**
     * Rewrites local and orderid on every order row, keyed on this task's areaId. When the local
     * row is already first, rows are numbered 1..n in their current order. Otherwise the local row
     * gets 1 and every other row gets its position plus one.
     */
    public final void reorderCities() {
        Cursor cursor = null;
        try {
            cursor = queryCityCursor();
            if (cursor != null && cursor.getCount() > 0) {
                boolean localInFirst = false;
                cursor.moveToFirst();
                String cityIdFirst = cursor.getString(
                        cursor.getColumnIndexOrThrow("area_id"));
                // Only area_id is compared, here and below, so every row sharing the local id is
                // marked local.
                if (TextUtils.equals(areaId, cityIdFirst)) {
                    localInFirst = true;
                }
                int index = 0;
                do {
                    index++;
                    String cityId = cursor.getString(
                            cursor.getColumnIndexOrThrow("area_id"));
                    String city = cursor.getString(
                            cursor.getColumnIndexOrThrow("city"));
                    boolean isLocalCity = false;
                    if (TextUtils.equals(areaId, cityId)) {
                        isLocalCity = true;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("local", isLocalCity ? "local" : "");
                    if (localInFirst) {
                        // the local city is already first, keep the current order
                        cv.put("orderid", index);
                    } else {
                        if (isLocalCity) {
                            cv.put("orderid", 1);// 本地城市必须为1
                        } else {
                            // Numbers are not contiguous unless the local row was last. For
                            // example, A, L, B with L local gives A 2, L 1, B 4, which still sorts
                            // as L, A, B.
                            cv.put("orderid", 1 + index);// other cities come after the local city
                        }
                    }
                    WeatherLog.verbose(TAG, "cityId = " + cityId + ",city = " + city
                            + ",index = " + index);
                    appContext.getContentResolver().update(
                            WeatherContract.CityOrder.CONTENT_URI,
                            cv,
                            "area_id=? AND city=?",
                            new String[]{cityId, city});
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the orderid of the first matching order row, or -1 when nothing matches or a query
     * fails. The first lookup uses an exact area_id and the city as a LIKE pattern, so ASCII case
     * differences still match.
     */
    public final int getCityOrderId(String cityId, String city) {
        Cursor cursor = null;
        Context context = appContext;
        int orderId = -1;
        try {
            cursor = context.getContentResolver().query(
                    WeatherContract.CityOrder.CONTENT_URI,
                    null,
                    "area_id=? AND city like ?",
                    new String[] { cityId, city }, "orderid");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                orderId = cursor
                        .getInt(cursor.getColumnIndexOrThrow("orderid"));
            }
            // 说明可能因为中文和英文导致匹配错误，重新以最大范围匹配
            if (orderId == -1) {
                // The exact cursor is closed before the variable is reused for the wider query.
                // The finally block closes whichever cursor is open last.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }

                cursor = weatherUtils.queryCityOrder(true);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String cityTemp = cursor.getString(cursor
                                .getColumnIndex("city"));
                        String cityIdTemp = cursor.getString(cursor
                                .getColumnIndex("area_id"));
                        // Both names and both ids must contain one another. Example: located
                        // "North Hill" with id "5501" matches stored "North Hill District" with id
                        // "5501", and the task then takes the stored name and id.
                        if ((city.contains(cityTemp) || cityTemp
                                .contains(city))
                                && (cityId.contains(cityIdTemp) || cityIdTemp
                                .contains(cityId))) {
                            orderId = cursor
                                    .getInt(cursor
                                            .getColumnIndex("orderid"));
                            this.city = cityTemp;
                            areaId = cityIdTemp;
                            break;
                        }
                    } while (cursor.moveToNext());
                    String msg = "do--while id = " + orderId;
                    WeatherLog.verbose(TAG, msg);
                }
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return orderId;
    }

    /**
     * Joins countryName, adminArea, locality and subLocality with #, for example
     * "Country#Province#Town#" when subLocality is empty. thoroughfare is not part of it, and
     * after doInBackground's normalisation no part is null.
     */
    public final String buildLocationKey() {
        return countryName
                + "#"
                + adminArea
                + "#"
                + locality
                + "#"
                + subLocality;
    }

    /**
     * Deletes the city from six tables in turn inside one try, so a failure stops the deletes that
     * follow. The CurrentCity row _id 1 then gets position 0 in its own try, which runs even after
     * a failed delete.
     */
    public final void deleteCity(String cityId, String city) {
        Context context = appContext;
        try {
            context.getContentResolver().delete(
                    WeatherContract.CityOrder.CONTENT_URI,
                    "area_id=? AND city=?",
                    new String[] { cityId, city });
            context.getContentResolver().delete(
                    WeatherContract.WeatherMessage.CONTENT_URI,
                    "area_id=? AND city=?",
                    new String[] { cityId, city });
            context.getContentResolver().delete(
                    WeatherContract.HourData.CONTENT_URI,
                    "area_id=? AND city=?",
                    new String[] { cityId, city });
            context.getContentResolver().delete(
                    WeatherContract.CityAqi.CONTENT_URI,
                    "area_id=? AND city=?",
                    new String[] { cityId, city });
            context.getContentResolver().delete(
                    WeatherContract.WeatherIndex.CONTENT_URI,
                    "area_id=? AND city=?",
                    new String[] { cityId, city });
            context.getContentResolver().delete(WeatherContract.RainNotify.CONTENT_URI,
                    "area_id=? AND city=?",
                    new String[] { cityId, city });
        } catch (Exception e) {
            WeatherLog.errorWithException(TAG, "deleteCity Exception", e);
        }

        try {
            ContentValues values = new ContentValues();
            values.put("position", 0);
            context.getContentResolver()
                    .update(WeatherContract.CurrentCity.CONTENT_URI, values,
                            "_id=1", null);
        } catch (Exception e) {
            WeatherLog.errorWithException(TAG, "deleteCity getContentResolver().update Exception", e);

        }
    }
}
