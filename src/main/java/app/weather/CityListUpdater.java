/*
 * Applies a server city-list payload to the local city tables. The payload has three JSON
 * sections: the hot list, the international hot list and the built-in locale list, each carrying a
 * version number and an array of entries. Each update method stores the section's nonzero version
 * and sorts the entries into pending-update and pending-delete lists held in this object's fields.
 * It then upserts the update list by area_id through the ContentResolver and deletes by area_id
 * for the delete list. The two hot-list methods share parseCityArray for sorting; the locale
 * method parses inline and also copies city names into, and deletes rows from, the weather data
 * tables. The pending lists live between calls and are cleared after a run's writes finish.
 */
package app.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.weather.provider.city.CityProvider;
import com.vivo.weather.provider.dataParse.CityListUpdateJobService;

import java.util.ArrayList;
import java.util.HashMap;

import app.weather.db.WeatherLog;

import app.weather.model.LocaleCity;
import app.weather.model.SummaryEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import weatherprovider.WeatherContract;

public final class CityListUpdater {
    /**
     * Alert table URI, used together with the WeatherContract tables when a locale city's name is
     * copied or the city is removed.
     */
    public static final Uri alertUri = Uri.parse("content://com.vivo.weather.provider/alert");
    public Context context = null;
    public ContentResolver resolver = null;
    public WeatherUtils dataHelper = null;
    /**
     * Locale entries marked with operate == 1, which updateLocaleCities deletes from the city
     * table and six weather data tables.
     */
    public final ArrayList<LocaleCity> localeAddedCities = new ArrayList<>();
    /**
     * Locale entries with any other operate value, including an absent one read as 0; these are
     * upserted into the city table and their names copied to the weather tables.
     */
    public final ArrayList<LocaleCity> localeUpdatedCities = new ArrayList<>();
    /**
     * Hot-list entries filled by parseCityArray(array, false); this list holds upserts and the
     * next one deletes, and both are cleared at the end of updateHotCities.
     */
    public final ArrayList<SummaryEntry> hotUpdatedCities = new ArrayList<>();
    public final ArrayList<SummaryEntry> hotDeletedCities = new ArrayList<>();
    /**
     * International counterparts of the two hot lists, filled by parseCityArray(array, true) and
     * cleared at the end of updateInternationalHotCities.
     */
    public final ArrayList<SummaryEntry> internationalUpdatedCities = new ArrayList<>();
    public final ArrayList<SummaryEntry> internationalDeletedCities = new ArrayList<>();

    /**
     * Only the job service's application context is kept; the resolver and the shared WeatherUtils
     * instance are both obtained from it.
     */
    public CityListUpdater(CityListUpdateJobService cityListUpdateJobService) {
        Context applicationContext = cityListUpdateJobService.getApplicationContext();
        this.context = applicationContext;
        this.resolver = applicationContext.getContentResolver();
        this.dataHelper = WeatherUtils.getInstance(applicationContext);
    }

