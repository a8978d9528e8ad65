package app.track.net;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 响应体解析器接口
 *
 * <p>
 * 将原始 JSONObject 解析为调用方期望的数据类型。
 * 如果不需要额外解析，可传入 {@link RawJsonParser} 直接返回原始 JSONObject。
 *
 * @param <T> 解析后的目标数据类型
 */
public interface ResponseParser<T> {

    /**
     * 解析 HTTP 响应体
     *
     * @param data 已保证为 JSON 对象的响应数据
     * @return 解析后的数据，由调用方持有
     */
    T parse(@NonNull JSONObject data);

}
