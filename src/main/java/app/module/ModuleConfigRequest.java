/*
 * Builds the module config request for one app id. getBody reads the module info and gathers
 * locally stored configs for that module. It then serialises a RequestConfigDto, with a type
 * letter, the current version and per-module times, as UTF-8 JSON. createParams picks the URL by
 * module type and sets a JSON content type with caching off. createParser hands the response to
 * ModuleConfigParser, which yields the List<ModuleConfig> result.
 */
package app.module;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.b_2;
import com.vivo.vcodeimpl.core.f_2;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.common.ConfigFiller;
import app.track.net.BaseRequest;
import app.track.net.HttpConfig;
import app.track.net.RequestCallback;
import app.track.net.ResponseParser;

public final class ModuleConfigRequest extends BaseRequest<List<ModuleConfig>> {
    public static final String TAG = RuleUtil.genTag(ModuleConfigRequest.class);

    public ModuleConfigRequest(String appId, @NonNull RequestCallback<List<ModuleConfig>> callback) {
        super(appId, null, callback);
    }

    /**
     * Returns null when no module info exists for appId or when the serialised JSON is empty.
     */
    @Override
    public final byte[] getBody() throws UnsupportedEncodingException {
        String configStr = null;
        ModuleInfo moduleInfo = f_2.c(appId);
        LogUtil.i(TAG, "request config " + moduleInfo);
        if (moduleInfo == null) {
            LogUtil.e(TAG, "get sendEmptyMessageDelayed string error");
        } else {
            String topPkg = moduleInfo.getModuleId();
            int moduleType = moduleInfo.getType();
            List<ModuleConfig> localModules = null;
            // Types 1 and 2, and any type outside 1 to 5, send "A". Types 3, 4 and 5 send "F", "N"
            // and "K" and fetch a list of stored configs by module id instead of a single one.
            String configType = "A";
            switch (moduleType) {
                case 1:
                case 2: {
                    // Only a stored config for this exact module id is sent; if there is none,
                    // localModules stays null.
                    ModuleConfig moduleConfig = b_2.c().e(topPkg);
                    if (moduleConfig != null) {
                        localModules = new ArrayList<>(1);
                        localModules.add(moduleConfig);
                    }
                    break;
                }
                case 3: {
                    localModules = b_2.c().a(topPkg);
                    configType = "F";
                    break;
                }
                case 4: {
                    localModules = b_2.c().a(topPkg);
                    configType = "N";
                    break;
                }
                case 5: {
                    localModules = b_2.c().a(topPkg);
                    configType = "K";
                    break;
                }
            }

            final RequestConfigDto configDto = new RequestConfigDto();
            ConfigFiller.fill(configDto);
            configDto.setType(configType);
            //当前版本
            configDto.setVs(moduleInfo.getVersionCode());
            LogUtil.d(TAG, " local moduleConfigs = " + localModules);
            // Each stored config becomes one entry keyed by its c() value. E.g. with current
            // version "12" and stored "12" with h() true, it sends the stored e() and f() times
            // and "12"; with a stored "11", it sends ctime 0, ptime 0 and "12".
            if (localModules != null && localModules.size() != 0) {
                final ArrayList<RequestConfigDto.RequestModuleDto> modules = new ArrayList<>();
                RequestConfigDto.RequestModuleDto module;
                for (int i = 0; i < localModules.size(); ++i) {
                    ModuleConfig moduleConfig = localModules.get(i);
                    module = new RequestConfigDto.RequestModuleDto();
                    //版本未变化时使用本地记录的时间
                    if (TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.d())
                            && moduleConfig.h()) {
                        module.setCtime(moduleConfig.e());
                        module.setPtime(moduleConfig.f());
                        module.setMvs(moduleConfig.d());
                    } else {
                        module.setCtime(0);
                        module.setPtime(0);
                        module.setMvs(moduleInfo.getVersionCode());
                    }
                    module.setMid(moduleConfig.c());
                    modules.add(module);
                }
                configDto.setMdls(modules);
            } else if (moduleType == 1 || moduleType == 2) {
                final ArrayList<RequestConfigDto.RequestModuleDto> modules = new ArrayList<>(1);
                RequestConfigDto.RequestModuleDto module = new RequestConfigDto.RequestModuleDto();
                module.setCtime(0);
                module.setPtime(0);
                module.setMid(moduleInfo.getModuleId());
                module.setMvs(moduleInfo.getVersionCode());
                modules.add(module);
                configDto.setMdls(modules);
            }
            configStr = JsonUtil.requestConfigDto2json(configDto);
            // The full request JSON is logged only in sensitive-log test mode.
            if (TestUtil.isLogSensitiveTestMode()) {
                LogUtil.i(TAG, "moduleId = " + topPkg + " requestParams = " + configStr);
            }
        }

        // An empty serialisation, like missing module info, gives a null body.
        if (!TextUtils.isEmpty(configStr)) {
            return configStr.getBytes("UTF-8");
        }
        return null;
    }

    @Override
    public final int getRequestType() {
        return 1;
    }

    @Override
    @NonNull
    public final ResponseParser<List<ModuleConfig>> createParser() {
        return new ModuleConfigParser(appId);
    }

    @NonNull
    @Override
    public final HttpConfig createParams() {
        HttpConfig.Builder builder = new HttpConfig.Builder();
        final String contentType = "application/json;charset=utf-8";
        builder.contentType = contentType;
        ModuleInfo moduleInfo = f_2.c(appId);
        boolean removeGuidKey = false;
        if (moduleInfo != null) {
            int type = moduleInfo.getType();
            // Types 3, 4 and 5 use the URL from b_2.d(); every other type, and missing module
            // info, use b_2.e().
            if (3 == type || 4 == type || 5 == type) {
                removeGuidKey = true;
            }
        }
        builder.url = removeGuidKey ? b_2.d() : b_2.e();
        // Both cache and verbose are switched off for this request.
        builder.cache = false;
        builder.verbose = false;
        return builder.build();
    }
}
