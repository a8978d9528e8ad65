/*
 * Routes the weather app's broadcasts by action string. Several actions are handled inline:
 * starting location, locate success and fail bookkeeping, the shutdown flag, saving the LBS state
 * on uninstall, the log switch and the hot-city refresh. Any action not matched is handed to
 * WeatherHandleJobService. The static AppSettings.lastLocateTime is shared across branches: a
 * location start stamps it, and close, success, fail or a start exception reset it to 0, which
 * lifts the ten-second guard against repeated locating. parseCurrentTime stands apart and turns a
 * server time reply into a stored clock offset.
 */
package com.vivo.weather.provider.dataParse;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.LogHelper;
import androidx.core.app.JobIntentService;

import app.permission.PermissionChecker;
import weatherprovider.WeatherContract;
import app.weather.db.RequestPermissionActivityHolder;
import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;
import app.weather.task.DispatchRunnable;
import app.weather.PermissionUtils;

import com.vivo.weather.provider.LocalCityLocateJobService;
import com.vivo.weather.provider.WeatherProviderApplication;

import org.json.JSONObject;

public class WeatherReceiver extends BroadcastReceiver {
    public static final int defaultValue = 0;
    /**
     * Filled lazily from AppSettings.getInstance by the branches that need it; the start branch
     * calls getLocateType on it, and the shutdown branch reads its appContext, so it is set before
     * those uses.
     */
    public AppSettings weatherHelper;
    public final String updateTimeTag = "tag_update_time";
    private static final String TAG = "WeatherReceiver";

