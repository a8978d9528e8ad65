/*
 * Serves three Binder interfaces from one class, and interfaceId, fixed by the constructor used,
 * picks which one onTransact handles. For the unused-app-restrictions backport, an incoming
 * callback binder is turned into a CallbackProxy and passed to the backport service. For the
 * location interface, an incoming Intent that has an action is queued to WeatherHandleJobService.
 * For the atomization interface, nine codes unpack weather queries and hand most of them to tasks
 * on the application's thread pool or to the Volley request queue, which answer later through a
 * WeatherCallback. The service field holds the context each branch casts and uses, so its type
 * must match interfaceId.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.content.UnusedAppRestrictionsBackportService;

import app.weather.parse.AppSettings;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.atomization.AtomizationAidlService;
import com.vivo.weather.provider.dataParse.WeatherHandleJobService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.weather.WeatherUtil;
import app.weather.WeatherRequest;
import app.weather.LocationWeatherTask;
import app.weather.ForecastTask;
import app.weather.CityWeatherTask;
import app.weather.CitySearchListener;
import app.weather.db.WeatherCallback;
import app.weather.db.WeatherCallbackStub;
import app.weather.db.WeatherResultCallback;
import app.weather.db.WeatherLog;
import network.ContextTask;
import com.android.volley.DefaultRetryPolicy;
import restrictions.CallbackProxy;

public final class ServiceStub extends Binder implements IInterface {
    /**
     * Selects the dispatch branch: 0 is the backport interface, 1 the location interface, and any
     * other value the atomization interface. It is final, so one instance never switches
     * interfaces.
     */
    public final int interfaceId;
    /**
     * Context cast by the active branch: UnusedAppRestrictionsBackportService for 0 and
     * AtomizationAidlService for 2. Branch 1 only needs a plain Context.
     */
    public Context service;

    /**
     * Location interface: this constructor leaves service null and attaches no descriptor, so
     * service must be assigned before a code 1 transaction arrives. Code 1 uses service for
     * setClass and getApplicationContext.
     */
    public ServiceStub() {
        this.interfaceId = 1;
    }

    public ServiceStub(UnusedAppRestrictionsBackportService unusedAppRestrictionsBackportService) {
        this.interfaceId = 0;
        this.service = unusedAppRestrictionsBackportService;
        // Registering the descriptor makes queryLocalInterface on this binder return this object
        // to callers in the same process.
        attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
    }

    public ServiceStub(AtomizationAidlService atomizationAidlService) {
        this.interfaceId = 2;
        this.service = atomizationAidlService;
        // Same registration as the backport constructor, under the atomization descriptor that
        // onTransact checks in its default branch.
        attachInterface(this, "com.vivo.weather.provider.IAtomizationAidlInterface");
    }

    // Same check as the code-point loop on whitespace: true when every code point is a space, tab or whitespace
    private static boolean isBlank(String text) {
        int length = text.length();
        int index;
        int codePoint;
        // Advancing by Character.charCount steps over a surrogate pair as one code point. The loop
        // stops at the first non-blank code point, so the result is true only when the index
        // reaches the end. For "  a" it stops at 2, and 2 != 3 gives false; an empty string gives
        // 0 == 0, true.
        for (index = 0; index < length; index += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(index);
            if (codePoint != 32 && codePoint != 9 && !Character.isWhitespace(codePoint)) {
                break;
            }
        }
        return index == text.length();
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        // Each branch returns this object, so the interface id makes no difference to the binder a
        // caller receives.
        switch (this.interfaceId) {
            case 0:
                return this;
            case 1:
                return this;
            default:
                return this;
        }
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        CallbackProxy callback;
        switch (this.interfaceId) {
            case 0:
                // Codes 1 through 0xFFFFFF are the user call range (FIRST_CALL_TRANSACTION to
                // LAST_CALL_TRANSACTION). enforceInterface reads the descriptor token the proxy
                // wrote first and throws SecurityException when it differs.
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                }
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, which falls outside the checked
                // range and is answered below with the descriptor. Any code other than 1 goes to
                // Binder.
                if (code != 1598968902) {
                    if (code != 1) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    IBinder binder = data.readStrongBinder();
                    if (binder == null) {
                        callback = null;
                    } else {
                        // A non-null result means the callback lives in this process and can be
                        // used directly. Otherwise the binder is remote and is wrapped in a new
                        // CallbackProxy that forwards through it.
                        IInterface iInterface = binder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
                        if (iInterface != null && (iInterface instanceof CallbackProxy)) {
                            callback = (CallbackProxy) iInterface;
                        } else {
                            CallbackProxy proxy = new CallbackProxy();
                            proxy.remote = binder;
                            callback = proxy;
                        }
                    }
                    // When the caller passes a null binder, the service is not called, yet the
                    // transaction still reports success.
                    if (callback != null) {
                        ((UnusedAppRestrictionsBackportService) this.service).a(callback);
                        return true;
                    }
                    return true;
                }
                reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                return true;
            case 1:
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.vivo.weather.provider.ILocationAidlInterface");
                }
                if (code != 1598968902) {
                    if (code != 1) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    // Nullable parcelables are preceded by an int flag, where 0 means null. The
                    // flag must be read before createFromParcel, or the following fields would be
                    // misaligned.
                    Intent intent = data.readInt() != 0 ? (Intent) Intent.CREATOR.createFromParcel(data) : null;
                    if (intent == null) {
                        WeatherLog.verbose("LocationImpl", "intent is null,return.");
                    } else {
                        String action = intent.getAction();
                        // A null or empty action drops the intent without error, and the reply
                        // below is still written.
                        if (!TextUtils.isEmpty(action)) {
                            WeatherLog.verbose("LocationImpl", "action:" + action);
                            // setClass retargets the intent explicitly at WeatherHandleJobService,
                            // whatever component it named before, and enqueueWork then runs it on
                            // that job service.
                            intent.setClass(this.service, WeatherHandleJobService.class);
                            WeatherHandleJobService.enqueueWork(this.service.getApplicationContext(), intent);
                        }
                    }
                    // Written on every path through code 1, so the client's readException sees a
                    // normal return even when the intent was ignored.
                    reply.writeNoException();
                    return true;
                }
                reply.writeString("com.vivo.weather.provider.ILocationAidlInterface");
                return true;
            default:
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.vivo.weather.provider.IAtomizationAidlInterface");
                }
                if (code != 1598968902) {
                    // The casts in cases 2 to 9 depend on this branch being reached only through
                    // the AtomizationAidlService constructor.
                    AtomizationAidlService atomizationAidlService = (AtomizationAidlService) this.service;
                    switch (code) {
                        case 1:
                            // Each case reads its arguments in the exact order the client wrote
                            // them. Here the first string is read and discarded so the next read
                            // lands on the city.
                            data.readString();
                            String city = data.readString();
                            WeatherCallback searchCallback = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            try {
                                String language = AppSettings.getRequestLanguage(WeatherUtil.getLanguageCode());
                                // For city "  ", isBlank returns true, so the callback receives
                                // onFailure with the logged message and no request is sent. A
                                // missing request language takes the same path.
                                if (TextUtils.isEmpty(city) || isBlank(city) || TextUtils.isEmpty(language)) {
                                    WeatherLog.verbose("AtomizationUtil", "onlineSearchCity but text or language is empty,return,text = " + city + ",language = " + language);
                                    if (searchCallback != null) {
                                        ((WeatherResultCallback) searchCallback).onFailure("onlineSearchCity but text or language is empty,return,text = " + city + ",language = " + language);
                                        return true;
                                    }
                                    return true;
                                }
                                HashMap<String, String> params = new HashMap<>();
                                params.put("language", language);
                                params.put("text", city);
                                // The language and text pair is transformed by the application's
                                // security cipher before it becomes the request parameters.
                                Map<String, String> encryptParams = WeatherProviderApplication.instance.getSecurityCipher().toSecurityMapV2(params, 1);
                                WeatherLog.debug("AtomizationUtil", "onlineSearchCity encode params = " + encryptParams);
                                // The same callback is wrapped twice, once as the success listener
                                // and once as the error listener, so both outcomes reach the
                                // caller through CitySearchListener.
                                WeatherRequest request = new WeatherRequest(new CitySearchListener(searchCallback), new CitySearchListener(searchCallback), encryptParams);
                                // Sets a 7500 ms socket timeout, keeping Volley's default retry
                                // count and backoff multiplier.
                                request.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                request.setShouldCache(false);
                                // The request runs asynchronously, so the binder call returns at
                                // once and the result arrives later through the callback.
                                WeatherProviderApplication.instance.getRequestQueue().add(request);
                                return true;
                            } catch (Exception e) {
                                WeatherLog.errorWithException("AtomizationUtil", "searchCity exception!", e);
                                return true;
                            }
                        case 2:
                            String cFrom = data.readString();
                            String cityId = data.readString();
                            WeatherCallback cityIdCallback = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> recentCities = WeatherUtil.recentCities;
                            // If either the application instance or the service is missing, the
                            // call returns without running the task and without notifying the
                            // callback.
                            if (WeatherProviderApplication.instance == null || atomizationAidlService == null) {
                                return true;
                            }
                            // The lookup runs on the application thread pool, so the binder thread
                            // is not held while the city weather is fetched.
                            WeatherProviderApplication.instance.getThreadPool().execute(new CityWeatherTask(cityId, atomizationAidlService, cFrom, cityIdCallback));
                            return true;
                        case 3:
                            String cityNameCFrom = data.readString();
                            String cityName = data.readString();
                            // Handed straight to the WeatherUtil helper; note that the callback
                            // comes before cityName in its argument list.
                            WeatherUtil.getWeatherInfoByCityId(atomizationAidlService, cityNameCFrom, WeatherCallbackStub.asInterface(data.readStrongBinder()), cityName);
                            return true;
                        case 4:
                            String locationCFrom = data.readString();
                            // The two coordinates are read as doubles, latitude first, matching
                            // the client's write order.
                            double latitude = data.readDouble();
                            double longitude = data.readDouble();
                            WeatherCallback locationCallback = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> locationRecentCities = WeatherUtil.recentCities;
                            try {
                                WeatherLog.info("AtomizationUtil", "getWeatherInfoByLocation cFrom = " + locationCFrom + ", callback = " + locationCallback);
                                if (atomizationAidlService == null || WeatherProviderApplication.instance == null) {
                                    return true;
                                }
                                WeatherProviderApplication.instance.getThreadPool().execute(new LocationWeatherTask(latitude, longitude, locationCallback, atomizationAidlService, locationCFrom));
                                return true;
                            } catch (Exception e) {
                                WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByLocation exception!", e);
                                return true;
                            }
                        case 5:
                            String forecastCFrom = data.readString();
                            String forecastCityId = data.readString();
                            double forecastLatitude = data.readDouble();
                            double forecastLongitude = data.readDouble();
                            WeatherCallback forecastCallback = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> forecastRecentCities = WeatherUtil.recentCities;
                            try {
                                WeatherLog.debug("AtomizationUtil", "getWeatherForecastInfo cFrom = " + forecastCFrom + ", cityId = " + forecastCityId + ", callback = " + forecastCallback);
                                // When the service is present but the application instance is
                                // null, the call returns silently. Only a null service produces
                                // the "context is null" failure.
                                if (atomizationAidlService != null) {
                                    if (WeatherProviderApplication.instance != null) {
                                        WeatherProviderApplication.instance.getThreadPool().execute(new ForecastTask(forecastLatitude, forecastLongitude, forecastCallback, forecastCityId, atomizationAidlService, forecastCFrom));
                                    }
                                    return true;
                                }
                                if (forecastCallback != null) {
                                    ((WeatherResultCallback) forecastCallback).onFailure("context is null");
                                }
                                WeatherLog.debug("AtomizationUtil", "getWeatherForecastInfo context is null!");
                                return true;
                            } catch (Exception e) {
                                WeatherLog.errorWithException("AtomizationUtil", "getWeatherForecastInfo error!", e);
                                return true;
                            }
                        case 6:
                            String sunCFrom = data.readString();
                            WeatherCallback sunCallback = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> sunRecentCities = WeatherUtil.recentCities;
                            WeatherLog.debug("AtomizationUtil", "getLocalSunRiseAndSunsetTime cFrom = " + sunCFrom);
                            // This case uses getExecutor rather than getThreadPool, and it checks
                            // neither the application instance nor the service before dispatching.
                            WeatherProviderApplication.instance.getExecutor().execute(new ContextTask(atomizationAidlService, sunCallback, sunCFrom, 2));
                            return true;
                        case 7:
                            Bundle weatherCityData = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                            WeatherCallback consisCallback = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> consisRecentCities = WeatherUtil.recentCities;
                            String consisCFrom = "AtomizationUtil";
                            String consisCityName = "";
                            String sdkVersion = "";
                            // Without a bundle, cFrom defaults to "AtomizationUtil" and the name
                            // and version to empty strings. With a bundle, getString returns null
                            // for any missing key, so these fields can end up null.
                            if (weatherCityData != null) {
                                consisCFrom = weatherCityData.getString("cFrom");
                                consisCityName = weatherCityData.getString("cityName");
                                sdkVersion = weatherCityData.getString("sdkVersion");
                            }
                            WeatherLog.info("AtomizationUtil", "getWeatherInfoByCityDataConsis cFrom = " + consisCFrom + ", cityName = " + consisCityName + ", sdkVersion = " + sdkVersion + ", callback = " + consisCallback);
                            if (WeatherProviderApplication.instance == null || atomizationAidlService == null) {
                                return true;
                            }
                            // The task receives the whole bundle as well as the extracted city
                            // name, so it can read further keys from it.
                            WeatherProviderApplication.instance.getThreadPool().execute(new androidx.appcompat.view.menu.CityNameWeatherConsisTask(consisCityName, atomizationAidlService, weatherCityData, consisCallback));
                            return true;
                        case 8:
                            Bundle bundleCityData = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                            WeatherCallback bundleCallback = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            // The bundle may be null here, and it is passed on unchecked for the
                            // helper to interpret.
                            WeatherUtil.getWeatherInfoByBundle(atomizationAidlService, bundleCityData, bundleCallback);
                            return true;
                        case 9:
                            Bundle locationWeatherData = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                            WeatherCallback locationDataCallback = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> locationDataRecentCities = WeatherUtil.recentCities;
                            try {
                                String locationDataCFrom = "AtomizationUtil";
                                // When no bundle arrives, these fixed values of 180.0 and 360.0
                                // are passed on as the coordinates.
                                double locationDataLatitude = 180.0d;
                                double locationDataLongitude = 360.0d;
                                if (locationWeatherData != null) {
                                    locationDataCFrom = locationWeatherData.getString("cFrom");
                                    // Bundle.getDouble returns 0.0 for a missing key, so a bundle
                                    // that carries only cFrom yields latitude 0.0 and longitude
                                    // 0.0, not the defaults above.
                                    locationDataLatitude = locationWeatherData.getDouble("latitude");
                                    locationDataLongitude = locationWeatherData.getDouble("longitude");
                                }
                                WeatherLog.info("AtomizationUtil", "getWeatherInfoByLocationDataConsis cFrom = " + locationDataCFrom + ", callback = " + locationDataCallback);
                                if (atomizationAidlService == null || WeatherProviderApplication.instance == null) {
                                    return true;
                                }
                                WeatherProviderApplication.instance.getThreadPool().execute(new LocationWeatherTask(atomizationAidlService, locationDataLatitude, locationDataLongitude, locationDataCFrom, locationDataCallback));
                                return true;
                            } catch (Exception e) {
                                WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByLocationDataConsis exception!", e);
                                return true;
                            }
                        default:
                            // Codes outside 1 to 9 go to Binder.onTransact, which handles the
                            // platform-reserved codes and returns false for the rest.
                            return super.onTransact(code, data, reply, flags);
                    }
                }
                // Reached only for INTERFACE_TRANSACTION; it replies with this interface's
                // descriptor so clients can identify the binder.
                reply.writeString("com.vivo.weather.provider.IAtomizationAidlInterface");
                return true;
        }
    }
}
