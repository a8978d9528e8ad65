/*
 * Fills outgoing tracker payloads from static caches. paramMap holds device and system values
 * keyed by field name and is only read in this class; versionInfoMap and versionJsonMap cache
 * per-module version data built by cacheVersionInfo. setCommonParams takes the field list from the
 * module's config and passes it to fillParams, which copies only the listed fields into a
 * PostEventDataDto. setEventParams and buildIdentifierJson add device identifiers, and
 * setRequestParams fills a RequestConfigDto. The maps are plain HashMaps with no locking here.
 */
package app.tracker.util;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public abstract class TrackerParams {
    public static final String logTag = RuleUtil.genTag(TrackerParams.class);
    public static int retryCount = 0;
    public static int sendCount = 0;
    /**
     * Keys read here include adro, prd, cm, svs, rom, dType, ec, custom, p, tier, model, ps, osn,
     * osv, sdk and implVer. An absent key gives null, which is passed to the setters unchanged.
     */
    public static final HashMap<String, String> paramMap = new HashMap<>();
    /**
     * Maps a module id to the JSON text of that module's VersionInfo. It is written alongside
     * versionInfoMap unless JSON conversion fails.
     */
    public static final HashMap<String, String> versionJsonMap = new HashMap<>();
    /**
     * Maps a module id to its cached VersionInfo. cacheVersionInfo adds entries and nothing here
     * removes them.
     */
    public static final HashMap<String, VersionInfo> versionInfoMap = new HashMap<>();
    public static long sendTimeMs = 0;
    public static long lastUploadTime = 0;

    /**
     * Builds and caches an entry on the first lookup of str. cacheVersionInfo stores it under the
     * ModuleInfo's own module id and stores nothing for a null ModuleInfo, so the result is null
     * unless an entry now exists under str itself. A miss also repeats the build on the next call.
     */
    public static VersionInfo getVersionInfo(String str) {
        if (!versionInfoMap.containsKey(str)) {
            cacheVersionInfo(com.vivo.vcodeimpl.core.f_2.c(str));
        }
        return versionInfoMap.get(str);
    }

    public static void setCommonParams(PostEventDataDto postEventDataDto, String str, VersionInfo versionInfo) {
        String str2 = logTag;
        LogUtil.d(str2, "setCommonParams versionInfo:" + versionInfo);
        // A null ModuleConfig ends the call with no fields set.
        ModuleConfig moduleConfigE = com.vivo.vcodeimpl.config.b_2.c().e(str);
        if (moduleConfigE == null) {
            LogUtil.e(str2, "setCommonParams config is null!!");
            return;
        }
        ModuleInfo moduleInfoC = com.vivo.vcodeimpl.core.f_2.c(str);
        // A null ModuleInfo is only logged, and fillParams then skips the module-based fields mpkg
        // and mid.
        if (moduleInfoC == null) {
            LogUtil.e(str2, "setCommonParams moduleInfo is null!!");
        }
        ArrayList<String> arrayListA = moduleConfigE.b().a();
        // A config without a field list gets ["*ALL*"], written back into the config so later
        // calls reuse it and every field is filled.
        if (arrayListA == null) {
            arrayListA = new ArrayList<>();
            arrayListA.add("*ALL*");
            moduleConfigE.b().a(arrayListA);
        }
        if (versionInfo == null) {
            // Falls back only to the cached entry, without building one as getVersionInfo would.
            // If none exists, the version-based fields stay unset.
            versionInfo = versionInfoMap.get(str);
        }
        fillParams(postEventDataDto, moduleInfoC, versionInfo, arrayListA);
    }

    /**
     * Copies the fixed request fields from paramMap and picks one device id. When SystemUtil
     * reports overseas, the order is guid, then asid, then a UUID from SystemUtil; otherwise it is
     * vaid, then that UUID. Each step moves on when its value is null or empty.
     */
    public static void setRequestParams(RequestConfigDto requestConfigDto) {
        requestConfigDto.setAdro(paramMap.get("adro"));
        requestConfigDto.setPrd(paramMap.get("prd"));
        String did;
        if (SystemUtil.isOversea()) {
            did = IdentifierManager.getInstance().getGuid();
            if (!TextUtils.isEmpty(did)) {
                LogUtil.d(logTag, "request did is guid");
            } else {
                did = IdentifierManager.getInstance().getAsid();
                if (!TextUtils.isEmpty(did)) {
                    LogUtil.d(logTag, "request did is NGuid");
                } else {
                    LogUtil.d(logTag, "request did is uuid");
                    did = SystemUtil.getUUID(TrackerConfigImpl.getInstance().getContext());
                }
            }
        } else {
            did = IdentifierManager.getInstance().getVaid();
            if (!TextUtils.isEmpty(did)) {
                LogUtil.d(logTag, "request did is vaid");
            } else {
                LogUtil.d(logTag, "request did is uuid");
                did = SystemUtil.getUUID(TrackerConfigImpl.getInstance().getContext());
            }
        }
        requestConfigDto.setDid(did);
        requestConfigDto.setCm(paramMap.get("cm"));
        requestConfigDto.setSvs(paramMap.get("svs"));
        requestConfigDto.setRom(paramMap.get("rom"));
        requestConfigDto.setdType(paramMap.get("dType"));
    }

    /**
     * Walks the field names in list order and sets the matching DTO field. Unknown names hit
     * default and are ignored, and a repeated name just sets the field again. Values come from
     * paramMap, the SIM helpers, the version and module info, or the clock. getClass() on each
     * name makes a null entry throw NullPointerException, which is not caught here.
     */
    public static void fillParams(PostEventDataDto postEventDataDto, ModuleInfo moduleInfo, VersionInfo versionInfo, ArrayList<String> arrayList) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // ec is set on every call, whatever the field list holds.
        postEventDataDto.setExtCom(paramMap.get("ec"));
        String pID = paramMap.get("custom");
        Iterator<String> it = arrayList.iterator();
        while (it.hasNext()) {
            String next = it.next();
            next.getClass();
            switch (next) {
                case "custom":
                    // The custom value is left unset when it is empty or the literal "unknown".
                    if (!TextUtils.isEmpty(pID) && !"unknown".equals(pID)) {
                        postEventDataDto.setCustom(pID);
                    }
                    break;
                case "s1Time":
                    postEventDataDto.setS1Time(DeviceUtil.getSimTime1(context));
                    break;
                case "s1Type":
                    postEventDataDto.setS1Type(DeviceUtil.getSimId1(context));
                    break;
                case "s2Type":
                    postEventDataDto.setS2Type(DeviceUtil.getSimId2(context));
                    break;
                case "s2Time":
                    postEventDataDto.setS2Time(DeviceUtil.getSimTime2(context));
                    break;
                case "adro":
                    postEventDataDto.setAdro(paramMap.get("adro"));
                    break;
                case "cm":
                    postEventDataDto.setCm(paramMap.get("cm"));
                    break;
                case "et":
                    // et is SystemUtil's elapsed time, separate from the wall-clock value tr.
                    postEventDataDto.setEt(SystemUtil.getElapsedTime());
                    break;
                case "dType":
                    postEventDataDto.setDType(paramMap.get("dType"));
                    break;
                case "p":
                    postEventDataDto.setP(paramMap.get("p"));
                    break;
                case "sdk":
                    if (versionInfo != null) {
                        postEventDataDto.setSdk(versionInfo.getSdk());
                    }
                    break;
                case "tier":
                    postEventDataDto.setTier(paramMap.get("tier"));
                    break;
                case "model":
                    postEventDataDto.setModel(paramMap.get("model"));
                    break;
                case "mvn":
                    if (versionInfo != null) {
                        postEventDataDto.setMvn(versionInfo.getMvn());
                    }
                    break;
                case "mpkg":
                    if (moduleInfo != null) {
                        postEventDataDto.setMpkg(moduleInfo.getPkgName());
                    }
                    break;
                case "mvc":
                    if (versionInfo != null) {
                        postEventDataDto.setMvc(versionInfo.getMvc());
                    }
                    break;
                case "tr":
                    // tr is the current epoch time in milliseconds, taken when this name is
                    // reached.
                    postEventDataDto.setTr(String.valueOf(System.currentTimeMillis()));
                    break;
                case "rom":
                    postEventDataDto.setRom(paramMap.get("rom"));
                    break;
                case "ps":
                    postEventDataDto.setPs(paramMap.get("ps"));
                    break;
                case "nr":
                    // nr is the network subtype number stored as a string.
                    postEventDataDto.setNr(String.valueOf(NetworkUtils.getNetWorkSubType()));
                    break;
                case "svs":
                    if (versionInfo != null) {
                        postEventDataDto.setSvs(versionInfo.getSys());
                    }
                    break;
                case "implVer":
                    if (versionInfo != null) {
                        postEventDataDto.setImplVer(versionInfo.getImplVer());
                    }
                    break;
                case "mid":
                    if (moduleInfo != null) {
                        postEventDataDto.setMid(moduleInfo.getModuleId());
                    }
                    break;
                case "osn":
                    postEventDataDto.setOsn(paramMap.get("osn"));
                    break;
                case "osv":
                    postEventDataDto.setOsv(paramMap.get("osv"));
                    break;
                case "prd":
                    postEventDataDto.setPrd(paramMap.get("prd"));
                    break;
                // The wildcard sets every field the single-name cases can set, with the same null
                // and "unknown" checks, wherever it appears in the list. Names before it have
                // already been applied and are simply overwritten.
                case "*ALL*":
                    postEventDataDto.setAdro(paramMap.get("adro"));
                    postEventDataDto.setPrd(paramMap.get("prd"));
                    postEventDataDto.setModel(paramMap.get("model"));
                    postEventDataDto.setCm(paramMap.get("cm"));
                    postEventDataDto.setEt(SystemUtil.getElapsedTime());
                    postEventDataDto.setP(paramMap.get("p"));
                    postEventDataDto.setRom(paramMap.get("rom"));
                    if (!TextUtils.isEmpty(pID) && !"unknown".equals(pID)) {
                        postEventDataDto.setCustom(pID);
                    }
                    postEventDataDto.setS1Time(DeviceUtil.getSimTime1(context));
                    postEventDataDto.setS1Type(DeviceUtil.getSimId1(context));
                    postEventDataDto.setS2Time(DeviceUtil.getSimTime2(context));
                    postEventDataDto.setS2Type(DeviceUtil.getSimId2(context));
                    if (versionInfo != null) {
                        postEventDataDto.setSvs(versionInfo.getSys());
                        postEventDataDto.setSdk(versionInfo.getSdk());
                        postEventDataDto.setImplVer(versionInfo.getImplVer());
                        postEventDataDto.setMvc(versionInfo.getMvc());
                        postEventDataDto.setMvn(versionInfo.getMvn());
                    }
                    postEventDataDto.setPs(paramMap.get("ps"));
                    postEventDataDto.setNr(String.valueOf(NetworkUtils.getNetWorkSubType()));
                    postEventDataDto.setTr(String.valueOf(System.currentTimeMillis()));
                    if (moduleInfo != null) {
                        postEventDataDto.setMid(moduleInfo.getModuleId());
                        postEventDataDto.setMpkg(moduleInfo.getPkgName());
                    }
                    postEventDataDto.setTier(paramMap.get("tier"));
                    postEventDataDto.setOsn(paramMap.get("osn"));
                    postEventDataDto.setOsv(paramMap.get("osv"));
                    postEventDataDto.setDType(paramMap.get("dType"));
                    // Everything is already set, so the remaining entries are skipped
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the part after the single '|' in a value such as "x|00003", which gives "3"; both
     * "00041" and "00004" give "4". Empty input, a part count other than two, or an unlisted code
     * gives "1". For example "a|" splits to one part because split drops the trailing empty
     * string. The bar is escaped because split takes a regular expression.
     */
    public static String getDeviceTypeCode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "1";
        }
        String[] strArrSplit = str.split("\\|");
        if (strArrSplit.length != 2) {
            return "1";
        }
        String str2 = strArrSplit[1];
        str2.getClass();
        switch (str2) {
            case "00002":
                return "2";
            case "00041":
                return "4";
            case "00003":
                return "3";
            case "00004":
                return "4";
            default:
                return "1";
        }
    }

    /**
     * Takes svs, sdk and implVer from paramMap, and mvn and mvc from the module. With a null
     * ModuleInfo the object is built but not stored. A JSON conversion failure is only logged,
     * leaving the VersionInfo cached without a matching JSON entry.
     */
    public static void cacheVersionInfo(ModuleInfo moduleInfo) {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setSys(paramMap.get("svs"));
        versionInfo.setSdk(paramMap.get("sdk"));
        versionInfo.setImplVer(paramMap.get("implVer"));
        if (moduleInfo != null) {
            versionInfo.setMvn(moduleInfo.getVersionName());
            versionInfo.setMvc(moduleInfo.getVersionCode());
        }
        if (moduleInfo != null) {
            versionInfoMap.put(moduleInfo.getModuleId(), versionInfo);
            try {
                versionJsonMap.put(moduleInfo.getModuleId(), JsonUtil.versionInfo2json(versionInfo));
            } catch (Exception e) {
                LogUtil.e(logTag, "JsonJson parse error");
            }
        }
    }

    /**
     * Adds only the identifiers the event's config lists, one per name. A null module config, a
     * null event config or an empty list returns with nothing set, and unknown names are ignored.
     * Each value is fetched from IdentifierManager at call time and passed on even when null.
     */
    public static void setEventParams(PostEventDataDto.PostEvent postEvent, String str, String str2) {
        ModuleConfig moduleConfigE = com.vivo.vcodeimpl.config.b_2.c().e(str);
        String str3 = logTag;
        if (moduleConfigE == null) {
            LogUtil.e(str3, "setEventParams config is null!!");
            return;
        }
        ModuleConfig.EventConfig eventConfigA = moduleConfigE.a(str2);
        if (eventConfigA == null) {
            LogUtil.e(str3, "setEventParams eConfig is null!!");
            return;
        }
        ArrayList<String> arrayListC = eventConfigA.c();
        if (arrayListC == null || arrayListC.isEmpty()) {
            return;
        }
        Iterator<String> it = arrayListC.iterator();
        while (it.hasNext()) {
            String next = it.next();
            next.getClass();
            switch (next) {
                case "did":
                    postEvent.setDid(IdentifierManager.getInstance().getDid());
                    break;
                case "e":
                    postEvent.setE(IdentifierManager.getInstance().getEmmcid());
                    break;
                case "sn":
                    postEvent.setSn(IdentifierManager.getInstance().getSn());
                    break;
                case "vaid":
                    postEvent.setVaid(IdentifierManager.getInstance().getVaid());
                    break;
                case "oaid":
                    postEvent.setOaid(IdentifierManager.getInstance().getOaid());
                    break;
                case "gaid":
                    postEvent.setGaid(IdentifierManager.getInstance().getGaid());
                    break;
                case "guid":
                    postEvent.setGuid(IdentifierManager.getInstance().getGuid());
                    break;
                case "asid":
                    postEvent.setAsid(IdentifierManager.getInstance().getAsid());
                    break;
                case "aaid":
                    postEvent.setAaid(IdentifierManager.getInstance().getAaid());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds only identifiers that are non-empty at the time of the call, under the same short keys
     * setEventParams uses. Returns null when building the JSON throws, so callers must handle
     * null.
     */
    public static String buildIdentifierJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getDid())) {
                jSONObject.put("did", IdentifierManager.getInstance().getDid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getEmmcid())) {
                jSONObject.put("e", IdentifierManager.getInstance().getEmmcid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getVaid())) {
                jSONObject.put("vaid", IdentifierManager.getInstance().getVaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getOaid())) {
                jSONObject.put("oaid", IdentifierManager.getInstance().getOaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getAaid())) {
                jSONObject.put("aaid", IdentifierManager.getInstance().getAaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getGaid())) {
                jSONObject.put("gaid", IdentifierManager.getInstance().getGaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getGuid())) {
                jSONObject.put("guid", IdentifierManager.getInstance().getGuid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getAsid())) {
                jSONObject.put("asid", IdentifierManager.getInstance().getAsid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getSn())) {
                jSONObject.put("sn", IdentifierManager.getInstance().getSn());
            }
            // An object with no identifiers gives null rather than "{}".
            if (jSONObject.length() > 0) {
                return jSONObject.toString();
            }
            return null;
        } catch (Exception e) {
            LogUtil.e(logTag, " identifier 2 json error");
            return null;
        }
    }

    /**
     * A random UUID in its standard 36-character text form, with hyphens in the 8-4-4-4-12 layout.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
