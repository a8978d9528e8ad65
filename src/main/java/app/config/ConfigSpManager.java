/*
 * Saves and loads each module's ModuleConfig as a JSON string, keyed by module id, in the
 * preference store for that module's type. getSpManager maps the type from ModuleManager to an
 * AppConfigSp, SdkConfigSp or FnkConfigSp. It caches one instance per type in a shared concurrent
 * map, and saveConfig and loadConfig both reach the store through it. Ignored modules are neither
 * written nor read.
 */
package app.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.SPUtils;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfig2;
import com.vivo.vcodeimpl.core.ModuleManager;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigSpManager {
    /**
     * Keys are boxed Integer module types. Null results are not stored, so type 0 and unknown
     * types are worked out again on every call.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    public static final String TAG = RuleUtil.genTag("ConfigSPManager");

    public static void saveConfig(String str, ModuleConfig config) {
        BaseConfigSp sp = getSpManager(str);
        if (sp != null && !TextUtils.isEmpty(str) && config != null) {
            boolean ignored;
            ignored = ModuleManager.isIgnoredModule(str);
            if (!ignored) {
                JSONObject json = ModuleConfig2.toJson(config);
                if (json == null) {
                    LogUtil.i(sp.getTag(), "save config error!! convert json return null!");
                    return;
                }
                if (TestUtil.isLogSensitiveTestMode()) {
                    LogUtil.i(sp.getTag(), "module " + str + " save config = " + json.toString());
                }
                // The module id is the key here, and loadConfig reads the same key.
                SPUtils.apply(sp.prefs, str, json.toString());
            }
        }
    }

    public static BaseConfigSp getSpManager(String str) {
        BaseConfigSp baseConfigSp;
        int type = ModuleManager.getModuleType(str);
        ConcurrentHashMap concurrentHashMap = cache;
        BaseConfigSp sp = (BaseConfigSp) concurrentHashMap.get(type);
        if (sp != null) {
            return sp;
        }
        String spName = ModuleManager.getTypeName(type);
        // Types 1 to 3 share FnkConfigSp but each gets its own cached instance and file, since the
        // type name from getTypeName goes into the file name.
        switch (type) {
            case 0:
                baseConfigSp = null;
                break;
            case 1:
            case 2:
            case 3:
                baseConfigSp = new FnkConfigSp(spName);
                break;
            case 4:
                baseConfigSp = new AppConfigSp(spName);
                break;
            case 5:
                baseConfigSp = new SdkConfigSp(spName);
                break;
            default:
                baseConfigSp = null;
                break;
        }
        if (baseConfigSp != null) {
            concurrentHashMap.put(type, baseConfigSp);
        }
        return baseConfigSp;
    }

    public static ModuleConfig loadConfig(String str) {
        BaseConfigSp sp = getSpManager(str);
        if (sp == null) {
            return null;
        }
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        SharedPreferences readPrefs = sp.prefs;
        // A missing key returns null early, before the ignore check and any parsing.
        if (!readPrefs.contains(str)) {
            return null;
        }
        boolean ignored = ModuleManager.isIgnoredModule(str);
        if (ignored) {
            return null;
        }
        String str2 = null;
        String string = SPUtils.getString(readPrefs, str, str2);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(sp.getTag(), "module " + str + " load config = " + string);
        }
        ModuleConfig moduleConfig = null;
        if (string != null) {
            try {
                ModuleConfig moduleConfig2 = ModuleConfig2.fromJson(new JSONObject(string), true);
                // A stored config whose module id differs from the key gives null, but the entry
                // is left in the store.
                if (moduleConfig2 != null && str.equals(moduleConfig2.getModuleId())) {
                    moduleConfig = moduleConfig2;
                }
            } catch (JSONException e) {
                LogUtil.e("VCodeSp", "loadConfig fail " + e);
                // Unparseable JSON is removed, so later loads stop at the contains check instead
                // of failing again.
                SPUtils.removeKey(readPrefs, str);
                return null;
            }
        }
        return moduleConfig;
    }
}
