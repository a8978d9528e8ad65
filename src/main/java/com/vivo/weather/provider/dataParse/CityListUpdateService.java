/*
 * Background worker that, for each queued intent, fetches either the city list or the config-over
 * data through the application's request queue, choosing between them by the static
 * CityListStore.isConfigOver flag. onHandleIntent sets the static isUpdating flag when it is
 * false, and while it is true, later intents return at once. Both request methods follow the same
 * steps: build and log the URL, pass a tag to the queue, create a request whose success and error
 * listeners hold this service, configure it, and enqueue it. Results come back through
 * deliverUpdateResult to handleUpdateResult, which tells CityListStore when the list was updated.
 * onCreate fills in the manager and store that these paths rely on.
 */
package com.vivo.weather.provider.dataParse;

import android.app.IntentService;
import android.content.Intent;

import com.vivo.weather.provider.AppLog;
import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.city.CityListManager;
import com.vivo.weather.provider.dataParse.city.CityListStore;

public class CityListUpdateService extends IntentService {
    /**
     * Public and static, so it is shared across the process and can be read from other classes.
     */
    public static boolean isUpdating = false;
    private CityListManager cityListManager = null;
    private CityListStore mCityListStore = null;
    private String cityListTag = "tag_city_list";
    private String cityListOverTag = "tag_city_list_over";

    public CityListUpdateService() {
        super("");
    }

    // 供请求回调类转交更新结果
    static void deliverUpdateResult(CityListUpdateService service, CityListManager.ResultCode ret) {
        service.handleUpdateResult(ret);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.d("CityListUpdateService", "onCreate()");
        cityListManager = CityListManager.getInstance(getApplicationContext());
        mCityListStore = CityListStore.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (isUpdating) {
            AppLog.d("CityListUpdateService", "onHandleIntent() is updating, return.");
            return;
        }
        isUpdating = true;
        if (intent != null) {
            if (!CityListStore.isConfigOver) {
                // Without a version extra, the request is built for version 0.
                int cityListVersion = intent.getIntExtra("version", 0);
                AppLog.d("CityListUpdateService", "onHandleIntent() cityListVersion:" + cityListVersion);
                requestCityList(cityListVersion);
            } else {
                requestConfigOver();
            }
        }
    }

    /**
     * 请求城市列表
     */
    public void requestCityList(int cityListVersion) {
        String url = cityListManager.getCityListUrl(cityListVersion);
        // Matches of URL_LOG_FILTER are removed only from the logged copy; the request itself uses
        // the full URL.
        AppLog.d("CityListUpdateService", "url " + url.replaceAll(CityListStore.URL_LOG_FILTER, ""));
        WeatherProviderApplication.getInstance().getRequestQueue().a(cityListTag);
        b.a.a.q<String> stringRequest = new CityListRequest(CityListUpdateService.this, url,
                new CityListSuccessListener(CityListUpdateService.this),
                new CityListErrorListener(CityListUpdateService.this));
        stringRequest.a(new b.a.a.f(
                20000,
                1,
                1.0f));
        stringRequest.a(false);
        stringRequest.b(cityListTag);  // 设置Tag标签
        WeatherProviderApplication.getInstance().getRequestQueue().a(stringRequest);
    }

    private void handleUpdateResult(CityListManager.ResultCode ret) {
        // A null or unrecognised result falls through to the last branch and is logged as a
        // timeout. Only SUCCESS updates the store, and only when onCreate has set it.
        if (ret == CityListManager.ResultCode.SUCCESS) {
            if (mCityListStore != null) {
                mCityListStore.onCityListUpdated(getApplicationContext());
            }
            AppLog.d("CityListUpdateService", "updateCityList success");
        } else if (ret == CityListManager.ResultCode.NODATA) {
            AppLog.d("CityListUpdateService", "updateCityList nodata");
        } else {
            AppLog.d("CityListUpdateService", "updateCityList timeout");
        }
    }
    public void requestConfigOver() {
        // Unlike requestCityList, this URL comes from CityListStore's static builder, so this path
        // does not need cityListManager.
        String url = CityListStore.buildUrl(CityListStore.CONFIG_OVER_TYPE);
        AppLog.d("CityListUpdateService", "updateConfigOver url " + url.replaceAll(CityListStore.URL_LOG_FILTER, ""));
        WeatherProviderApplication.getInstance().getRequestQueue().a(cityListTag);
        b.a.a.q<String> stringRequest = new ConfigOverRequest(CityListUpdateService.this, url,
                new ConfigOverSuccessListener(CityListUpdateService.this),
                new ConfigOverErrorListener(CityListUpdateService.this));
        stringRequest.a(new b.a.a.f(
                20000,
                1,
                1.0f));
        stringRequest.a(false);
        // Tags this request with cityListOverTag, while the queue call above and requestCityList
        // both use cityListTag.
        stringRequest.b(cityListOverTag);  // 设置Tag标签
        WeatherProviderApplication.getInstance().getRequestQueue().a(stringRequest);
    }
}
