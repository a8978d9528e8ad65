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
    public final int interfaceId;
    public Context service;

    public ServiceStub() {
        this.interfaceId = 1;
    }

    public ServiceStub(UnusedAppRestrictionsBackportService unusedAppRestrictionsBackportService) {
        this.interfaceId = 0;
        this.service = unusedAppRestrictionsBackportService;
        attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
    }

    public ServiceStub(AtomizationAidlService atomizationAidlService) {
        this.interfaceId = 2;
        this.service = atomizationAidlService;
        attachInterface(this, "com.vivo.weather.provider.IAtomizationAidlInterface");
    }

    // Same check as the code-point loop on whitespace: true when every code point is a space, tab or whitespace
    private static boolean isBlank(String text) {
        int length = text.length();
        int index;
        int codePoint;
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
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                }
                if (code != 1598968902) {
                    if (code != 1) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    IBinder obj = data.readStrongBinder();
                    if (obj == null) {
                        callback = null;
                    } else {
                        IInterface iInterface = obj.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
                        if (iInterface != null && (iInterface instanceof CallbackProxy)) {
                            callback = (CallbackProxy) iInterface;
                        } else {
                            CallbackProxy callback2 = new CallbackProxy();
                            callback2.remote = obj;
                            callback = callback2;
                        }
                    }
                    if (callback != null) {
                        ((UnusedAppRestrictionsBackportService) this.service).a();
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
                    Intent intent = data.readInt() != 0 ? (Intent) Intent.CREATOR.createFromParcel(data) : null;
                    if (intent == null) {
                        WeatherLog.verbose("LocationImpl", "intent is null,return.");
                    } else {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            WeatherLog.verbose("LocationImpl", "action:" + action);
                            intent.setClass(this.service, WeatherHandleJobService.class);
                            WeatherHandleJobService.enqueueWork(this.service.getApplicationContext(), intent);
                        }
                    }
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
                    AtomizationAidlService atomizationAidlService = (AtomizationAidlService) this.service;
                    switch (code) {
                        case 1:
                            data.readString();
                            String city = data.readString();
                            WeatherCallback callback3 = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            try {
                                String language = AppSettings.getRequestLanguage(WeatherUtil.getLanguageCode());
                                if (TextUtils.isEmpty(city) || isBlank(city) || TextUtils.isEmpty(language)) {
                                    WeatherLog.verbose("AtomizationUtil", "onlineSearchCity but text or language is empty,return,text = " + city + ",language = " + language);
                                    if (callback3 != null) {
                                        ((WeatherResultCallback) callback3).onFailure("onlineSearchCity but text or language is empty,return,text = " + city + ",language = " + language);
                                        return true;
                                    }
                                    return true;
                                }
                                HashMap<String, String> params = new HashMap<>();
                                params.put("language", language);
                                params.put("text", city);
                                Map<String, String> encryptParams = WeatherProviderApplication.instance.getSecurityCipher().toSecurityMapV2(params, 1);
                                WeatherLog.debug("AtomizationUtil", "onlineSearchCity encode params = " + encryptParams);
                                WeatherRequest request = new WeatherRequest(new CitySearchListener(callback3), new CitySearchListener(callback3), encryptParams);
                                request.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                request.setShouldCache(false);
                                WeatherProviderApplication.instance.getRequestQueue().add(request);
                                return true;
                            } catch (Exception e) {
                                WeatherLog.errorWithException("AtomizationUtil", "searchCity exception!", e);
                                return true;
                            }
                        case 2:
                            String cFrom2 = data.readString();
                            String cityId = data.readString();
                            WeatherCallback callback4 = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> arrayList2 = WeatherUtil.recentCities;
                            if (WeatherProviderApplication.instance == null || atomizationAidlService == null) {
                                return true;
                            }
                            WeatherProviderApplication.instance.getThreadPool().execute(new CityWeatherTask(cityId, atomizationAidlService, cFrom2, callback4));
                            return true;
                        case 3:
                            String cFrom3 = data.readString();
                            String cityName = data.readString();
                            WeatherUtil.getWeatherInfoByCityId(atomizationAidlService, cFrom3, WeatherCallbackStub.asInterface(data.readStrongBinder()), cityName);
                            return true;
                        case 4:
                            String cFrom4 = data.readString();
                            double latitude = data.readDouble();
                            double longitude = data.readDouble();
                            WeatherCallback callback6 = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> arrayList5 = WeatherUtil.recentCities;
                            try {
                                WeatherLog.info("AtomizationUtil", "getWeatherInfoByLocation cFrom = " + cFrom4 + ", callback = " + callback6);
                                if (atomizationAidlService == null || WeatherProviderApplication.instance == null) {
                                    return true;
                                }
                                WeatherProviderApplication.instance.getThreadPool().execute(new LocationWeatherTask(latitude, longitude, callback6, atomizationAidlService, cFrom4));
                                return true;
                            } catch (Exception e2) {
                                WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByLocation exception!", e2);
                                return true;
                            }
                        case 5:
                            String cFrom5 = data.readString();
                            String cityId2 = data.readString();
                            double latitude2 = data.readDouble();
                            double longitude2 = data.readDouble();
                            WeatherCallback callback7 = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> arrayList6 = WeatherUtil.recentCities;
                            try {
                                WeatherLog.debug("AtomizationUtil", "getWeatherForecastInfo cFrom = " + cFrom5 + ", cityId = " + cityId2 + ", callback = " + callback7);
                                if (atomizationAidlService != null) {
                                    if (WeatherProviderApplication.instance != null) {
                                        WeatherProviderApplication.instance.getThreadPool().execute(new ForecastTask(latitude2, longitude2, callback7, cityId2, atomizationAidlService, cFrom5));
                                    }
                                    return true;
                                }
                                if (callback7 != null) {
                                    ((WeatherResultCallback) callback7).onFailure("context is null");
                                }
                                WeatherLog.debug("AtomizationUtil", "getWeatherForecastInfo context is null!");
                                return true;
                            } catch (Exception e3) {
                                WeatherLog.errorWithException("AtomizationUtil", "getWeatherForecastInfo error!", e3);
                                return true;
                            }
                        case 6:
                            String cFrom6 = data.readString();
                            WeatherCallback callback8 = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> arrayList7 = WeatherUtil.recentCities;
                            WeatherLog.debug("AtomizationUtil", "getLocalSunRiseAndSunsetTime cFrom = " + cFrom6);
                            WeatherProviderApplication.instance.getExecutor().execute(new ContextTask(atomizationAidlService, callback8, cFrom6, 2));
                            return true;
                        case 7:
                            Bundle weatherCityData = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                            WeatherCallback callback9 = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> arrayList8 = WeatherUtil.recentCities;
                            String cFrom7 = "AtomizationUtil";
                            String cityName2 = "";
                            String sdkVersion = "";
                            if (weatherCityData != null) {
                                cFrom7 = weatherCityData.getString("cFrom");
                                cityName2 = weatherCityData.getString("cityName");
                                sdkVersion = weatherCityData.getString("sdkVersion");
                            }
                            WeatherLog.info("AtomizationUtil", "getWeatherInfoByCityDataConsis cFrom = " + cFrom7 + ", cityName = " + cityName2 + ", sdkVersion = " + sdkVersion + ", callback = " + callback9);
                            if (WeatherProviderApplication.instance == null || atomizationAidlService == null) {
                                return true;
                            }
                            WeatherProviderApplication.instance.getThreadPool().execute(new androidx.appcompat.view.menu.CityNameWeatherConsisTask(cityName2, atomizationAidlService, weatherCityData, callback9));
                            return true;
                        case 8:
                            Bundle weatherCityData2 = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                            WeatherCallback callback10 = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            WeatherUtil.getWeatherInfoByBundle(atomizationAidlService, weatherCityData2, callback10);
                            return true;
                        case 9:
                            Bundle locationWeatherData = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                            WeatherCallback callback11 = WeatherCallbackStub.asInterface(data.readStrongBinder());
                            ArrayList<String> arrayList10 = WeatherUtil.recentCities;
                            try {
                                String cFrom8 = "AtomizationUtil";
                                double latitude3 = 180.0d;
                                double longitude3 = 360.0d;
                                if (locationWeatherData != null) {
                                    cFrom8 = locationWeatherData.getString("cFrom");
                                    latitude3 = locationWeatherData.getDouble("latitude");
                                    longitude3 = locationWeatherData.getDouble("longitude");
                                }
                                WeatherLog.info("AtomizationUtil", "getWeatherInfoByLocationDataConsis cFrom = " + cFrom8 + ", callback = " + callback11);
                                if (atomizationAidlService == null || WeatherProviderApplication.instance == null) {
                                    return true;
                                }
                                WeatherProviderApplication.instance.getThreadPool().execute(new LocationWeatherTask(atomizationAidlService, latitude3, longitude3, cFrom8, callback11));
                                return true;
                            } catch (Exception e4) {
                                WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByLocationDataConsis exception!", e4);
                                return true;
                            }
                        default:
                            return super.onTransact(code, data, reply, flags);
                    }
                }
                reply.writeString("com.vivo.weather.provider.IAtomizationAidlInterface");
                return true;
        }
    }
}
