/*
 * Turns the server reply to a city locate request into the task's city and area id, then ends the
 * task through notifyLocateResult. It first cancels the task's timeout and sets tasksScheduled so
 * LocalCityTimeoutTask stays silent. parseLocalCity pulls the city fields from the JSON. When the
 * city name or id comes back empty, the geocoded district and then the locality are matched
 * against the city provider table instead. Otherwise the reported id is checked against the same
 * table to pick the stored spelling, and a mismatch between the stored and reported names is sent
 * to FfpmUtils.
 */
package app.locate;

import android.database.Cursor;
import android.text.TextUtils;

import com.vivo.weather.provider.city.CityProvider;

import app.net.NetworkRequest;
import app.weather.FfpmUtils;
import app.weather.WeatherUtils;
import app.weather.db.WeatherLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Future;

public final class LocalCityResponseListener implements NetworkRequest.ResponseListener {

    public final LocalCityLocateTask task;

    public LocalCityResponseListener(LocalCityLocateTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        // Stays empty on every path except a parsed city with both name and id, where it becomes
        // the full city name from the reply.
        String notify = "";
        String weatherInfo = (String) response;
        LocalCityLocateTask task = this.task;
        Future timeoutFuture = task.timeoutFuture;
        // Cancelling and then setting tasksScheduled keeps the timeout runnable from broadcasting
        // a failure once any reply has arrived.
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
            task.tasksScheduled = true;
            WeatherLog.debug("LocalCityLocateTask", "mScheduledFuture cancel"+task.timeoutFuture);
        }
        // An empty reply is reported with the task's coordinates and location key, and the task
        // still ends, with an empty result.
        if (TextUtils.isEmpty(weatherInfo)) {
            WeatherLog.verbose("LocalCityLocateTask", "updateWeatherInfo but response is err, notifyLocateResult and return");
            FfpmUtils.getInstance().reportWeatherAbnormal("10012_10_1",
                    String.valueOf(task.longitude), String.valueOf(task.latitude),
                    task.buildLocationKey(), "", "", "");
            task.notifyLocateResult("");
            return;
        }
        // The raw reply is kept on the task before parsing, so it is stored even when no city is
        // found.
        task.weatherInfo = weatherInfo;
        // task.city is the fallback name when the reply has no usable nameZh; parseLocalCity
        // returns five entries, so indexes 0 to 4 are always present.
        String[] cityInfo = parseLocalCity(weatherInfo, task.city);
        // Entry 1 is empty when the JSON lacks data.location.locationKey or a field read fails,
        // which sends the reply down this table lookup.
        if (TextUtils.isEmpty(cityInfo[0]) || TextUtils.isEmpty(cityInfo[1])) {
            // No city in the response: look up the geocoded district, then the locality,
            // in the city table, dropping one trailing character per attempt
            String city = task.countryName;
            String province = task.adminArea;
            String cityStr = task.locality;
            String district = task.subLocality;
            // Holds {matched name, area_id}; if no row matches, both entries stay null, so areaId
            // is set to null below.
            String[] cityIds = new String[2];
            int length = district.length();
            int length2 = cityStr.length();
            String queryCity = district;
            // The labelled block lets a district match skip the locality loop entirely through
            // break search.
            search:
            {
                // For a four-character district ABCD the queries are ABCD, ABC and AB; neither
                // loop ever queries a single character.
                for (; length > 1; length--) {
                    try {
                        queryCity = district.substring(0, length);
                    } catch (Exception e) {
                        WeatherLog.error("LocalCityLocateTask", "subString error!", e);
                    }
                    Cursor cursor = null;
                    try {
                        try {
                            // Only rows whose city column equals the prefix exactly are returned;
                            // the other geocoded fields are checked per row below.
                            cursor = task.appContext.getContentResolver().query(CityProvider.cityUri, null, "city=? ", new String[]{queryCity}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    int columnIndexOrThrow = cursor.getColumnIndex("higher_city");
                                    int columnIndexOrThrow2 = cursor.getColumnIndex("province");
                                    int columnIndexOrThrow3 = cursor.getColumnIndex("country");
                                    String higher = cursor.getString(columnIndexOrThrow);
                                    String mProvince = cursor.getString(columnIndexOrThrow2);
                                    String mCountry = cursor.getString(columnIndexOrThrow3);
                                    // A row counts when its higher_city and province are regex
                                    // prefixes of the geocoded locality and admin area, and its
                                    // country equals the geocoded country exactly.
                                    if (cityStr.matches(higher + ".*") && province.matches(mProvince + ".*") && city.equals(mCountry)) {
                                        // task.locating records a district match; it is what ends
                                        // both this loop and the labelled block.
                                        task.locating = true;
                                        String areaId = cursor.getString(cursor.getColumnIndexOrThrow("area_id"));
                                        // The loop keeps scanning rows, so if several rows match,
                                        // the last one read supplies the name and id.
                                        cityIds[0] = queryCity;
                                        cityIds[1] = areaId;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                            WeatherLog.error("LocalCityLocateTask", e.getMessage());
                        }
                    } finally {
                        // Closed in finally so a failed read still releases the cursor before the
                        // next, shorter query.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (task.locating) {
                        break search;
                    }
                    if (length == 2) {
                        break;
                    }
                }
                // Reached only when no district prefix matched; the locality is shortened the same
                // way, and its own match is flagged with task.resultPosted instead.
                for (; length2 > 1; length2--) {
                    try {
                        queryCity = cityStr.substring(0, length2);
                    } catch (Exception e) {
                        WeatherLog.error("LocalCityLocateTask", "substring error!", e);
                    }
                    Cursor cursor = null;
                    try {
                        try {
                            cursor = task.appContext.getContentResolver().query(CityProvider.cityUri, null, "city=? ", new String[]{queryCity}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    String address = cursor.getString(cursor.getColumnIndex("higher_city"));
                                    String sProvince = cursor.getString(cursor.getColumnIndex("province"));
                                    String mCountry = cursor.getString(cursor.getColumnIndex("country"));
                                    // Uses the same three-column rule as the district loop, with
                                    // the locality now also serving as the queried name.
                                    if (cityStr.matches(address + ".*") && province.matches(sProvince + ".*") && city.equals(mCountry)) {
                                        task.resultPosted = true;
                                        String areaId = cursor.getString(cursor.getColumnIndexOrThrow("area_id"));
                                        cityIds[0] = queryCity;
                                        cityIds[1] = areaId;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e2) {
                            WeatherLog.error("LocalCityLocateTask", e2.getMessage());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Either a locality match or the two-character floor ends the search; a miss
                    // on every prefix leaves cityIds unset.
                    if (task.resultPosted || length2 == 2) {
                        break;
                    }
                }
            }
            // Only the area id is stored on the task, and the result string passed on is empty.
            task.areaId = cityIds[1];
            task.notifyLocateResult("");
            return;
        }
        // city info not empty
        String[] cityInfo2 = cityInfo;
        // Always true at this point, since the branch above returned whenever either entry was
        // empty.
        if (!TextUtils.isEmpty(cityInfo2[0]) && !TextUtils.isEmpty(cityInfo2[1])) {
            String city2 = cityInfo2[0];
            String cityId = cityInfo2[1];
            // Starts as the reply's own name and id, which are kept when no table row fits.
            String[] modifyCityInfo = {city2, cityId};
            Cursor cursor = null;
            try {
                try {
                    // Matches stored area ids that end with the reply's id, so a stored id
                    // carrying an extra prefix is still found.
                    cursor = task.appContext.getContentResolver().query(CityProvider.cityUri, null, "area_id like ?", new String[]{"%" + cityId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String tCity = cursor.getString(cursor.getColumnIndex("city"));
                            String tCityId = cursor.getString(cursor.getColumnIndex("area_id"));
                            WeatherLog.verbose("LocalCityLocateTask", "adjustCity tempCity:" + tCity + ", tempCityId:" + tCityId + ", city:" + city2 + ", cityId:" + cityId);
                            // Names match when either is a prefix of the other; the first such row
                            // wins and replaces both name and id.
                            if (tCity.startsWith(city2) || city2.startsWith(tCity)) {
                                modifyCityInfo[0] = tCity;
                                modifyCityInfo[1] = tCityId;
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e3) {
                    WeatherLog.error("LocalCityLocateTask", e3.getMessage());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // City and area id come from the table when a row matched; parent city and parent id
            // always come from the reply.
            task.city = modifyCityInfo[0];
            task.areaId = modifyCityInfo[1];
            task.parentCity = cityInfo2[2];
            task.parentId = cityInfo2[3];
            String fullCityName = cityInfo2[4];
            // fullCityName is the raw nameZh, which is empty rather than null when the reply had
            // none.
            if (fullCityName != null && task.city != null) {
                boolean isEnglishResponse = WeatherUtils.isLetters(fullCityName);
                boolean isEnglishLocal = WeatherUtils.isLetters(task.city);

                // A mismatch is reported only when both names are of the same kind by
                // WeatherUtils.isLetters and neither is a prefix of the other, so AB against ABC
                // passes while AB against XY is reported.
                if ((isEnglishResponse && isEnglishLocal || (!isEnglishResponse && !isEnglishLocal)) && !fullCityName.startsWith(task.city) && !task.city.startsWith(fullCityName)) {
                    FfpmUtils.getInstance().reportWeatherAbnormal("10012_10_2", String.valueOf(task.longitude), String.valueOf(task.latitude), task.buildLocationKey(), task.areaId, task.city, fullCityName);
                }
            }
            // The full reported name, not the table spelling, is what notifyLocateResult receives.
            notify = cityInfo2[4];
        }
        task.notifyLocateResult(notify);
    }

    /**
     * Reads the located city from the response JSON as
     * {city, areaId, parentCity, parentId, full city name}.
     * Without a "data" or "location" part the city falls back to defaultCity;
     * if the JSON can't be read all entries stay empty.
     */
    private static String[] parseLocalCity(String json, String defaultCity) {
        // Five slots in the order the caller indexes them; returning this untouched means every
        // entry is empty.
        String[] result = {"", "", "", "", ""};
        if (json == null || "".equals(json)) {
            return result;
        }
        String areaId = "";
        String cityName = "";
        String parentId = "";
        String parentCity = "";
        // Missing keys are skipped rather than treated as errors, so a reply with only some
        // location fields still fills those it has.
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("data")) {
                try {
                    JSONObject data = object.getJSONObject("data");
                    if (data != null && data.has("location")) {
                        try {
                            JSONObject location = data.getJSONObject("location");
                            if (location == null) {
                                return result;
                            }
                            // A failure reading any single field returns the all-empty result,
                            // discarding fields already read.
                            if (location.has("locationKey")) {
                                try {
                                    areaId = location.getString("locationKey");
                                } catch (JSONException e) {
                                    WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity areaId exec " + e.getMessage());
                                    return result;
                                }
                            }
                            if (location.has("nameZh")) {
                                try {
                                    cityName = location.getString("nameZh");
                                } catch (JSONException e) {
                                    WeatherLog.error("WeatherJsonInfoParse", "getLocalCity city exception: " + e.getMessage());
                                    return result;
                                }
                            }
                            if (location.has("parentKey")) {
                                try {
                                    parentId = location.getString("parentKey");
                                } catch (JSONException e) {
                                    WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity parentId exec " + e.getMessage());
                                    return result;
                                }
                            }
                            if (location.has("city")) {
                                try {
                                    parentCity = location.getString("city");
                                } catch (JSONException e) {
                                    WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity parentCity exec " + e.getMessage());
                                    return result;
                                }
                            }
                        } catch (JSONException e) {
                            // Unlike the per-field catches, these two fall through, so whatever
                            // was read so far, and the default city, are still returned.
                            WeatherLog.error("WeatherJsonInfoParse", "getLocalCityInfo exception: " + e.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    WeatherLog.error("WeatherJsonInfoParse", "getDataObject exception: " + e.getMessage());
                }
            }
        } catch (JSONException e) {
            WeatherLog.verbose("WeatherJsonInfoParse", "getLocalCity exception: " + e.getMessage() + "*** json = " + json);
            return result;
        }
        // Example: nameZh "A,B,C" gives city A; "A,B" or no nameZh keeps defaultCity, while entry
        // 4 still holds the whole nameZh.
        String city = defaultCity;
        if (!TextUtils.isEmpty(cityName)) {
            String[] names = cityName.split(",");
            if (names != null && names.length == 3) {
                city = names[0];
            }
        }
        result[0] = city;
        result[1] = areaId;
        result[2] = parentCity;
        result[3] = parentId;
        result[4] = cityName;
        return result;
    }
}
