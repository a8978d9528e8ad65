/*
 * Applies the server's city-list JSON to the local city tables through a content resolver.
 * parseHotCity and parseInternationalHotCity each read one versioned section, save its version in
 * shared preferences when it is nonzero, and use parseCityList to split its list into pending
 * update and delete lists held in fields. They then upsert or delete rows keyed by area_id in
 * their own provider table. parseLocaleCity does the same for the built-in city table with its own
 * parsing loop, and also renames or removes matching rows in the per-city weather tables. context
 * and resolver must be set before any parse call.
 */
package app.weather.parse;

import a2.HotCityEntry;
import a2.LocaleCityEntry;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.weather.provider.city.CityProvider;

import weatherprovider.WeatherContract;

import j1.WeatherPreferences;

import app.weather.db.WeatherLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CityListParser {
    /**
     * Alert table URI, used by the rename pass in parseLocaleCity; the delete pass there builds
     * the same URI again inline.
     */
    public static final Uri alertUri = Uri.parse("content://com.vivo.weather.provider/alert");
    public Context context;
    /**
     * When this is null, the parse methods still fill the pending lists but skip every database
     * write, so nothing is cleared and those entries carry over into the next call.
     */
    public ContentResolver resolver;
    public AppSettings settings;
    // Set by the caller (DispatchRunnable) too; the parser works on the lists below them.
    public ArrayList hotCities;
    public ArrayList localeCities;
    public ArrayList internationalHotCities;
    public ArrayList addedCities;
    public ArrayList updatedCities;
    public ArrayList removedCities;
    /**
     * Pending work lists, each paired as update/delete per table: parsing only appends to them,
     * and each is cleared only after its write pass reaches the end.
     */
    public ArrayList localeDeleteList = new ArrayList();
    public ArrayList localeUpdateList = new ArrayList();
    public ArrayList hotUpdateList = new ArrayList();
    public ArrayList hotDeleteList = new ArrayList();
    public ArrayList internationalUpdateList = new ArrayList();
    public ArrayList internationalDeleteList = new ArrayList();

    /**
     * Handles the domestic "topcity" section: a missing section or missing "tlist" logs and
     * returns without writing any rows, but a present section still saves its nonzero "tversion"
     * even when "tlist" is absent.
     */
    public final void parseHotCity(JSONObject jsonObject) {
        JSONArray hotCityArray;
        JSONObject topCityObject = jsonObject.optJSONObject("topcity");
        String tag = "CityListInfoParse";
        if (topCityObject != null) {
            int version = topCityObject.optInt("tversion");
            // optInt yields 0 for a missing or non-numeric "tversion", so 0 is treated as no
            // version and the stored value is left unchanged.
            if (version != 0) {
                SharedPreferences.Editor edit = this.context.getSharedPreferences("weather", 0).edit();
                edit.putInt("weather_hotcity_version", version);
                edit.apply();
                WeatherLog.verbose("WeatherUtils", "setHotVersion " + version);
            }
            hotCityArray = topCityObject.optJSONArray("tlist");
        } else {
            hotCityArray = null;
        }
        StringBuilder builder = new StringBuilder("hotcityArray = ");
        builder.append(hotCityArray);
        WeatherLog.verbose(tag, builder.toString());
        if (hotCityArray == null) {
            WeatherLog.verbose(tag, "parseHotCity err,hotcityArray == null");
            return;
        }
        // parseCityList returns 3 once it reaches the end of the array, an empty one included; 1
        // only happens when no element has been a JSON object yet, and then the write pass is
        // skipped.
        if (parseCityList(hotCityArray, false) == 3) {
            long currentTimeMillis = System.currentTimeMillis();
            WeatherLog.verbose(tag, "updateCityListData start..");
            ContentResolver contentResolver = this.resolver;
            if (contentResolver != null) {
                StringBuilder listBuilder = new StringBuilder("modiList = ");
                listBuilder.append(this.hotUpdateList.toString());
                listBuilder.append(", delList = ");
                listBuilder.append(this.hotDeleteList.toString());
                WeatherLog.verbose(tag, listBuilder.toString());
                // When both lists are empty nothing is written, and the overseas country check
                // below is not run either.
                if (this.hotUpdateList.size() != 0 || this.hotDeleteList.size() != 0) {
                    if (AppSettings.sIsOverseas) {
                        String countryCode = DeviceRegion.getRegionCode();
                        // The stored code defaults to "N", so the first run with a real region
                        // code counts as a change. Example: stored "N", region "GB" gives stored
                        // "GB" and a full sweep of the hot-city table before the upserts. An empty
                        // region or "N" never triggers it.
                        String spCountryCode = WeatherPreferences.getWeatherSharedPreferences()
                                .getString("sp_key_overseas_country_code", "N");
                        // The country changed: drop all stored hot cities before inserting the new list
                        if (!(TextUtils.isEmpty(countryCode) || countryCode.equals("N") || countryCode.equals(spCountryCode))) {
                            // The new code is saved before the sweep, so a failed sweep is only
                            // logged and will not be retried for the same region.
                            SharedPreferences.Editor countryEditor = WeatherPreferences.getWeatherSharedPreferences().edit();
                            countryEditor.putString("sp_key_overseas_country_code", countryCode);
                            countryEditor.apply();
                            Cursor cursor = null;
                            try {
                                // Rows are deleted one area_id at a time while the cursor is
                                // walked; any exception ends the sweep and is only logged, and the
                                // finally block always closes the cursor and logs both codes.
                                cursor = contentResolver.query(CityProvider.hotCityUri, new String[]{"area_id"}, null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    do {
                                        String areaId = cursor.getString(0);
                                        contentResolver.delete(CityProvider.hotCityUri, "area_id=?", new String[]{areaId});
                                        WeatherLog.debug("CityListInfoParse", "delete overseas hotCity, areaId: " + areaId);
                                    } while (cursor.moveToNext());
                                }
                            } catch (Exception e) {
                                WeatherLog.error("CityListInfoParse", "delete all overseas hotCity error: " + e.getMessage());
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                StringBuilder deleteBuilder = new StringBuilder("delete all overseas hotCity: nowCountryCode: ");
                                deleteBuilder.append(countryCode);
                                deleteBuilder.append(", spCountryCode: ");
                                deleteBuilder.append(spCountryCode);
                                WeatherLog.debug("CityListInfoParse", deleteBuilder.toString());
                            }
                        }
                    }
                    // Upsert per entry: query by area_id, insert when the cursor is null or empty,
                    // otherwise update the matching row. Each entry has its own try, so one failed
                    // write is logged and the loop continues.
                    for (int i = 0; i < this.hotUpdateList.size(); i++) {
                        HotCityEntry hotCityEntry = (HotCityEntry) this.hotUpdateList.get(i);
                        // A null entry ends the method at once, before the delete loop and before
                        // either list is cleared.
                        if (hotCityEntry != null) {
                            String areaId = hotCityEntry.areaId;
                            // Overseas builds store nameLocal in the city column, all others
                            // nameZh; city_en is nameEn in both cases.
                            String cityName = AppSettings.sIsOverseas ? hotCityEntry.cityLocal : hotCityEntry.city;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("area_id", areaId);
                            contentValues.put("city", cityName);
                            contentValues.put("city_en", hotCityEntry.cityEn);
                            // showOrder is 0 when the JSON field is missing, because optInt
                            // defaults to 0.
                            contentValues.put("show_order", Integer.valueOf(hotCityEntry.showOrder));
                            contentValues.put("timezone", hotCityEntry.timezone);
                            Cursor cursor = null;
                            try {
                                cursor = contentResolver.query(CityProvider.hotCityUri, null, "area_id = ?", new String[]{areaId}, null);
                                if (cursor == null || !cursor.moveToFirst()) {
                                    contentResolver.insert(CityProvider.hotCityUri, contentValues);
                                    StringBuilder insertBuilder = new StringBuilder("updateCityListData insert city = ");
                                    insertBuilder.append(cityName);
                                    insertBuilder.append(",areaId = ");
                                    insertBuilder.append(areaId);
                                    WeatherLog.verbose(tag, insertBuilder.toString());
                                } else {
                                    contentResolver.update(CityProvider.hotCityUri, contentValues, "area_id = ?", new String[]{areaId});
                                    StringBuilder updateBuilder = new StringBuilder("updateCityListData update city = ");
                                    updateBuilder.append(cityName);
                                    updateBuilder.append(",areaId = ");
                                    updateBuilder.append(areaId);
                                    WeatherLog.verbose(tag, updateBuilder.toString());
                                }
                            } catch (Exception e) {
                                WeatherLog.verbose(tag, e.getMessage());
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else {
                            StringBuilder nullBuilder = new StringBuilder();
                            nullBuilder.append("updateCityListData entry(");
                            nullBuilder.append(i);
                            nullBuilder.append(") is null");
                            WeatherLog.verbose(tag, nullBuilder.toString());
                            return;
                        }
                    }
                    // Deletes run only after all upserts; an empty areaId is skipped, and a failed
                    // delete is logged without stopping the loop.
                    for (int i2 = 0; i2 < this.hotDeleteList.size(); i2++) {
                        String areaId = ((HotCityEntry) this.hotDeleteList.get(i2)).areaId;
                        if (!TextUtils.isEmpty(areaId)) {
                            try {
                                contentResolver.delete(CityProvider.hotCityUri, "area_id=?", new String[]{areaId});
                            } catch (Exception e) {
                                WeatherLog.errorWithException(tag, "updateHotcityData Exception", e);
                            }
                        }
                    }
                    // Clearing here means the next call applies only the entries from its own
                    // array.
                    this.hotUpdateList.clear();
                    this.hotDeleteList.clear();
                    StringBuilder endBuilder = new StringBuilder();
                    endBuilder.append("updateHotcityData end..");
                    // Logs the elapsed milliseconds of the write pass.
                    endBuilder.append(System.currentTimeMillis() - currentTimeMillis);
                    WeatherLog.verbose("CityListInfoParse", endBuilder.toString());
                }
            }
        }
    }

    /**
     * Builds one HotCityEntry per array element and queues it. operate 1 goes to a delete list,
     * and any other value, a missing field (read as 0) included, goes to an update list.
     * international chooses the international lists over the domestic ones. Entries are only
     * appended, never cleared here, so callers must clear the lists after writing them.
     */
    public final int parseCityList(JSONArray jsonArray, boolean international) {
        WeatherLog.verbose("CityListInfoParse", "parseHotcityList begin...");
        int length = jsonArray.length();
        JSONObject jsonObject = null;
        int index = 0;
        while (index < length) {
            Object item = jsonArray.opt(index);
            if (item instanceof JSONObject) {
                jsonObject = (JSONObject) item;
            }
            // Returns 1 immediately while no JSON object has been seen; nothing has been queued at
            // that point.
            if (jsonObject == null) {
                StringBuilder builder = new StringBuilder("parseCityList, item (");
                builder.append(index);
                builder.append(") is null");
                WeatherLog.verbose("CityListInfoParse", builder.toString());
                return 1;
            }
            // optString without a default returns an empty string for a missing key, so entries
            // never hold null names, ids or timezones.
            String areaId = jsonObject.optString("locationKey");
            String city = jsonObject.optString("nameZh");
            String cityEn = jsonObject.optString("nameEn");
            int operate = jsonObject.optInt("operate");
            int showOrder = jsonObject.optInt("showOrder");
            String timezone = jsonObject.optString("timezoneName");
            String cityLocal = jsonObject.optString("nameLocal");
            // The empty defaults are overwritten right away by the parsed values.
            HotCityEntry hotCityEntry = new HotCityEntry();
            hotCityEntry.areaId = "";
            hotCityEntry.city = "";
            hotCityEntry.cityEn = "";
            hotCityEntry.timezone = "";
            hotCityEntry.cityLocal = "";
            hotCityEntry.areaId = areaId;
            hotCityEntry.city = city;
            hotCityEntry.cityEn = cityEn;
            hotCityEntry.showOrder = showOrder;
            hotCityEntry.timezone = timezone;
            hotCityEntry.cityLocal = cityLocal;
            // Example: {"locationKey":"x","operate":1} with international false is added to
            // hotDeleteList; the same item without "operate" goes to hotUpdateList.
            if (operate == 1) {
                if (international) {
                    this.internationalDeleteList.add(hotCityEntry);
                } else {
                    this.hotDeleteList.add(hotCityEntry);
                }
            } else if (international) {
                this.internationalUpdateList.add(hotCityEntry);
            } else {
                this.hotUpdateList.add(hotCityEntry);
            }
            index++;
        }
        return 3;
    }

    /**
     * Same flow as parseHotCity for the "topInternationalCity" section, using "tiversion" and
     * "tilist" and writing to the international hot-city table. It has no overseas country check,
     * though overseas builds still pick nameLocal for the city column.
     */
    public final void parseInternationalHotCity(JSONObject jsonObject) {
        JSONArray hotCityArray;
        JSONObject topCityObject = jsonObject.optJSONObject("topInternationalCity");
        String tag = "CityListInfoParse";
        if (topCityObject != null) {
            int version = topCityObject.optInt("tiversion");
            // The version is stored under its own key, so the domestic and international hot-city
            // versions advance independently.
            if (version != 0) {
                SharedPreferences.Editor edit = this.context.getSharedPreferences("weather", 0).edit();
                edit.putInt("weather_international_hotcity_version", version);
                edit.apply();
                WeatherLog.verbose("WeatherUtils", "setInternationalHotVersion " + version);
            }
            hotCityArray = topCityObject.optJSONArray("tilist");
        } else {
            hotCityArray = null;
        }
        StringBuilder builder = new StringBuilder("internationalHotcityArray = ");
        builder.append(hotCityArray);
        WeatherLog.verbose(tag, builder.toString());
        if (hotCityArray == null) {
            WeatherLog.verbose(tag, "parseInternationalHotCity err,hotcityArray == null");
            return;
        }
        // The international lists are filled only here, because this is the only call that passes
        // true.
        if (parseCityList(hotCityArray, true) == 3) {
            long currentTimeMillis = System.currentTimeMillis();
            WeatherLog.verbose(tag, "updateInternationalCityListData start..");
            ContentResolver contentResolver = this.resolver;
            if (contentResolver != null) {
                StringBuilder listBuilder = new StringBuilder("modiInternationalList = ");
                listBuilder.append(this.internationalUpdateList.toString());
                listBuilder.append(", delInternationalList = ");
                listBuilder.append(this.internationalDeleteList.toString());
                WeatherLog.verbose(tag, listBuilder.toString());
                if (this.internationalUpdateList.size() != 0 || this.internationalDeleteList.size() != 0) {
                    // Upsert by area_id as in the domestic path: insert when no row matches,
                    // otherwise update. Each entry's failure is logged and the loop continues.
                    for (int i = 0; i < this.internationalUpdateList.size(); i++) {
                        HotCityEntry hotCityEntry = (HotCityEntry) this.internationalUpdateList.get(i);
                        if (hotCityEntry != null) {
                            String areaId = hotCityEntry.areaId;
                            String cityName = AppSettings.sIsOverseas ? hotCityEntry.cityLocal : hotCityEntry.city;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("area_id", areaId);
                            contentValues.put("city", cityName);
                            contentValues.put("city_en", hotCityEntry.cityEn);
                            contentValues.put("show_order", Integer.valueOf(hotCityEntry.showOrder));
                            contentValues.put("timezone", hotCityEntry.timezone);
                            Cursor cursor = null;
                            try {
                                cursor = contentResolver.query(CityProvider.internationalHotCityUri, null, "area_id = ?", new String[]{areaId}, null);
                                if (cursor == null || !cursor.moveToFirst()) {
                                    contentResolver.insert(CityProvider.internationalHotCityUri, contentValues);
                                    StringBuilder insertBuilder = new StringBuilder("updateInternationalCityListData insert city = ");
                                    insertBuilder.append(cityName);
                                    insertBuilder.append(",areaId = ");
                                    insertBuilder.append(areaId);
                                    WeatherLog.verbose(tag, insertBuilder.toString());
                                } else {
                                    contentResolver.update(CityProvider.internationalHotCityUri, contentValues, "area_id = ?", new String[]{areaId});
                                    StringBuilder updateBuilder = new StringBuilder("updateInternationalCityListData update city = ");
                                    updateBuilder.append(cityName);
                                    updateBuilder.append(",areaId = ");
                                    updateBuilder.append(areaId);
                                    WeatherLog.verbose(tag, updateBuilder.toString());
                                }
                            } catch (Exception e) {
                                WeatherLog.verbose(tag, e.getMessage());
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } else {
                            // A null entry returns before the deletes and before the lists are
                            // cleared.
                            StringBuilder nullBuilder = new StringBuilder();
                            nullBuilder.append("updateInternationalCityListData entry(");
                            nullBuilder.append(i);
                            nullBuilder.append(") is null");
                            WeatherLog.verbose(tag, nullBuilder.toString());
                            return;
                        }
                    }
                    // Deletes follow the upserts; empty area ids are skipped and failures are
                    // logged per entry.
                    for (int i2 = 0; i2 < this.internationalDeleteList.size(); i2++) {
                        String areaId = ((HotCityEntry) this.internationalDeleteList.get(i2)).areaId;
                        if (!TextUtils.isEmpty(areaId)) {
                            try {
                                contentResolver.delete(CityProvider.internationalHotCityUri, "area_id=?", new String[]{areaId});
                            } catch (Exception e) {
                                WeatherLog.errorWithException(tag, "updateInternationalHotcityData Exception", e);
                            }
                        }
                    }
                    // Cleared only after both loops finish.
                    this.internationalUpdateList.clear();
                    this.internationalDeleteList.clear();
                    StringBuilder endBuilder = new StringBuilder();
                    endBuilder.append("updateInternationalHotcityData end..");
                    endBuilder.append(System.currentTimeMillis() - currentTimeMillis);
                    WeatherLog.verbose("CityListInfoParse", endBuilder.toString());
                }
            }
        }
    }

    /**
     * Handles the built-in "buildin" section: a nonzero "bversion" is saved through
     * AppSettings.setCityVersion, then "blist" is parsed inline rather than through parseCityList
     * into LocaleCityEntry objects that carry parent, province, country, timezone and rank fields.
     */
    public final void parseLocaleCity(JSONObject jsonObject) {
        JSONArray localeCityArray;
        JSONObject buildInObject = jsonObject.optJSONObject("buildin");
        Context context = this.context;
        if (buildInObject != null) {
            int version = buildInObject.optInt("bversion");
            // 0, which is also what a missing "bversion" reads as, leaves the saved city version
            // unchanged.
            if (version != 0) {
                AppSettings.setCityVersion(context, version);
            }
            localeCityArray = buildInObject.optJSONArray("blist");
        } else {
            localeCityArray = null;
        }
        WeatherLog.verbose("CityListInfoParse", "localeCityArray = " + localeCityArray);
        if (localeCityArray == null) {
            WeatherLog.verbose("CityListInfoParse", "parseLocaleCity err,localeCityArray == null");
            return;
        }
        int length = localeCityArray.length();
        int i = 0;
        while (i < length) {
            Object item = localeCityArray.opt(i);
            JSONObject cityObject;
            if (item instanceof JSONObject) {
                cityObject = (JSONObject) item;
            } else {
                cityObject = null;
            }
            // A non-object element ends the method; entries queued from earlier elements stay in
            // the locale lists and are written on a later call.
            if (cityObject == null) {
                StringBuilder builder = new StringBuilder();
                builder.append("parseCityList is not null object (");
                builder.append(i);
                builder.append(") is null");
                WeatherLog.verbose("CityListInfoParse", builder.toString());
                return;
            }
            // Explicit defaults: a missing "operate" is 0 and so means update, and a missing
            // "locationRank" stores rank 0.
            int operate = cityObject.optInt("operate", 0);
            String areaId = cityObject.optString("locationKey", "");
            String city = cityObject.optString("nameZh", "");
            String cityEn = cityObject.optString("nameEn", "");
            String higherCityId = cityObject.optString("parentKey", "");
            String higherCity = cityObject.optString("parentNameZh", "");
            String higherCityEn = cityObject.optString("parentNameEn", "");
            String province = cityObject.optString("provCn", "");
            String provinceEn = cityObject.optString("provEn", "");
            String country = cityObject.optString("countryCn", "");
            String countryEn = cityObject.optString("countryEn", "");
            String timezone = cityObject.optString("timezone", "");
            int rank = cityObject.optInt("locationRank", 0);
            LocaleCityEntry localeCityEntry = new LocaleCityEntry();
            localeCityEntry.areaId = "";
            localeCityEntry.city = "";
            localeCityEntry.cityEn = "";
            localeCityEntry.higherCityId = "";
            localeCityEntry.higherCity = "";
            localeCityEntry.higherCityEn = "";
            localeCityEntry.province = "";
            localeCityEntry.provinceEn = "";
            localeCityEntry.country = "";
            localeCityEntry.countryEn = "";
            localeCityEntry.timezone = "";
            localeCityEntry.rank = -1;
            localeCityEntry.areaId = areaId;
            localeCityEntry.city = city;
            localeCityEntry.cityEn = cityEn;
            localeCityEntry.higherCityId = higherCityId;
            localeCityEntry.higherCity = higherCity;
            localeCityEntry.higherCityEn = higherCityEn;
            localeCityEntry.province = province;
            localeCityEntry.provinceEn = provinceEn;
            localeCityEntry.country = country;
            localeCityEntry.countryEn = countryEn;
            localeCityEntry.timezone = timezone;
            localeCityEntry.rank = rank;
            // Only operate 1 deletes; every other value is an add-or-update.
            if (operate == 1) {
                this.localeDeleteList.add(localeCityEntry);
            } else {
                this.localeUpdateList.add(localeCityEntry);
            }
            i++;
        }

        // As with the hot-city paths, the locale lists are cleared only after a full pass, so
        // parsed entries are not applied again on the next call.
        ArrayList modifyList = this.localeUpdateList;
        ArrayList deleteList = this.localeDeleteList;
        long currentTimeMillis = System.currentTimeMillis();
        WeatherLog.verbose("CityListInfoParse", "updateCityListData start..");

        ContentResolver resolver = this.resolver;
        // With no resolver or nothing queued, the method ends here without clearing the lists.
        if (resolver != null && (modifyList.size() != 0 || deleteList.size() != 0)) {
            // Maps areaId to the new city name for each upserted entry; a repeated areaId keeps
            // the last name. The rename pass below reads this map.
            HashMap<String, String> cityNames = new HashMap<>();
            // Upserts each entry into CityProvider.cityUri with every column, rank boxed as
            // Integer; a failed write is logged and the loop continues.
            for (int index = 0; index < modifyList.size(); index++) {
                LocaleCityEntry localeCityEntry = (LocaleCityEntry) modifyList.get(index);
                if (localeCityEntry != null) {
                    String areaId = localeCityEntry.areaId;
                    String cityName = localeCityEntry.city;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("area_id", areaId);
                    contentValues.put("city", cityName);
                    contentValues.put("city_en", localeCityEntry.cityEn);
                    contentValues.put("higher_city_id", localeCityEntry.higherCityId);
                    contentValues.put("higher_city", localeCityEntry.higherCity);
                    contentValues.put("higher_city_en", localeCityEntry.higherCityEn);
                    contentValues.put("province", localeCityEntry.province);
                    contentValues.put("province_en", localeCityEntry.provinceEn);
                    contentValues.put("country", localeCityEntry.country);
                    contentValues.put("country_en", localeCityEntry.countryEn);
                    contentValues.put("timezone", localeCityEntry.timezone);
                    contentValues.put("rank", Integer.valueOf(localeCityEntry.rank));
                    cityNames.put(areaId, cityName);
                    Cursor cursor = null;
                    try {
                        cursor = resolver.query(CityProvider.cityUri, null, "area_id = ?", new String[]{areaId}, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            resolver.insert(CityProvider.cityUri, contentValues);
                            WeatherLog.verbose("CityListInfoParse", "updateCityListData insert city = " + cityName + ",areaId = " + areaId);
                        } else {
                            resolver.update(CityProvider.cityUri, contentValues, "area_id = ?", new String[]{areaId});
                            WeatherLog.verbose("CityListInfoParse", "updateCityListData update city = " + cityName + ",areaId = " + areaId);
                        }
                    } catch (Exception e) {
                        WeatherLog.errorWithException("CityListInfoParse", "updateCityListData Exception", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // Returning here skips the rename pass, the deletes and the clearing of both
                    // lists.
                    WeatherLog.verbose("CityListInfoParse", "updateCityListData and entry(" + index + ") is null");
                    return;
                }
            }
            // Propagate the new city names to the other tables of already added cities
            if (cityNames.size() != 0) {
                Cursor cursor = null;
                try {
                    // Walks the rows from AppSettings.queryCityOrder(false). For each area_id
                    // found in cityNames with a nonempty name, it rewrites the city column in
                    // CityOrder, HourData, CityAqi, WeatherMessage, WeatherIndex and the alert
                    // table. The catch sits outside the loop, so one exception ends the whole
                    // rename pass.
                    cursor = AppSettings.queryCityOrder(false);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // getColumnIndex returns -1 when the column is absent, and such rows
                            // are skipped.
                            int columnIndex = cursor.getColumnIndex("area_id");
                            if (columnIndex >= 0) {
                                String areaId = cursor.getString(columnIndex);
                                if (!TextUtils.isEmpty(areaId) && cityNames.containsKey(areaId)) {
                                    String cityName = cityNames.get(areaId);
                                    if (!TextUtils.isEmpty(cityName)) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("area_id", areaId);
                                        contentValues.put("city", cityName);
                                        resolver.update(WeatherContract.CityOrder.CONTENT_URI, contentValues, "area_id=?", new String[]{areaId});
                                        resolver.update(WeatherContract.HourData.CONTENT_URI, contentValues, "area_id=?", new String[]{areaId});
                                        resolver.update(WeatherContract.CityAqi.CONTENT_URI, contentValues, "area_id=?", new String[]{areaId});
                                        resolver.update(WeatherContract.WeatherMessage.CONTENT_URI, contentValues, "area_id=?", new String[]{areaId});
                                        resolver.update(WeatherContract.WeatherIndex.CONTENT_URI, contentValues, "area_id=?", new String[]{areaId});
                                        resolver.update(alertUri, contentValues, "area_id=?", new String[]{areaId});
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    WeatherLog.error("CityListInfoParse", e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Deletes run after the renames. Each nonempty areaId is removed from
            // CityProvider.cityUri, CityOrder, HourData, WeatherMessage, CityAqi, the alert table
            // and WeatherIndex, and then a delete-city broadcast limited to the app's own package
            // is sent once for that city.
            for (int i2 = 0; i2 < deleteList.size(); i2++) {
                String areaId = ((LocaleCityEntry) deleteList.get(i2)).areaId;
                if (!TextUtils.isEmpty(areaId)) {
                    // All steps for one city share this try, so a failure skips that city's
                    // remaining tables and its broadcast, but later cities are still processed.
                    try {
                        resolver.delete(CityProvider.cityUri, "area_id=?", new String[]{areaId});
                        resolver.delete(WeatherContract.CityOrder.CONTENT_URI, "area_id=?", new String[]{areaId});
                        resolver.delete(WeatherContract.HourData.CONTENT_URI, "area_id=?", new String[]{areaId});
                        resolver.delete(WeatherContract.WeatherMessage.CONTENT_URI, "area_id=?", new String[]{areaId});
                        resolver.delete(WeatherContract.CityAqi.CONTENT_URI, "area_id=?", new String[]{areaId});
                        resolver.delete(Uri.parse("content://com.vivo.weather.provider/alert"), "area_id=?", new String[]{areaId});
                        resolver.delete(WeatherContract.WeatherIndex.CONTENT_URI, "area_id=?", new String[]{areaId});
                        Intent intent = new Intent("com.vivo.weather.ACTION_DELCITY");
                        intent.setPackage("com.vivo.weather");
                        context.sendBroadcast(intent);
                        StringBuilder deleteBuilder = new StringBuilder();
                        deleteBuilder.append("updateCityListData delete areaId = ");
                        deleteBuilder.append(areaId);
                        WeatherLog.verbose("CityListInfoParse", deleteBuilder.toString());
                    } catch (Exception e) {
                        WeatherLog.errorWithException("CityListInfoParse", "updateCityListData delete Exception", e);
                    }
                }
            }
            // Cleared only after the upsert, rename and delete passes have all run.
            this.localeUpdateList.clear();
            this.localeDeleteList.clear();
            StringBuilder endBuilder = new StringBuilder();
            endBuilder.append("updateCityListData end..");
            endBuilder.append(System.currentTimeMillis() - currentTimeMillis);
            WeatherLog.verbose("CityListInfoParse", endBuilder.toString());
        }
    }
}
