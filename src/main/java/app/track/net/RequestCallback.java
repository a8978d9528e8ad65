package app.track.net;

/**
 * 请求回调
 *
 * @param <T> 解析后的数据类型
 */
public interface RequestCallback<T> {

    /**
     * 请求成功
     *
     * @param data 解析后的响应数据（类型由 Request 的泛型参数决定）
     */
    void onSuccess(T data);

    /**
     * 请求失败
     *
     * @param errorCode 错误码（见 {@link com.vivo.vcodeimpl.http.NetworkException#getErrorCode()}）
     * @param message   错误描述
     */
    void onError(int errorCode, String message);

}
