/*
 * Defines content URIs for a weather content provider. A root CONTENT_URI is joined by one nested
 * class per table. Each nested class implements BaseColumns and holds a CONTENT_URI made of the
 * same authority plus a table path segment.
 */
package weatherprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class WeatherContract {

    /**
     * The table URIs below repeat this authority as literal strings rather than building on this
     * constant, so a change of authority has to be made in every nested class.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.vivo.weather.provider");

    // The city authority is parsed but not kept.
    static {
        Uri.parse("content://com.vivo.weather.provider.city");
    }

    /**
     * BaseColumns gives each table class the standard _ID and _COUNT column names for its queries.
     */
    public static final class CancelPush implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/cancel_push");
    }

    public static final class Authorization implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/authorization");
    }

    public static final class WeatherWidget implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/weather_widget");
    }

    public static final class SubjectNews implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/subject_news");
    }

    public static final class CitySubjects implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/city_subjects");
    }

    public static final class WeatherConfig implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/weather_config");
    }

    /**
     * Uri paths are compared case-sensitively, so the capital N in weather_News must be kept
     * exactly as written.
     */
    public static final class WeatherNews implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/weather_News");
    }

    public static final class WeatherIndex implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/weather_index");
    }

    /**
     * alertnotify and rainnotify are single lowercase segments with no underscore, unlike
     * weather_index above, so paths should be copied from these constants rather than retyped.
     */
    public static final class AlertNotify implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/alertnotify");
    }

    public static final class RainNotify implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/rainnotify");
    }

    public static final class AutoUpdate implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/autoupdate");
    }

    public static final class UsualCity implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/usualcity");
    }

    public static final class LocalWeather implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/localweather");
    }

    public static final class PushNotify implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/pushnotify");
    }

    public static final class Alert implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/alert");
    }

    /**
     * cityAQI mixes cases in its path, which is another reason to use the constant instead of
     * typing the string.
     */
    public static final class CityAqi implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/cityAQI");
    }

    public static final class HourData implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/hourdata");
    }

    public static final class CurrentCity implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/currentcity");
    }

    public static final class CityOrder implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/cityorder");
    }

    public static final class WeatherMessage implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/weathermessage");
    }

    public static final class Banner implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/banner");
    }

    /**
     * Last table of the contract; a new table needs its own nested class with a CONTENT_URI under
     * the same authority.
     */
    public static final class LocalCityNum implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.vivo.weather.provider/localcitynum");
    }
}
