package androidx.appcompat.widget;

import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.weather.provider.LocalCityLocateJobService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;
import location.LocationRequest;

/**
 * The locate job's geocode task (type 2). It turns the fix the job holds (a system Location in
 * lastLocation, or a fix of the map company's client in locationRequest) into the address map
 * (latitude, longitude, countryCode, countryName, province, subAdminArea, locality, subLocality,
 * thoroughfare), answers push and earthquake requests, and posts 1002/1004 on success or 1001/1003
 * when no city name came out. System fixes are geocoded with the android Geocoder; the localcitynum
 * table caches the last address per coordinate and language, so a repeated fix needs no lookup.
 */
public final class GetLocationResultTask extends AsyncTask<String, String, String> {
    /**
     * Same tag as the job service, so both write one log stream.
     */
    private static final String TAG = "LocalCityLocateJobService";
    public final int type;
    public final LocalCityLocateJobService service;

    public GetLocationResultTask(int type, LocalCityLocateJobService service) {
        this.type = type;
        this.service = service;
    }

    /**
     * Always returns null; the result reaches the job through mLocationResult and the handler
     * messages, not through onPostExecute.
     */
    @Override
    protected String doInBackground(String... params) {
        // The job's fix fields are read once here; a fix the job stores later is not seen by this
        // run.
        LocalCityLocateJobService job = this.service;
        Handler handler = job.mHandler;
        Location systemLocation = job.lastLocation;
        LocationRequest baiduLocation = job.locationRequest;
        // 180 and 360 lie outside the valid latitude and longitude ranges. They mark a position that
        // was never read.
        double latitude = 180.0;
        double longitude = 360.0;
        String countryName = "";
        String countryCode = "";
        String province = "";
        String subAdminArea = "";
        String localCity = "";
        String subLocality = "";
        String thoroughfare = "";
        HashMap<String, String> locationResult = new HashMap<String, String>();
        // A system fix takes precedence: the map client's fix is used only when lastLocation is
        // null.
        if (systemLocation != null) {
            try {
                latitude = systemLocation.getLatitude();
                longitude = systemLocation.getLongitude();
                // Checked before the cache read and the blocking geocode, so a cancelled task does
                // no lookup.
                if (isCancelled()) {
                    return null;
                }
                // The language is part of the cache key, so changing the device language forces a
                // new geocode for the same point.
                String language = LocalCityLocateJobService.getLanguageCode();
                boolean cached = false;
                Cursor cursor = job.queryCacheLocalCity();
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            // Coordinates match as decimal text: a fix at 39.9 hits only a row
                            // stored as "39.9", and 39.90001 misses. Once one row has matched, any
                            // further matching row is deleted like the others.
                            if (!cached && TextUtils.equals(String.valueOf(latitude), cursor.getString(cursor.getColumnIndex("latitude")))
                                    && TextUtils.equals(String.valueOf(longitude), cursor.getString(cursor.getColumnIndex("longitude")))
                                    && TextUtils.equals(language, cursor.getString(cursor.getColumnIndex("language_code")))) {
                                // Cached names may be null; the empty check below treats null as
                                // empty.
                                countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
                                countryName = cursor.getString(cursor.getColumnIndex("country_name"));
                                province = cursor.getString(cursor.getColumnIndex("province"));
                                subAdminArea = cursor.getString(cursor.getColumnIndex("sub_admin_area"));
                                localCity = cursor.getString(cursor.getColumnIndex("locality"));
                                subLocality = cursor.getString(cursor.getColumnIndex("sublocality"));
                                thoroughfare = cursor.getString(cursor.getColumnIndex("thoroughfare"));
                                cached = true;
                            } else {
                                // Only the entry of the current fix is kept.
                                job.deleteLocalCityFromDb(id);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                WeatherLog.debug(TAG, "doInBackground cached = " + cached + " , Locale = " + Locale.getDefault());
                if (!cached) {
                    // At home the China locale is forced, so the names come in that language
                    // whatever the device locale is.
                    Locale locale = AppSettings.sIsOverseas ? Locale.getDefault() : Locale.CHINA;
                    Geocoder gc = new Geocoder(job.getApplicationContext(), locale);
                    // Geocoding is a blocking call and may need the network, which is why it runs
                    // in doInBackground.
                    List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
                    // An empty geocoder answer caches nothing and leaves every name empty, which
                    // ends in the 1001 failure.
                    if (locationList != null && locationList.size() > 0) {
                        Address address = locationList.get(0);
                        countryCode = address.getCountryCode();
                        countryName = address.getCountryName();
                        province = address.getAdminArea();
                        subAdminArea = address.getSubAdminArea();
                        localCity = address.getLocality();
                        subLocality = address.getSubLocality();
                        thoroughfare = address.getThoroughfare();
                        // Stored with the same text coordinates and language that the lookup
                        // compares, so the next identical fix hits.
                        job.insertLocalCityToDb(String.valueOf(latitude), String.valueOf(longitude), countryCode, countryName, province, subAdminArea, localCity, subLocality, language, thoroughfare);
                    }
                }
                WeatherLog.debug(TAG, "use system location,mFromPushNotify=" + job.isPushNotify + ",mEarthquakePush=" + job.isEarthquakePush
                        + ",province=" + province + ",subAdminArea=" + subAdminArea + ",locality=" + localCity
                        + ",subLocality=" + subLocality + ",thoroughfare=" + thoroughfare);
                // A push or earthquake request stops here: no success message, broadcast or
                // Settings write follows.
                if (answerPush(job, province, subAdminArea, localCity, subLocality, latitude, longitude)) {
                    return null;
                }
            } catch (Exception e) {
                // Geocoder failures such as an IOException land here; names already read are kept
                // and the empty check still decides.
                WeatherLog.error(TAG, "parse system location info exception:" + e.getMessage());
            }
            // no city name resolved: record the reason and treat it as a failure
            if (TextUtils.isEmpty(province) && TextUtils.isEmpty(subAdminArea) && TextUtils.isEmpty(localCity) && TextUtils.isEmpty(subLocality)) {
                WeatherLog.debug(TAG, "system getLocationResult city is null,return null");
                job.pendingCities.put("system_locate_fail", "\u7cfb\u7edf\u5b9a\u4f4d\u57ce\u5e02\u540d\u4e3a\u7a7a");
                // Removing first keeps a single 1001 in the queue.
                handler.removeMessages(1001);
                handler.sendEmptyMessage(1001);
                return null;
            }
        } else if (baiduLocation != null) {
            if (isCancelled()) {
                return null;
            }
            try {
                // The address comes straight from the fix, with no geocoding. It gives no sub-admin
                // area, so that field stays empty.
                latitude = baiduLocation.latitude;
                longitude = baiduLocation.longitude;
                countryCode = baiduLocation.countryCode;
                countryName = baiduLocation.country;
                if (baiduLocation.address != null) {
                    province = baiduLocation.address.province;
                    localCity = baiduLocation.address.city;
                    subLocality = baiduLocation.address.district;
                    thoroughfare = baiduLocation.address.street;
                }
                WeatherLog.debug(TAG, "use baidu location,mFromPushNotify=" + job.isPushNotify + ",province=" + province
                        + ",subAdminArea=" + subAdminArea + ",locality=" + localCity + ",subLocality=" + subLocality + ",thoroughfare=" + thoroughfare);
                if (answerPush(job, province, subAdminArea, localCity, subLocality, latitude, longitude)) {
                    return null;
                }
            } catch (Exception e) {
                // Logged at debug level here, unlike the error level of the system branch.
                WeatherLog.debug(TAG, "GetLocationResultTask exception:" + e.getMessage());
            }
            // no city name resolved: record the reason and treat it as a failure
            if (TextUtils.isEmpty(province) && TextUtils.isEmpty(subAdminArea) && TextUtils.isEmpty(localCity) && TextUtils.isEmpty(subLocality)) {
                WeatherLog.debug(TAG, "baidu location getLocationResult city is null,return null");
                job.pendingCities.put("bd_locate_fail", "\u767e\u5ea6\u5b9a\u4f4d\u57ce\u5e02\u540d\u4e3a\u7a7a");
                handler.removeMessages(1003);
                handler.sendEmptyMessage(1003);
                return null;
            }
        } else {
            // With no fix at all, nothing is posted, broadcast or stored.
            return null;
        }
        // Coordinates are stored as decimal strings.
        locationResult.put("latitude", String.valueOf(latitude));
        locationResult.put("longitude", String.valueOf(longitude));
        // Values may be null; HashMap accepts null values.
        locationResult.put("countryCode", countryCode);
        locationResult.put("countryName", countryName);
        locationResult.put("province", province);
        locationResult.put("subAdminArea", subAdminArea);
        locationResult.put("locality", localCity);
        locationResult.put("subLocality", subLocality);
        locationResult.put("thoroughfare", thoroughfare);
        WeatherLog.debug(TAG, "locationResult:countryCode = " + countryCode + ", countryName = " + countryName + ", province = " + province
                + ", subAdminArea = " + subAdminArea + ", locality = " + localCity + ", subLocality = " + subLocality);
        // The result map is published to the job before the handler messages are sent, because the
        // 1002 and 1004 branches read it through notifyLocateSuccess.
        job.mLocationResult = locationResult;
        // A task cancelled after geocoding stops here, so it posts no messages, sends no broadcast
        // and writes nothing to Settings.
        if (isCancelled()) {
            return null;
        }
        if (systemLocation != null) {
            // Success cancels a failure message still queued for the same source.
            handler.removeMessages(1001);
            handler.sendEmptyMessage(1002);
        } else {
            handler.removeMessages(1003);
            handler.sendEmptyMessage(1004);
        }
        // The resolved location is also broadcast to the phone package and written to Settings as
        // four '#'-separated fields.
        Intent intent = new Intent("com.vivo.weather.ACTION_SEND_LOCAL_INFO");
        // Delivered only to components of this package.
        intent.setPackage("com.android.phone");
        // Passed as a Serializable extra, which HashMap is.
        intent.putExtra("local_info", locationResult);
        job.sendBroadcast(intent);
        // For example France, Île-de-France, Paris and an empty sublocality give
        // "France#Île-de-France#Paris#"; a null part becomes the text null, and a '#' inside a
        // name shifts the fields.
        String cityArea = countryName + "#" + province + "#" + localCity + "#" + subLocality;
        LocalCityLocateJobService.updateLocationInSettings(job, job.getApplicationContext().getContentResolver(), cityArea);
        LocalCityLocateJobService.saveLocalCityAreaToDb(job, cityArea);
        return null;
    }

    /**
     * Push and earthquake requests only compare or announce the position: they end the locate here
     * and return true.
     */
    private static boolean answerPush(LocalCityLocateJobService job, String province, String subAdminArea, String localCity, String subLocality, double latitude, double longitude) {
        // An ordinary locate returns false and continues to the result map.
        if (!job.isPushNotify && !job.isEarthquakePush) {
            return false;
        }
        String locateCity = LocalCityLocateJobService.chooseLocateCity(job, province, subAdminArea, localCity, subLocality);
        LocalCityLocateJobService.unregisterLocation(job);
        // With both flags set, the push check wins and no earthquake broadcast is sent.
        if (job.isPushNotify) {
            WeatherLog.debug(TAG, "push locateCity=" + locateCity + ",mPushCity=" + job.pushCity);
            LocalCityLocateJobService.checkLocalCityPush(job, locateCity);
        } else {
            // Only the earthquake path passes on the coordinates.
            LocalCityLocateJobService.sendEarthquakePushBroadcast(job, job.workIntent, locateCity, latitude, longitude);
        }
        return true;
    }
}
