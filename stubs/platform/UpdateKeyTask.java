package platform;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import seckey.CipherLog;

/**
 * Stand-in for the maker's key server client that updates the keys of the device (TEE) cipher.
 * That server and its protocol cannot be had, so every update answers with a failure; only the
 * device cipher path, which never runs off the phone, calls it. getSystemProperty reads a system
 * property through android.os.SystemProperties.
 */
public final class UpdateKeyTask implements Callable<UpdateKeyResponse> {
    private final CipherState state;
    private final String params;
    private final String url;

    public UpdateKeyTask(CipherState state, String params, String url, boolean isFirst, boolean cacheResponse, long cacheMaxTime) {
        this.state = state;
        this.params = params;
        this.url = url;
    }

    @Override
    public UpdateKeyResponse call() {
        UpdateKeyResponse response = new UpdateKeyResponse();
        response.success = false;
        response.exception = new SecurityKeyException("key server not available", 172);
        CipherLog.error(this.state, "update key: no key server for " + this.url);
        return response;
    }

    public static String getSystemProperty(Context context, String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable e) {
            CipherLog.logThrowable(e);
            return "";
        }
    }
}
