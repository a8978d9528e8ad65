/*
 * Each construction reloads a private shared-preferences file into the static field that other
 * code reads.
 */
package app.weather;

import android.content.SharedPreferences;

import com.vivo.weather.provider.WeatherProviderApplication;

public final class WeatherConfigPrefs {
    public static SharedPreferences prefs;

    public WeatherConfigPrefs() {
        prefs = WeatherProviderApplication.instance.getSharedPreferences("weatherProviderConfig", 0);
    }
}
