/*
 * Sets up the weather provider process when the application starts. onCreate records a static
 * instance and points configuration storage at device-protected storage. Only in the main provider
 * process does it call initApp, which does nothing unless the user has agreed to sensitive
 * behaviour. initApp checks the bundled city database and starts background init tasks on the
 * shared executor. It then registers receivers for time, location and package broadcasts,
 * initialises security, and schedules the next automatic weather update from stored preferences.
 * The lazily created executors, request queue and cipher are reached by other code through the
 * static instance.
 */
package com.vivo.weather.provider;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.weather.parse.AppSettings;
import app.weather.parse.DeviceRegion;
import app.weather.parse.ReportManager;

import com.vivo.httpdns.ConfigOptions;
import com.vivo.httpdns.HttpDnsService;
import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.vcode.TrackerConfig;
import com.vivo.weather.provider.dataParse.WeatherHandleJobService;
import com.vivo.weather.provider.dataParse.WeatherReceiver;

import com.android.volley.toolbox.HurlStack;

import com.android.volley.toolbox.Volley;

import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.android.volley.RequestQueue;

import app.weather.db.WeatherLog;
import app.weather.db.UeipSettingObserver;
import app.weather.db.WeatherInitTask;

import app.vgrid.ErrorListener;

import app.domain.ConfigManager;

import app.citydb.CityDBHelper;

import app.weather.BroadcastRegisterUtil;

import security.SecurityInit;

public class WeatherProviderApplication extends Application {
    /**
     * Set to true near the end of initApp; it stays false if initApp never ran or the consent
     * check failed.
     */
    public static boolean initialized;
    public AppSettings utils = null;
    public static boolean debugFlag = false;
    public WeatherReceiver weatherReceiver;
    public static int launchCount = 0;
    public static boolean sessionFlag;
    public ExecutorService executor = null;
    public ExecutorService threadPool = null;
    public RequestQueue requestQueue = null;
    /**
     * Read and written only through getTimezoneChange and setTimezoneChange, which both log the
     * value.
     */
    public boolean timezoneChange = false;
    public UpgradeReceiver upgradeReceiver;
    public SecurityKeyCipher securityCipher = null;
    /**
     * Registered in initApp for the overseas build only, where it watches a system setting;
     * constructed with a null argument.
     */
    public final UeipSettingObserver contentObserver = new UeipSettingObserver(null);

    /**
     * Assigned in onCreate before any init work, so code started from initApp can reach this
     * application through the static field.
     */
    public static WeatherProviderApplication instance = null;

    public Context appContext;

    /**
     * Creates a cached thread pool on first call and returns the same pool afterwards; it is a
     * separate pool from the one returned by getExecutor.
     */
    public final ExecutorService getThreadPool() {
        if (this.threadPool == null) {
            this.threadPool = Executors.newCachedThreadPool();
        }
        return this.threadPool;
    }

    /**
     * Builds the cipher on first use from this context and a fixed configuration string, then
     * returns the cached instance on later calls.
     */
    public final SecurityKeyCipher getSecurityCipher() {
        if (this.securityCipher == null) {
            this.securityCipher = SecurityKeyCipher.getInstance(this,
                    "AAAAhQAAAACJZv7AAAEAAAAEDmZvckNvbnN0cnVjdG9yGWNvbS52aXZvLndlYXRoZXIucHJvdmlkZXIQR1ZvRHpyRmI3N1ZzUkFjdAlFbmZvcmNpbmcteyJwcm90ZWN0aW9uVGhyZWFkTW9kZSI6MSwic2VjdXJpdHlNb2RlIjoxOTV9AA");
        }
        return this.securityCipher;
    }

