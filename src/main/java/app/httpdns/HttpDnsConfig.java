/*
 * Holds the HTTP-DNS settings as annotated fields, which the preference-backed base class persists
 * under the file name given on the class. The constructor restores each annotated field from
 * storage while the inherited initialized flag is unset, guarded by the inherited lock. During
 * that restore, group 1 string fields are decrypted and rejected if the result is unusable.
 * markUpdated stamps the time, resets the expiry count and commits. Derived values, such as the
 * error-IP array and the parsed domain lists, are cached in plain fields beside the stored strings
 * they come from.
 */
package app.httpdns;

import android.content.Context;
import android.text.TextUtils;

import app.dns.PreferenceCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import sysutil.DnsRecordUtils;
import sysutil.KeyStoreUtil;

import log.dlog.DLog;

@PreferenceCache.PreferenceFile("http-dns-config")
public final class HttpDnsConfig extends PreferenceCache {
    /**
     * 60 000 milliseconds.
     */
    public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1L);

    /**
     * The default 00000 makes hasAccount return false.
     */
    @PreferenceField(group = 1, value = "accountId")
    public String accountId = "00000";

    @PreferenceField("allowHttpOnly")
    public boolean allowHttpOnly;

    @PreferenceField("backDomains")
    public String backDomains;

    @PreferenceField("blackList")
    public String blackList;

    @PreferenceField("cacheTime")
    public int cacheTime = 1;

    @PreferenceField("dataVersion")
    public String dataVersion;

    @PreferenceField("delayTime")
    public int delayTime;

    @PreferenceField("errorIpsOrRegexs")
    public String errorIpsOrRegexs;

    /**
     * Lazy split of errorIpsOrRegexs, filled by getErrorIpsOrRegexs.
     */
    public String[] errorIpsArray;
    public Map<String, List<String>> ipCache;
    @PreferenceField("expireCount")
    public int expireCount = 0;

    @PreferenceField("expireTime")
    public int expireTime;

    @PreferenceField("firstEnable")
    public int firstEnable;

    @PreferenceField("forbiden")
    public int forbiden;

    @PreferenceField("httpServerIps")
    public String httpServerIps;

    @PreferenceField("httpsServerIps")
    public String httpsServerIps;

    @PreferenceField("ipDirectGuaranteedEnable")
    public boolean ipDirectGuaranteedEnable;

    @PreferenceField("ipDirectStrategy")
    public String ipDirectStrategy;

    public Map<String, String> directIpMap;

    @PreferenceField("last-update-time")
    public long lastUpdateTime = 0;

    @PreferenceField("monitorSwitch")
    public boolean monitorSwitch;

    @PreferenceField("optimisticList")
    public String optimisticList;

    @PreferenceField("optimisticSwitch")
    public boolean optimisticSwitch;

    @PreferenceField("optimisticTime")
    public int optimisticTime;
    /**
     * Parsed form of preParseDomains, filled once by ConfigUpdater.preParseDomains; null means not
     * yet parsed.
     */
    public ArrayList preParseList;
    @PreferenceField("preParseDomains")
    public String preParseDomains;

    @PreferenceField("preParseSwitch")
    public boolean preParseSwitch;

    /**
     * Provider 1 makes ConfigUpdater send lookups with request mode 1.
     */
    @PreferenceField("provider")
    public int provider = 1;

    /**
     * Kept as a string; getSampleRatio parses it and falls back to 100.
     */
    @PreferenceField("SampleRatio")
    public String sampleRatio = "100";

    /**
     * Scheme 2 selects httpsServerIps in isAvailable; any other value uses httpServerIps.
     */
    @PreferenceField("scheme")
    public int scheme = 1;
    @PreferenceField(group = 1, value = "secret")
    public String secret;

    @PreferenceField(group = 1, value = "token")
    public String token;
    public ArrayList whiteList;
    public ArrayList optimisticDomainList;

    /**
     * Volatile state flag; markUpdated sets it to 2.
     */
    public volatile int updateState = 0;

    public HttpDnsConfig(Context context, String name) {
        super(context, name);
        // The lock and the initialized flag come from the base class; together they make the
        // restore below run only while initialized is unset.
        synchronized (lock) {
            if (this.fieldMap == null) {
                // The annotated-field map is built once and reused.
                this.fieldMap = collectAnnotatedFields();
            }
            if (!initialized) {
                // Restore each annotated field from storage; strings of group 1 are stored encrypted.
                for (Map.Entry entry : this.fieldMap.entrySet()) {
                    String key = (String) entry.getKey();
                    PreferenceCache.FieldInfo info = (PreferenceCache.FieldInfo) entry.getValue();
                    Field field = info.field;
                    // The field's current value is its initializer default, and it is passed to
                    // readValue as the fallback.
                    Object current = null;
                    try {
                        field.setAccessible(true);
                        current = field.get(this);
                    } catch (Throwable ignored) {
                    }
                    info.value = current;
                    Object stored = readValue(key, info.type, current);
                    // Decrypts only when storage returned a different object than the default, the
                    // field is in group 1 and its type code is 1. When readValue hands back the
                    // default object itself, nothing is decrypted.
                    if (stored != null && stored != info.value && info.group == 1 && info.type == 1) {
                        String decrypted;
                        Field target;
                        try {
                            decrypted = KeyStoreUtil.decrypt((String) stored);
                            // An empty or non-ASCII result skips the field and leaves its default.
                            // The pattern must match the whole string, so a single non-ASCII
                            // character is enough to reject it.
                            if (TextUtils.isEmpty(decrypted) || !decrypted.matches("\\A\\p{ASCII}*\\z")) {
                                if (DLog.logEnabled) {
                                    DLog.warn("Cache", key + " decrypt value is not ASCII characters");
                                }
                                continue;
                            }
                            target = info.field;
                        } catch (Exception e) {
                            if (DLog.logEnabled) {
                                DLog.writeLog(6, "Cache", "config decrypt failed! field:" + info.field.getName(), e);
                            }
                            continue;
                        }
                        try {
                            target.setAccessible(true);
                            target.set(this, decrypted);
                        } catch (Throwable ignored) {
                        }
                    } else {
                        // All other fields take the stored value directly. A failing reflective
                        // set, such as null into a primitive, is swallowed and keeps the default.
                        Field target = info.field;
                        try {
                            target.setAccessible(true);
                            target.set(this, stored);
                        } catch (Throwable ignored) {
                        }
                    }
                }
                initialized = true;
            }
        }
        if (DLog.logEnabled) {
            // An empty name falls back to the package name in the log; toString masks secret and
            // token.
            DLog.info("Config", "load local config [" + (TextUtils.isEmpty(name) ? context.getPackageName() : name) + "]: " + toString());
        }
    }

    public String[] getErrorIpsOrRegexs() {
        // Computed once; later edits to errorIpsOrRegexs are not seen until errorIpsArray is set
        // back to null.
        if (this.errorIpsArray == null) {
            this.errorIpsArray = DnsRecordUtils.split(this.errorIpsOrRegexs);
        }
        return this.errorIpsArray;
    }

    /**
     * Usable for HTTP-DNS lookups: an account and at least one DNS server for the scheme
     * (httpsServerIps for scheme 2, httpServerIps otherwise).
     */
    public boolean isAvailable() {
        String servers = this.scheme == 2 ? this.httpsServerIps : this.httpServerIps;
        return hasAccount() && DnsRecordUtils.split(servers).length > 0;
    }

    public int getSampleRatio() {
        try {
            // A null or non-numeric string throws NumberFormatException, which gives 100; "50"
            // parses to 50.
            return Integer.parseInt(this.sampleRatio);
        } catch (NumberFormatException e) {
            DLog.error("Config", "getSampleRatio has exception:" + e.getMessage());
            return 100;
        }
    }

    public boolean hasAccount() {
        // False when accountId is the 00000 default or the secret is null or empty; accountId must
        // not be null.
        return (this.accountId.equals("00000") || TextUtils.isEmpty(this.secret)) ? false : true;
    }

    public void markUpdated() {
        // The commit comes after stamping the time, clearing expireCount and setting updateState
        // to 2, so it sees the new values.
        this.lastUpdateTime = System.currentTimeMillis();
        this.expireCount = 0;
        this.updateState = 2;
        if (DLog.logEnabled) {
            DLog.info("Config", "update config:" + toString());
        }
        commitChanges();
    }

    @Override
    public String toString() {
        return "Config{updateTime=" + this.lastUpdateTime + ", provider=" + this.provider + ", strategy=" + this.firstEnable + ", cacheTime=" + this.cacheTime + ", scheme=" + this.scheme + ", expireTime=" + this.expireTime + ", expireCount=" + this.expireCount + ", forbiden=" + this.forbiden + ", monitorSwitch=" + this.monitorSwitch + ", accountId='" + this.accountId + '\'' + ", secret='" + "***" + '\'' + ", token='" + "***" + '\'' + ", httpServerIps='" + this.httpServerIps + '\'' + ", httpsServerIps='" + this.httpsServerIps + '\'' + ", dataVersion='" + this.dataVersion + '\'' + ", allowHttpOnly=" + this.allowHttpOnly + ", whiteList=" + this.blackList + ", optimisticSwitch=" + this.optimisticSwitch + ", optimisticTime=" + this.optimisticTime + ", optimisticList=" + this.optimisticList + ", errorIpsStr='" + this.errorIpsOrRegexs + '\'' + ", dispersionDuration=" + 0 + ", backDomains='" + this.backDomains + '\'' + ", preParseSwitch=" + this.preParseSwitch + ", preParseDomains='" + this.preParseDomains + '\'' + ", ipDirectGuaranteedEnable=" + this.ipDirectGuaranteedEnable + ", directGuaranteedDomainIps='" + this.ipDirectStrategy + '\'' + ", errorIpsOrRegexs=" + Arrays.toString(this.errorIpsArray) + '}';
    }
}
