/*
 * Packs data posted from web page script into a JSON string for sending. buildPostString checks
 * the page host against a fixed list of domain suffixes. For pages off the list it wraps the data
 * as it is with ver 1. For pages on the list it parses args into a parameter list and passes it to
 * addCommonParams, whose output is wrapped with ver 4. addCommonParams fills a PostEventDataDto
 * with common parameters and any identifiers the args request, then nests it under the vcodesdk
 * key of the page's own JSON object.
 */
package webreport;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.f_2;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import util.ConfigFiller;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostStringBuilder {
    /**
     * Each suffix starts with a dot, so only hosts below one of these domains match; a host equal
     * to the bare domain, with no subdomain, fails the endsWith test.
     */
    public static final ArrayList trustedDomains;
    public static final String tag;

    static {
        String logTag = RuleUtil.genTag(PostStringBuilder.class);
        tag = logTag;
        ArrayList domains = new ArrayList();
        trustedDomains = domains;
        domains.add(".evmerel.com");
        domains.add(".vivo.com");
        domains.add(".vivo.com.cn");
        domains.add(".vivoglobal.com");
        domains.add(".vmic.xyz");
        domains.add(".vivo.xyz");
    }

    /**
     * Returns null when data is null, when the page is on the list but the tracker config or its
     * context is missing, when data is empty, or when args does not parse or holds no entries.
     */
    public static String buildPostString(String url, String data, String args) {
        if (data == null) {
            return null;
        }
        boolean isLogSensitiveTestMode = TestUtil.isLogSensitiveTestMode();
        String logTag = tag;
        if (isLogSensitiveTestMode) {
            LogUtil.d(logTag, "js origin args:" + args);
        }
        // only pages on these domains get the common parameters attached
        boolean trusted = false;
        if (!TextUtils.isEmpty(url)) {
            // A null or empty url, or one that Uri.parse leaves without a host, keeps the flag
            // false and takes the ver 1 path.
            String host = Uri.parse(url).getHost();
            if (host != null) {
                Iterator it = trustedDomains.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (host.endsWith((String) it.next())) {
                            trusted = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        String result = null;
        if (!trusted) {
            // For data {"k":1} from an unlisted page the result is {"data":"{\"k\":1}","ver":"1"}:
            // data is stored as a string, so its quotes are escaped rather than nested as an
            // object.
            JSONObject object = new JSONObject();
            try {
                object.put("data", data);
                object.put("ver", "1");
                return object.toString();
            } catch (JSONException e) {
                LogUtil.e(logTag, "pack post string error." + e.getMessage());
                return null;
            }
        }
        if (TrackerConfigImpl.getInstance() == null) {
            return null;
        }
        if (TrackerConfigImpl.getInstance().getContext() == null) {
            return null;
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // args must be a JSON array string such as ["#@#oaid"]; anything that fails to parse
            // lands in the outer catch and yields null.
            JSONArray array = new JSONArray(args);
            if (array.length() == 0) {
                LogUtil.d(logTag, "js args is null, return!");
                return null;
            }
            ArrayList<String> params = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i);
                if (value != null) {
                    params.add(value);
                }
            }
            try {
                // result is only assigned just before returning, so the inner catch below also
                // returns null.
                String withCommonParams = addCommonParams(data, params);
                JSONObject packed = new JSONObject();
                packed.put("data", withCommonParams);
                packed.put("ver", "4");
                result = packed.toString();
                return result;
            } catch (Exception e) {
                LogUtil.e(logTag, "js handle data error", e);
                return result;
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "add common params exception!", e);
            return null;
        }
    }

    /**
     * Returns data unchanged when it is empty, is not a JSON object, or when filling throws;
     * returns null only when the DTO serializes to an empty string. On success the page's object
     * keeps its own keys and gains a vcodesdk object.
     */
    public static String addCommonParams(String data, ArrayList<String> params) {
        String logTag = tag;
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(data);
        } catch (Exception ignored) {
            // not a JSON object, returned unchanged below
        }
        if (object == null) {
            return data;
        }
        try {
            PostEventDataDto dto = new PostEventDataDto();
            // The module id comes from the tracker's context, and ConfigFiller fills the DTO from
            // it and the version info before the identifier loop adds any requested identifiers.
            String moduleId = PackageUtil.getMyModuleId(TrackerConfigImpl.getInstance().getContext());
            VersionInfo versionInfo = ConfigFiller.getVersionInfo(moduleId);
            ConfigFiller.fillCommonParams(dto, f_2.c(moduleId), versionInfo, params);
            Iterator<String> it = params.iterator();
            while (it.hasNext()) {
                String next = it.next();
                // entries marked with "#@#" request the matching identifier
                if (next.contains("#@#")) {
                    // replace removes every marker, so "#@#sn" and "s#@#n" both select sn; names
                    // outside the switch, and entries without the marker, are ignored.
                    switch (next.replace("#@#", "")) {
                        case "did":
                            dto.setDid(IdentifierManager.getInstance().getDid());
                            break;
                        case "e":
                            dto.setE(IdentifierManager.getInstance().getEmmcid());
                            break;
                        case "sn":
                            dto.setSn(IdentifierManager.getInstance().getSn());
                            break;
                        case "vaid":
                            dto.setVaid(IdentifierManager.getInstance().getVaid());
                            break;
                        case "oaid":
                            dto.setOaid(IdentifierManager.getInstance().getOaid());
                            break;
                        case "aaid":
                            dto.setAaid(IdentifierManager.getInstance().getAaid());
                            break;
                        case "gaid":
                            dto.setGaid(IdentifierManager.getInstance().getGaid());
                            break;
                        case "guid":
                            dto.setGuid(IdentifierManager.getInstance().getGuid());
                            break;
                        case "asid":
                            dto.setAsid(IdentifierManager.getInstance().getAsid());
                            break;
                        default:
                            break;
                    }
                }
            }
            // These six fields are cleared after ConfigFiller has filled the DTO, so any values it
            // set for them do not reach dtoJson.
            dto.setMvn(null);
            dto.setMvc(null);
            dto.setMid(null);
            dto.setTr(null);
            dto.setCm(null);
            dto.setAdro(null);
            String dtoJson = JsonUtil.postEventDataDto2json(dto);
            if (TextUtils.isEmpty(dtoJson)) {
                LogUtil.e(logTag, " js postEvent error");
                return null;
            }
            object.put("vcodesdk", new JSONObject(dtoJson));
            return object.toString();
        } catch (Exception e) {
            LogUtil.e(logTag, "add common params exception.", e);
            return data;
        }
    }
}
