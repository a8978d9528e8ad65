/*
 * Returns the given JSON object unchanged as its converted result.
 */
package app.endpoint;

import org.json.JSONObject;

public final class IdentityJsonConverter implements WeatherLog {


    @Override
    public final Object convert(JSONObject jsonObject) {
        return jsonObject;
    }
}
