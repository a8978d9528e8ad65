/*
 * Re-reads a system setting each time it changes and copies whether it equals 1 into
 * WeatherProviderApplication.debugFlag, logging the result. It reads the resolver through the
 * application's static instance, so that instance must exist before any change is delivered.
 */
package app.weather.db;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.weather.provider.WeatherProviderApplication;

import app.weather.parse.DeviceRegion;

public final class UeipSettingObserver extends ContentObserver {
    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Class reflectedClass = DeviceRegion.systemPropertiesClass;
        ContentResolver contentResolver = WeatherProviderApplication.instance.getBaseContext().getContentResolver();
        String settingKey = DeviceRegion.userExperienceKey;
        // A missing setting reads as 0, giving false. Only the value 1 gives true, so 2 gives
        // false.
        boolean ueipOpen = Settings.System.getInt(contentResolver, settingKey, 0) == 1;
        WeatherLog.debug("SystemPropertyUtils", "isUEIPOpen : " + ueipOpen);
        WeatherProviderApplication.debugFlag = ueipOpen;
        WeatherLog.debug("WeatherProviderApplication", "mPlanContentObserver onChange, mUserPermitted  is" + WeatherProviderApplication.debugFlag);
    }

    /**
     * The handler chooses the thread onChange runs on.
     */
    public UeipSettingObserver(Handler handler) {
        super(handler);
    }
}
