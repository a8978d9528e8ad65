/*
 * The weather is computed from a hash of the city key, the date and a salt, together with
 * latitude, time zone and hour, so the same city, instant and language always give the same reply,
 * unlike a live weather service, whose values come from observations and forecasts.
 */
package weatherserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weatherserver.CityTable.City;

/**
 * Part of the stand-in for the weather API servers (see WeatherServer): the weather itself,
 * computed from the city (latitude, longitude, time zone, key), the date and the hour, with no
 * stored answers. Temperature follows a yearly cycle set by latitude and a daily cycle peaking at
 * 15:00, shifted per day by a hash of key and date; cloud and rain come from the same hash; sun
 * times from the sunrise equation; the moon phase from the synodic month. The JSON has the
 * shape app.weather.parse.WeatherJsonInfoParse reads.
 */
final class WeatherModel {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    /** Condition texts of the codes used here (the app's weather_condition_index order). */
    private static final String[] CONDITION = {"晴", "多云", "阴", "阵雨", "雷阵雨", "", "", "小雨", "中雨", "", "", "", "",
            "阵雪", "小雪", "中雪"};
    /** A high-temperature alert is issued for a day whose maximum reaches this. */
    static final int HEAT_ALERT = 32;

    private WeatherModel() {
    }

    /** 0..1, the same for the same key, date and salt. */
    static double noise(String key, LocalDate date, String salt) {
        long h = 0xcbf29ce484222325L;
        for (char c : (key + "|" + date + "|" + salt).toCharArray()) {
            h ^= c;
            h *= 0x100000001b3L;
        }
        return ((h >>> 11) % 100000) / 100000.0;
    }