    /**
     * Handles the topcity section: stores its tversion, sorts tlist into the hot lists, then
     * writes them to the hot city table. A missing section, a missing list or a non-object item
     * ends the method before the table is touched.
     */
    public final void updateHotCities(JSONObject jsonObj) {
        JSONObject topcity = jsonObj.optJSONObject("topcity");
        JSONArray hotcityArray;
        if (topcity != null) {
            // optInt yields 0 for a missing or non-numeric tversion, and 0 counts as no version,
            // so the stored value is left as it is.
            int hotVersion = topcity.optInt("tversion");
            if (hotVersion != 0) {
                // The version goes into the "weather" preferences in private mode before tlist is
                // checked, so it is saved even when the list is absent or holds a bad item.
                SharedPreferences.Editor edit = dataHelper.appContext.getSharedPreferences("weather", 0).edit();
                edit.putInt("weather_hotcity_version", hotVersion);
                edit.apply();
                WeatherLog.verbose("WeatherUtils", "setHotVersion " + hotVersion);
            }
            hotcityArray = topcity.optJSONArray("tlist");
        } else {
            hotcityArray = null;
        }
        WeatherLog.verbose("CityListInfoParse", "hotcityArray = " + hotcityArray);
        if (hotcityArray == null) {
            WeatherLog.verbose("CityListInfoParse", "parseHotCity err,hotcityArray == null");
            return;
        }
        // Only the success code 3 leads on to the database writes; a non-object item makes
        // parseCityArray return 1, and items parsed before it stay in the lists.
        if (this.parseCityArray(hotcityArray, false) == 3) {
            long cu = System.currentTimeMillis();
            WeatherLog.verbose("CityListInfoParse", "updateCityListData start..");
            ContentResolver contentResolver = this.resolver;
            // Without a resolver nothing is written and the lists keep their entries.
            if (contentResolver == null) {
                return;
            }
            ArrayList<SummaryEntry> list = this.hotUpdatedCities;
            ArrayList<SummaryEntry> list2 = this.hotDeletedCities;
            WeatherLog.verbose("CityListInfoParse", "modiList = " + list.toString() + ", delList = " + list2.toString());
            // Both lists are empty when tlist was an empty array.
            if (list.size() == 0 && list2.size() == 0) {
                return;
            }
            new SummaryEntry();
            // One ContentValues is reused for every entry; each pass puts the same five keys, so
            // every value from the previous city is overwritten rather than carried over.
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                SummaryEntry summaryEntry = list.get(i);
                // A null entry ends the whole run, including the deletes below and the clearing of
                // the lists.
                if (summaryEntry == null) {
                    WeatherLog.verbose("CityListInfoParse", "updateCityListData entry(" + i + ") is null");
                    return;
                }
                String title = summaryEntry.title;
                String subTitle = summaryEntry.subtitle;
                // Columns come from the SummaryEntry fields set in parseCityArray: title is
                // locationKey, subtitle nameZh, content nameEn, level showOrder and tip
                // timezoneName.
                contentValues.put("area_id", title);
                contentValues.put("city", subTitle);
                contentValues.put("city_en", summaryEntry.content);
                contentValues.put("show_order", Integer.valueOf(summaryEntry.level));
                contentValues.put("timezone", summaryEntry.tip);
                Cursor cursor = null;
                try {
                    Uri hotCityUri = CityProvider.hotCityUri;
                    // Upsert by area_id: if a row with this key exists it is updated, otherwise a
                    // new row is inserted. For example, locationKey "A1" with no row yet is
                    // inserted, and a later run carrying "A1" again updates that row.
                    cursor = this.resolver.query(hotCityUri, null, "area_id = ?", new String[]{title}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        contentResolver.update(hotCityUri, contentValues, "area_id = ?", new String[]{title});
                        WeatherLog.verbose("CityListInfoParse", "updateCityListData update city = " + subTitle + ",areaId = " + title);
                    } else {
                        contentResolver.insert(hotCityUri, contentValues);
                        WeatherLog.verbose("CityListInfoParse", "updateCityListData insert city = " + subTitle + ",areaId = " + title);
                    }
                } catch (Exception e) {
                    WeatherLog.verbose("CityListInfoParse", e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Deletes run after all upserts, so a key that appears in both lists ends up removed.
            for (int i = 0; i < list2.size(); i++) {
                String areaId = list2.get(i).title;
                // Entries whose locationKey was absent are skipped here, since optString yields ""
                // for a missing key.
                if (!TextUtils.isEmpty(areaId)) {
                    try {
                        contentResolver.delete(CityProvider.hotCityUri, "area_id=?", new String[]{areaId});
                    } catch (Exception e) {
                        WeatherLog.errorWithException("CityListInfoParse", "updateHotcityData Exception", e);
                    }
                }
            }
            // Emptying the shared lists keeps the next call from reapplying these entries.
            list.clear();
            list2.clear();
            WeatherLog.verbose("CityListInfoParse", "updateHotcityData end.." + (System.currentTimeMillis() - cu));
        }
    }

    /**
     * Sorts the entries of a hot city array into the update and delete lists
     * (operate == 1 marks a removal). Returns 3 on success, 1 on a malformed item.
     */
    public final int parseCityArray(JSONArray array, boolean international) {
        WeatherLog.verbose("CityListInfoParse", "parseHotcityList begin...");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // JSON null, strings, numbers and nested arrays all fail the instanceof test and stop
            // parsing with status 1.
            Object item = array.opt(i);
            JSONObject cityObj = null;
            if (item instanceof JSONObject) {
                cityObj = (JSONObject) item;
            }
            if (cityObj == null) {
                WeatherLog.verbose("CityListInfoParse", "parseCityList, item (" + i + ") is null");
                return 1;
            }
            // Missing string keys become "" and missing numbers 0, so an item without operate
            // counts as an update with show order 0.
            String locationKey = cityObj.optString("locationKey");
            String nameZh = cityObj.optString("nameZh");
            String nameEn = cityObj.optString("nameEn");
            int operate = cityObj.optInt("operate");
            int showOrder = cityObj.optInt("showOrder");
            String timezoneName = cityObj.optString("timezoneName");
            SummaryEntry summaryEntry = new SummaryEntry();
            summaryEntry.title = locationKey;
            summaryEntry.subtitle = nameZh;
            summaryEntry.content = nameEn;
            summaryEntry.level = showOrder;
            summaryEntry.tip = timezoneName;
            // Example: {"locationKey":"K","operate":1} with international false lands in
            // hotDeletedCities, while the same item with operate 0 or 2 lands in hotUpdatedCities.
            if (operate == 1) {
                if (international) {
                    this.internationalDeletedCities.add(summaryEntry);
                } else {
                    this.hotDeletedCities.add(summaryEntry);
                }
            } else if (international) {
                this.internationalUpdatedCities.add(summaryEntry);
            } else {
                this.hotUpdatedCities.add(summaryEntry);
            }
        }
        return 3;
    }

    /**
     * Same flow as updateHotCities, but it reads the topInternationalCity section with its
     * tiversion and tilist keys, uses the international lists and writes to the international hot
     * city table.
     */
    public final void updateInternationalHotCities(JSONObject jsonObj) {
        JSONObject topInternationalCity = jsonObj.optJSONObject("topInternationalCity");
        JSONArray internationalHotcityArray;
        if (topInternationalCity != null) {
            int hotiversion = topInternationalCity.optInt("tiversion");
            if (hotiversion != 0) {
                // The version is kept under its own preference key, so the hot and international
                // versions are tracked separately; it is stored even when tilist is absent.
                SharedPreferences.Editor edit = dataHelper.appContext.getSharedPreferences("weather", 0).edit();
                edit.putInt("weather_international_hotcity_version", hotiversion);
                edit.apply();
                WeatherLog.verbose("WeatherUtils", "setInternationalHotVersion " + hotiversion);
            }
            internationalHotcityArray = topInternationalCity.optJSONArray("tilist");
        } else {
            internationalHotcityArray = null;
        }
        WeatherLog.verbose("CityListInfoParse", "internationalHotcityArray = " + internationalHotcityArray);
        if (internationalHotcityArray == null) {
            WeatherLog.verbose("CityListInfoParse", "parseInternationalHotCity err,hotcityArray == null");
            return;
        }
        // Passing true routes every entry into the two international lists and leaves the hot
        // lists untouched.
        if (this.parseCityArray(internationalHotcityArray, true) == 3) {
            long cu = System.currentTimeMillis();
            WeatherLog.verbose("CityListInfoParse", "updateInternationalCityListData start..");
            ContentResolver contentResolver = this.resolver;
            if (contentResolver == null) {
                return;
            }
            ArrayList<SummaryEntry> list2 = this.internationalUpdatedCities;
            ArrayList<SummaryEntry> list4 = this.internationalDeletedCities;
            WeatherLog.verbose("CityListInfoParse", "modiInternationalList = " + list2.toString() + ", delInternationalList = " + list4.toString());
            if (list2.size() == 0 && list4.size() == 0) {
                return;
            }
            new SummaryEntry();
            ContentValues contentValues = new ContentValues();
            for (int i5 = 0; i5 < list2.size(); i5++) {
                SummaryEntry summaryEntry = list2.get(i5);
                if (summaryEntry == null) {
                    WeatherLog.verbose("CityListInfoParse", "updateInternationalCityListData entry(" + i5 + ") is null");
                    return;
                }
                String title = summaryEntry.title;
                String subTitle = summaryEntry.subtitle;
                contentValues.put("area_id", title);
                contentValues.put("city", subTitle);
                contentValues.put("city_en", summaryEntry.content);
                contentValues.put("show_order", Integer.valueOf(summaryEntry.level));
                contentValues.put("timezone", summaryEntry.tip);
                Cursor cursor = null;
                try {
                    Uri uri = CityProvider.internationalHotCityUri;
                    // Same upsert by area_id as for hot cities: update when a row exists, insert
                    // otherwise, with failures logged per city.
                    cursor = this.resolver.query(uri, null, "area_id = ?", new String[]{title}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        contentResolver.update(uri, contentValues, "area_id = ?", new String[]{title});
                        WeatherLog.verbose("CityListInfoParse", "updateInternationalCityListData update city = " + subTitle + ",areaId = " + title);
                    } else {
                        contentResolver.insert(uri, contentValues);
                        WeatherLog.verbose("CityListInfoParse", "updateInternationalCityListData insert city = " + subTitle + ",areaId = " + title);
                    }
                } catch (Exception e) {
                    WeatherLog.verbose("CityListInfoParse", e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // These deletes touch only the international hot city table; no weather data tables
            // are involved.
            for (int i7 = 0; i7 < list4.size(); i7++) {
                String str2 = list4.get(i7).title;
                if (!TextUtils.isEmpty(str2)) {
                    try {
                        contentResolver.delete(CityProvider.internationalHotCityUri, "area_id=?", new String[]{str2});
                    } catch (Exception e) {
                        WeatherLog.errorWithException("CityListInfoParse", "updateInternationalHotcityData Exception", e);
                    }
                }
            }
            list2.clear();
            list4.clear();
            WeatherLog.verbose("CityListInfoParse", "updateInternationalHotcityData end.." + (System.currentTimeMillis() - cu));
        }
    }

    /**
     * Handles the buildin section in four stages. It stores bversion, parses blist inline into the
     * two locale lists, then upserts the update list into the city table. Next it copies those
     * cities' names into the per-city weather tables. Finally it deletes removed cities from the
     * city table and six weather tables.
     */
    public final void updateLocaleCities(JSONObject jsonObj) {
        JSONObject localeCity = jsonObj.optJSONObject("buildin");
        JSONArray jSONArray;
        if (localeCity != null) {
            int localeVersion = localeCity.optInt("bversion");
            if (localeVersion != 0) {
                // The locale version is stored through WeatherUtils.setCityVersion rather than
                // written to preferences here, and, as with the hot lists, this happens before
                // blist is checked.
                WeatherUtils.setCityVersion(this.context, localeVersion);
            }
            jSONArray = localeCity.optJSONArray("blist");
        } else {
            jSONArray = null;
        }
        WeatherLog.verbose("CityListInfoParse", "localeCityArray = " + jSONArray);
        if (jSONArray == null) {
            WeatherLog.verbose("CityListInfoParse", "parseLocaleCity err,localeCityArray == null");
            return;
        }
        int i = jSONArray.length();
        // Status flag with the same codes as parseCityArray: 3 while every item parses, 1 once a
        // non-object item is met.
        int i2 = 3;
        for (int i8 = 0; i8 < i; i8++) {
            Object jSONObject2 = jSONArray.opt(i8);
            JSONObject jSONObject;
            if (jSONObject2 instanceof JSONObject) {
                jSONObject = (JSONObject) jSONObject2;
            } else {
                jSONObject = null;
            }
            if (jSONObject == null) {
                WeatherLog.verbose("CityListInfoParse", "parseCityList is not null object (" + i8 + ") is null");
                i2 = 1;
                // Breaking leaves the items parsed so far in the lists, but the status check below
                // then skips every write.
                break;
            }
            // Explicit defaults mean missing fields are stored as empty strings and rank 0, and a
            // missing operate counts as an update.
            int optInt = jSONObject.optInt("operate", 0);
            String locationKey = jSONObject.optString("locationKey", "");
            String nameZh = jSONObject.optString("nameZh", "");
            String nameEn = jSONObject.optString("nameEn", "");
            String parentKey = jSONObject.optString("parentKey", "");
            String parentNameZh = jSONObject.optString("parentNameZh", "");
            String parentNameEn = jSONObject.optString("parentNameEn", "");
            String provCn = jSONObject.optString("provCn", "");
            String provEn = jSONObject.optString("provEn", "");
            String countryCn = jSONObject.optString("countryCn", "");
            String countryEn = jSONObject.optString("countryEn", "");
            String locationTimezone = jSONObject.optString("timezone", "");
            int localeCityRank2 = jSONObject.optInt("locationRank", 0);
            LocaleCity localeCity2 = new LocaleCity();
            localeCity2.areaId = locationKey;
            localeCity2.city = nameZh;
            localeCity2.cityEn = nameEn;
            localeCity2.higherCityId = parentKey;
            localeCity2.higherCity = parentNameZh;
            localeCity2.higherCityEn = parentNameEn;
            localeCity2.province = provCn;
            localeCity2.provinceEn = provEn;
            localeCity2.country = countryCn;
            localeCity2.countryEn = countryEn;
            localeCity2.timezone = locationTimezone;
            localeCity2.rank = localeCityRank2;
            // operate == 1 marks a city for removal
            if (optInt == 1) {
                // This list feeds the delete loop near the end of the method.
                this.localeAddedCities.add(localeCity2);
            } else {
                this.localeUpdatedCities.add(localeCity2);
            }
        }
        if (i2 != 3) {
            return;
        }
        long currentTimeMillis2 = System.currentTimeMillis();
        WeatherLog.verbose("CityListInfoParse", "updateCityListData start..");
        ContentResolver contentResolver = this.resolver;
        ArrayList<LocaleCity> arrayList = this.localeUpdatedCities;
        ArrayList<LocaleCity> arrayList2 = this.localeAddedCities;
        // A null resolver or two empty lists ends the run before any write.
        if (contentResolver == null || (arrayList.size() == 0 && arrayList2.size() == 0)) {
            return;
        }
        // Maps area_id to the nameZh of every city in the update list, whether or not its name
        // changed; the map drives the name-copy step below.
        HashMap<String, String> map = new HashMap<>();
        for (int i10 = 0; i10 < arrayList.size(); i10++) {
            new LocaleCity();
            LocaleCity localeCity3 = arrayList.get(i10);
            if (localeCity3 == null) {
                WeatherLog.verbose("CityListInfoParse", "updateCityListData and entry(" + i10 + ") is null");
                return;
            }
            String d = localeCity3.areaId;
            String areaId2 = localeCity3.city;
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("area_id", d);
            contentValues2.put("city", areaId2);
            contentValues2.put("city_en", localeCity3.cityEn);
            contentValues2.put("higher_city_id", localeCity3.higherCityId);
            contentValues2.put("higher_city", localeCity3.higherCity);
            contentValues2.put("higher_city_en", localeCity3.higherCityEn);
            contentValues2.put("province", localeCity3.province);
            contentValues2.put("province_en", localeCity3.provinceEn);
            contentValues2.put("country", localeCity3.country);
            contentValues2.put("country_en", localeCity3.countryEn);
            contentValues2.put("timezone", localeCity3.timezone);
            contentValues2.put("rank", Integer.valueOf(localeCity3.rank));
            // The name is recorded before the upsert, so it is copied to the weather tables even
            // if the city-table write fails.
            map.put(d, areaId2);
            Cursor cursor3 = null;
            try {
                Uri cityUri = CityProvider.cityUri;
                cursor3 = this.resolver.query(cityUri, null, "area_id = ?", new String[]{d}, null);
                if (cursor3 != null && cursor3.moveToFirst()) {
                    contentResolver.update(cityUri, contentValues2, "area_id = ?", new String[]{d});
                    WeatherLog.verbose("CityListInfoParse", "updateCityListData update city = " + areaId2 + ",areaId = " + d);
                } else {
                    contentResolver.insert(cityUri, contentValues2);
                    WeatherLog.verbose("CityListInfoParse", "updateCityListData insert city = " + areaId2 + ",areaId = " + d);
                }
            } catch (Exception e) {
                WeatherLog.errorWithException("CityListInfoParse", "updateCityListData Exception", e);
            } finally {
                if (cursor3 != null) {
                    cursor3.close();
                }
            }
        }
        if (map.size() != 0) {
            // propagate renamed cities to the tables that store the city name
            Cursor queryCityOrder = null;
            try {
                // Walks the rows from WeatherUtils.queryCityOrder(false) and, for each area_id
                // found in the map, writes the name to the city-order, message, AQI, hourly, index
                // and alert tables. For example, a map {"K1" -> "NameA"} and a row with area_id K1
                // set city to NameA in all six tables; rows whose ids are not in the map are left
                // alone.
                queryCityOrder = WeatherUtils.queryCityOrder(false);
                if (queryCityOrder != null && queryCityOrder.moveToFirst()) {
                    do {
                        int columnIndex2 = queryCityOrder.getColumnIndex("area_id");
                        // getColumnIndex returns -1 when the cursor has no area_id column, and
                        // such rows are skipped.
                        if (columnIndex2 >= 0) {
                            String areaId = queryCityOrder.getString(columnIndex2);
                            if (!TextUtils.isEmpty(areaId) && map.containsKey(areaId)) {
                                String cityName = map.get(areaId);
                                // An empty nameZh is never written, so a blank name in the payload
                                // leaves the stored name in place.
                                if (!TextUtils.isEmpty(cityName)) {
                                    ContentValues contentValues3 = new ContentValues();
                                    contentValues3.put("area_id", areaId);
                                    contentValues3.put("city", cityName);
                                    contentResolver.update(WeatherContract.CityOrder.CONTENT_URI, contentValues3, "area_id=?", new String[]{areaId});
                                    contentResolver.update(WeatherContract.WeatherMessage.CONTENT_URI, contentValues3, "area_id=?", new String[]{areaId});
                                    contentResolver.update(WeatherContract.CityAqi.CONTENT_URI, contentValues3, "area_id=?", new String[]{areaId});
                                    contentResolver.update(WeatherContract.HourData.CONTENT_URI, contentValues3, "area_id=?", new String[]{areaId});
                                    contentResolver.update(WeatherContract.WeatherIndex.CONTENT_URI, contentValues3, "area_id=?", new String[]{areaId});
                                    contentResolver.update(alertUri, contentValues3, "area_id=?", new String[]{areaId});
                                }
                            }
                        }
                    } while (queryCityOrder.moveToNext());
                }
            } catch (Exception e) {
                WeatherLog.error("CityListInfoParse", e.getMessage());
            } finally {
                if (queryCityOrder != null) {
                    queryCityOrder.close();
                }
            }
        }
        // Each deleted city is removed by area_id from the city table and six weather tables. A
        // delete-city broadcast follows, limited to the app's own package by setPackage. If one
        // delete throws, that city's remaining deletes and its broadcast are skipped and the loop
        // continues with the next city.
        for (int i4 = 0; i4 < arrayList2.size(); i4++) {
            String cityName2 = arrayList2.get(i4).areaId;
            if (!TextUtils.isEmpty(cityName2)) {
                try {
                    contentResolver.delete(CityProvider.cityUri, "area_id=?", new String[]{cityName2});
                    contentResolver.delete(WeatherContract.CityOrder.CONTENT_URI, "area_id=?", new String[]{cityName2});
                    contentResolver.delete(WeatherContract.WeatherMessage.CONTENT_URI, "area_id=?", new String[]{cityName2});
                    contentResolver.delete(WeatherContract.HourData.CONTENT_URI, "area_id=?", new String[]{cityName2});
                    contentResolver.delete(WeatherContract.CityAqi.CONTENT_URI, "area_id=?", new String[]{cityName2});
                    contentResolver.delete(alertUri, "area_id=?", new String[]{cityName2});
                    contentResolver.delete(WeatherContract.WeatherIndex.CONTENT_URI, "area_id=?", new String[]{cityName2});
                    // One broadcast is sent for each deleted city, not one per run.
                    Intent intent = new Intent("com.vivo.weather.ACTION_DELCITY");
                    intent.setPackage("com.vivo.weather");
                    context.sendBroadcast(intent);
                    WeatherLog.verbose("CityListInfoParse", "updateCityListData delete areaId = " + cityName2);
                } catch (Exception ex) {
                    WeatherLog.errorWithException("CityListInfoParse", "updateCityListData delete Exception", ex);
                }
            }
        }
        // Both locale lists are emptied only when the run reaches this point.
        arrayList.clear();
        arrayList2.clear();
        long j = System.currentTimeMillis() - currentTimeMillis2;
        WeatherLog.verbose("CityListInfoParse", "updateCityListData end.." + j);
    }
}
