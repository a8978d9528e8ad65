/*
 * Turns one Baidu location fix into a LocationRequest and hands it to the locate job service held
 * as the callback's target. onReceiveLocation copies the coordinates, country and address text,
 * then builds an address record of province, city, district and street. If a callback is present,
 * the service has a handler and isBaiduLocating is still false, it sets that flag, stores the
 * request, clears the service's lastLocation, replaces any running result task with a new
 * GetLocationResultTask and stops the service's Baidu locator. While isBaiduLocating stays true,
 * later fixes are only logged.
 */
package app.weather.db;

import android.os.AsyncTask;
import android.os.Handler;

import androidx.activity.result.LogHelper;
import androidx.appcompat.widget.GetLocationResultTask;
import androidx.emoji2.text.TypedCallback;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.vivo.weather.provider.LocalCityLocateJobService;

import location.LocationAddress;
import location.LocationRequest;

public final class BaiduLocationListener extends BDAbstractLocationListener {
    public final BaiduLocator locator;
    /**
     * Its target must be a LocalCityLocateJobService, because onReceiveLocation casts it without a
     * check. A null callback means fixes are parsed and then dropped.
     */
    public final TypedCallback locationCallback;

    public BaiduLocationListener(BaiduLocator baiduLocator, TypedCallback callback) {
        this.locator = baiduLocator;
        this.locationCallback = callback;
    }

    @Override
    public final void onConnectHotSpotMessage(String s, int type) {
    }

    @Override
    public final void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }

    @Override
    public final void onReceiveLocation(BDLocation l) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.latitude = l.getLatitude();
        locationRequest.longitude = l.getLongitude();
        locationRequest.countryCode = l.getCountryCode();
        l.getCountry();
        locationRequest.country = l.getCountry();
        locationRequest.addressString = l.getAddrStr();
        LocationAddress locationAddress = new LocationAddress();
        locationAddress.province = null;
        locationAddress.city = null;
        locationAddress.district = null;
        locationAddress.street = null;
        locationAddress.province = l.getProvince();
        locationAddress.city = l.getCity();
        locationAddress.district = l.getDistrict();
        locationAddress.street = l.getStreet();
        // Joins the address parts with no separators, writing repeated names only once. For
        // example, province P, city P, district D and street S give "PDS".
        StringBuffer stringBuffer = new StringBuffer();
        String province = locationAddress.province;
        if (province != null) {
            stringBuffer.append(province);
        }
        String provinceForCity = locationAddress.province;
        if (provinceForCity != null) {
            String city = locationAddress.city;
            // A city is appended only when a province exists and the city differs from it. With a
            // null province, the city is never written here.
            if (!(city == null || provinceForCity.equals(city))) {
                stringBuffer.append(locationAddress.city);
            }
        }
        String district = locationAddress.district;
        if (district != null) {
            String cityForDistrict = locationAddress.city;
            // A district is compared only against a non-null city. When the city is null, the
            // district is always appended.
            if (cityForDistrict != null) {
                if (!cityForDistrict.equals(district)) {
                    stringBuffer.append(locationAddress.district);
                }
            } else {
                stringBuffer.append(district);
            }
        }
        String street = locationAddress.street;
        if (street != null) {
            stringBuffer.append(street);
        }
        stringBuffer.length();
        // The request gets its own record holding the same four field values, rather than the
        // record used for the join above.
        LocationAddress locationAddress2 = new LocationAddress();
        locationAddress2.province = locationAddress.province;
        locationAddress2.city = locationAddress.city;
        locationAddress2.district = locationAddress.district;
        locationAddress2.street = locationAddress.street;
        locationRequest.address = locationAddress2;
        // A null callback skips delivery entirely.
        if (this.locationCallback != null) {
            LocalCityLocateJobService localCityLocateJobService = (LocalCityLocateJobService) this.locationCallback.target;
            WeatherLog.verbose("LocalCityLocateJobService", "BD loc, onLocChanged\uff0cmBaiduLocChanged=" + localCityLocateJobService.isBaiduLocating);
            Handler handler = localCityLocateJobService.mHandler;
            // No handler means nothing is delivered and the flag stays unset. Once the flag is
            // set, only the first fix of a round passes this check.
            if (handler != null && !localCityLocateJobService.isBaiduLocating) {
                localCityLocateJobService.isBaiduLocating = true;
                WeatherLog.verbose("LocalCityLocateJobService", "loc addr = " + locationRequest.addressString);
                // Any pending message 1003 on the service's handler is dropped before the new
                // result is processed.
                handler.removeMessages(1003);
                localCityLocateJobService.locationRequest = locationRequest;
                // lastLocation is cleared so the service holds only this Baidu request and not an
                // earlier system fix.
                localCityLocateJobService.lastLocation = null;
                AsyncTask asyncTask = localCityLocateJobService.locationResultTask;
                // Only a task that exists, is not cancelled and is in the RUNNING state gets
                // cancelled. A pending or finished task is simply replaced.
                if (!(asyncTask == null || asyncTask.isCancelled() || localCityLocateJobService.locationResultTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    WeatherLog.verbose("LocalCityLocateJobService", "BD location cancel task");
                    localCityLocateJobService.locationResultTask.cancel(true);
                }
                // A fresh task is built every time, because an AsyncTask instance can be executed
                // only once.
                localCityLocateJobService.locationResultTask = new GetLocationResultTask(2, localCityLocateJobService);
                localCityLocateJobService.locationResultTask.execute("");
                // The locator is stopped after the first delivered fix. A failure here is logged
                // and does not undo the delivery.
                try {
                    localCityLocateJobService.baiduLocator.stop();
                } catch (Exception e) {
                    LogHelper.logMessage(e, new StringBuilder("stop BaiduLocation exception"), "LocalCityLocateJobService");
                }
            }
        }
    }
}
