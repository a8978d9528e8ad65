/*
 * CityListSuccessListener runs this task on the application executor to turn a city list response
 * into stored settings and city data, then report the outcome. The JSON body is checked for a
 * nonzero retcode. When a data object is present, its update periods and skip status are saved
 * before city info, changes and extras are parsed. The result starts at 1 and becomes 3 only once
 * data is parsed. It goes to the listener's service, and the shared isUpdating flag is cleared on
 * every path, including exceptions.
 */
package app.locate;

import android.text.TextUtils;

import com.vivo.weather.provider.dataParse.CityListUpdateJobService;

import app.weather.db.WeatherLog;
import parser.CityListInfoParse;
import parser.UpdateSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线程任务，处理城市更新请求返回数据
 */
public final class CityListResponseTask implements Runnable {
    public final CityListSuccessListener listener;
    public final String responseJson;

    public CityListResponseTask(CityListSuccessListener listener, String responseJson) {
        this.listener = listener;
        this.responseJson = responseJson;
    }

    @Override
    public final void run() {
        String response = responseJson;
        WeatherLog.verbose(TAG, "onResponse json:" + response);
        long startTime = System.currentTimeMillis();
        CityListSuccessListener successListener = listener;
        CityListInfoParse parse = new CityListInfoParse(successListener.service);
        WeatherLog.verbose("CityListInfoParse", "parse response string begin...");
        boolean empty = TextUtils.isEmpty(response);
        // 1: failed, 3: parsed
        int result = 1;
        // The labeled block lets a server error jump straight to reporting, skipping all parsing
        // and leaving result at 1.
        parseBlock:
        {
            if (!empty) {
                try {
                    WeatherLog.verbose("CityListInfoParse", "parse ...try to parse ");
                    JSONObject mainJson = new JSONObject(response);
                    WeatherLog.verbose("CityListInfoParse", "parse ...mainJO = " + mainJson);
                    // A missing retcode is treated as success; only a present nonzero value
                    // aborts.
                    if (mainJson.has("retcode")) {
                        int retCode = mainJson.getInt("retcode");
                        WeatherLog.verbose("CityListInfoParse", "parse ...retcode = " + retCode);
                        if (retCode != 0) {
                            if (mainJson.has("message")) {
                                WeatherLog.error("CityListInfoParse",
                                        "error message from server:" + mainJson.getString("message"));
                            }
                            break parseBlock;
                        }
                    }
                    if (mainJson.has("data")) {
                        JSONObject data = mainJson.getJSONObject("data");
                        // Missing keys fall back to defaults. For example, a data object holding
                        // only dayPeriod 30 saves periods 30 and 240, day hours 6 to 22, auto
                        // switch 1 and location interval 3.
                        int dayPeriod = data.optInt("dayPeriod", 60);
                        int nightPeriod = data.optInt("nightPeriod", 240);
                        int dayStart = data.optInt("dayStart", 6);
                        int dayEnd = data.optInt("dayEnd", 22);
                        String skipStatus = data.optString("skipStatus", "1");
                        int autoSwitch = data.optInt("autoSwitchOnBlackScreen", 1);
                        // An explicit JSON null for locationTimeInterval also yields the default
                        // 3.
                        int locationInterval = !data.isNull("locationTimeInterval")
                                ? data.optInt("locationTimeInterval", 3) : 3;
                        parse.settings.saveUpdatePeriods(dayPeriod, nightPeriod, dayStart, dayEnd, autoSwitch, locationInterval);
                        UpdateSettings.saveSkipStatus(skipStatus);
                        parse.parseCityInfo(data);
                        // Set as soon as city info is parsed. If parseCityChanges or
                        // parseCityExtras then throws a JSONException, the catch below leaves the
                        // outcome at 3.
                        result = 3;
                        parse.parseCityChanges(data);
                        parse.parseCityExtras(data);
                        result = 3;
                    }
                } catch (JSONException e) {
                    // A malformed body or a field of the wrong type is only logged. The result
                    // keeps whatever value it had reached.
                    WeatherLog.verbose("CityListInfoParse", e.toString());
                }
            }
        }
        // Reached on every path: empty body, server error, missing data, exception or success.
        CityListUpdateJobService.handleUpdateResult(successListener.service, result);
        WeatherLog.verbose(TAG, "onResponse time:" + (System.currentTimeMillis() - startTime) + "ms");
        // Cleared only after the result has been handled, as the error listener also does.
        CityListUpdateJobService.isUpdating = false;
    }

    private static final String TAG = "CityListUpdateJobService";
}
