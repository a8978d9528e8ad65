package app.sign;

import java.util.HashMap;

import app.config2.HttpRequest;

/**
 * The app and device information a DNS request is signed and sent with (ParamsImpl).
 */
public interface AppInfoHolder {

    /**
     * The request parameters for request, signed where the provider wants it.
     */
    HashMap buildParams(HttpRequest request);
}