    /**
     * Enqueues CityListUpdateJobService with both flags as extras. It proceeds when any one of
     * three conditions holds: DataParseHelper reports an update is due, the language changed, or
     * there is no data; with none of them it returns without queuing work.
     */
    public final void startCityListUpdateJob(Context context, boolean isLanguageChanged, boolean isNoData) {
        //系统语言变化、需要更新或没有城市数据，满足其中一个则更新热门城市列表
        if (!DataParseHelper.isUpdateNeeded(context) && !isLanguageChanged && !isNoData) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("languageChanged",isLanguageChanged);
        intent.putExtra("noData", isNoData);
        intent.setClass(context, CityListUpdateJobService.class);
        // JobIntentService requires one job id per service class, so any other caller enqueuing
        // CityListUpdateJobService must also use 11013.
        JobIntentService.enqueueWork(context, CityListUpdateJobService.class, 11013, intent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Nothing runs until the user has agreed to sensitive behaviour; this gate comes before
        // app initialisation and even before the null-intent check.
        if (!AppSettings.isAgreedSensitiveBehavior(context)) {
            return;
        }

        // Runs initApp when it has not yet run, so the executors, thread pool and settings used in
        // the branches below are available.
        if (!WeatherProviderApplication.initialized) {
            WeatherProviderApplication.instance.initApp();
        }

        if (intent == null) {
            WeatherLog.verbose(TAG, "onReceiver intent is null,return.");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        WeatherLog.error(TAG, "onReceiver action:" + action);

        if ("com.vivo.weather.ACTION_RAINFALL_UPDATE".equals(action)) {
            String cFrom = null;
            // Any exception while reading the extra leaves cFrom null, which skips the rainfall
            // update.
            try {
                cFrom = intent.getStringExtra("cFrom");
            } catch (Exception e) {
                WeatherLog.errorWithException(TAG, "onReceiver cFrom get error!", e);
            }

            // Rainfall work is queued only when cFrom equals the expected package string; it runs
            // on the application's executor rather than on the receiver thread.
            if (!TextUtils.isEmpty(cFrom) && "com.vivo.weather".equals(cFrom)) {
                try {
                    WeatherProviderApplication application = WeatherProviderApplication.instance;
                    if (application != null && context != null) {
                        application.getExecutor().execute(new DispatchRunnable(intent, context, 5, false));
                    }
                } catch (Exception e) {
                    WeatherLog.errorWithException("AtomizationUtil", "handleRainfallUpdate error!", e);
                }
            }
        } else if ("com.vivo.weather.startlocation".equals(action)) {
            WeatherLog.verbose(TAG, "mLastLocateTime:" + AppSettings.lastLocateTime);
            if (weatherHelper == null) {
                weatherHelper = AppSettings.getInstance(context);
            }

            boolean isDailyUpdateLocalWeather = intent.getBooleanExtra("isDailyUpdateLocalWeather", false);
            boolean isFromEarthquakePush = intent.getBooleanExtra("earthquake_push", false);

            // Location is assumed on by default; the real state is read only on API 31 and above
            // with a LocationManager present, so older releases always continue.
            boolean locationEnabled = true;
            if (context != null) {
                LocationManager locationManager = (LocationManager) (context.getSystemService(Context.LOCATION_SERVICE));
                if(Build.VERSION.SDK_INT >= 31 && locationManager != null) {
                    locationEnabled = locationManager.isLocationEnabled();
                }
            }

            // With location off, ordinary requests stop here. An earthquake push instead tries to
            // switch location to high accuracy, which needs WRITE_SECURE_SETTINGS, and sets
            // sessionFlag. The push path goes on to locate even when that permission is denied.
            if (!locationEnabled) {
                if (!isFromEarthquakePush) {
                    WeatherLog.debug(TAG, "locationEnabled is false, return.");
                    return;
                } else {
                    if (PermissionChecker.checkPermission(context, "android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
                        Settings.Secure.putInt(context.getContentResolver(), "location_mode", Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                        WeatherProviderApplication.sessionFlag = true;
                        WeatherLog.debug(TAG, "earthquake push open location");
                    } else {
                        WeatherLog.error(TAG, "earthquake push permission denied");
                    }
                }
            }

            // Earthquake pushes skip the frequency, locate-type and permission checks below and
            // pass the original intent straight to LocalCityLocateJobService.
            if (isFromEarthquakePush) {
                intent.setClass(context, LocalCityLocateJobService.class);
                LocalCityLocateJobService.enqueueLocateWork(context, intent);
                WeatherLog.debug(TAG, "handleStartLocate fromEarthquakePush intent = " + intent);
            } else {
                // 判断天气通知栏是否触发的定位
                Bundle mExtras = intent.getBundleExtra("push_notify_bundle");
                // A request from the weather notification is forwarded the same way and returns,
                // so it also skips the ten-second guard.
                if(mExtras != null) {
                    boolean fromPushNotify = mExtras.getBoolean("from_pushNotify");
                    WeatherLog.debug(TAG, "fromPushNotify = " + fromPushNotify);
                    if(fromPushNotify) {
                        intent.setClass(context, LocalCityLocateJobService.class);
                        LocalCityLocateJobService.enqueueLocateWork(context, intent);
                        WeatherLog.debug(TAG, "handleStartLocate fromPushNotify intent = " + intent);
                        return;
                    }
                }

                boolean previewRelated = false;
                // Any exception reading preview_related leaves it false; the value is only
                // forwarded to the location target.
                try {
                    previewRelated = intent.getBooleanExtra("preview_related", false);
                } catch (Exception e) {
                    LogHelper.logMessage(e, new StringBuilder("ACTION_WEATHER_LBSCHANGE exception"), TAG);
                }
                boolean fromApp = intent.getBooleanExtra("app", false);
                boolean manualLocate = intent.getBooleanExtra("manual", false);
                String latitude = intent.getStringExtra("latitude");
                String comeFrom = intent.getStringExtra("come_from");

                // The DispatchRunnable with code 11 is queued for every request that reaches this
                // point, before the frequency check decides whether to locate.
                WeatherProviderApplication.instance.getThreadPool().execute(
                    new DispatchRunnable(this, 11, context));

                WeatherLog.verbose(TAG, "handleStartLocate app：" + fromApp +
                    "，isDailyUpdateLocalWeather：" + isDailyUpdateLocalWeather);

                // Ten-second guard: with lastLocateTime stamped at t, a request at t+4000 gives
                // last = 4000 and a non-manual request is dropped. At t+12000, or after a reset to
                // 0 (last then equals the current time), the guard passes. A negative difference
                // also passes.
                long last = System.currentTimeMillis() - AppSettings.lastLocateTime;
                if (0 < last && last < 10000 && !manualLocate) {
                    WeatherLog.verbose(TAG, "handleStartLocate is locating, don't locate again.");
                } else if (AppSettings.canLocate(context) || manualLocate || latitude != null) {
                    // When sIsOverseas is set, the daily-update flag is not passed to
                    // getLocateType and the request goes to the external location service
                    // component.
                    boolean locateServiceEnabled = AppSettings.sIsOverseas;
                    int prepareLocate;
                    if (locateServiceEnabled) {
                        prepareLocate = weatherHelper.getLocateType(false);
                    } else {
                        prepareLocate = weatherHelper.getLocateType(isDailyUpdateLocalWeather);
                    }
                    // Both refusals broadcast ACTION_LOCATE_FAIL, so whatever waits for a result
                    // still hears back. A manual request overrides type 2 but not -1.
                    if (prepareLocate == -1) {
                        WeatherLog.verbose(TAG, "handleStartLocate don't start locate, return.");
                        context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                    } else if (prepareLocate == 2 && !manualLocate) {
                        WeatherLog.verbose(TAG, "handleStartLocate gprs locate, lac the same.");
                        context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                    } else {
                        WeatherLog.verbose(TAG, "handleStartLocate start locate,mLastLocateTime:" + AppSettings.lastLocateTime + ", manualLocate:" + manualLocate);

                        try {
                            if (locateServiceEnabled) {
                                Intent locationIntent = new Intent("com.vivo.weather.ACTION_START_LOCATIONSERVICE").setComponent(AppSettings.locateServiceComponent);
                                locationIntent.putExtra("app", fromApp);
                                locationIntent.putExtra("manual", manualLocate);
                                locationIntent.putExtra("preview_related", previewRelated);
                                context.sendBroadcast(locationIntent);
                            } else {
                                // Local city locating forwards the caller's extras to the job
                                // service, including come_from and the daily-update flag.
                                if (AppSettings.useLocalCityLocate(context)) {
                                    Intent locationIntent = new Intent(context, LocalCityLocateJobService.class);
                                    locationIntent.putExtra("app", fromApp);
                                    locationIntent.putExtra("manual", manualLocate);
                                    locationIntent.putExtra("preview_related", previewRelated);
                                    locationIntent.putExtra("come_from", comeFrom);
                                    locationIntent.putExtra("isDailyUpdateLocalWeather", isDailyUpdateLocalWeather);
                                    LocalCityLocateJobService.enqueueLocateWork(context, locationIntent);
                                } else {
                                    // On this path, locating only goes as far as asking for
                                    // location permission. The permission activity starts when
                                    // checkLocationPermission is set, weatherPid differs from
                                    // launchCount, permission is missing and an activity class is
                                    // registered. Without the extra, or with a repeated
                                    // weatherPid, the request reports failure instead.
                                    boolean mCheckLocationPermission = intent.getBooleanExtra("checkLocationPermission", false);
                                    int weatherPid = intent.getIntExtra("weatherPid", 0);
                                    if (mCheckLocationPermission) {
                                        //禁止拉起权限弹窗次数
                                        if (WeatherProviderApplication.launchCount != weatherPid) {
                                            WeatherProviderApplication.launchCount = weatherPid;
                                            boolean isLocationPermission = PermissionUtils.isLocationPermissionGranted(context);
                                            if (!isLocationPermission && RequestPermissionActivityHolder.getRequestPermissionActivityClass() != null) {
                                                Intent permisionIntent = new Intent(context, RequestPermissionActivityHolder.getRequestPermissionActivityClass());
                                                // FLAG_ACTIVITY_NEW_TASK is required because the
                                                // activity is started from a receiver context rather
                                                // than from an Activity.
                                                permisionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                context.startActivity(permisionIntent);
                                            }
                                        } else {
                                            context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                                        }
                                    } else {
                                        context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                                    }
                                }
                            }
                            // Stamped after whichever dispatch ran, including the fail broadcasts,
                            // which arms the ten-second guard. The catch resets the time to 0 so a
                            // failed start does not block the next request.
                            AppSettings.lastLocateTime = System.currentTimeMillis();

                        } catch (Exception e) {
                            LogHelper.logMessage(e, new StringBuilder("handleStartLocate startservice exception:"), TAG);
                            AppSettings.lastLocateTime = 0L;
                        }

                        // Requests from the app also try to refresh the hot city list, subject to
                        // the checks in startCityListUpdateJob.
                        if (fromApp) {
                            startCityListUpdateJob(context, false, false);
                        }
                    }
                } else {
                    WeatherLog.verbose(TAG, "handleStartLocate locate frequence, return.");
                }
            }
        } else if ("com.vivo.weather.closelocation".equals(action)) {
            AppSettings.lastLocateTime = 0L;
        } else if ("com.vivo.weather.ACTION_LOCATE_SUCCESS".equals(action)) {
            //Succeed to locate.
            AppSettings.lastLocateTime = 0L;
            // 定位成功后存储定位成功时间
            if (weatherHelper == null) {
                weatherHelper = AppSettings.getInstance(context);
            }
            // The success time is kept in the default preferences under last_location_time.
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            long currentTimeMillis = System.currentTimeMillis();
            defaultSharedPreferences.edit().putLong("last_location_time", currentTimeMillis).apply();
        } else if ("com.vivo.weather.ACTION_LOCATE_FAIL".equals(action)) {
            //Failed to locate, clean last locate time.
            AppSettings.lastLocateTime = 0L;

            // After a failed locate, the widget clock job (id 11015) runs only when the
            // application reports a time zone change.
            if (WeatherProviderApplication.instance.getTimezoneChange()) {
                Intent clockIntent = new Intent(context,
                    WidgetClockWeatherInfoUpdateJobService.class);
                JobIntentService.enqueueWork(context,
                    WidgetClockWeatherInfoUpdateJobService.class, 11015, clockIntent);
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            if (weatherHelper == null) {
                weatherHelper = AppSettings.getInstance(context);
            }
            // Reads weatherHelper.appContext, so the helper must be initialised just above. The
            // flag is written into the AutoUpdate preferences file.
            SharedPreferences sharedPreferences = this.weatherHelper.appContext.getSharedPreferences("AutoUpdate",
                Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("weather.vivo.com_firstboot", "yes");
            edit.apply();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !AppSettings.useLocalCityLocate(context)) {
            // For a package: data URI the scheme-specific part is the package name; a missing data
            // URI compares as an empty string and does nothing.
            if ("com.vivo.weather".equals(intent.getData() != null ? intent.getData().getSchemeSpecificPart() : "")) {
                if (weatherHelper == null) {
                    weatherHelper = AppSettings.getInstance(context);
                }
                AppSettings settings = this.weatherHelper;
                try {
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(settings.appContext);
                    // Remembers whether LBS was on before the removal, then sets lbsstate to 0 on
                    // local weather row _id=1; any failure is logged and the rest is skipped.
                    boolean lbsOn = AppSettings.isLBS();
                    defaultSharedPreferences.edit().putBoolean("preUninstallWeatherLbs", lbsOn).apply();
                    ContentValues values = new ContentValues();
                    values.put("lbsstate", Integer.valueOf(0));
                    AppSettings.resolver.update(WeatherContract.LocalWeather.CONTENT_URI, values, "_id=1", null);
                } catch (Exception e) {
                    WeatherLog.errorWithException("WeatherUtils", "SaveLastLbsStateAndCloseLbs Exception", e);
                }
            }
        } else if ("android.vivo.bbklog.action.CHANGED".equals(action)) {
            // Logging is recomputed on each change broadcast and stays enabled on eng builds
            // regardless of the log control.
            WeatherLog.logEnabled = WeatherLog.isLogControlEnabled() || WeatherLog.isEngBuild;
        } else if ("com.vivo.weather.OVERSEAS_UPDATE_HOT_CITY_LIST".equals(action)) {
            boolean isLanguageChanged = intent.getBooleanExtra("languageChanged", false);
            boolean isNoData = intent.getBooleanExtra("noData", false);
            WeatherLog.debug(TAG, "UPDATE_HOT_CITY_LIST: isLanguageChanged: " + isLanguageChanged + ", isNoData: " + isNoData);
            if (weatherHelper == null) {
                weatherHelper = AppSettings.getInstance(context);
            }

            // The extras only widen the trigger; startCityListUpdateJob still enqueues when
            // DataParseHelper says an update is due.
            startCityListUpdateJob(context, isLanguageChanged, isNoData);
        } else {
            // 其他广播事件有对应的处理，因此统一放到JobService
            intent.setClass(context, WeatherHandleJobService.class);
            WeatherHandleJobService.enqueueWork(context.getApplicationContext(), intent);
        }
    }

    /**
     * Stores the server-minus-local clock offset from a JSON reply. For example, data.time 1700
     * with updateMilles 1500 saves an offset of 200. A parse error, a non-zero retcode, a missing
     * data or time, or a time of 0 returns without saving anything.
     */
    public static void parseCurrentTime(WeatherReceiver receiver, String str, long updateMilles, Context context) {
        long timeMilles = 0;
        // An empty reply or an updateMilles of 0 skips parsing entirely.
        if (!(TextUtils.isEmpty(str) || updateMilles == 0)) {
            JSONObject json = null;
            try {
                json = new JSONObject(str);
            } catch (Exception e) {
                LogHelper.logDebug(e, new StringBuilder("parse current time mainJson err,"), TAG);
                return;
            }
            boolean isSuccess = true;
            // A reply without retcode is treated as success; only a present, non-zero retcode
            // stops here.
            if (json.has("retcode")) {
                try {
                    if (json.getInt("retcode") != 0) {
                        isSuccess = false;
                    }
                } catch (Exception e2) {
                    LogHelper.logDebug(e2, new StringBuilder("parse current time retcode err,"), TAG);
                    return;
                }
            }
            if (!isSuccess) {
                WeatherLog.verbose(TAG, "parse currrmt time retcode is not 0,return");
                return;
            }
            JSONObject dataObj = null;
            if (json.has("data")) {
                try {
                    dataObj = json.getJSONObject("data");
                } catch (Exception e32) {
                    LogHelper.logDebug(e32, new StringBuilder("parse current time data err,"), TAG);
                    return;
                }
            }

            if (dataObj != null && dataObj.has("time")) {
                try {
                    timeMilles = dataObj.getLong("time");
                } catch (Exception e4) {
                    // A time that fails to parse leaves timeMilles at 0, so the check below
                    // returns.
                    LogHelper.logDebug(e4, new StringBuilder("parse current time timeMilles err,"), TAG);
                }
            }
            if (timeMilles == 0) {
                WeatherLog.verbose(TAG, "parse current time timeMilles is 0,return");
                return;
            }
            // The offset is positive when the server clock is ahead. The need-update flag is
            // cleared only after a valid offset is saved.
            long timeOffset = timeMilles - updateMilles;
            AppSettings.saveTimeDiff(context, timeOffset);
            AppSettings.setNeedUpdateCurrentTime(context, false);
            AppSettings.saveServerTime(context, timeMilles, updateMilles);
        } else {
            WeatherLog.verbose(TAG, "parseCurrentTime but json is null or updateMilles is 0,return ");
        }
    }
}
