/*
 * Turns a config response's "data" array into a list of ModuleConfig entries. For each entry, the
 * "pstatus" and "cstatus" flags decide whether to keep the parsed config, merge in part of a
 * locally stored one, or fall back to a bare config built from "mid". A missing or empty array
 * returns null and records a statistic for the app id.
 */
package app.module;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.b_2;
import com.vivo.vcodeimpl.config.d_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.report.EventStatsRecorder;
import app.track.net.ResponseParser;

public final class ModuleConfigParser implements ResponseParser {
    public static final String TAG = RuleUtil.genTag(ModuleConfigParser.class);
    public final String appId;

    public ModuleConfigParser(String aAppId) {
        appId = aAppId;
    }

    @Override
    public final Object parse(@NonNull JSONObject jsonObject) {
        boolean isSensitive = TestUtil.isLogSensitiveTestMode();
        if (isSensitive) {
            LogUtil.i(TAG, "config response = " + jsonObject.toString());
        }
        ArrayList<ModuleConfig> moduleList = null;
        JSONArray dataList = jsonObject.optJSONArray("data");
        if (dataList != null && dataList.length() != 0) {
            moduleList = new ArrayList<>();
            for (int i = 0; i < dataList.length(); ++i) {
                JSONObject data = dataList.optJSONObject(i);
                // Elements that are not JSON objects are skipped.
                if (data == null) {
                    continue;
                }

                String pStatus = data.optString("pstatus");
                String cStatus = data.optString("cstatus");
                // Only the exact string "1" sets a flag; a missing key reads as "" and leaves it
                // off.
                boolean modulePerform = "1".equals(pStatus);
                boolean moduleControl = "1".equals(cStatus);

                // With neither flag set, the entry is reduced to its mid and marked with c(true);
                // an entry without mid is dropped.
                if (!modulePerform && !moduleControl) {
                    String mId = data.optString("mid");
                    if (TextUtils.isEmpty(mId)) {
                        continue;
                    }
                    ModuleConfig newModule = new ModuleConfig(mId);
                    newModule.c(true);
                    moduleList.add(newModule);
                    continue;
                }
                ModuleConfig module = d_2.b(data, false);
                if (module == null) {
                    //解析失败时按 mid 创建默认配置
                    String mId = data.optString("mid");
                    if (!TextUtils.isEmpty(mId)) {
                        ModuleConfig newModule = new ModuleConfig(mId);
                        newModule.c(true);
                        moduleList.add(newModule);
                    }
                    continue;
                }
                if (modulePerform && moduleControl) {
                    //两种状态都为 1 时直接使用
                    moduleList.add(module);
                    continue;
                }
                // Exactly one flag is set here. The stored config found by the parsed module's c()
                // supplies local.a() when pstatus is 1, with b(true) when that value is null, or
                // local.b() when only cstatus is 1. With no stored config, the parsed module is
                // kept unchanged.
                ModuleConfig local = b_2.c().e(module.c());
                if (local != null) {
                    if (modulePerform) {
                        LogUtil.d(TAG, "update module config " + local.c());
                        module.a(local.a());
                        if (local.a() == null) {
                            module.b(true);
                        } else {
                            module.b(false);
                        }
                    } else {
                        LogUtil.d(TAG, "update events config " + local.c());
                        module.a(local.b());
                    }
                }
                moduleList.add(module);
            }
        } else {
            // No data: null is returned, not an empty list, after recording code 3 for appId.
            EventStatsRecorder.getInstance().record(appId, 3);
        }
        return moduleList;
    }
}