    /**
     * Cached pool that initApp uses to run the two WeatherInitTask jobs off the calling thread;
     * created on first call.
     */
    public final ExecutorService getExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newCachedThreadPool();
        }
        return this.executor;
    }

    public final boolean getTimezoneChange() {
        WeatherLog.verbose("WeatherProviderApplication", "getTimezoneChange() mTimezoneChange = " + this.timezoneChange);
        return this.timezoneChange;
    }

    /**
     * Builds the Volley queue once. Overseas builds pass no stack and use the stored appContext.
     * Other builds pass a HurlStack wrapping ErrorListener(10) with the application context.
     * Either way the result is kept in requestQueue and reused.
     */
    public final RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            RequestQueue callback;
            if (AppSettings.sIsOverseas) {
                this.requestQueue = Volley.newRequestQueue(this.appContext, null);
                callback = this.requestQueue;
            } else {
                HurlStack config = new HurlStack(new ErrorListener(10));
                callback = Volley.newRequestQueue(getApplicationContext(), config);
            }
            this.requestQueue = callback;
        }
        return this.requestQueue;
    }

    public final void setTimezoneChange(boolean flag) {
        WeatherLog.verbose("WeatherProviderApplication", "setTimezoneChange() mTimezoneChange = " + flag);
        this.timezoneChange = flag;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        WeatherLog.info("WeatherProviderApplication", "WeatherProviderApplication is start");

        // If resources are unavailable, the process kills itself instead of continuing to start
        // up.
        if (getResources() == null) {
            WeatherLog.verbose("WeatherProviderApplication", "getResources is null");
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        appContext = getApplicationContext();

        // Published before AppSettings and ConfigManager are set up, so they and initApp can use
        // the static instance.
        instance = this;
        TrackerConfig.setTrackerEnable(false);

        this.utils = AppSettings.getInstance(instance);

        // Point the config manager at device-protected storage
        ConfigManager configManager = ConfigManager.getInstance();
        Context context = this.appContext;
        // Cleared, customRepoEnabled has getDomain try DefaultRepo first; settings are read from device-protected
        // storage.
        ConfigManager.customRepoEnabled = false;
        if (context == null) {
            WeatherLog.error("f", "ctx is null when init");
        } else {
            // Device-protected storage is readable before the user unlocks the device, so config
            // reads can work during direct boot.
            configManager.primary = context.getApplicationContext().createDeviceProtectedStorageContext();
        }

        // Only initialize in the provider's own process (or when the process name is unknown)
        boolean inProviderProcess = TextUtils.isEmpty(AppSettings.getProcessName())
                ? true : "com.vivo.weather.provider".equals(AppSettings.getProcessName());
        // Example: a process whose name is empty passes the name check but still needs
        // isMainProcess to be true. A process with any other non-empty name skips initApp
        // entirely.
        if (AppSettings.isMainProcess(this) && inProviderProcess) {
            initApp();
        }
    }

    /**
     * All setup below is gated on consent: if isAgreedSensitiveBehavior is false, nothing is
     * started, registered or scheduled, and initialized stays false.
     */
    public final void initApp() {
        if (AppSettings.isAgreedSensitiveBehavior(this)) {
            // Queues an uninstall-check job on the job service before any other setup.
            WeatherHandleJobService.enqueueWork(appContext.getApplicationContext(), new Intent(
                    "com.vivo.weather.ACTION_WEATHERPROVIDER_UNINSTALL_CHECK").setClass(appContext, WeatherHandleJobService.class));

            HttpDnsService.init(this, new ConfigOptions.Builder().setSensitiveFlag(2)
                    .build());

            WeatherLog.verbose("WeatherProviderApplication", "initInnerCitys()");
            // The bundled city tables are reseeded when the stored city version is not positive or
            // either table has no rows.
            int versionSp = AppSettings.getCityVersion(this);
            CityDBHelper cityDBHelper = CityDBHelper.getInstance(this);
            if (cityDBHelper != null) {
                long cityCount = 0;
                long hotcityCount = 0;
                Cursor cityCursor = null;
                Cursor hotcityCursor = null;
                try {
                    SQLiteDatabase db = cityDBHelper.getWritableDatabase();
                    if (db != null) {
                        try {
                            // Counts rows with a single aggregate column, so column 0 of the first
                            // row holds the count.
                            String[] columns = new String[]{"COUNT(\'_id\')"};
                            cityCursor = db.query("city", columns,
                                    null, null, null, null, null);
                            if (cityCursor != null && cityCursor.moveToFirst()) {
                                cityCount = cityCursor.getLong(0);
                            }

                            hotcityCursor = db.query("hotcity", columns,
                                    null, null, null, null, null);
                            if (hotcityCursor != null && hotcityCursor.moveToFirst()) {
                                hotcityCount = hotcityCursor.getLong(0);
                            }
                        } catch (Exception dbException) {
                            // A failed query leaves both counts at 0, which forces the reseed
                            // below.
                            WeatherLog.error("WeatherProviderApplication", dbException.getMessage());
                        } finally {
                            if (cityCursor != null) {
                                cityCursor.close();
                            }
                            if (hotcityCursor != null) {
                                hotcityCursor.close();
                            }
                        }

                        // Example: version 3 with 2500 cities and 0 hot cities calls initDB.
                        // Version 3 with both counts above zero only logs and skips.
                        if (versionSp <= 0 || cityCount <= 0 || hotcityCount <= 0) {
                            cityDBHelper.initDB(db);
                            WeatherLog.verbose("WeatherProviderApplication", "initInnerCitys execute cityDBHelper initDb...");
                        } else {
                            WeatherLog.verbose("WeatherProviderApplication", "initInnerCitys oldVersion = "
                                    + versionSp + ",cityCount = " + cityCount + ", hotcityCount = " + hotcityCount + ",return");
                        }
                    }
                } catch (Exception e) {
                    WeatherLog.error("WeatherProviderApplication", e.getMessage());
                }
            }

            // Task 1 is submitted before the receivers are registered; task 0 follows after
            // security init further down.
            getExecutor().execute(new WeatherInitTask(this, 1));

            // Receivers are created once and reused if initApp runs again.
            if (this.weatherReceiver == null) {
                this.weatherReceiver = new WeatherReceiver();
            }

            if (upgradeReceiver == null) {
                upgradeReceiver = new UpgradeReceiver();
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.TIME_SET");
            intentFilter.addAction("com.vivo.weather.ACTION_LOCATE_SUCCESS");
            intentFilter.addAction("com.vivo.weather.ACTION_LOCATE_FAIL");
            // The overseas build listens for LBS changes, while the other build listens for
            // rainfall updates instead.
            if (AppSettings.sIsOverseas) {
                intentFilter.addAction("com.vivo.weather.ACTION_LBSCHANGE");
            } else {
                intentFilter.addAction("com.vivo.weather.ACTION_RAINFALL_UPDATE");
            }
            intentFilter.addAction("android.vivo.bbklog.action.CHANGED");
            BroadcastRegisterUtil.registerReceiver(this, this.weatherReceiver, intentFilter);

            IntentFilter upgradeFilter = new IntentFilter();
            upgradeFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            upgradeFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            upgradeFilter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
            // Package broadcasts carry a package: data URI, so the filter must declare that scheme
            // or none of these actions would match.
            upgradeFilter.addDataScheme("package");
            BroadcastRegisterUtil.registerReceiver(this, upgradeReceiver, upgradeFilter);

            try {
                // A security init failure is logged and does not stop the rest of setup.
                SecurityInit.initialize(WeatherProviderApplication.this);
            } catch (Exception e2) {
                WeatherLog.error("WeatherProviderApplication", "securityInit  e =" + e2.getMessage());
            }
            getExecutor().execute(new WeatherInitTask(this, 0));

            AppSettings weatherUtils;
            if (ReportManager.instance == null) {
                ReportManager.instance = ReportManager.getInstance();
            }

            weatherUtils = this.utils;
            WeatherLog.verbose("WeatherUtils", "setNextUpdateIfNeeded");
            Context context = weatherUtils.appContext;
            // A missing preference defaults to yes, so the first run after install or a data clear
            // takes the first-boot branch.
            String flag = context.getSharedPreferences("AutoUpdate", 0).getString("weather.vivo.com_firstboot", "yes");
            WeatherLog.verbose("WeatherUtils", "getFirstBootFlag flag:" + flag);
            // First boot: the flag is stored as no, and an update is scheduled one minute out
            // (60000 ms).
            if ("yes".equals(flag)) {
                SharedPreferences.Editor editor = weatherUtils.appContext.getSharedPreferences("AutoUpdate", 0).edit();
                editor.putString("weather.vivo.com_firstboot", "no");
                editor.apply();
                weatherUtils.scheduleWeatherUpdate(60000L, "auto_update_mode_1");
            } else {
                long now = new GregorianCalendar().getTimeInMillis();

                long time = weatherUtils.appContext.getSharedPreferences("AutoUpdate", 0)
                        .getLong("weather_auto_update_time", 0L);
                // The window is nightPeriod minutes (default 240) times 60000 ms. Example: with
                // the default, an update stored at T with now at T + 3 h is inside the 4 h window,
                // so the normal next update is set. At T + 5 h it is overdue and an update is
                // scheduled immediately. A stored time of 0 also takes the normal path.
                if (time == 0 || now <= PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt("nightPeriod", 240) * 60000L + time) {
                    weatherUtils.setNextWeatherUpdate(context);
                } else {
                    weatherUtils.scheduleWeatherUpdate(0L, "auto_update_mode_2");
                }
            }

            // When LBS is off, auto update is enabled for the non-overseas build, and the
            // provider's lbsEnabled flag is cleared in both builds.
            if (!AppSettings.isLBS()) {
                if (!AppSettings.sIsOverseas) {
                    this.utils.setAutoUpdateEnabled(true);
                }
                WeatherProvider.lbsEnabled = false;
            }

            initialized = true;

            // Overseas only: watches the user-experience system setting for changes; registration
            // errors are logged and ignored.
            if (AppSettings.sIsOverseas && instance != null) {
                try {
                    Uri regUri = Settings.System.getUriFor(DeviceRegion.userExperienceKey);
                    instance.getBaseContext().getContentResolver().registerContentObserver(regUri, false, contentObserver);
                } catch (Exception e) {
                    WeatherLog.errorWithException("WeatherProviderApplication", "regist PlanContentObserver error!", e);
                }
            }
        }
    }
}
