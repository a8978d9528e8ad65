package parser;

import android.text.TextUtils;

import app.json.JsonType;
import app.weather.db.WeatherLog;

/**
 * JSON utilities of the city-name (location key) replies: the kind of a body by its first
 * character, and the parse-error log line.
 */
public final class JsonParser {
    private JsonParser() {
    }

    /** Empty → NULL, "{…" → OBJECT, "[…" → ARRAY, anything else → ILLEGAL. */
    public static JsonType getJsonType(String str) {
        // Only the first character counts: leading whitespace gives ILLEGAL, and an unclosed "{"
        // still reads as OBJECT.
        if (TextUtils.isEmpty(str)) {
            return JsonType.NULL;
        } else if (str.startsWith("{")) {
            return JsonType.OBJECT;
        } else if (str.startsWith("[")) {
            return JsonType.ARRAY;
        }
        return JsonType.ILLEGAL;
    }

    public static void logError(String key, Exception e) {
        // Only e.toString() is logged, not the stack trace.
        WeatherLog.error("JsonParser", "parse " + key + " : " + e.toString());
    }
}
