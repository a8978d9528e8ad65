/*
 * Turns one weather JSON response for a city into model objects and then writes them into the
 * weather content provider. parseResult walks the response's data object section by section. Each
 * parse method fills the shared public fields (city info, current observation, life indexes, air
 * quality, and the day, hour and alert lists) and leaves a status number in mResult.
 * updateCityData reads those same fields and updates the CityOrder, WeatherMessage, CityAqi,
 * HourData, Alert and WeatherIndex tables, inserting placeholder rows first where a city has none.
 * parseResult must therefore run before updateCityData on one instance, and because nothing in
 * this class clears the lists, a second parse on the same instance appends to the first.
 */
package app.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.weather.db.WeatherLog;
import app.weather.model.AlertInfo;
import app.weather.model.AqiInfo;
import app.weather.model.CityInfo;
import app.weather.model.DayForecast;
import app.weather.model.IndexEntry;
import app.weather.model.ObservationInfo;
import app.weather.model.WeatherInfo;
import weatherprovider.WeatherContract;

/**
 * State is held in public mutable fields that the parse methods write and updateCityData reads.
 * The only constructor binds the instance to one city key, and no method here synchronizes access.
 */
public final class WeatherInfoParser {
    private static final String TAG = "WeatherJsonInfoParse";

    /**
     * Set once in the constructor. mCR is the resolver that the queries and updates go through,
     * while a few inserts fetch the resolver from mContext again.
     */
    public Context mContext = null;
    public ContentResolver mCR = null;
    public WeatherUtils mUtils = null;

    /**
     * The pair area_id plus city selects this city's rows in most queries and updates; the AQI and
     * index updates match on area_id alone. parseCityInfo copies the response's values in only
     * when these came in empty from the constructor.
     */
    public String mCity = "";
    public String mCityId = "";
    /**
     * Filled by parseFutureInfo, parseYesterdayData, parseHours and parseAlerts, and read by
     * updateCityData and saveAlerts. Index 0 of the day list is treated as today. Positions in the
     * day and hour lists map one to one onto database rows ordered by _id.
     */
    public final ArrayList<DayForecast> mFutureInfoEntryList = new ArrayList<>();
    public final ArrayList<WeatherInfo> mHoursInfoEntryList = new ArrayList<>();
    public final ArrayList<AlertInfo> mAlertEntryList = new ArrayList<>();

    /**
     * The current date as digits only (yyyyMMdd), derived from mCurrentTimeStr in updateCityData
     * and compared with each DayForecast date to pick the row that gets the live observation
     * fields.
     */
    public String mCurrentDay = "";

    /**
     * Current time in the city's time zone as yyyy-MM-dd HH:mm:ss. updateCityData computes it from
     * the device clock corrected by the stored network time offset.
     */
    public String mCurrentTimeStr = "";
    /**
     * Plausibility bounds for daily highs and lows, replaced by tempRangeMax and tempRangeMin from
     * the location object when present. isTempWithinLimit rejects a high above the max or a low
     * below the min.
     */
    public int mMaxFutureRealTemp = 70;
    public int mMinFutureRealTemp = -75;

    /**
     * Today's high and low as ints, set from the first day entry or from stored CityOrder values.
     * checkObsTemprature clamps the current temperature into this range, so with the defaults only
     * readings above 70 or below -75 are clamped.
     */
    public int mHighRealTemp = 70;
    public int mLowRealTemp = -75;

    /**
     * Copied from the response's source object before the location object is parsed, which is why
     * parseCityInfo can read them into CityInfo.
     */
    public String mDataSourceName = "";
    public String mDataSourceUrl = "";
    public String mDataSourceType = "";

    /**
     * Created empty in the constructor and filled field by field by the parse methods. The parse
     * methods never replace these objects, so they are not null in updateCityData even when a
     * section is missing from the response.
     */
    public ObservationInfo mObservationInfo = null;
    public IndexEntry mIndexInfo = null;
    public AqiInfo mAqiInfo = null;
    public CityInfo mCityInfo = null;

    /**
     * Status number returned by parseResult. It starts at 1, which parseResult also returns
     * untouched for null or empty input; the parse path sets it to 7, 6, 1 or 3 depending on where
     * parsing stops.
     */
    public int mResult = 1;

    /**
     * Fetches the resolver and the WeatherUtils instance through the context, so context must be
     * non-null. cityId and city may be empty, in which case parseCityInfo fills them from the
     * response.
     */
    public WeatherInfoParser(Context context, String cityId, String city) {
        mContext = context;
        mCR = mContext.getContentResolver();
        mUtils = WeatherUtils.getInstance(mContext.getApplicationContext());
        mObservationInfo = new ObservationInfo();
        mIndexInfo = new IndexEntry();
        mAqiInfo = new AqiInfo();
        mCityInfo = new CityInfo();
        mCityId = cityId;
        mCity = city;
    }

