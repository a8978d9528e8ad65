/*
 * Builds the signed query parameters for a DNS lookup request and collects app and device identity
 * values. The constructor fills a ParamFields once from the Context, system properties and shared
 * preferences. buildParams runs per request and reads the config's provider, account id and secret
 * along with the request's URL, encode type and forceHttp flag. Only provider 1 yields a non-empty
 * map: the host, a timestamp two hours ahead, a lowercase hex SHA-256 signature of
 * "host-secret-timestamp" and the package name. Every value goes through ParamAppender, so a
 * missing or empty value leaves its key out rather than sending it blank.
 */
package app.sign;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.httpdns.HttpDnsConfig;
import app.config2.HttpRequest;
import log.dlog.DLog;
import sysutil.CommonUtil;
import sysutil.FbeUtil;
import sysutil.SystemProps;
import sysutil.VersionUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class ParamsImpl implements AppInfoHolder {
    /**
     * Filled once by the constructor; of its entries, buildParams reads only the package name,
     * which it sends as "from".
     */
    public final ParamFields fields;
    public final HttpDnsConfig config;

    /**
     * Collects every device value eagerly, so construction reads package info, system properties
     * and shared preferences and may write a new uid.
     */
    public ParamsImpl(Context context, HttpDnsConfig config) {
        this.fields = new ParamFields(context);
        this.config = config;
    }

    /**
     * Returns a new map on each call, never one shared between calls; keys are added in a fixed
     * order, but a HashMap keeps no iteration order.
     */
    public HashMap buildParams(HttpRequest request) {
        HashMap params = new HashMap();
        HttpDnsConfig config = this.config;
        // Any provider other than 1 gets only a warning and an empty map, so no host, timestamp or
        // sign is sent.
        if (config.provider == 1) {
            boolean logEnabled = DLog.logEnabled;
            if (logEnabled) {
                DLog.info("ParamsImpl", "provider: vivo自研VHS");
            }

            params = new HashMap();
            app.sign.ParamsImpl.ParamAppender appender = new app.sign.ParamsImpl.ParamAppender();
            // encodeType 0 sends account_id and 1 sends query=4; any other value sends neither.
            if (request.encodeType == 0) {
                appender.putIfNotEmpty("account_id", config.accountId, (Map) params);
            }

            if (request.encodeType == 1) {
                appender.putIfNotEmpty("query", "4", (Map) params);
            }

            appender.putIfNotEmpty("host", request.getUrl(), (Map) params);
            // Unix seconds plus 7200: at 1,000,000 s the result is "1007200". The same string is
            // both sent and signed, so the two always agree.
            long value = System.currentTimeMillis() / 1000L;
            long addition = TimeUnit.HOURS.toSeconds(2L);
            String sum = String.valueOf(value + addition);
            appender.putIfNotEmpty("timestamp", sum, (Map) params);
            String secret = this.config.secret;
            // Without a secret no sign key is added, but the other parameters are still returned.
            if (TextUtils.isEmpty(secret)) {
                if (logEnabled) {
                    DLog.error("ParamsImpl", "secret is null");
                }
            } else {
                boolean sensitiveLog = DLog.sensitiveLog;
                if (sensitiveLog) {
                    DLog.info("ParamsImpl", "host:" + request.getUrl());
                }

                if (sensitiveLog) {
                    DLog.info("ParamsImpl", "secret:****");
                }

                // With host "h", secret "s" and timestamp "1007200" the signed text is
                // "h-s-1007200"; changing the order or the dash separators changes the signature.
                String rawSign = request.getUrl() + "-" + this.config.secret + "-" + sum;
                MessageDigest digest;
                try {
                    digest = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException e) {
                    if (DLog.logEnabled) {
                        DLog.writeLog(6, "CommonUtil", "Cannot find digest algorithm", e);
                    }
                    digest = null;
                }

                String rawSignResult;
                // If SHA-256 is unavailable the result stays empty, and putIfNotEmpty then leaves
                // the sign key out.
                if (digest == null) {
                    rawSignResult = "";
                } else {
                    digest.update(rawSign.getBytes(), 0, rawSign.length());
                    byte[] hash = digest.digest();
                    // hex-encode the digest
                    char[] hex = new char[hash.length * 2];
                    // Each of the 32 digest bytes becomes two characters, giving 64 hex
                    // characters.
                    for (int index = 0; index < hash.length; index++) {
                        // Masking turns the signed byte into 0..255, e.g. byte -85 becomes 171
                        // (0xAB), so the shift and mask below never produce a negative index.
                        int octet = hash[index] & 0xff;
                        // High nibble first, then low: 0xAB picks HEX_DIGITS[10] then
                        // HEX_DIGITS[11]; both indexes stay within 0..15.
                        hex[index * 2] = CommonUtil.HEX_DIGITS[octet >>> 4];
                        hex[index * 2 + 1] = CommonUtil.HEX_DIGITS[octet & 0xf];
                    }
                    rawSignResult = new String(hex);
                }

                // Lowercasing makes the key lowercase whatever case HEX_DIGITS uses.
                String signKey = rawSignResult.toLowerCase();
                if (sensitiveLog) {
                    DLog.info("ParamsImpl", "signKey:" + signKey);
                }

                appender.putIfNotEmpty("sign", signKey, (Map) params);
            }

            // Only a true flag adds forceHttp; false leaves the key out rather than sending
            // "false".
            if (request.forceHttp) {
                appender.putIfNotEmpty("forceHttp", "true", (Map) params);
            }

            // Uses the package name the constructor resolved from the Context.
            appender.putIfNotEmpty("from", this.fields.appPackage.value, (Map) params);
        } else if (DLog.logEnabled) {
            DLog.warn("ParamsImpl", "provider invalid!");
        }

        return (HashMap) params;
    }

    /**
     * Stateless helper that writes a pair only when both key and value are non-empty; a later put
     * with the same key overwrites the earlier value.
     */
    public static final class ParamAppender {
        public ParamAppender() {
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, for the key and the value.
         */
        public void putIfNotEmpty(String key, String value, Map out) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                out.put("" + key, value);
            }

        }

        /**
         * A null entry, or one whose value is still null, adds nothing.
         */
        public void putEntry(Map out, ParamsImpl.ParamEntry entry) {
            if (entry != null) {
                String value = entry.value;
                this.putIfNotEmpty(entry.key, value, out);
            }
        }
    }

    /**
     * Key/value pair for the device fields; the key is fixed at construction and only the value
     * changes, through setValue.
     */
    public static final class ParamEntry implements Map.Entry {
        public final String key;
        public String value;

        public ParamEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Compares key and value against any Map.Entry, with two nulls counting as equal, so it
         * can match entries from other Map implementations.
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else {
                if (obj instanceof Map.Entry) {
                    Map.Entry e = (Map.Entry) obj;
                    Object k = this.getKey();
                    Object v = this.getValue();
                    if ((k != null ? !k.equals(e.getKey()) : k != e.getKey()) || (v != null ? !v.equals(e.getValue()) : v != e.getValue())) {
                        return false;
                    }

                    return true;
                }

                return false;
            }
        }

        public Object getKey() {
            return this.key;
        }

        public Object getValue() {
            return this.value;
        }

        /**
         * Accepts only a String or null, since any other type throws ClassCastException before the
         * value changes; returns the previous value.
         */
        public Object setValue(Object value) {
            String oldValue = this.value;
            this.value = (String) value;
            return oldValue;
        }
    }

    /**
     * Each entry pairs a parameter name with a value filled once by the constructor; a value that
     * is never resolved stays null.
     */
    public static final class ParamFields {
        public final ParamEntry appPackage;
        public final ParamEntry appVersion;
        public final ParamEntry httpDnsVersion;
        public final ParamEntry countryCode;
        public final ParamEntry androidSdk;
        public final ParamEntry marketName;
        public final ParamEntry vivoModel;
        public final ParamEntry buildVersion;
        public final ParamEntry uid;

        public ParamFields(Context context) {
            super();
            this.appPackage = new ParamEntry("strAppPackage", (String) null);
            this.appVersion = new ParamEntry("nAppVersion", (String) null);
            this.httpDnsVersion = new ParamEntry("nHttpDnsVersion", (String) null);
            this.countryCode = new ParamEntry("strCountryCode", (String) null);
            this.androidSdk = new ParamEntry("nAndroidSdkInt", (String) null);
            this.marketName = new ParamEntry("strMarketName", (String) null);
            this.vivoModel = new ParamEntry("strVivoModel", (String) null);
            this.buildVersion = new ParamEntry("strMarketName", (String) null);
            this.uid = new ParamEntry("uid", (String) null);
            // The entry was just created with a null value, so the package name always comes from
            // the Context here.
            String packageName = this.appPackage.value;
            this.appPackage.setValue(TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName);
            String versionCode;
            // A null Context yields "-1" and leaves the cache untouched.
            if (context == null) {
                versionCode = "-1";
            } else {
                // the version code is read once and cached
                if (VersionUtil.versionCode == null) {
                    PackageInfo packageInfo;
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        // A null PackageManager is treated like an unknown package and leads to
                        // -1.
                        if (packageManager != null) {
                            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                        } else {
                            packageInfo = null;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        if (DLog.logEnabled) {
                            DLog.writeLog(6, "VersionUtil", "getPackageInfo", e);
                        }
                        packageInfo = null;
                    }
                    // The result, including "-1" after a failed lookup, goes into a static field,
                    // so later instances reuse it without retrying.
                    VersionUtil.versionCode = String.valueOf(packageInfo != null ? packageInfo.versionCode : -1);
                }
                versionCode = VersionUtil.versionCode;
            }
            this.appVersion.setValue(versionCode);
            // A fixed number, not read from the device.
            this.httpDnsVersion.setValue(String.valueOf(2401));
            // Falls back to the literal "#**#" when the property is absent.
            this.countryCode.setValue(SystemProps.getString("ro.product.country.region", "#**#"));
            // Stores the release string from Build.VERSION.RELEASE, not the numeric SDK level.
            this.androidSdk.setValue("" + Build.VERSION.RELEASE);
            StringBuilder modelBuilder = new StringBuilder("");
            // The first property wins; if it is empty, the second property is tried with
            // Build.MODEL as its default.
            String model = SystemProps.getString("ro.product.model.bbk", "");
            if ("".equals(model)) {
                model = SystemProps.getString("ro.vivo.product.model", Build.MODEL);
            }

            // Spaces are stripped, e.g. "X 90 Pro" becomes "X90Pro"; an empty model becomes
            // "unknown".
            modelBuilder.append("".equals(model) ? "unknown" : model.replace(" ", ""));
            this.marketName.setValue(modelBuilder.toString());
            // Uses the first property when it is set and not "unknown"; otherwise the second
            // property, then Build.MODEL, then "UNKNOWN".
            String deviceName = SystemProps.getString("ro.vivo.internet.name", "unknown");
            if (!TextUtils.isEmpty(deviceName) && !"unknown".equals(deviceName)) {
                // The literal prefix word is added only when the name lacks it in any letter case,
                // so a name that already contains it stays unchanged.
                if (!(deviceName.toLowerCase().contains("vivo"))) {
                    deviceName = "vivo " + deviceName;
                }
            } else {
                deviceName = SystemProps.getString("ro.vivo.market.name", "unknown");
                if (!"unknown".equals(deviceName) && !TextUtils.isEmpty(deviceName)) {
                    if (!(deviceName.toLowerCase().contains("vivo"))) {
                        deviceName = "vivo " + deviceName;
                    }
                } else {
                    deviceName = Build.MODEL;
                }

                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = "UNKNOWN";
                }
            }

            if (!TextUtils.isEmpty(deviceName)) {
                this.vivoModel.setValue(deviceName);
            }

            // Three properties are tried in order and the first non-empty one wins, with "unknown"
            // as the last resort, so the check below always passes.
            String version = SystemProps.getString("persist.vivo.build.version", "");
            if ("".equals(version)) {
                version = SystemProps.getString("ro.vivo.product.version", "");
            }

            if ("".equals(version)) {
                version = SystemProps.getString("ro.build.version.bbk", "");
            }

            if ("".equals(version)) {
                version = "unknown";
            }

            if (!TextUtils.isEmpty(version)) {
                this.buildVersion.setValue(version);
            }

            String uidValue = "";
            SharedPreferences vivoUid = null;

            try {
                // Reads the stored uid from the "local-uid" preferences of the context returned by
                // FbeUtil.getStorageContext.
                vivoUid = FbeUtil.getStorageContext(context).getSharedPreferences("local-uid", 0);

                uidValue = vivoUid.getString("uid", "");
            } catch (Exception e) {
                // A failure is only logged; uidValue stays empty, so a new uid is generated below.
                DLog.error("ParamsImpl", "Values getSharedPreferences exception: " + e);
            }

            if (TextUtils.isEmpty(uidValue)) {
                // Builds a name-based (MD5, version 3) UUID from a random UUID, the current
                // nanoTime and four field values; the random part makes each generated uid
                // different.
                uidValue = UUID.nameUUIDFromBytes((UUID.randomUUID() + ":" + System.nanoTime() + ":" + this.appPackage.value + ":" + this.buildVersion.value + ":" + this.marketName.value + ":" + this.appVersion.value).getBytes()).toString();
                if (DLog.logEnabled) {
                    DLog.info("ParamsImpl", "uid：" + uidValue);
                }

                // If the preferences could not be opened the new uid is not saved, so the next
                // construction generates another one.
                if (vivoUid != null) {
                    // apply() writes to disk asynchronously, so a uid generated now may be lost if
                    // the process ends immediately.
                    vivoUid.edit().putString("uid", uidValue).apply();
                }
            }

            this.uid.setValue(uidValue);
        }
    }
}
