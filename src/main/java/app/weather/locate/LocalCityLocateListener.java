/*
 * Handles the reply of a location lookup for a LocalCityLocateTask and fills in the task's city
 * fields. Both callbacks first cancel the task's pending timeout. On success the body, decoded
 * when AppSettings.encryptEnabled is set, is parsed into station name, region id, parent city and
 * id, timezone name and country fields on the task. The city is then matched against the
 * CityProvider table: by area id suffix when a station and region were parsed, otherwise by ever
 * shorter name prefixes. The success path ends in notifyLocateResult with the parsed timezone
 * name; empty replies and errors end in it with an empty string.
 */
package app.weather.locate;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import app.weather.parse.AppSettings;
import app.weather.parse.ConfigErrorListener;
import app.weather.parse.NetUtils;
import app.weather.parse.WeatherJsonInfoParse;
import app.weather.db.WeatherLog;

import com.vivo.weather.provider.R;
import com.vivo.weather.provider.city.CityProvider;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LocalCityLocateListener implements Response.Listener, Response.ErrorListener {
    /**
     * The task whose fields this listener reads and overwrites; the listener holds no other state.
     */
    public final LocalCityLocateTask task;

    public LocalCityLocateListener(LocalCityLocateTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        LocalCityLocateTask localCityLocateTask = this.task;
        String responseText = (String) response;
        // A reply arrived, so the pending timeout is cancelled with interrupt; timeoutExpired is
        // set whenever a future existed, whether or not it had already run.
        Future future = localCityLocateTask.scheduledFuture;
        if (future != null) {
            future.cancel(true);
            task.timeoutExpired = true;
            WeatherLog.debug("LocalCityLocateTask", "mScheduledFuture cancel" + task.scheduledFuture);
        }
        // A null or empty body is reported with code 10012_10_1, the coordinates and the location
        // key, and the task is finished with an empty result.
        if (TextUtils.isEmpty(responseText)) {
            WeatherLog.verbose("LocalCityLocateTask", "updateWeatherInfo but response is err, notifyLocateResult and return");
            ConfigErrorListener.getInstance();
            ConfigErrorListener.reportGetWeatherAbnormal("10012_10_1", String.valueOf(task.longitude), String.valueOf(task.latitude), task.buildLocationKey(), "", "", "");
            LocalCityLocateTask.notifyLocateResult(task, "");
            return;
        }
        // With encryption on, the cached weather helper decodes the body before parsing; otherwise
        // the raw text is used.
        if (AppSettings.encryptEnabled) {
            task.weatherInfo = task.weatherCache.decodeResponse(responseText);
        } else {
            task.weatherInfo = responseText;
        }
        LocalCityLocateTask locateTask = task;
        Context context = task.context;
        // The parse result reuses NetUtils fields as carriers: model is the station name,
        // clientVersion the region id, versionCode the parent city, encodedVersion the parent id,
        // context the timezone name, securityKeyCipher the country code and codec the country.
        NetUtils info = WeatherJsonInfoParse.locationStr(context, locateTask.city, locateTask.weatherInfo);
        locateTask.stationName = info.model;
        locateTask.regionName = info.clientVersion;
        locateTask.parentCity = info.versionCode;
        locateTask.parentId = info.encodedVersion;
        locateTask.lastTimezone = (String) info.context;
        locateTask.countryCode = (String) info.securityKeyCipher;
        locateTask.country = (String) info.codec;
        // Both a station name and a region id are needed for the area id match; if either is empty
        // the prefix search over country, province, locality and sub-locality runs instead.
        if (!TextUtils.isEmpty(locateTask.stationName) && !TextUtils.isEmpty(locateTask.regionName)) {
            String cityName = locateTask.stationName;
            String cityId = locateTask.regionName;
            // Prefer a stored city whose area id ends with the parsed one and whose name matches
            Cursor cursor = null;
            try {
                // "%" + id matches any stored area id that ends with the parsed id, so a parsed
                // "123" matches stored "00123" or "9123".
                cursor = context.getContentResolver().query(CityProvider.cityUri, null, "area_id like ?", new String[]{"%" + cityId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String tempCity = cursor.getString(cursor.getColumnIndex("city"));
                        String tempCityId = cursor.getString(cursor.getColumnIndex("area_id"));
                        WeatherLog.verbose("LocalCityLocateTask", "adjustCity tempCity:" + tempCity + ", tempCityId:" + tempCityId + ", city:" + cityName + ", cityId:" + cityId);
                        // Names match when either is a prefix of the other, as "Sha" and
                        // "Shanghai"; the first matching row wins and, if none matches, the parsed
                        // name and id are kept.
                        if (tempCity.startsWith(cityName) || cityName.startsWith(tempCity)) {
                            cityName = tempCity;
                            cityId = tempCityId;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A failed query is only logged, leaving the parsed name and id in place.
                WeatherLog.error("LocalCityLocateTask", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            locateTask.city = cityName;
            locateTask.areaId = cityId;

            // With encryption on, the locality is taken from the parent city and the location is
            // broadcast to the phone package; otherwise the parsed timezone name is checked
            // against the city.
            if (AppSettings.encryptEnabled) {
                if (!TextUtils.isEmpty(locateTask.parentCity)) {
                    if (locateTask.parentCity.endsWith(context.getString(R.string.desc_city))) {
                        // replace removes every occurrence of the desc_city string, not only the
                        // trailing one it was tested for.
                        locateTask.locality = locateTask.parentCity.replace(context.getString(R.string.desc_city), "");
                    } else {
                        locateTask.locality = locateTask.parentCity;
                    }
                } else {
                    locateTask.locality = locateTask.city;
                }
                // The broadcast map carries the raw parent city as locality, not the stripped
                // value above, and leaves province and subAdminArea empty.
                HashMap localInfo = new HashMap();
                localInfo.put("latitude", String.valueOf(locateTask.latitude));
                localInfo.put("longitude", String.valueOf(locateTask.longitude));
                localInfo.put("countryCode", locateTask.countryCode);
                localInfo.put("countryName", locateTask.country);
                localInfo.put("province", "");
                localInfo.put("subAdminArea", "");
                localInfo.put("locality", locateTask.parentCity);
                localInfo.put("subLocality", locateTask.city);
                Intent intent = new Intent("com.vivo.weather.ACTION_SEND_LOCAL_INFO");
                intent.setPackage("com.android.phone");
                intent.putExtra("local_info", localInfo);
                context.sendBroadcast(intent);
                WeatherLog.verbose("LocalCityLocateTask", "send location info for time zone.");
            } else {
                // Reports code 10012_10_2 when the timezone name and city are both Latin-only or
                // both not, and neither starts with the other; "Paris" against "Lyon" is reported,
                // "Tokyo" against "Tokyo Shi" is not.
                if (locateTask.lastTimezone != null && cityName != null) {
                    boolean timezoneLatin = Pattern.compile("^[a-zA-Z\\s]+$").matcher(locateTask.lastTimezone).matches();
                    boolean cityLatin = Pattern.compile("^[a-zA-Z\\s]+$").matcher(locateTask.city).matches();
                    // Names are only compared when both are written in the same script
                    if (timezoneLatin == cityLatin) {
                        if (!locateTask.lastTimezone.startsWith(locateTask.city)) {
                            if (!locateTask.city.startsWith(locateTask.lastTimezone)) {
                                ConfigErrorListener.getInstance();
                                ConfigErrorListener.reportGetWeatherAbnormal("10012_10_2", String.valueOf(locateTask.longitude), String.valueOf(locateTask.latitude), locateTask.buildLocationKey(), locateTask.areaId, locateTask.city, locateTask.lastTimezone);
                            }
                        }
                    }
                }
            }
        } else {
            String country = locateTask.country;
            String province = locateTask.province;
            String locality = locateTask.locality;
            String subLocality = locateTask.subLocality;
            // Slot 0 holds the matched name and slot 1 its area id; only slot 1 is used, and it
            // stays null when nothing matches.
            String[] match = new String[2];
            int subLocalityLength = subLocality.length();
            int localityLength = locality.length();
            String candidate = subLocality;
            // Look the city up by ever shorter prefixes, first of the sub-locality, then of the locality
            search:
            {
                // Tries the sub-locality cut to lengths from full down to 2, so "Haidian" tries
                // "Haidian", "Haidia" and so on to "Ha"; names of one character or none skip this
                // loop.
                if (subLocalityLength > 1) {
                    for (int i = subLocalityLength; i > 1; i--) {
                        try {
                            candidate = subLocality.substring(0, i);
                        } catch (Exception e) {
                            WeatherLog.errorWithException("LocalCityLocateTask", "subString error!", e);
                        }
                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(CityProvider.cityUri, null, "city=? ", new String[]{candidate}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    String higherCity = cursor.getString(cursor.getColumnIndex("higher_city"));
                                    String provinceName = cursor.getString(cursor.getColumnIndex("province"));
                                    String countryName = cursor.getString(cursor.getColumnIndex("country"));
                                    // higher_city and province are used as regex prefixes of the
                                    // task's locality and province, and the country must be equal;
                                    // later matching rows in the same cursor overwrite earlier
                                    // ones.
                                    if (locality.matches(higherCity + ".*") && province.matches(provinceName + ".*") && country.equals(countryName)) {
                                        task.isPending = true;
                                        String foundAreaId = cursor.getString(cursor.getColumnIndexOrThrow("area_id"));
                                        match[0] = candidate;
                                        match[1] = foundAreaId;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                            WeatherLog.error("LocalCityLocateTask", e.getMessage());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // A sub-locality match leaves the whole search block, so the locality loop
                        // never runs.
                        if (task.isPending) {
                            break search;
                        }
                        if (i == 2) {
                            break;
                        }
                    }
                }
                // Reached only when no sub-locality prefix matched; the same shortening is applied
                // to the locality, and a hit sets isFinished instead of isPending.
                if (localityLength > 1) {
                    for (int i = localityLength; i > 1; i--) {
                        try {
                            candidate = locality.substring(0, i);
                        } catch (Exception e) {
                            WeatherLog.errorWithException("LocalCityLocateTask", "substring error!", e);
                        }
                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(CityProvider.cityUri, null, "city=? ", new String[]{candidate}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    String higherCity = cursor.getString(cursor.getColumnIndex("higher_city"));
                                    String provinceName = cursor.getString(cursor.getColumnIndex("province"));
                                    String countryName = cursor.getString(cursor.getColumnIndex("country"));
                                    // The higher_city test is made against the full locality even
                                    // though the candidate is a prefix of it.
                                    if (locality.matches(higherCity + ".*") && province.matches(provinceName + ".*") && country.equals(countryName)) {
                                        task.isFinished = true;
                                        String foundAreaId = cursor.getString(cursor.getColumnIndexOrThrow("area_id"));
                                        match[0] = candidate;
                                        match[1] = foundAreaId;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                            WeatherLog.error("LocalCityLocateTask", e.getMessage());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        if (task.isFinished || i == 2) {
                            break;
                        }
                    }
                }
            }
            // Only the area id is stored; the task's city name is left as it was.
            task.areaId = match[1];
        }
        // Sends the parsed timezone name, which may be null when the parse gave none.
        LocalCityLocateTask.notifyLocateResult(locateTask, locateTask.lastTimezone);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LocalCityLocateTask localCityLocateTask = this.task;
        Future future = localCityLocateTask.scheduledFuture;
        if (future != null) {
            future.cancel(true);
            task.timeoutExpired = true;
            WeatherLog.debug("LocalCityLocateTask", "mScheduledFuture cancel" + task.scheduledFuture);
        }
        // The error text is reported as a fail event and logged; a null error skips both but still
        // ends the task.
        if (error != null) {
            String message = error.toString();
            task.weatherUtils.getClass();
            AppSettings.reportFailEvent(message);
            WeatherLog.error("LocalCityLocateTask", message);
        }
        // Errors always finish the task with an empty result.
        LocalCityLocateTask.notifyLocateResult(localCityLocateTask, "");
    }
}