    /** The day's mean temperature before the daily cycle. */
    static double dayMean(City city, LocalDate date) {
        double lat = Math.abs(city.lat);
        double annual = 30 - 0.5 * lat;
        double amplitude = 0.35 * lat;
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0) * Math.signum(city.lat);
        double spread = 1 + lat / 15;
        return annual + amplitude * season + (noise(city.key, date, "t") * 2 - 1) * 2 * spread;
    }

    static int temperature(City city, LocalDate date, int hour) {
        return (int) Math.round(dayMean(city, date) + 5 * Math.cos(2 * Math.PI * (hour - 15) / 24.0));
    }

    static int maxTemp(City city, LocalDate date) {
        return (int) Math.round(dayMean(city, date) + 5);
    }

    static int minTemp(City city, LocalDate date) {
        return (int) Math.round(dayMean(city, date) - 5);
    }

    /** Cloud 0..1 of a half day (night = the evening half). */
    static double cloud(City city, LocalDate date, boolean night) {
        return noise(city.key, date, night ? "n" : "d");
    }

    static int conditionCode(City city, LocalDate date, boolean night) {
        double c = cloud(city, date, night);
        boolean cold = (night ? minTemp(city, date) : maxTemp(city, date)) <= 0;
        if (c < 0.35) {
            return 0;
        } else if (c < 0.6) {
            return 1;
        } else if (c < 0.75) {
            return 2;
        } else if (c < 0.85) {
            return cold ? 13 : 3;
        } else if (c < 0.95) {
            return cold ? 14 : 7;
        }
        return cold ? 15 : 8;
    }

    static boolean rainy(int code) {
        return code == 3 || code == 4 || code == 7 || code == 8 || code >= 13;
    }

    static int probability(City city, LocalDate date) {
        return (int) Math.round(100 * Math.max(0, cloud(city, date, false) - 0.5) * 2);
    }

    static int humidity(City city, LocalDate date, int hour) {
        return (int) Math.round(35 + 50 * cloud(city, date, hour >= 18 || hour < 6) + 10 * Math.cos(2 * Math.PI * (hour - 4) / 24.0));
    }

    static int windPower(City city, LocalDate date) {
        return 1 + (int) (noise(city.key, date, "w") * 4);
    }

    static int windDir(City city, LocalDate date) {
        return 1 + (int) (noise(city.key, date, "dir") * 8);
    }

    static int aqi(City city, LocalDate date) {
        double base = "CN".equals(city.countryCode) ? 90 : 40;
        return (int) Math.round(base * (0.4 + 1.4 * (1 - cloud(city, date, false))) * (0.6 + 0.8 * noise(city.key, date, "a")));
    }

    static int aqiLevel(int aqi) {
        return aqi <= 50 ? 1 : aqi <= 100 ? 2 : aqi <= 150 ? 3 : aqi <= 200 ? 4 : aqi <= 300 ? 5 : 6;
    }

    static int uvIndex(City city, LocalDate date) {
        double elevation = 90 - Math.abs(city.lat - declination(date));
        return (int) Math.max(0, Math.round(elevation / 8 * (1 - 0.7 * cloud(city, date, false))));
    }

    static double declination(LocalDate date) {
        return 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
    }

    /** Sunrise and sunset, local clock times, from the sunrise equation; polar day/night clamp. */
    static String[] sun(City city, LocalDate date) {
        double phi = Math.toRadians(city.lat);
        double delta = Math.toRadians(declination(date));
        double cos = Math.max(-1, Math.min(1, -Math.tan(phi) * Math.tan(delta)));
        double halfDay = Math.toDegrees(Math.acos(cos)) / 15;
        int offset = ZoneId.of(city.timezone).getRules().getOffset(date.atStartOfDay(ZoneId.of(city.timezone)).toInstant()).getTotalSeconds();
        double noon = 12 + offset / 3600.0 - city.lon / 15;
        return new String[]{clock(noon - halfDay), clock(noon + halfDay)};
    }

    private static String clock(double hours) {
        int minutes = (int) Math.round(((hours % 24) + 24) % 24 * 60) % (24 * 60);
        return String.format(java.util.Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** 0 new .. 4 full .. 7, from days since the new moon of 2000-01-06 18:14 UTC. */
    static int moonPhase(LocalDate date) {
        double days = (date.atStartOfDay(ZoneId.of("UTC")).toEpochSecond() - 947182440L) / 86400.0;
        double age = ((days % 29.530588) + 29.530588) % 29.530588;
        return (int) Math.floor(age / 29.530588 * 8 + 0.5) % 8;
    }

    /** The location object: names, keys, time zone. nameZh is "name,parent,province". */
    static JSONObject location(City city, String language) throws JSONException {
        JSONObject location = new JSONObject();
        location.put("locationKey", city.key);
        location.put("nameZh", city.nameZh + "," + city.parentZh + "," + city.provinceZh);
        location.put("nameEn", city.nameEn);
        location.put("localizedName", city.nameFor(language));
        location.put("parentKey", city.parentKey);
        location.put("city", city.parentZh);
        location.put("countryZh", city.countryZh);
        location.put("countryEn", city.countryEn);
        location.put("countryCode", city.countryCode);
        location.put("timezone", city.timezone);
        location.put("timeInterval", 1);
        location.put("tempRangeMax", 60);
        location.put("tempRangeMin", -60);
        return location;
    }

    /** The whole getweather reply for the city at the given instant. */
    static JSONObject weather(City city, long millis, String language) throws JSONException {
        ZoneId zone = ZoneId.of(city.timezone);
        ZonedDateTime now = Instant.ofEpochMilli(millis).atZone(zone);
        LocalDate today = now.toLocalDate();
        int hour = now.getHour();
        String link = "https://weather.example/city/" + city.key;

        JSONObject data = new JSONObject();
        data.put("source", new JSONObject().put("name", "weather stand-in").put("url", link).put("sourceType", "1"));
        data.put("location", location(city, language));
        data.put("common", new JSONObject().put("hourlyUrl", link + "/hourly?").put("dailyUrl", link + "/daily")
                .put("exposureStr", "").put("uvIndexUrl", link + "/uv").put("pm25Url", link + "/pm25")
                .put("sunRiseSunSetUrl", link + "/sun"));

        int code = conditionCode(city, today, hour >= 18 || hour < 6);
        int temp = temperature(city, today, hour);
        int hum = humidity(city, today, hour);
        int power = windPower(city, today);
        JSONObject current = new JSONObject();
        current.put("temp", String.valueOf(temp));
        current.put("condition", CONDITION[code]);
        current.put("conditionCode", String.valueOf(code));
        current.put("humidity", String.valueOf(hum));
        current.put("realfeel", String.valueOf(Math.round(temp + (hum - 50) / 20.0 - power / 2.0)));
        current.put("windPower", power);
        current.put("windDirCode", windDir(city, today));
        current.put("windSpeed", String.valueOf(power * 6 + 2));
        current.put("windDegrees", (windDir(city, today) - 1) * 45);
        current.put("localTime", now.format(MINUTE));
        current.put("icon", code).put("newIcon", code).put("background", code).put("newBg", code);
        current.put("uvIndex", uvIndex(city, today));
        current.put("uvIndexLevel", Math.min(5, 1 + uvIndex(city, today) / 3));
        current.put("pressure", String.valueOf(1013 - (int) Math.round(20 * cloud(city, today, false)) + (int) Math.round(Math.abs(city.lat) / 10)));
        current.put("pressureTendency", cloud(city, today, false) > cloud(city, today.minusDays(1), false) ? "F" : "R");
        current.put("visibility", (int) Math.round(30 - 25 * cloud(city, today, false)));
        current.put("mobileLink", link);
        data.put("current", current);

        int dress = Math.max(1, Math.min(8, 8 - (temp + 10) / 6));
        data.put("index", new JSONObject().put("dressValue", dress).put("dressCategory", dress >= 5 ? "冷" : "舒适")
                .put("dressDetails", "最高" + maxTemp(city, today) + "°C，最低" + minTemp(city, today) + "°C")
                .put("comfortValue", Math.abs(temp - 22) / 4).put("comfortCategory", Math.abs(temp - 22) < 6 ? "舒适" : "较不舒适")
                .put("comfortDetails", "湿度" + hum + "%")
                .put("spfValue", uvIndex(city, today)).put("spfCategory", uvIndex(city, today) > 5 ? "强" : "弱")
                .put("spfDetails", "紫外线指数" + uvIndex(city, today))
                .put("umbrellaValue", rainy(code) ? 1 : 0).put("spfSummary", "").put("dressSummary", ""));

        JSONArray daily = new JSONArray();
        for (int i = 0; i < 15; i++) {
            daily.put(day(city, today.plusDays(i), link, true));
        }
        data.put("daily", daily);
        data.put("yesterday", day(city, today.minusDays(1), link, false));
        data.put("lastHourTemp", temperature(city, now.minusHours(1).toLocalDate(), now.minusHours(1).getHour()));

        JSONArray hourly = new JSONArray();
        for (int i = 0; i < 24; i++) {
            ZonedDateTime at = now.plusHours(i).withMinute(0);
            LocalDate day = at.toLocalDate();
            int h = at.getHour();
            int hourCode = conditionCode(city, day, h >= 18 || h < 6);
            hourly.put(new JSONObject().put("time", at.format(MINUTE)).put("temp", String.valueOf(temperature(city, day, h)))
                    .put("icon", String.valueOf(hourCode)).put("newIcon", String.valueOf(hourCode))
                    .put("prob", String.valueOf(rainy(hourCode) ? probability(city, day) : 0))
                    .put("params", "time=" + at.format(DateTimeFormatter.ofPattern("yyyyMMddHH")))
                    .put("windPower", windPower(city, day)).put("windSpeed", String.valueOf(windPower(city, day) * 6 + 2))
                    .put("aqi", aqi(city, day)).put("uvIndex", h >= 8 && h <= 17 ? uvIndex(city, day) : 0)
                    .put("pm25", aqi(city, day) * 7 / 10));
        }
        data.put("hourly", hourly);

        int aqi = aqi(city, today);
        data.put("air", new JSONObject().put("airIndex", String.valueOf(aqi)).put("pm25", String.valueOf(aqi * 7 / 10))
                .put("pm10", String.valueOf(aqi * 11 / 10)).put("so2", String.valueOf(3 + aqi / 20))
                .put("co", String.format(java.util.Locale.ROOT, "%.1f", 0.3 + aqi / 200.0)).put("levelCode", aqiLevel(aqi)).put("mobileLink", link + "/air"));

        JSONArray alerts = new JSONArray();
        int high = maxTemp(city, today);
        // Heat is the only alert kind produced here, whereas official warning feeds also carry
        // other kinds.
        if (high >= HEAT_ALERT) {
            String level = high >= 37 ? "橙色" : "黄色";
            alerts.put(new JSONObject().put("publisher", city.countryZh + "气象局" + today.format(DAY) + " 07:00发布")
                    .put("alertLevel", level).put("alertType", "高温")
                    .put("alertText", "高温" + level + "预警")
                    .put("descriptionZh", "预计今天最高气温" + high + "°C，请注意防暑降温。")
                    .put("descriptionEn", "Highest temperature today about " + high + "°C.")
                    .put("source", "weather stand-in").put("localEndTime", today.format(DAY) + " 20:00").put("url", link + "/alert"));
        }
        data.put("alert", alerts);

        String[] sun = sun(city, today);
        data.put("goldenHour", new JSONObject().put("dawnStartTime", shift(sun[0], -30)).put("dawnEndTime", sun[0])
                .put("twilightStartTime", sun[1]).put("twilightEndTime", shift(sun[1], 30)));
        return new JSONObject().put("retcode", 0).put("data", data);
    }

    private static JSONObject day(City city, LocalDate date, String link, boolean full) throws JSONException {
        int dayCode = conditionCode(city, date, false);
        int nightCode = conditionCode(city, date, true);
        JSONObject day = new JSONObject().put("date", date.format(DAY))
                .put("conditionDay", CONDITION[dayCode]).put("conditionDayCode", String.valueOf(dayCode))
                .put("conditionNight", CONDITION[nightCode]).put("conditionNightCode", String.valueOf(nightCode))
                .put("maxTemp", String.valueOf(maxTemp(city, date))).put("minTemp", String.valueOf(minTemp(city, date)))
                .put("icon", dayCode).put("newIcon", dayCode).put("background", dayCode).put("newBg", dayCode)
                .put("mobileLink", link + "/daily?date=" + date.format(DAY));
        if (full) {
            String[] sun = sun(city, date);
            day.put("week", WEEK[date.getDayOfWeek().getValue() - 1]).put("sunRise", sun[0]).put("sunSet", sun[1])
                    .put("moonRise", shift(sun[0], moonPhase(date) * 90)).put("moonSet", shift(sun[1], moonPhase(date) * 90))
                    .put("moonPhase", moonPhase(date)).put("prob", String.valueOf(probability(city, date)))
                    .put("realFeelMin", String.valueOf(minTemp(city, date) - windPower(city, date) / 2))
                    .put("realFeelMax", String.valueOf(maxTemp(city, date) + (humidity(city, date, 15) - 50) / 20))
                    .put("windDirCode", String.valueOf(windDir(city, date))).put("windPower", String.valueOf(windPower(city, date)))
                    .put("uvIndexLevel", String.valueOf(Math.min(5, 1 + uvIndex(city, date) / 3)))
                    .put("aqi", String.valueOf(aqi(city, date)));
        }
        return day;
    }

    private static String shift(String clock, int minutes) {
        LocalDateTime t = LocalDate.of(2000, 1, 1).atTime(Integer.parseInt(clock.substring(0, 2)), Integer.parseInt(clock.substring(3)));
        return t.plusMinutes(minutes).format(CLOCK);
    }

    /** The next two hours' precipitation, minute by minute (mm/h), for the short-cast call. */
    static JSONObject precipitation(City city, long millis) throws JSONException {
        ZonedDateTime now = Instant.ofEpochMilli(millis).atZone(ZoneId.of(city.timezone));
        LocalDate today = now.toLocalDate();
        int code = conditionCode(city, today, now.getHour() >= 18 || now.getHour() < 6);
        double peak = !rainy(code) ? 0 : code == 8 || code == 15 ? 6 : code == 7 || code == 14 ? 2.5 : 1.2;
        double start = noise(city.key, today, "p") * 60;
        JSONArray minutes = new JSONArray();
        for (int m = 0; m < 120; m++) {
            double x = (m - start) / 60.0;
            minutes.put(x < 0 ? 0 : Math.round(peak * Math.sin(Math.min(Math.PI, x * Math.PI)) * 100) / 100.0);
        }
        String summary = peak == 0 ? "未来两小时无降水" : "未来两小时有" + CONDITION[code];
        return new JSONObject().put("retcode", 0).put("data", new JSONObject().put("locationKey", city.key)
                .put("time", now.format(MINUTE)).put("summary", summary).put("precipitation", minutes));
    }

    /** One city as the search and locate calls list it. */
    static JSONObject searchEntry(City city, String language) throws JSONException {
        return new JSONObject().put("locationKey", city.key).put("nameZh", city.nameZh).put("nameEn", city.nameEn)
                .put("localizedName", city.nameFor(language)).put("parentKey", city.parentKey).put("city", city.parentZh)
                .put("province", city.provinceZh).put("countryZh", city.countryZh).put("countryEn", city.countryEn)
                .put("countryCode", city.countryCode).put("timezone", city.timezone);
    }

    static List<City> cities() {
        return CityTable.CITIES;
    }
}
