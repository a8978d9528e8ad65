/*
 * Parser that returns the received JSONObject itself as the result, unconverted.
 */
package app.track.net;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 默认实现: 直接返回原始 JSONObject，由调用方自行处理
 */
public final class RawJsonParser implements ResponseParser {

    @NonNull
    @Override
    public final Object parse(@NonNull JSONObject raw) {
        return raw;
    }

}