    /**
     * Makes sure a CityAqi row exists for this city before updateCityData updates it by area_id,
     * since an update on a missing row changes nothing. Returns at once when either key part is
     * empty; errors are logged, not thrown.
     */
    public final void ensureCityRecord() {
        if (TextUtils.isEmpty(mCityId) || TextUtils.isEmpty(mCity)){
            return;
        }
        Cursor cursor = null;
        try {
            cursor =
                mCR.query(WeatherContract.CityAqi.CONTENT_URI,
                        null,
                        "area_id=? and city = ?",
                        new String[] {
                            mCityId, mCity
                        },
                        null);
            // A null cursor is treated like an empty result, so the insert also runs when the
            // provider returns no cursor at all.
            boolean needInsert = (cursor == null || !cursor.moveToFirst());
            if (needInsert) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("area_id", mCityId);
                initialValues.put("city", mCity);
                mContext.getContentResolver().insert(WeatherContract.CityAqi.CONTENT_URI, initialValues);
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
     * Writes everything parseResult collected to the provider in a fixed order: the CityOrder row,
     * the positional day rows, the AQI row, the hour rows, then alerts and indexes. Returns false
     * without writing anything when no CityOrder row exists for the city. Otherwise it returns
     * true, even if individual updates failed and were only logged.
     */
    public final boolean updateCityData() {
        final ContentResolver cr = mCR;
        final CityInfo cityInfo = mCityInfo;
        final ObservationInfo observationInfo = mObservationInfo;
        final ArrayList<DayForecast> futureInfoEntryList = mFutureInfoEntryList;
        final WeatherUtils utils = mUtils;
        final Context context = mContext;
        WeatherLog.verbose(TAG, "updateCityData start.." + cityInfo.city + ",area_id " + cityInfo.areaId);
        // The CityOrder row is never created here, so a city must already be in that table for any
        // update to happen.
        int cityOrderId = queryCityOrderId();
        if (cityOrderId == -1){
            WeatherLog.verbose(TAG, "updateCityData but cityOrderId is not exist,return");
            return false;
        }

        int[] dayIds = null;

        // 1 update city order 
        ContentValues cityOrderValues = new ContentValues();
        // These keys are put unconditionally, so missing response parts overwrite the stored
        // values with the empty defaults the parse methods leave behind.
        cityOrderValues.put("area_id", cityInfo.areaId);
        cityOrderValues.put("parent_id", cityInfo.parentId);
        cityOrderValues.put("parent_city", cityInfo.parentCity);
        cityOrderValues.put("dailyUrl", observationInfo.observationUrl);
        cityOrderValues.put("exposureStr", observationInfo.exposureStr);
        cityOrderValues.put("uvIndexUrl", observationInfo.uvIndexUrl);
        cityOrderValues.put("pm25Url", observationInfo.pm25Url);

        final int futureListSize = futureInfoEntryList.size();
        // Entry 0 is taken as today. When the daily array was parsed, the list holds at least 15
        // entries because parseFutureInfo pads it, and a yesterday entry, if any, is appended
        // after those.
        if ( futureListSize > 0) {
            final String todayTemp = futureInfoEntryList.get(0).high;
            final String todayLow = futureInfoEntryList.get(0).low;
            // This check must come before checkObsTemprature below, because when it fails,
            // isTempWithinLimit loads the stored high and low into mHighRealTemp and mLowRealTemp
            // instead. When it passes but a value is not an int, for example on an empty padding
            // entry, the parse below fails and the previous bounds stay.
            if (isTempWithinLimit(todayTemp, todayLow)){
                cityOrderValues.put("low", futureInfoEntryList.get(0).low);
                cityOrderValues.put("high", futureInfoEntryList.get(0).high);
                try {
                    mHighRealTemp = Integer.parseInt(futureInfoEntryList.get(0).high);
                } catch (NumberFormatException e){
                    WeatherLog.errorWithException(TAG, "high temp parse int error", e);
                }

                try {
                    mLowRealTemp = Integer.parseInt(futureInfoEntryList.get(0).low);
                } catch (NumberFormatException e){
                    WeatherLog.errorWithException(TAG, "low temp parse int error", e);
                }
            } else {
                WeatherLog.verbose(TAG, "updateCityData todayTemp over limit **");
            }

            // The condition text is resolved locally from the observation code. The code and its
            // text are stored only when neither is empty, so an unresolvable code leaves the
            // stored condition unchanged.
            final String condition = utils.getConditionString(context, observationInfo.conditionCode);
            final String conditionReal = utils.getConditionString(context, observationInfo.conditionCode);
            if (!TextUtils.isEmpty(observationInfo.conditionCode) && !TextUtils.isEmpty(condition) && !TextUtils.isEmpty(conditionReal)){
                cityOrderValues.put("condition_real_code", observationInfo.conditionCode);
                cityOrderValues.put("condition_real", condition);
            }
        } else {
            // Without day entries, the response's own condition text is stored, again only when it
            // and its code are both present.
            if (!TextUtils.isEmpty(observationInfo.condition) && !TextUtils.isEmpty(observationInfo.conditionCode)){
                cityOrderValues.put("condition_real", observationInfo.condition);
                cityOrderValues.put("condition_real_code", observationInfo.conditionCode);
            }
        }

        // Clamps the current temperature into today's high and low; for example, a reading of 35
        // with mHighRealTemp 30 is stored as 30. An empty reading gives an empty result, and the
        // stored temp is then left as it was.
        String temperature = checkObsTemprature(observationInfo.temp);
        if (!TextUtils.isEmpty(temperature)) {
            cityOrderValues.put("temp", temperature);
        }

        // 增加本地更新时间
        final long updateMilles = System.currentTimeMillis();
        // The update time uses the device default time zone, unlike currentdate below, which is
        // formatted in the city's zone.
        final DateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String updateTimeStr = updateDateFormat.format(updateMilles);
        cityOrderValues.put("updatetime", updateTimeStr);

        if (!TextUtils.isEmpty(observationInfo.reportTime)) {
            cityOrderValues.put("releasetime", observationInfo.reportTime);
        }

        cityOrderValues.put("interval", cityInfo.interval);

        // Offset between network time and local time, saved elsewhere under this preference key.
        // It is 0 when never saved, which leaves the current time equal to the device clock.
        long diffMilles = context.getSharedPreferences("current_time", Context.MODE_PRIVATE)
                .getLong("current_and_update_diff_milles", 0L);
        // An offset of an hour (3,600,000 ms) or more in either direction flags the time check.
        // The two recorded times are reported only when the record splits into exactly two parts
        // on a comma and a space.
        if (Math.abs(diffMilles) >= 3600000L) {
            WeatherUtils.setTimeCheckStatus(context, true);
            String timeRecord = WeatherUtils.getTimeRecord(context);
            WeatherLog.verbose(TAG, "last time check status, netTime and local time:" + timeRecord);
            String[] time = timeRecord.split(", ");
            if (time != null && time.length == 2) {
                WeatherUtils.reportTimeError(diffMilles, time[0], time[1]);
            }
        }

        // 根据网络更新时间和本地更新时间的差值计算当前时间
        final long currentMilles = updateMilles + diffMilles;
        // For example, with a device clock 120,000 ms behind network time, diffMilles is 120000
        // and the formatted current time is two minutes later than the device clock, shown in the
        // city's zone.
        mCurrentTimeStr = formatTime(currentMilles, cityInfo.timezone);

        WeatherLog.verbose(TAG, "updateCityData ************** updateMilles = " + updateMilles + ",diffMilles = " + diffMilles + ",currentMilles = " + currentMilles + ",mCurrentTimeStr = " + mCurrentTimeStr + ",timezone = " + cityInfo.timezone);
        cityOrderValues.put("currentdate", mCurrentTimeStr);
        cityOrderValues.put("icon", observationInfo.icon);
        cityOrderValues.put("new_icon", observationInfo.newIcon);
        cityOrderValues.put("background", observationInfo.background);
        cityOrderValues.put("new_bg", observationInfo.newBg);

        cityOrderValues.put("last_hour_temp", observationInfo.lastHourTemp);

        // The -1 default from parseObsInfo means the response had no usable uvIndex, so the stored
        // value is kept.
        if (observationInfo.uvIndex != -1) {
            cityOrderValues.put("uvindex", observationInfo.uvIndex);
        }

        // dressIndex comes from parseIndexInfo and is -1 when the index section lacked a readable
        // dressValue.
        if (observationInfo.dressIndex != -1){
            cityOrderValues.put("dress_index", observationInfo.dressIndex);
        }

        if (!TextUtils.isEmpty(observationInfo.pressure)) {
            cityOrderValues.put("pressure", observationInfo.pressure);
        }

        cityOrderValues.put("timezone", cityInfo.timezone);

        // Marks the row valid again on every pass that reaches this point.
        cityOrderValues.put("invalid", 0);

        cityOrderValues.put("mobilelink", observationInfo.mobileLink);

        cityOrderValues.put("countrycode", cityInfo.countryCode);
        cityOrderValues.put("countryname", cityInfo.countryName);

        cityOrderValues.put("sourcename", cityInfo.sourceName);
        cityOrderValues.put("sourceurl", cityInfo.sourceUrl);
        cityOrderValues.put("sourcetype", cityInfo.sourceType);

        cityOrderValues.put("uvIndexLevel", observationInfo.uvIndexLevel);

        //更新mCurrentDay值
        String[] timeStr = mCurrentTimeStr.split(" ");
        // formatTime's pattern puts exactly one space between date and time, so the split yields
        // two parts, and the date part with dashes removed becomes yyyyMMdd.
        if (timeStr != null && timeStr.length == 2) {
            mCurrentDay = timeStr[0].replace("-", "");
        }

        try {
            // Update failures are logged and the method continues, so later tables are still
            // written even if the CityOrder update throws.
            cr.update(WeatherContract.CityOrder.CONTENT_URI,
                    cityOrderValues,
                    "area_id=? AND city = ?",
                    new String[] {
                            mCityId, mCity
                    });
        } catch (Exception e) {
            WeatherLog.error(TAG, "updateCityData update cityorder error : " + e.getMessage());
        }

        // 2 update days
        dayIds = queryDayIds();
        // queryDayIds returns the row ids ordered by _id, or null after inserting placeholder rows
        // for a new city. With null, every day update below is skipped for this call, and the rows
        // are filled on the next one.
        int futureSize = futureInfoEntryList.size();
        WeatherLog.verbose(TAG, "mFutureInfoEntryList.size() = " + futureSize);
        // Day i is written into the row with the i-th smallest _id, so the list order, not the
        // date, decides which row each day lands in.
        for (int index = 0; index < futureSize; index++) {
            ContentValues messageValues = new ContentValues();
            String ddetails = futureInfoEntryList.get(index).conditionDayCode;
            String sdetails = futureInfoEntryList.get(index).conditionNightCode;
            String pic1 = futureInfoEntryList.get(index).conditionDay;
            String pic2 = futureInfoEntryList.get(index).conditionNight;
            String tempCondition;
            String dayCondition;
            // Without both codes, the stored code is empty and the raw day and night texts are
            // joined. With both codes, the codes and their locally resolved texts are joined the
            // same way. Equal day and night values give one value, so codes A and A give A, while
            // different codes give A*B.
            if (TextUtils.isEmpty(ddetails) || TextUtils.isEmpty(sdetails)) {
                if (TextUtils.equals(pic1, pic2)) {
                    tempCondition = "";
                    dayCondition = pic1;
                } else {
                    tempCondition = "";
                    dayCondition = pic1  + "*" + pic2;
                }
            } else {
                if (TextUtils.equals(ddetails, sdetails)) {
                    tempCondition = ddetails;
                } else {
                    tempCondition = ddetails + "*" + sdetails;
                }

                pic1 = utils.getConditionString(context, ddetails);
                pic2 = utils.getConditionString(context, sdetails);
                if (pic1.equals(pic2)) {
                    dayCondition = pic1;
                } else {
                    dayCondition = pic1 + "*" + pic2;
                }
            }

            messageValues.put("area_id", cityInfo.areaId);
            messageValues.put("date", futureInfoEntryList.get(index).date);
            messageValues.put("week", futureInfoEntryList.get(index).week);
            messageValues.put("condition_code", tempCondition);
            messageValues.put("condition", dayCondition);
            // An out-of-range day keeps its previously stored high and low because those keys are
            // left out of this update.
            if (isTempWithinLimit(futureInfoEntryList.get(index).high, futureInfoEntryList.get(index).low)) {
                messageValues.put("high", futureInfoEntryList.get(index).high);
                messageValues.put("low", futureInfoEntryList.get(index).low);
            } else {
                WeatherLog.verbose(TAG, "updateCityData futureTemp over limit i = " + index);
            }

            // Only the row whose date equals today's yyyyMMdd receives the live humidity,
            // feels-like and wind values. DayForecast.date is an int, so a padding entry with date
            // 0 never matches.
            if (mCurrentDay.equals(String.valueOf(futureInfoEntryList.get(index).date))) {
                if (!TextUtils.isEmpty(observationInfo.humidity)) {
                    int humidityInt = -1;
                    try {
                        humidityInt = Integer.parseInt(observationInfo.humidity);
                    } catch (NumberFormatException e) {
                        WeatherLog.errorWithException(TAG, "updateCityData getHumidity error", e);
                    }

                    // Humidity that is not a number keeps -1 and is dropped; a value such as 55 is
                    // stored as 55%.
                    if (humidityInt >= 0 && humidityInt <= 100){
                        messageValues.put("humidity", observationInfo.getHumidity() + "%");
                    }
                }

                messageValues.put("visibility", observationInfo.visibility);

                // A feels-like value that fails to parse falls back to 0, which is inside the
                // accepted range, so the check on the non-empty getter decides. A parsed value
                // outside -95..70 is dropped.
                int feellikeInt;
                try {
                    feellikeInt = Integer.parseInt(observationInfo.feelsLike);
                } catch (NumberFormatException e){
                    feellikeInt = 0;
                    WeatherLog.error(TAG, "updateCityData getFeelsLike error : " + e.getMessage());
                }
                if (feellikeInt >= -95 && feellikeInt <= 70 && !TextUtils.isEmpty(observationInfo.getFeelsLike())){
                    messageValues.put("feelslike", observationInfo.getFeelsLike());
                }

                // add for weather dir & power
                final int dir_code = observationInfo.windDirCode;
                // A code outside the array bounds falls back to entry 0, so dirInfo is only empty
                // if the resource entry itself is empty.
                final String[] dir_from_code = context.getResources().getStringArray(R.array.direction_code);
                String dirInfo = "";
                if (dir_code >= 0 && dir_code < dir_from_code.length) {
                    dirInfo = dir_from_code[dir_code];
                } else {
                    dirInfo = dir_from_code[0];
                }

                if (observationInfo.getWindDirCode() != -1 && !TextUtils.isEmpty(dirInfo)) {
                    messageValues.put("wind_dir_code", observationInfo.getWindDirCode());
                    messageValues.put("direction", dirInfo);
                }

                // For the listed region codes powerInfo stays empty, so the wind power code and
                // wind text are not written to today's row in those regions.
                String region = SystemPropertyUtils.getRegion();
                String powerInfo = "";
                if (!"AE".equals(region) && !"MA".equals(region)
                        && !"UA".equals(region) && !"EG".equals(region) && !"PL".equals(region)
                        && !"NG".equals(region) && !"JO".equals(region) && !"ZA".equals(region) && !"TR".equals(region)
                        && !"IT".equals(region) && !"DE".equals(region) && !"ES".equals(region) && !"FR".equals(region)
                        && !"CL".equals(region) && !"CO".equals(region) && !"RS".equals(region)
                        && !"KE".equals(region) && !"TZ".equals(region) && !"SA".equals(region) && !"CZ".equals(region)
                        && !"UK".equals(region)) {
                    powerInfo = utils.getWindString(context, observationInfo.getWindPower());
                }
                WeatherLog.verbose(TAG, "windowPower:" + powerInfo);
                if (observationInfo.getWindPower() != -1 && !TextUtils.isEmpty(powerInfo)) {
                    messageValues.put("wind_power_code", observationInfo.getWindPower());
                    messageValues.put("wind", powerInfo);
                }

            } else {
                // Rows are reused by position, so non-today rows get these fields blanked, which
                // clears values written when that row held today.
                messageValues.put("humidity", "");
                messageValues.put("feelslike", "");
                messageValues.put("wind_dir_code", "");
                messageValues.put("direction", "");
                messageValues.put("wind_power_code", "");
                messageValues.put("wind", "");
            }
            messageValues.put("sunrise", futureInfoEntryList.get(index).sunrise);
            messageValues.put("sunset", futureInfoEntryList.get(index).sunset);
            messageValues.put("moonrise", futureInfoEntryList.get(index).moonrise);
            messageValues.put("moonset", futureInfoEntryList.get(index).moonset);

            messageValues.put("icon", futureInfoEntryList.get(index).icon);
            messageValues.put("new_icon", futureInfoEntryList.get(index).newIcon);
            messageValues.put("background", futureInfoEntryList.get(index).background);
            messageValues.put("new_bg", futureInfoEntryList.get(index).newBg);

            messageValues.put("prob", futureInfoEntryList.get(index).prob);

            // The raw observation temperature is written to every day row, not the clamped value
            // computed for the CityOrder row.
            messageValues.put("bodytemp", observationInfo.temp);

            messageValues.put("forecast", dayCondition);

            messageValues.put("mobilelink", futureInfoEntryList.get(index).mobileLink);

            try {
                // Only rows that already exist are updated; a day index beyond the fetched ids is
                // not stored on this call.
                if (dayIds != null && dayIds.length > index){
                    cr.update(WeatherContract.WeatherMessage.CONTENT_URI,
                            messageValues,
                            "area_id=? AND _id=?",
                            new String[] {
                                    mCityId, String.valueOf(dayIds[index])
                            });
                }
            } catch (Exception e) {
                WeatherLog.error(TAG, "updateCityData update WeatherMessage error : " + e.getMessage());
            }
        }

        // 3 update weather aqi
        ensureCityRecord();

        // ensureCityRecord has just run, so the area_id based update below has a row to hit unless
        // the insert failed or either key part was empty.
        AqiInfo aqiInfo = mAqiInfo;
        WeatherLog.verbose(TAG, "aqi entry -- " + aqiInfo.aqi + ",pm25 " + aqiInfo.pm25
                + ",pm10 " + aqiInfo.pm10 + ",so2 " + aqiInfo.so2 + ",no2 " + "," + " level " + aqiInfo.levelCode);
        ContentValues aqiValues = new ContentValues();
        aqiValues.put("area_id", cityInfo.areaId);
        aqiValues.put("aqi", aqiInfo.aqi);
        aqiValues.put("pm25", aqiInfo.pm25);
        aqiValues.put("pm10", aqiInfo.pm10);
        aqiValues.put("so2", aqiInfo.so2);
        aqiValues.put("co", aqiInfo.co);
        aqiValues.put("level_code", aqiInfo.levelCode);
        aqiValues.put("mobilelink", aqiInfo.mobileLink);
        // The level text is looked up locally from levelCode, which parseAirCondition leaves at 0
        // when the key is missing.
        aqiValues.put("level", utils.getAqiLevelString(context, aqiInfo.levelCode));
        try {
            cr.update(WeatherContract.CityAqi.CONTENT_URI, aqiValues,
                    "area_id=?",
                    new String[] {
                        mCityId
                    });
        } catch (Exception e) {
            WeatherLog.error(TAG, "updateCityData update AQI error : " + e.getMessage());
        }

        // 4 update hours
        final ArrayList<WeatherInfo> hourList = mHoursInfoEntryList;
        // Hours are written only when the hourly array produced at least one entry; otherwise the
        // stored hour rows keep their old values.
        if (hourList.size() > 0) {

            // count is the raw length of the hourly JSON array, set on every entry by parseHours.
            // It can exceed the list size when array items were skipped.
            int count = hourList.get(0).count;
            // Returns null after inserting 24 placeholder rows when the city has none yet. In that
            // case nothing below is updated on this call.
            int[] ids = queryHourIds();
            String spf1_time = "";
            String spf1_pic = "";
            String spf1_new_pic = "";
            String spf2_time = "";
            String spf2_pic = "";
            String spf2_new_pic = "";
            Cursor dataCursor = null;
            try {
                // Reads the stored days ordered by date, taking date, high and low: spf1_* holds
                // the earliest row and spf2_* the next. Because step 2 has already run, these are
                // the day rows as just updated, with dates in yyyyMMdd int form.
                dataCursor =
                        mCR.query(WeatherContract.WeatherMessage.CONTENT_URI,
                                new String[] {
                                        "date", "high", "low"
                                },
                                "city = ? AND area_id = ?",
                                new String[] {
                                        mCity, mCityId
                                },
                                "date");
                if (dataCursor != null){
                    dataCursor.moveToPosition(0);
                    spf1_time = dataCursor.getString(0);
                    spf1_pic = dataCursor.getString(1);
                    spf1_new_pic = dataCursor.getString(2);
                    dataCursor.moveToPosition(1);
                    spf2_time = dataCursor.getString(0);
                    spf2_pic = dataCursor.getString(1);
                    spf2_new_pic = dataCursor.getString(2);
                }
            } catch (Exception e){
                WeatherLog.error(TAG, "updateCityData query HourData error : " + e.getMessage());
            } finally {
                if (dataCursor != null){
                    dataCursor.close();
                }
            }

            // Runs count times; indexes past the list end take the else branch below instead of a
            // parsed entry.
            for (int i = 0; i < count; ++i) {
                try {
                    ContentValues hoursValues = new ContentValues();

                    WeatherInfo hourInfo;
                    String hourTemp;
                    if (i < hourList.size()) {
                        hourInfo = hourList.get(i);
                        String sunscreenTemprature = hourInfo.getSpfCategory();
                        String sunscreenPicture = hourInfo.getDressCategory();
                        String sunscreenDetails = hourInfo.getDressSummary();
                        // The getUvCategory value with dashes removed is matched by prefix against
                        // the two stored dates, so an hour on one of those days compares against
                        // that day's high and low.
                        String hourTime = hourInfo.getUvCategory().replace("-", "");
                        // clamp the hourly temperature into the day's high and low
                        try {
                            if (!TextUtils.isEmpty(hourTime) && hourTime.startsWith(spf1_time)){
                                // For example, for an hour on the first stored day with value 31,
                                // high 28 and low 19, the value becomes 28, while a value of 15
                                // becomes 19. Non-numeric values end in the catch and are kept
                                // unchanged.
                                if (Integer.parseInt(sunscreenTemprature) > Integer.parseInt(spf1_pic)){
                                    sunscreenTemprature = spf1_pic;
                                } else if (Integer.parseInt(sunscreenTemprature) < Integer.parseInt(spf1_new_pic)){
                                    sunscreenTemprature = spf1_new_pic;
                                }
                            } else if (!TextUtils.isEmpty(hourTime) && hourTime.startsWith(spf2_time)){
                                if (Integer.parseInt(sunscreenTemprature) > Integer.parseInt(spf2_pic)){
                                    sunscreenTemprature = spf2_pic;
                                } else if (Integer.parseInt(sunscreenTemprature) < Integer.parseInt(spf2_new_pic)){
                                    sunscreenTemprature = spf2_new_pic;
                                }
                            }
                        } catch (NumberFormatException e){
                            WeatherLog.error(TAG, "parseInt exception:" + sunscreenTemprature);
                        }
                        // Entries whose value is empty, or whose getDressCategory or
                        // getDressSummary values are exactly empty, are skipped, which leaves that
                        // hour row unchanged.
                        if (TextUtils.isEmpty(sunscreenTemprature) || "".equals(sunscreenPicture) || "".equals(sunscreenDetails)) {
                            continue;
                        }
                        hourTemp = sunscreenTemprature;
                    } else {
                        // This placeholder path runs when count exceeds the list size and writes a
                        // fresh WeatherInfo's values into the rows past the parsed hours.
                        hourInfo = new WeatherInfo();
                        hourTemp = hourInfo.getSpfCategory();
                    }
                    hoursValues.put("area_id", cityInfo.getAreaId());
                    hoursValues.put("time", hourInfo.getUvCategory());
                    hoursValues.put("temp", hourTemp);
                    hoursValues.put("pic", hourInfo.getDressCategory());
                    hoursValues.put("new_pic", hourInfo.getDressSummary());
                    hoursValues.put("count", hourInfo.getDressIndex());
                    hoursValues.put("mobilelink", hourInfo.getComfortCategory());
                    hoursValues.put("prob", hourInfo.getComfortDetails());
                    hoursValues.put("wind_power_code", hourInfo.getDressCategoryIndexPlaceholder());
                    hoursValues.put("wind_speed", hourInfo.getUvSummary());
                    hoursValues.put("aqi", hourInfo.getUvIndex());
                    hoursValues.put("uv_index", hourInfo.getSpfIndex());
                    hoursValues.put("pm25_index", hourInfo.getUmbrellaIndex());

                    // The i-th hour goes to the row with the i-th smallest _id, matching the sort
                    // order in queryHourIds.
                    if (ids != null && ids.length > i){
                        try {
                            cr.update(WeatherContract.HourData.CONTENT_URI,
                                    hoursValues,
                                    "area_id=? AND _id=?",
                                    new String[] {
                                            mCityId, String.valueOf(ids[i])
                                    });
                        } catch (Exception e) {
                            WeatherLog.error(TAG, "updateCityData update HourData error : " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // Any unexpected failure while building one hour stops the whole loop, so
                    // later hours are not written in this call.
                    WeatherLog.error(TAG, "updateCityData update Hour error : " + e.getMessage());
                    break;
                }
            }
        }

        // saveAlerts re-checks the stored alerts itself and rewrites them only when they differ.
        saveAlerts();

        //update index
        updateIndexIfNeeded2();
        // Reached even if individual provider operations failed, because each one catches and logs
        // its own exceptions.
        return true;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the given zone with an English locale;
     * an empty zone falls back to the device default. TimeZone.getTimeZone returns GMT for an ID
     * it does not recognize.
     */
    public static String formatTime(long updateMilles, String timezone) {
        TimeZone tmpZone;
        if (TextUtils.isEmpty(timezone)) {
            WeatherLog.error(TAG, "timezone empty.");
            tmpZone = TimeZone.getDefault();
        } else {
            tmpZone = TimeZone.getTimeZone(timezone);
        }

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(tmpZone);
        return format.format(new Date(updateMilles));
    }

    /**
     * Replaces this city's Alert rows with mAlertEntryList and broadcasts the new set, unless the
     * stored rows already match. Stored rows are compared with the list position by position, so
     * the same alerts in a different order count as a change.
     */
    public final void saveAlerts() {
        boolean update = true;
        final ContentResolver cr = mCR;
        final ArrayList<AlertInfo> alertList = mAlertEntryList;

        // check if we can update database
        Cursor checkCursor = null;
        try {
            checkCursor = mCR.query(WeatherContract.Alert.CONTENT_URI,
                    null, "area_id=? AND city=?",
                    new String[] { mCityId, mCity }, null);
            // The comparison runs only when the counts match. A count mismatch, or no stored rows
            // at all, leaves update true, so an empty list against an empty table still deletes
            // and broadcasts.
            if (checkCursor != null && checkCursor.moveToFirst()
                    && checkCursor.getCount() == alertList.size()) {
                update = false;
                do {
                    AlertInfo newInfo = alertList.get(checkCursor.getPosition());
                    String publisher = checkCursor.getString(checkCursor
                            .getColumnIndexOrThrow("publisher"));
                    String level = checkCursor.getString(checkCursor
                            .getColumnIndexOrThrow("level"));
                    String content = checkCursor.getString(checkCursor
                            .getColumnIndexOrThrow("content"));
                    String type = checkCursor.getString(checkCursor
                            .getColumnIndexOrThrow("type"));
                    String description = checkCursor.getString(checkCursor
                            .getColumnIndexOrThrow("description"));
                    String descriptionEn = checkCursor.getString(checkCursor
                            .getColumnIndexOrThrow("descriptionEn"));
                    String source = checkCursor.getString(checkCursor
                            .getColumnIndexOrThrow("source"));
                    String duration = checkCursor.getString(checkCursor
                            .getColumnIndexOrThrow("duration"));
                    // Any one differing column marks the set as changed and stops the scan early.
                    if (!newInfo.publisher.equals(publisher) || !newInfo.level.equals(level)
                            || !newInfo.content.equals(content) || !newInfo.type.equals(type)
                            || !newInfo.source.equals(source) || !newInfo.description.equals(description)
                            || !newInfo.descriptionEn.equals(descriptionEn)
                            || !newInfo.duration.equals(duration)) {
                        update = true;
                        break;
                    }

                } while (checkCursor.moveToNext());
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
            // A failed check is treated as no change, so the stored alerts are left as they are
            // rather than deleted.
            update = false;
        } finally {
            if (checkCursor != null) {
                checkCursor.close();
            }
        }

        if (!update) {
            return;
        }

        try {
            // Deletes before inserting, so for an empty list the city ends with no alert rows and
            // the broadcast carries only cityId.
            cr.delete(WeatherContract.Alert.CONTENT_URI,
                    "area_id=? AND city=?",
                    new String[] { mCityId, mCity });

            Intent intent = new Intent("com.example.weather.ACTION_ALERTS_UPDATE");
            intent.putExtra("cityId", mCityId);
            // The extras are parallel lists: position i of each list describes the same alert, in
            // mAlertEntryList order.
            if (alertList.size() > 0) {
                ArrayList<String> typeList = new ArrayList<>();
                ArrayList<String> contentList = new ArrayList<>();
                ArrayList<String> levelList = new ArrayList<>();
                ArrayList<String> timeList = new ArrayList<>();
                ArrayList<String> descriptionList = new ArrayList<>();
                ArrayList<String> descriptionEnList = new ArrayList<>();
                ArrayList<String> sourceList = new ArrayList<>();
                ArrayList<String> durationList = new ArrayList<>();
                for (AlertInfo alertInfo : alertList) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("city", mCity);
                    initialValues.put("area_id", mCityId);
                    initialValues.put("publisher", alertInfo.publisher);
                    initialValues.put("level", alertInfo.level);
                    initialValues.put("content", alertInfo.content);
                    initialValues.put("type", alertInfo.type);
                    initialValues.put("description", alertInfo.description);
                    initialValues.put("descriptionEn", alertInfo.descriptionEn);
                    initialValues.put("source", alertInfo.source);
                    initialValues.put("duration", alertInfo.duration);

                    cr.insert(WeatherContract.Alert.CONTENT_URI, initialValues);

                    typeList.add(alertInfo.type);
                    contentList.add(alertInfo.content);
                    levelList.add(alertInfo.level);
                    // The time extra carries the raw publisher text, from which parseAlerts
                    // extracted the region and publish time.
                    timeList.add(alertInfo.publisher);
                    descriptionList.add(alertInfo.description);
                    descriptionEnList.add(alertInfo.descriptionEn);
                    sourceList.add(alertInfo.source);
                    durationList.add(alertInfo.duration);
                }
                intent.putStringArrayListExtra("type", typeList);
                intent.putStringArrayListExtra("content", contentList);
                intent.putStringArrayListExtra("level", levelList);
                intent.putStringArrayListExtra("time", timeList);
                intent.putStringArrayListExtra("description", descriptionList);
                intent.putStringArrayListExtra("descriptionEn", descriptionEnList);
                intent.putStringArrayListExtra("source", sourceList);
                intent.putStringArrayListExtra("duration", durationList);
            }
            // Sent after the delete and all inserts have returned, so a receiver that queries the
            // Alert table sees the new rows.
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        }
    }

    /**
     * Parses a response, fills the parser's fields and returns the status in mResult. Sections are
     * read in a fixed order, and some depend on earlier ones. The source object comes before
     * location so CityInfo gets the source fields, common comes before current and hourly because
     * it supplies their URLs, and daily comes before yesterday so yesterday lands after the padded
     * days. commonHourlyUrl is used unless the response's common object carries its own hourlyUrl.
     */
    public final int parseResult(String json, String commonHourlyUrl) {
        String errStr = json;
        String tmp = "";
        // Null or empty input leaves mResult as it was, which is 1 on a new instance.
        if (errStr == null || "".equals(errStr)) {
            return mResult;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(errStr);
        } catch (JSONException e) {
            WeatherLog.verbose(TAG, "parse main exec " + e.getMessage() + "------------" + errStr);
            // Malformed JSON ends parsing with 7 before any field is touched.
            mResult = 7;
            return mResult;
        }
        int cityRtc = 1;
        if (jsonObject.has("retcode")) {
            try {
                // A retcode that is not an int keeps cityRtc at 1, so it is handled like a
                // non-zero code and returns 6. A missing retcode skips this check entirely.
                cityRtc = jsonObject.getInt("retcode");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "getResult exec 1");
            }
            if (cityRtc != 0) {
                WeatherLog.verbose(TAG, "parse data is incomplete, return.");
                mResult = 6;
                return mResult;
            }
        }
        
        // Without a data object nothing is parsed, and mResult is returned unchanged.
        if (jsonObject.has("data")) {
            try {
                jsonObject = jsonObject.getJSONObject("data");
                
                // A malformed source object returns the current mResult before location and every
                // later section are read.
                if (jsonObject.has("source")) {
                	try {
                		JSONObject sourceObject = jsonObject.getJSONObject("source");
                		if (sourceObject.has("name")) {
                			this.mDataSourceName = sourceObject.getString("name");
                        }
                		if (sourceObject.has("url")) {
                			this.mDataSourceUrl = sourceObject.getString("url");
                        }
                		if (sourceObject.has("sourceType")) {
                			this.mDataSourceType = sourceObject.getString("sourceType");
                        }
                	} catch (JSONException e) {
                		WeatherLog.verbose(TAG, "getDataSourceName object exec " + e.getMessage());
                		return mResult;
                    }
                }
                

                if (jsonObject.has("location")) {
                    JSONObject cityJson = null;
                    try {
                        cityJson = jsonObject.getJSONObject("location");
                    } catch (JSONException e) {
                        WeatherLog.verbose(TAG, "getLocalCity object exec " + e.getMessage());
                        return mResult;
                    }
                    // parseCityInfo returns 1 on any failed field, which stops parsing here.
                    // Otherwise it returns 3, and the later sections decide the final result.
                    mResult = parseCityInfo(cityJson);
                    if (mResult == 1) {
                        return mResult;
                    }
                }

                JSONObject common = null;
                String observationUrl = "";
                String commonHourlyUrlTmp = commonHourlyUrl;
                if (jsonObject.has("common")) {
                    try {
                        common = jsonObject.getJSONObject("common");
                        if (common.has("hourlyUrl")) {
                            // Each common value is read in its own try, so a missing dailyUrl or
                            // pm25Url leaves only that one value empty.
                            commonHourlyUrlTmp = common.getString("hourlyUrl");
                        }
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "parse commonHourlyUrl exec " + e.getMessage());
                    }

                    try {
                        if (common != null && common.has("dailyUrl")) {
                            observationUrl = common.getString("dailyUrl");
                        }
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "parse commonHourlyUrl exec " + e.getMessage());
                    }

                    String exposureStr = "";
                    String uvIndexUrl = "";
                    String pm25Url = "";
                    try {
                        if (common != null) {
                            // getString throws when the key is missing, so absent keys end up as
                            // empty strings through these catches and overwrite the observation's
                            // earlier values.
                            exposureStr = common.getString("exposureStr");
                        }
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "get exposureStr error " + e.getMessage());
                    }
                    try {
                        if (common != null) {
                            uvIndexUrl = common.getString("uvIndexUrl");
                        }
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "get uvIndexUrl error " + e.getMessage());
                    }
                    try {
                        if (common != null) {
                            pm25Url = common.getString("pm25Url");
                        }
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "get pm25Url error " + e.getMessage());
                    }

                    mObservationInfo.exposureStr = exposureStr;
                    mObservationInfo.uvIndexUrl = uvIndexUrl;
                    mObservationInfo.pm25Url = pm25Url;
                }

                JSONObject obsObject = null;
                if (jsonObject.has("current")) {
                    try {
                        obsObject = jsonObject.getJSONObject("current");
                        WeatherLog.verbose(TAG, "current data: " + obsObject.toString());
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "getObsInfo object exec " + e.getMessage());
                    }
                    // Called even when getJSONObject failed, since parseObsInfo handles a null
                    // object by returning.
                    parseObsInfo(obsObject, observationUrl);
                }

                JSONObject indexObject = null;
                if (jsonObject.has("index")) {
                    try {
                        indexObject = jsonObject.getJSONObject("index");
                    } catch (Exception e) {
                        WeatherLog.verbose(TAG, "get indexObject err," + e.getMessage());
                    }
                    // parseIndexInfo has no null check of its own, so it is called only with a
                    // non-null object.
                    if (indexObject != null) {
                        parseIndexInfo(indexObject);
                    }
                }

                JSONArray daysArray = null;
                if (jsonObject.has("daily")) {
                    try {
                        daysArray = jsonObject.getJSONArray("daily");
                    } catch (JSONException e) {
                        WeatherLog.verbose(TAG, "parse daysArray exec " + e.getMessage());
                    }
                    // Runs before parseYesterdayData, so the yesterday entry is appended after the
                    // padded daily list. If daily is absent, yesterday becomes entry 0 and is
                    // treated as today.
                    parseFutureInfo(daysArray);
                }

                JSONObject yesterdayObject = null;
                if (jsonObject.has("yesterday")) {
                    try {
                        yesterdayObject = jsonObject.getJSONObject("yesterday");
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "parse yesterday exec " + e.getMessage());
                    }
                    parseYesterdayData(yesterdayObject);
                } else {
                    WeatherLog.error(TAG, "parse yesterday is null");
                }

                if (jsonObject.has("lastHourTemp")) {
                    try {
                        tmp = String.valueOf(jsonObject.getInt("lastHourTemp"));
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "parse lastHourTemp exec " + e.getMessage());
                    }
                }
                // Set to the empty string when lastHourTemp is missing or not an int, which clears
                // any stored value on the next update.
                mObservationInfo.lastHourTemp = tmp;

