package j1;

import android.content.SharedPreferences;

import com.vivo.weather.provider.WeatherProviderApplication;

/**
 * Access to the app's "weather" preferences, where the stored versions, update periods and the
 * overseas country code live.
 */
public final class WeatherPreferences {
    private WeatherPreferences() {
    }

    public static SharedPreferences getWeatherSharedPreferences() {
        // Mode 0 is MODE_PRIVATE; WeatherProviderApplication.instance must be set before the first
        // call.
        return WeatherProviderApplication.instance.getSharedPreferences("weather", 0);
    }
}