                JSONArray hoursArray = null;
                if (jsonObject.has("hourly")) {
                    try {
                        hoursArray = jsonObject.getJSONArray("hourly");
                        WeatherLog.verbose(TAG, "hours array: " + hoursArray.toString());
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "parse hours exec " + e.getMessage());
                    }
                    // The effective hourly URL is passed on, so each hour's link is that URL plus
                    // the entry's params.
                    parseHours(hoursArray, commonHourlyUrlTmp);
                }

                JSONObject aqiObject = null;
                if (jsonObject.has("air")) {
                    try {
                        aqiObject = jsonObject.getJSONObject("air");
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "parse air exec " + e.getMessage());
                    }
                    parseAirCondition(aqiObject);
                }

                JSONArray alertArray = null;
                if (jsonObject.has("alert")) {
                    try {
                        alertArray = jsonObject.getJSONArray("alert");
                    } catch (JSONException e) {
                        WeatherLog.error(TAG, "parse alert exec " + e.getMessage());
                    }
                    parseAlerts(alertArray);
                }

                // Only the current, daily, hourly, air and alert sections count here. A response
                // holding just location, index or yesterday data ends as 1; anything else ends as
                // 3.
                if (obsObject == null && daysArray == null && hoursArray == null && aqiObject == null && alertArray == null) {
                    WeatherLog.verbose(TAG, "all data is null except cityInfo");
                    mResult = 1;
                } else {
                    mResult = 3;
                }
            } catch (JSONException e) {
                // Reached only when getJSONObject on data fails, which leaves mResult as it was
                // before.
                WeatherLog.verbose(TAG, "getData object exec " + e.getMessage());
            }
        }

        WeatherLog.verbose(TAG, "parse result = " + WeatherUtils.getReportResultString(mResult));
        return mResult;
    }
    
    /**
     * Reads the location object into mCityInfo. Returns 3 on success, or 1 for a null object or
     * for any string or int field that is present but unreadable. The range fields tempRangeMax
     * and tempRangeMin are optional, and their errors do not fail the method.
     */
    public final int parseCityInfo(JSONObject cityJson) {
        if (cityJson == null) {
            return 1;
        }
        int cityRtc = 1;
        String cityId = "";
        if (cityJson.has("locationKey")) {
            try {
                cityId = cityJson.getString("locationKey");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseCityInfo areaId exec " + e.getMessage());
                return 1;
            }
        }
        String city = "";
        if (cityJson.has("nameZh")) {
            try {
                city = cityJson.getString("nameZh");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseCityInfo city exec " + e.getMessage());
                return 1;
            }
        }

        String parentId = "";
        String parentCity = "";
        // Used when the response has no timezone or an empty one, so on this path formatTime in
        // updateCityData receives a non-empty zone.
        String timezone = "Asia/Shanghai";
        int interval = 1;
        if (cityJson.has("parentKey")) {
            try {
                parentId = cityJson.getString("parentKey");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseCityInfo parentId exec " + e.getMessage());
                return 1;
            }
        }
        if (cityJson.has("city")) {
            try {
                parentCity = cityJson.getString("city");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseCityInfo parentCity exec " + e.getMessage());
                return 1;
            }
        }
        if (cityJson.has("timezone")) {
            try {
                timezone = cityJson.getString("timezone");
                if (timezone == null || "".equals(timezone)) {
                    timezone = "Asia/Shanghai";
                }
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseCityInfo timeZone exec " + e.getMessage());
                return 1;
            }
        }
        if (cityJson.has("timeInterval")) {
            try {
                interval = cityJson.getInt("timeInterval");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseCityInfo intervel exec " + e.getMessage());
                return 1;
            }
        }

        // Replaces the default bounds 70 and -75 used by isTempWithinLimit; a non-int value keeps
        // the previous bound.
        if (cityJson.has("tempRangeMax")) {
            try {
                mMaxFutureRealTemp = cityJson.getInt("tempRangeMax");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseCityInfo mMaxFutureRealTemp exec " + e.getMessage());
            }
        }
        if (cityJson.has("tempRangeMin")) {
            try {
                mMinFutureRealTemp = cityJson.getInt("tempRangeMin");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseCityInfo mMinFutureRealTemp exec " + e.getMessage());
            }
        }

        String countryCode = "";
        // optString does not throw, so these two fields never fail the parse.
        if (cityJson.has("countryCode")){
            countryCode = cityJson.optString("countryCode");
        }

        String countryName = "";
        if (cityJson.has("countryEn")){
            countryName = cityJson.optString("countryEn");
        }

        CityInfo cityInfo = mCityInfo;

        // The constructor's keys win over the response's, so queries keep using the key the caller
        // supplied even if the response names the city differently.
        if (TextUtils.isEmpty(mCity)) {
            mCity = city;
        }

        if (TextUtils.isEmpty(mCityId)) {
            mCityId = cityId;
        }

        cityInfo.city = city;
        cityInfo.areaId = cityId;
        cityInfo.parentCity = parentCity;
        cityInfo.parentId = parentId;
        cityInfo.timezone = timezone;
        cityInfo.interval = interval;
        cityInfo.countryCode = countryCode;
        cityInfo.countryName = countryName;

        // Relies on parseResult having read the source object before calling this method; when
        // called directly, these copy whatever the source fields currently hold.
        cityInfo.sourceName = mDataSourceName;
        cityInfo.sourceUrl = mDataSourceUrl;
        cityInfo.sourceType = mDataSourceType;

        String ts = "";
        String[] timeStr = ts.split(" ");
        if (timeStr != null && timeStr.length == 2) {
            mCurrentDay = timeStr[0].replace("-", "");
        }
        // Success here only clears the way; parseResult still decides the final status from the
        // later sections.
        cityRtc = 3; // regard as temp data parse success

        return cityRtc;
    }

    /**
     * Copies the air object into mAqiInfo, leaving each value empty, or levelCode at 0, when it is
     * missing or unreadable. A null object returns without changing mAqiInfo.
     */
    public final void parseAirCondition(JSONObject aqiObject) {
        if (aqiObject == null) {
            WeatherLog.verbose(TAG, "parseAirCondition jsonObject is null");
            return;
        }

        String aqi = "";
        if (aqiObject.has("airIndex")) {
            try {
                aqi = aqiObject.getString("airIndex");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseAirCondition aqi exec " + e.getMessage());
            }
        }
        String pm25 = "";
        if (aqiObject.has("pm25")) {
            try {
                pm25 = aqiObject.getString("pm25");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseAirCondition pm25 exec " + e.getMessage());
            }
        }
        String pm10 = "";
        if (aqiObject.has("pm10")) {
            try {
                pm10 = aqiObject.getString("pm10");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseAirCondition pm10 exec " + e.getMessage());
            }
        }
        String so2 = "";
        if (aqiObject.has("so2")) {
            try {
                so2 = aqiObject.getString("so2");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseAirCondition so2 exec " + e.getMessage());
            }
        }
        String co = "";
        if (aqiObject.has("co")) {
            try {
                co = aqiObject.getString("co");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseAirCondition co exec " + e.getMessage());
            }
        }
        int level = 0;
        if (aqiObject.has("levelCode")) {
            try {
                level = aqiObject.getInt("levelCode");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseAirCondition levelCode exec " + e.getMessage());
            }
        }

        String link = "";
        if (aqiObject.has("mobileLink")){
            try {
                link =  aqiObject.getString("mobileLink");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry mobileLink err," + e.getMessage());
            }
        }

        // Every field is assigned, so values from an earlier parse on this instance are
        // overwritten even when they fall back to defaults.
        AqiInfo aqiInfo = mAqiInfo;
        aqiInfo.aqi = aqi;
        aqiInfo.pm25 = pm25;
        aqiInfo.pm10 = pm10;
        aqiInfo.so2 = so2;
        aqiInfo.co = co;
        aqiInfo.levelCode = level;
        aqiInfo.mobileLink = link;
    }

    /**
     * Copies the current object into mObservationInfo field by field; each missing or unreadable
     * field falls back to its own default. A null object returns early, which leaves the
     * observation URL and all construction defaults in place.
     */
    public final void parseObsInfo(JSONObject obsObject, String observationUrl) {
        if (obsObject == null) {
            WeatherLog.verbose(TAG, "parseObsInfo jsonObject is null");
            return;
        }
        String info = "";
        if (obsObject.has("temp")) {
            try {
                info = obsObject.getString("temp");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsInfo temp exec " + e.getMessage());
            }
        }
        mObservationInfo.temp = info;

        String condition = "";
        if (obsObject.has("condition")) {
            try {
                condition = obsObject.getString("condition");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsInfo Condition exec "+  e.getMessage());
            }
        }

        String conditionCode = "";
        if (obsObject.has("conditionCode")) {
            try {
                conditionCode = obsObject.getString("conditionCode");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsInfo conditionCode exec " + e.getMessage());
            }
        }

        mObservationInfo.conditionCode = conditionCode;
        mObservationInfo.condition = condition;

        String humidity = "";
        if (obsObject.has("humidity")) {
            try {
                humidity = obsObject.getString("humidity");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsInfo humidity exec " + e.getMessage());
            }
        }
        mObservationInfo.humidity = humidity;

        String feelslike = "";
        if (obsObject.has("realfeel")) {
            try {
                feelslike = obsObject.getString("realfeel");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsInfo feelslike exec " + e.getMessage());
            }
        }
        mObservationInfo.feelsLike = feelslike;

        // Missing windPower and windDirCode give 0 here, whereas the checks in updateCityData
        // compare the getters against -1.
        int windPower = 0;
        if (obsObject.has("windPower")) {
            try {
                windPower = obsObject.getInt("windPower");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseObsInfo windPowerCode exec " + e.getMessage());
            }
        }
        mObservationInfo.windPower = windPower;

        int windDirCode = 0;
        if (obsObject.has("windDirCode")) {
            try {
                windDirCode = obsObject.getInt("windDirCode");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsInfo windDirCode exec " + e.getMessage());
            }
        }
        mObservationInfo.windDirCode = windDirCode;

        if (obsObject.has("windSpeed")) {
            try {
                obsObject.getString("windSpeed");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseObsInfo windSpeed exec "+  e.getMessage());
            }
        }

        String reportTime = "";
        if (obsObject.has("localTime")) {
            try {
                reportTime = obsObject.getString("localTime");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsInfo reportTime exec " + e.getMessage());
            }
        }
        mObservationInfo.reportTime = reportTime;

        int icon = 0;
        if (obsObject.has("icon")) {
            try {
                icon = obsObject.getInt("icon");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry icon exec " + e.getMessage());
            }
        }
        mObservationInfo.icon = icon;
        
        int newIcon = 0;
        if (obsObject.has("newIcon")) {
            try {
                newIcon = obsObject.getInt("newIcon");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry newIcon exec " + e.getMessage());
            }
        }
        mObservationInfo.newIcon = newIcon;

        int background = 0;
        if (obsObject.has("background")) {
            try {
                background = obsObject.getInt("background");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry background exec " + e.getMessage());
            }
        }
        mObservationInfo.background = background;

        int newBg = 0;
        if (obsObject.has("newBg")) {
            try {
                newBg = obsObject.getInt("newBg");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry new background exec " + e.getMessage());
            }
        }
        mObservationInfo.newBg = newBg;

        int uvIndex = -1;
        if (obsObject.has("uvIndex")) {
            try {
            	uvIndex = obsObject.getInt("uvIndex");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry uvindex err, " + e.getMessage());
            }
        }
        mObservationInfo.uvIndex = uvIndex;
        // The UV index also goes into mIndexInfo, because parseIndexInfo never sets it and
        // updateIndexIfNeeded2 writes it to the index table from there.
        mIndexInfo.setUvIndex(uvIndex);

        String pressure = "";
        if (obsObject.has("pressure")) {
            try {
                pressure = obsObject.getString("pressure");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry pressure err, " + e.getMessage());
            }
        }
        mObservationInfo.pressure = pressure;

        String link = "";
        if (obsObject.has("mobileLink")) {
            try {
                link = obsObject.getString("mobileLink");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry mobileLink err," + e.getMessage());
            }
        }
        mObservationInfo.mobileLink = link;

        // Add visibility
        int visibility = -1;
        if (obsObject.has("visibility")) {
            try {
                visibility = obsObject.getInt("visibility");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry visibility err," + e.getMessage());
            }
        }
        // -1 marks a missing or unreadable visibility; updateCityData writes the value to today's
        // row without checking it.
        mObservationInfo.visibility = visibility;

        int uvIndexLevel = -1;
        if (obsObject.has("uvIndexLevel")) {
            try {
            	uvIndexLevel = obsObject.getInt("uvIndexLevel");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseObsEntry uvIndexLevel err," + e.getMessage());
            }
        }
        mObservationInfo.uvIndexLevel = uvIndexLevel;

        // Stored here so updateCityData can write it as the CityOrder dailyUrl; it comes from the
        // common object, which parseResult reads first.
        mObservationInfo.observationUrl = observationUrl;
    }

    /**
     * Appends one DayForecast per object in daily, with each field defaulting to empty, -1 or 0.
     * It then pads the list to at least 15 entries with blank DayForecast objects, so the
     * positional day update has an entry for every slot.
     */
    public final void parseFutureInfo(JSONArray daysArray) {
        if (daysArray == null) {
            WeatherLog.verbose(TAG, "parseFutureInfo jsonArray is null");
            return;
        }

        int futureSize = daysArray.length();
        ArrayList<DayForecast> futureInfoEntryList = mFutureInfoEntryList;
        for (int i = 0; i < futureSize; ++i) {
            // A null from opt is skipped without adding a placeholder, so later days shift up one
            // position.
            JSONObject futureObject = (JSONObject) daysArray.opt(i);
            if (futureObject == null) {
                continue;
            }
            DayForecast entry = new DayForecast();

            String date = "";
            if (futureObject.has("date")) {
                try {
                    date = futureObject.getString("date");
                } catch (JSONException e) {
                    WeatherLog.verbose(TAG, "parseFutureInfo date exec " + e.getMessage());
                }
            }

            String week = "";
            if (futureObject.has("week")) {
                try {
                    week = futureObject.getString("week");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfo week exec " + e.getMessage());
                }
            }

            String condition1 = "";
            if (futureObject.has("conditionDay")) {
                try {
                    condition1 = futureObject.getString("conditionDay");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfo condition exec " + e.getMessage());
                }
            }

            String conditionCode1 = "";
            if (futureObject.has("conditionDayCode")) {
                try {
                    conditionCode1 = futureObject.getString("conditionDayCode");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfo conditionCode exec " +  e.getMessage());
                }
            }

            String condition2 = "";
            if (futureObject.has("conditionNight")) {
                try {
                    condition2 = futureObject.getString("conditionNight");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfo windpower exec " + e.getMessage());
                }
            }

            String conditionCode2 = "";
            if (futureObject.has("conditionNightCode")) {
                try {
                    conditionCode2 = futureObject.getString("conditionNightCode");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfo windDirCode exec " + e.getMessage());
                }
            }

            String high = "";
            if (futureObject.has("maxTemp")) {
                try {
                    high = futureObject.getString("maxTemp");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfo high exec " + e.getMessage());
                }
            }

            String low = "";
            if (futureObject.has("minTemp")) {
                try {
                    low = futureObject.getString("minTemp");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfo low exec " + e.getMessage());
                }
            }

            String sunrise= "";
            if (futureObject.has("sunRise")) {
                try {
                    sunrise = futureObject.getString("sunRise");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry sunrise exec " + e.getMessage());
                }
            }

            String sunset = "";
            if (futureObject.has("sunSet")) {
                try {
                    sunset = futureObject.getString("sunSet");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry sunset exec " + e.getMessage());
                }
            }

            String moonrise= "";
            if (futureObject.has("moonRise")) {
                try {
                    moonrise = futureObject.getString("moonRise");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry moonrise exec " + e.getMessage());
                }
            }

            String moonset = "";
            if (futureObject.has("moonSet")) {
                try {
                    moonset = futureObject.getString("moonSet");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry moonset exec " + e.getMessage());
                }
            }

            int icon = -1;
            if (futureObject.has("icon")) {
                try {
                    icon = futureObject.getInt("icon");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry icon exec " + e.getMessage());
                }
            }

            int newIcon = -1;
            if (futureObject.has("newIcon")) {
                try {
                    newIcon = futureObject.getInt("newIcon");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry newIcon exec " + e.getMessage());
                }
            }

            int background = 0;
            if (futureObject.has("background")) {
                try {
                    background = futureObject.getInt("background");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry background exec " + e.getMessage());
                }
            }

            int newBg = 0;
            if (futureObject.has("newBg")) {
                try {
                    newBg = futureObject.getInt("newBg");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry new background exec " + e.getMessage());
                }
            }

            String mobileLink = "";
            if (futureObject.has("mobileLink")) {
                try {
                    mobileLink = futureObject.getString("mobileLink");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry mobile_link exec " + e.getMessage());
                }
            }

            String prob = "";
            if (futureObject.has("prob")) {
                try {
                    prob = futureObject.getString("prob");
                } catch (JSONException e) {
                    WeatherLog.error(TAG, "parseFutureInfoEntry prob exec " + e.getMessage());
                }
            }
            // Dashes are removed so the yyyy-MM-dd date becomes one yyyyMMdd int, matching
            // mCurrentDay's format; an empty or malformed date stays 0.
            int tempdate = 0;
            try{
                tempdate = Integer.parseInt(date.replace("-",""));
            }catch (Exception e){
                WeatherLog.error(TAG,"FutureInfo parse exception:"+date);
            }
            entry.date = tempdate;
            entry.week = week;
            entry.conditionDay = condition1;
            entry.conditionDayCode = conditionCode1;
            entry.conditionNight = condition2;
            entry.conditionNightCode = conditionCode2;
            entry.high = high;
            entry.low = low;
            entry.sunrise = sunrise;
            entry.sunset = sunset;
            entry.moonrise = moonrise;
            entry.moonset = moonset;

            entry.icon = icon;
            entry.newIcon = newIcon;
            entry.background = background;
            entry.mobileLink = mobileLink;
            entry.prob = prob;
            entry.newBg = newBg;
            futureInfoEntryList.add(entry);
        }
        // Padding is added only when fewer than 15 entries exist; with 20 parsed days nothing is
        // added or trimmed.
        int maxFuture = 15;
        if (futureInfoEntryList.size() < maxFuture) {
            WeatherLog.debug(TAG, "mFutureInfoEntryList.size() " + futureInfoEntryList.size());
            int missing = maxFuture - futureInfoEntryList.size();
            for (int i = 0; i < missing; ++i) {
                futureInfoEntryList.add(new DayForecast());
            }
        }
    }

    /**
     * Appends one WeatherInfo per object in hourly. Numeric extras default to -1 when absent, and
     * strings default to empty.
     */
    public final void parseHours(JSONArray hoursArray, String commonHourlyUrl) {
        if (hoursArray == null) {
            WeatherLog.verbose(TAG, "parseHours jsonArray is null.");
            return;
        }
        int size = hoursArray.length();
        for (int i = 0; i < size; ++i) {
            JSONObject hoursObject = (JSONObject) hoursArray.opt(i);
            if (hoursObject == null) {
                continue;
            }

            String time = "";
            if (hoursObject.has("time")){
                try {
                    time =  hoursObject.getString("time");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast time exec " + e.getMessage());
                }
            }

            String temp = "";
            if (hoursObject.has("temp")){
                try {
                    temp = hoursObject.getString("temp");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast temp exec " + e.getMessage());
                }
            }

            String pic = "";
            if (hoursObject.has("icon")){
                try {
                    pic = hoursObject.getString("icon");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast pic exec " + e.getMessage());
                }
            }

            String newPic = "";
            if (hoursObject.has("newIcon")){
                try {
                    newPic = hoursObject.getString("newIcon");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast newPic exec " + e.getMessage());
                }
            }

            String prob = "";
            if (hoursObject.has("prob")){
                try {
                    prob = hoursObject.getString("prob");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast link exec " + e.getMessage());
                }
            }

            String params = "";
            if (hoursObject.has("params")){
                try {
                    params = hoursObject.getString("params");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast params exec " + e.getMessage());
                }
            }

            // add for dir power code 
            int windPowerCode = -1;
            if (hoursObject.has("windPower")){
                try {
                    windPowerCode = hoursObject.getInt("windPower");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast windPowerCode exec " + e.getMessage());
                }
            }

            String windDir = "";
            if (hoursObject.has("windSpeed")){
                try {
                    windDir = hoursObject.getString("windSpeed");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast windSpeed exec " + e.getMessage());
                }
            }

            // Add for uvindex, aqi, pm25
            int aqi = -1;
            if (hoursObject.has("aqi")){
                try {
                    aqi = hoursObject.getInt("aqi");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast aqi exec " + e.getMessage());
                }
            }

            int uvIndex = -1;
            if (hoursObject.has("uvIndex")){
                try {
                    uvIndex = hoursObject.getInt("uvIndex");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast uvIndex exec " + e.getMessage());
                }
            }

            int pm25 = -1;
            if (hoursObject.has("pm25")){
                try {
                    pm25 = hoursObject.getInt("pm25");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseHoursForecast pm25 exec " + e.getMessage());
                }
            }
            
            WeatherInfo info = new WeatherInfo();
            info.time = time;
            info.temp = temp;
            info.pic = pic;
            info.newPic = newPic;
            // Every entry gets the array length, not the number of entries kept; updateCityData
            // reads it from the first entry as its loop count.
            info.count = size;
            info.prob = prob;
            info.windPowerCode = windPowerCode;

            info.aqi = aqi;
            info.uv = uvIndex;
            info.pm25 = pm25;
            info.windSpeed = windDir;
            // the hourly link is the common hourly url followed by the entry's params
            String hoursforecastUrl = "";
            // If either part is empty the link stays empty rather than holding a partial URL.
            if  (TextUtils.isEmpty(commonHourlyUrl) || TextUtils.isEmpty(params)) {
                hoursforecastUrl = "";
            }else {
                hoursforecastUrl = commonHourlyUrl + params;
            }
            info.hourlyUrl = hoursforecastUrl;
            mHoursInfoEntryList.add(info);
        }
    }

    /**
     * Copies the index object into mIndexInfo, with -1 for missing numbers and empty strings for
     * missing text. The caller must pass a non-null object.
     */
    public final void parseIndexInfo(JSONObject indexObject) {
        IndexEntry indexInfo = mIndexInfo;
        int dressIndex = -1;
        if (indexObject.has("dressValue")) {
            try {
                dressIndex = indexObject.getInt("dressValue");
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "parseIndexInfo dressIndex err," + e.getMessage());
            }
        }
        // The dress value is also kept on the observation so updateCityData can store it in the
        // CityOrder row.
        mObservationInfo.dressIndex = dressIndex;

        String dressCategory = "";
        if (indexObject.has("dressCategory")) {
            try {
                dressCategory = indexObject.getString("dressCategory");
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "parseIndexInfo dressCategory err,"+ e.getMessage());
            }
        }

        String dressDetails = "";
        if (indexObject.has("dressDetails")) {
            try {
                dressDetails = indexObject.getString("dressDetails");
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "parseIndexInfo dressDetails err,"+ e.getMessage());
            }
        }

        int comfortIndex = -1;
        if (indexObject.has("comfortValue")) {
            try {
                comfortIndex = indexObject.getInt("comfortValue");
            } catch (Exception e) {
                WeatherLog.error(TAG, "parseIndexInfo comfortIndex err,"+ e.getMessage());
            }
        }

        String comfortCategory = "";
        if (indexObject.has("comfortCategory")) {
            try {
                comfortCategory = indexObject.getString("comfortCategory");
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "parseIndexInfo comfortCategory err,"+ e.getMessage());
            }
        }

        String comfortDetails = "";
        if (indexObject.has("comfortDetails")) {
            try {
                comfortDetails = indexObject.getString("comfortDetails");
            } catch (Exception e) {
                WeatherLog.error(TAG, "parseIndexInfo comfortDetails err,"+ e.getMessage());
            }
        }

        int spfIndex = -1;
        if (indexObject.has("spfValue")) {
            try {
                spfIndex = indexObject.getInt("spfValue");
            } catch (Exception e) {
                WeatherLog.error(TAG, "parseIndexInfo spfIndex err,"+ e.getMessage());
            }
        }

        String spfCategory = "";
        if (indexObject.has("spfCategory")) {
            try {
                spfCategory = indexObject.getString("spfCategory");
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "parseIndexInfo spfCategory err,"+ e.getMessage());
            }
        }

        String spfDetails = "";
        if (indexObject.has("spfDetails")) {
            try {
                spfDetails = indexObject.getString("spfDetails");
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "parseIndexInfo spfDetails err,"+ e.getMessage());
            }
        }

        int umbrellaIndex = -1;
        if (indexObject.has("umbrellaValue")) {
            try {
                umbrellaIndex = indexObject.getInt("umbrellaValue");
            } catch (Exception e) {
                WeatherLog.error(TAG, "parseIndexInfo umbrellaIndex err,"+ e.getMessage());
            }
        }

        String spfSummary = "";
        if (indexObject.has("spfSummary")) {
            try {
                spfSummary = indexObject.getString("spfSummary");
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "parseIndexInfo spfSummary err,"+ e.getMessage());
            }
        }

        String dressSummary = "";
        if (indexObject.has("dressSummary")) {
            try {
                dressSummary = indexObject.getString("dressSummary");
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "parseIndexInfo dressSummary err,"+ e.getMessage());
            }
        }

        // All setters run even for defaults, so a missing key clears the earlier parsed value in
        // mIndexInfo; the UV index is left alone.
        indexInfo.setDressIndex(dressIndex);
        indexInfo.setDressCategory(dressCategory);
        indexInfo.setDressDetails(dressDetails);
        indexInfo.setComfortIndex(comfortIndex);
        indexInfo.setComfortCategory(comfortCategory);
        indexInfo.setComfortDetails(comfortDetails);
        indexInfo.setSpfIndex(spfIndex);
        indexInfo.setSpfCategory(spfCategory);
        indexInfo.setSpfDetails(spfDetails);
        indexInfo.setUmbrellaIndex(umbrellaIndex);
        indexInfo.setSpfSummary(spfSummary);
        indexInfo.setDressSummary(dressSummary);
    }

    /**
     * Appends an AlertInfo for each alert object that has every required field. An unreadable
     * field in any item returns from the whole method, keeping alerts already appended but
     * dropping the rest.
     */
    public final void parseAlerts(JSONArray jsonArray) {
        if (jsonArray == null) {
            WeatherLog.verbose(TAG, "parseAlert jsonArray is null.");
            return;
        }

        AlertInfo alertInfo;
        for (int i = 0; i < jsonArray.length(); ++i) {
            Object item = jsonArray.opt(i);
            JSONObject alertObject = item instanceof JSONObject ? (JSONObject) item : null;
            if (alertObject == null) {
                continue;
            }

            String publisher = "";
            if (alertObject.has("publisher")){
                try {
                    publisher =  alertObject.getString("publisher");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseAlert publisher exec " + e.getMessage());
                    return;
                }
            }

            String level = "";
            if (alertObject.has("alertLevel")){
                try {
                    level = alertObject.getString("alertLevel");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseAlert publisher exec "+ e.getMessage());
                    return;
                }
            }

            String content = "";
            if (alertObject.has("alertText")){
                try {
                    content = alertObject.getString("alertText");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseAlert content exec " + e.getMessage());
                    return;
                }
            }

            String type = "";
            if (alertObject.has("alertType")){
                try {
                    type = alertObject.getString("alertType");
                } catch (JSONException e){
                    WeatherLog.error(TAG, "parseAlert type exec " + e.getMessage());
                    return;
                }
            }

            String description = "";
            // The description prefers descriptionZh and falls back to descriptionEn when that is
            // empty or missing; descriptionEn itself is kept separately in both cases.
            boolean isInChinese = false;
            if (alertObject.has("descriptionZh")) {
                try {
                    description = alertObject.getString("descriptionZh");
                    isInChinese = !TextUtils.isEmpty(description);
                } catch (JSONException e){
                    WeatherLog.verbose(TAG, "parseAlert descriptionZh err," + e.getMessage());
                    return;
                }
            }
            String descriptionEn = "";
            if (alertObject.has("descriptionEn")) {
                try {
                    descriptionEn = alertObject.getString("descriptionEn");
                    if (!isInChinese) {
                        description = alertObject.getString("descriptionEn");
                    }
                } catch (JSONException e){
                    WeatherLog.verbose(TAG, "parseAlert descriptionEn err," + e.getMessage());
                    return;
                }
            }

            String source = "";
            if (alertObject.has("source")) {
                try {
                    source = alertObject.getString("source");
                } catch (JSONException e) {
                    WeatherLog.verbose(TAG, "parseAlert source err," + e.getMessage());
                    return;
                }
            }

            String duration = "";
            if (alertObject.has("localEndTime")) {
                try {
                    duration = alertObject.getString("localEndTime");
                } catch (JSONException e) {
                    WeatherLog.verbose(TAG, "parseAlert duration err," + e.getMessage());
                    return;
                }
            }

            // split the publisher text into its region and publish time
            String region = "";
            String time = "";
            try {
                if (!TextUtils.isEmpty(publisher)) {
                    // The region is the first run of characters in the escaped Unicode range. The
                    // time is the first match of four digits, dash, one or two digits, dash, one
                    // or two digits, a space and an hour:minute pair.
                    Pattern r = Pattern.compile("([\u4e00-\u9fa5]+)");
                    final Pattern reg = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})([ ][0-9]{1,2}[:][0-9]{1,2})");
                    Matcher regionMatcher = r.matcher(publisher);
                    Matcher timeMatcher = reg.matcher(publisher);
                    if (regionMatcher.find()) {
                        region = regionMatcher.group();
                    }
                    if (timeMatcher.find()) {
                        time = timeMatcher.group();
                    }

                    WeatherLog.verbose(TAG, "publish_region = " + region + ",publish_time = " + time);
                }
            } catch (Exception e) {
                WeatherLog.verbose(TAG, "chineseMatcher err," + e.getMessage());
            }

            // Both a region and a time must be found in the publisher text, so an alert whose
            // publisher lacks either is dropped, as is one missing content, type or either
            // description. Level, source and duration may be empty.
            if (TextUtils.isEmpty(publisher) || TextUtils.isEmpty(content) || TextUtils.isEmpty(type)
                    || TextUtils.isEmpty(description) || TextUtils.isEmpty(descriptionEn) || TextUtils.isEmpty(region) || TextUtils.isEmpty(time)){
                continue;
            }
            alertInfo = new AlertInfo();
            alertInfo.publisher = publisher;
            alertInfo.content = content;
            alertInfo.type = type;
            alertInfo.level = level;
            alertInfo.description = description;
            alertInfo.descriptionEn = descriptionEn;
            alertInfo.source = source;
            alertInfo.duration = duration;
            mAlertEntryList.add(alertInfo);
        }
    }

    /**
     * Builds one DayForecast from the yesterday object and appends it to the same list as the
     * daily forecast. Sun and moon times and prob are not read, and week is set empty.
     */
    public final void parseYesterdayData(JSONObject yesterdayObject) {
        if (yesterdayObject == null) {
            WeatherLog.verbose(TAG, "parseYesterdayData jsonObject is null");
            return;
        }
        DayForecast entry = new DayForecast();

        String date = "";
        if (yesterdayObject.has("date")) {
            try {
                date = yesterdayObject.getString("date");
            } catch (JSONException e) {
                WeatherLog.verbose(TAG, "parseFutureInfo date exec " + e.getMessage());
            }
        }

        String condition1 = "";
        if (yesterdayObject.has("conditionDay")) {
            try {
                condition1 = yesterdayObject.getString("conditionDay");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfo condition exec " + e.getMessage());
            }
        }

        String conditionCode1 = "";
        if (yesterdayObject.has("conditionDayCode")) {
            try {
                conditionCode1 = yesterdayObject.getString("conditionDayCode");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfo conditionCode exec " +  e.getMessage());
            }
        }

        String condition2 = "";
        if (yesterdayObject.has("conditionNight")) {
            try {
                condition2 = yesterdayObject.getString("conditionNight");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfo windpower exec " + e.getMessage());
            }
        }

        String conditionCode2 = "";
        if (yesterdayObject.has("conditionNightCode")) {
            try {
                conditionCode2 = yesterdayObject.getString("conditionNightCode");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfo windDirCode exec " + e.getMessage());
            }
        }

        String high = "";
        if (yesterdayObject.has("maxTemp")) {
            try {
                high = yesterdayObject.getString("maxTemp");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfo high exec " + e.getMessage());
            }
        }

        String low = "";
        if (yesterdayObject.has("minTemp")) {
            try {
                low = yesterdayObject.getString("minTemp");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfo low exec " + e.getMessage());
            }
        }

        int icon = -1;
        if (yesterdayObject.has("icon")) {
            try {
                icon = yesterdayObject.getInt("icon");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfoEntry icon exec " + e.getMessage());
            }
        }

        int newIcon = -1;
        if (yesterdayObject.has("newIcon")) {
            try {
                newIcon = yesterdayObject.getInt("newIcon");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfoEntry newIcon exec " + e.getMessage());
            }
        }

        int background = 0;
        if (yesterdayObject.has("background")) {
            try {
                background = yesterdayObject.getInt("background");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfoEntry background exec " + e.getMessage());
            }
        }

        int newBg = 0;
        if (yesterdayObject.has("newBg")) {
            try {
                newBg = yesterdayObject.getInt("newBg");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfoEntry new background exec " + e.getMessage());
            }
        }

        String mobileLink = "";
        if (yesterdayObject.has("mobileLink")) {
            try {
            	mobileLink = yesterdayObject.getString("mobileLink");
            } catch (JSONException e) {
                WeatherLog.error(TAG, "parseFutureInfoEntry mobile_link exec " + e.getMessage());
            }
        }

        int tempdate = 0;
        try {
            tempdate = Integer.parseInt(date.replace("-",""));
        }catch (Exception e){
            WeatherLog.error(TAG,"FutureInfo parse exception:"+date);
        }
        entry.date = tempdate;
        entry.week = "";
        entry.conditionDay = condition1;
        entry.conditionDayCode = conditionCode1;
        entry.conditionNight = condition2;
        entry.conditionNightCode = conditionCode2;
        entry.high = high;
        entry.low = low;
        entry.icon = icon;
        entry.newIcon = newIcon;
        entry.background = background;
        entry.newBg = newBg;
        entry.mobileLink = mobileLink;
        // Appended after the daily entries, so in updateCityData it takes the position after the
        // padded days and is written into that day row if one exists.
        mFutureInfoEntryList.add(entry);
    }

    /**
     * Returns true when the pair passes, or when either value is not an int. It fails when the
     * high is below the low, above mMaxFutureRealTemp, or the low is below mMinFutureRealTemp. For
     * example, 30 and 20 with the defaults pass, while 20 and 30 fail. On failure it also loads
     * the stored CityOrder low and high into mLowRealTemp and mHighRealTemp.
     */
    public final boolean isTempWithinLimit(String temp1Str, String temp2Str){
        boolean result = true;
        int temp1;
        int temp2;
        try {
            temp1 = Integer.parseInt(temp1Str);
            temp2 = Integer.parseInt(temp2Str);
        } catch (Exception e){
            WeatherLog.error(TAG, "checkHighAndLowTemp exception:" + e.getStackTrace());
            // An unparsable pair counts as within limits, so empty padding entries still have
            // their empty high and low written.
            return result;
        }

        if (temp1 < temp2 || mMaxFutureRealTemp < temp1 || mMinFutureRealTemp > temp2){
            result = false;
            int lowT;
            int highT;
            Cursor cursor = null;
            try{
                cursor =
                    mCR.query(WeatherContract.CityOrder.CONTENT_URI,
                            new String[] {"low", "high"},
                            "city = ? AND area_id = ?",
                            new String[] {
                                    mCity, mCityId
                            },
                            null);
                if (cursor != null && cursor.moveToFirst()) {
                    String lowTemp = cursor.getString(0);
                    String highTemp = cursor.getString(1);

                    // Empty stored values keep the current bounds; a non-numeric one throws and is
                    // logged, which leaves any bound already set.
                    if (!"".equals(lowTemp)){
                        lowT = Integer.parseInt(lowTemp);
                        mLowRealTemp = lowT;
                    }

                    if (!"".equals(highTemp)) {
                        highT = Integer.parseInt(highTemp);
                        mHighRealTemp = highT;
                    }
                }
            } catch (Exception ee) {
                WeatherLog.errorWithException(TAG,"checkHighAndLowTemp Exception", ee);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Clamps the observation temperature string into mLowRealTemp..mHighRealTemp and returns empty
     * for empty input. A non-numeric reading is treated as 0 and then clamped: with bounds 20..30
     * it becomes 20, and with 0 inside the bounds the original text is returned.
     */
    public final String checkObsTemprature(String ObsTemperature){
        String result = "";
        if (!"".equals(ObsTemperature)){
            int initTemp = 0;
            try {
                initTemp = Integer.parseInt(ObsTemperature);
            } catch (NumberFormatException e){
                WeatherLog.errorWithException(TAG,"checkObsTemprature get initTemp error", e);
            }

            if (initTemp > mHighRealTemp) {
                result = String.valueOf(mHighRealTemp);
            } else if (initTemp < mLowRealTemp){
                result = String.valueOf(mLowRealTemp);
            } else {
                result = ObsTemperature;
            }
        }
        return result;
    }

    /**
     * Returns the smallest _id of this city's CityOrder rows, or -1 when there is none or the
     * query fails.
     */
    public final int queryCityOrderId(){
        int cityOrderId = -1;
        Cursor cursor = null;

        try {
            cursor = mCR.query(WeatherContract.CityOrder.CONTENT_URI,
                    new String[] {
                        "_id"
                    },
                    "area_id=? AND city = ?",
                    new String[] {
                            mCityId, mCity
                    },
                    "_id");
            if (cursor != null && cursor.moveToFirst()) {
                cityOrderId = cursor.getInt(0);
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cityOrderId;
    }

    /**
     * Inserts 24 hour rows holding only city and area_id; the argument sets area_id, while city
     * comes from mCity.
     */
    public final void insertDefaultHours(final String cityId) {
        for (int i = 0; i < 24; ++i) {
            ContentValues values = new ContentValues();
            values.put("city", mCity);
            values.put("area_id", cityId);
            mContext.getContentResolver().insert(WeatherContract.HourData.CONTENT_URI, values);
        }
    }

    /**
     * Returns this city's HourData ids in ascending _id order. With no rows it inserts the
     * defaults and returns null, so the caller skips updating until the next call finds them.
     */
    public final int[] queryHourIds(){
        int[] ids = null;
        Cursor cursor = null;
        try {
            try {
                cursor = mCR.query(WeatherContract.HourData.CONTENT_URI,
                        new String[] {
                                "_id"
                        },
                        "area_id=? AND city = ?",
                        new String[] {
                                mCityId, mCity
                        },
                        "_id");
                if (cursor != null && cursor.moveToFirst()) {
                    int cursorSize = cursor.getCount();
                    ids = new int[cursorSize];
                    for (int i = 0; i < cursorSize; i++) {
                        cursor.moveToPosition(i);
                        ids[i] = cursor.getInt(0);
                    }
                } else {
                    insertDefaultHours(mCityId);
                }
            } catch (Exception e) {
                WeatherLog.error(TAG,e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Inserts WeatherUtils.DEFAULT_ROW_COUNT empty day rows, keyed the same way as
     * insertDefaultHours.
     */
    public final void insertDefaultDays(final String cityId) {
        for (int i = 0; i < WeatherUtils.DEFAULT_ROW_COUNT; ++i) {
            ContentValues values = new ContentValues();
            values.put("city", mCity);
            values.put("area_id", cityId);
            mContext.getContentResolver().insert(WeatherContract.WeatherMessage.CONTENT_URI, values);
        }
    }

    /**
     * Returns this city's WeatherMessage ids in ascending _id order, or null after inserting the
     * default rows when the city has none.
     */
    public final int[] queryDayIds(){
        int[] ids = null;
        Cursor cursor = null;
        try {
            try {
                final Uri uri = WeatherContract.WeatherMessage.CONTENT_URI;
                cursor = mCR.query(uri,
                        new String[] {
                                "_id"
                        },
                        "area_id=? AND city = ?",
                        new String[] {
                                mCityId, mCity
                        },
                        "_id");
                if (cursor != null && cursor.moveToFirst()) {
                    int cursorSize = cursor.getCount();
                    // When some but fewer than DEFAULT_ROW_COUNT rows exist, one more row is
                    // inserted per call, so repeated updates grow the set one row at a time.
                    if (cursorSize < WeatherUtils.DEFAULT_ROW_COUNT){
                        // rows are missing, insert another one
                        ContentValues every6HoursValues = new ContentValues();
                        every6HoursValues.put("city", mCity);
                        every6HoursValues.put("area_id", mCityId);
                        mContext.getContentResolver().insert(uri, every6HoursValues);
                        cursorSize = cursor.getCount();
                    }
                    ids = new int[cursorSize];
                    for (int i = 0; i < cursorSize; i++) {
                        cursor.moveToPosition(i);
                        ids[i] = cursor.getInt(0);
                    }
                } else {
                    insertDefaultDays(mCityId);
                }
            } catch (Exception e) {
                WeatherLog.error(TAG,e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Ensures a WeatherIndex row exists for the city, then updates it with mIndexInfo. The row is
     * inserted keyed by mCityId and city, while the update matches on area_id alone and writes
     * mCityInfo.areaId into it.
     */
    public final void updateIndexIfNeeded2()
    {
        IndexEntry mIndexEntry = mIndexInfo;
        WeatherLog.verbose(TAG, "updateIndexIfNeeded() mIndexEntry : " + mIndexEntry.toString());

        if (TextUtils.isEmpty(mCityId) || TextUtils.isEmpty(mCity)){
            return;
        }
        Cursor cursor = null;
        try {
            cursor =
                    mCR.query(WeatherContract.WeatherIndex.CONTENT_URI,
                            null,
                            "area_id=? and city = ?",
                            new String[] {
                                    mCityId, mCity
                            },
                            null);
            // A null cursor counts as no row, so the insert runs in that case as well.
            boolean needInsert = (cursor == null || !cursor.moveToFirst());
            if (!needInsert) {
                WeatherLog.verbose(TAG, "city record already exists mCityId = " + mCityId + ", mCity = " + mCity);
            }
            else {
                ContentValues initialValues = new ContentValues();
                initialValues.put("area_id", mCityId);
                initialValues.put("city", mCity);
                mContext.getContentResolver().insert(WeatherContract.WeatherIndex.CONTENT_URI, initialValues);
            }
        } catch (Exception e) {
            WeatherLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put("area_id", mCityInfo.areaId);
        // uv_index holds the value parseObsInfo copied from the current object, not one from the
        // index section.
        initialValues.put("uv_index", mIndexEntry.getUvIndex());
        initialValues.put("dress_index", mIndexEntry.getDressIndex());
        initialValues.put("dress_category", mIndexEntry.getDressCategory());
        initialValues.put("dress_details", mIndexEntry.getDressDetails());
        initialValues.put("comfort_index", mIndexEntry.getComfortIndex());
        initialValues.put("comfort_category", mIndexEntry.getComfortCategory());
        initialValues.put("comfort_details", mIndexEntry.getComfortDetails());
        initialValues.put("spf_index", mIndexEntry.getSpfIndex());
        initialValues.put("spf_category", mIndexEntry.getSpfCategory());
        initialValues.put("spf_details", mIndexEntry.getSpfDetails());
        initialValues.put("umbrella_index", mIndexEntry.getUmbrellaIndex());
        initialValues.put("spf_summary", mIndexEntry.getSpfSummary());
        initialValues.put("dress_summary", mIndexEntry.getDressSummary());

        try {
            // A failed update is logged and not retried, so the stored indexes keep their old
            // values.
            mCR.update(WeatherContract.WeatherIndex.CONTENT_URI, initialValues,
                    "area_id=?",
                    new String[]{
                            mCityId
                    });
        } catch (Exception e) {
            WeatherLog.error(TAG, "updateCityData update AQI error : " + e.getMessage());
        }
    }

}
