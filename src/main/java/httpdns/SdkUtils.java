/*
 * Gathers static helpers around the DNS service: rate-limited logging, reflective reads of a
 * system property and a device id, file hashing, removal of a provider package, and resolveHost,
 * the synchronous lookup entry. resolveHost picks a dispatcher from ServiceLocator and refuses
 * until its state is 2. It may then refresh or schedule a config update, rejects invalid or IP
 * hosts, and runs an HTTP DNS call that returns the IPs or an empty array. The instance side is a
 * ResponseParser that turns a comma-separated body into a host record.
 */
package httpdns;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.activity.result.LogHelper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import app.config2.HttpCallFactory;
import app.config2.HttpDnsRequest;
import app.config2.HttpRequest;
import app.config2.ServerList;
import app.dns.HostRecord;
import app.httpdns.ConfigUpdateTask;
import app.httpdns.ConfigUpdater;
import app.httpdns.HttpDnsConfig;
import app.parser.ResponseParser;
import app.weather.db.WeatherLog;
import log.dlog.DLog;
import log.throttle.LogRateLimiter;
import net.zalrorix.DnsInterceptorMonitor;
import result.DnsResult;

public class SdkUtils implements ResponseParser {
    /**
     * Blocks repeated attempts in uninstallProviderApk; only a failed attempt clears it.
     */
    public static boolean uninstalling;

    public static void logDebug(String tag, String msg) {
        String limiterTag = LogRateLimiter.tag;
        // Logs only when the rate limiter allows this tag or the sensitive test mode is on.
        if (LogRateLimiter.Holder.instance.shouldLog(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        String limiterTag = LogRateLimiter.tag;
        if (LogRateLimiter.Holder.instance.shouldLog(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(tag, msg);
        }
    }

    /**
     * Calls getEmmcId on a new instance of a device-info class found by reflection; if the class,
     * the method or the call fails, it logs the error and returns an empty string.
     */
    public static String readEmmcId() {
        String emmcId = "";
        try {
            Class<?> infoClass = Class.forName("android.util.FtDeviceInfo");
            emmcId = (String) infoClass.getMethod("getEmmcId", new Class[0]).invoke(infoClass.newInstance(), new Object[0]);
        } catch (Exception e) {
            WeatherLog.errorWithException("ReflectionUtils", "getEmmcIdForAndroidP Exception", e);
        }
        return emmcId;
    }

    /**
     * Returns an empty string when the path is not a regular file or reading or hashing fails;
     * otherwise returns the SHA-256 digest as 64 uppercase hex characters.
     */
    public static String getFileSha256(File file) {
        String hash = "";
        int index = 0;
        if (!file.isFile()) {
            return hash;
        }
        // Reads in 20 KB chunks and feeds only the bytes actually read into the digest.
        byte[] buffer = new byte[20480];
        MessageDigest messageDigest;
        String hex;
        byte[] digestBytes;
        int read = 0;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            FileInputStream fileInputStream = new FileInputStream(file);
            while (true) {
                read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
            fileInputStream.close();
            byte[] digest = messageDigest.digest();
            StringBuilder prefixBuilder = new StringBuilder();
            digestBytes = digest;
            prefixBuilder.append("");
            prefixBuilder.append("");
            prefixBuilder.append("");
            hash = prefixBuilder.toString();
            if (digestBytes != null && digestBytes.length > 0) {
                while (index < digestBytes.length) {
                    // Masking with 255 makes the byte unsigned: byte -6 gives "fa" and then "FA",
                    // and byte 10 gives "a", which is padded to "0A".
                    hex = Integer.toHexString(digestBytes[index] & 255);
                    hex = hex.toUpperCase();
                    StringBuilder hexBuilder = new StringBuilder();
                    hexBuilder.append(hash);
                    if (hex.length() < 2) {
                        hexBuilder.append(0);
                    }
                    hexBuilder.append(hex);
                    hash = hexBuilder.toString();
                    index++;
                }
            }
        } catch (Exception e) {
            // 读取失败时返回空串
        }
        return hash;
    }

    /**
     * Returns the host's IPs, or an empty array, never null, when init is not done, the host is
     * rejected, the call fails or no valid IP comes back.
     */
    public static String[] resolveHost(String host) {
        ServiceContext serviceContext = ServiceLocator.instance;
        DnsDispatcher dnsDispatcher = null;
        DnsDispatcher dispatcher;

        // Without a context, or with no dispatcher registered under the package key, the default
        // dispatcher from ServiceContext is used.
        if (serviceContext.context == null) {
            DLog.error("HttpDnsServiceImpl", "context is null!");
            dispatcher = serviceContext.dispatcher;
        } else {
            if (TextUtils.isEmpty("")) {
                dnsDispatcher = serviceContext.packageDispatchers.get(serviceContext.context.getPackageName());
            } else if (serviceContext.packageDispatchers.containsKey("")) {
                dnsDispatcher = serviceContext.packageDispatchers.get("");
            }

            if (dnsDispatcher == null) {
                DLog.error("HttpDnsServiceImpl", "package is not init:");
                dispatcher = serviceContext.dispatcher;
            } else {
                dispatcher = dnsDispatcher;
            }
        }

        DnsResult resp = null;
        // InitTask sets state to 2 at its end; calls made before that get an empty result.
        if (dispatcher.state != 2) {
            if (DLog.logEnabled) {
                DLog.error("Dispatcher", "dns result: host=" + host + ", request dns failed! for sdk is not init!");
            }
        } else {
            HttpDnsConfig config = dispatcher.updater.config;
            ConfigUpdater updater = dispatcher.updater;
            boolean logEnabled = DLog.logEnabled;
            if (logEnabled) {
                DLog.info("ConfigUpdater", "check update config, this "
                        + (updater.systemPersistent ? "is" : "is not") + " system persistent app");
            }

            // 按更新状态决定是否检查配置过期
            boolean skipCheck = !updater.systemPersistent
                    ? updater.config.updateState != 0
                    && (updater.config.updateState != 3 || updater.config.isAvailable())
                    : updater.config.updateState != 0 && updater.config.updateState != 3;
            // The expiry check runs when updateState is 0, or when it is 3 and either the app is
            // system persistent or the config is unavailable; for example, state 3 with a
            // non-persistent app and an available config skips it.
            if (!skipCheck) {
                if (updater.config == null) {
                    if (logEnabled) {
                        DLog.error("ConfigUpdater", "please first init SDK!");
                    }
                } else {
                    HttpDnsConfig current = updater.config;
                    int refreshGap = current.expireTime;
                    boolean expired;
                    // A negative refreshGap or an updateTime of 0 or less counts as expired.
                    // Otherwise, e.g. refreshGap 2 expires once |now - updateTime| reaches 2 ×
                    // one minute. The absolute value means a clock moved backward also counts.
                    if (refreshGap >= 0) {
                        long lastTime = current.lastUpdateTime;
                        long timeGap = refreshGap * HttpDnsConfig.ONE_MINUTE_MILLIS;
                        if (lastTime <= 0L) {
                            if (logEnabled) {
                                DLog.writeLog(3, "Config",
                                        "compareTime: request api config of refresh compare time, update time <= 0!!!",
                                        null);
                            }
                            expired = true;
                        } else {
                            long currentTimeMillis = System.currentTimeMillis();
                            long diff = Math.abs(currentTimeMillis - lastTime);
                            if (logEnabled) {
                                DLog.info("Config",
                                        "compare time of request api config of refresh, current time: "
                                        + currentTimeMillis + ", last time: " + lastTime + ", diff time:" + diff
                                        + ", timeGap: " + timeGap);
                            }
                            expired = diff >= timeGap;
                        }
                    } else {
                        expired = true;
                    }

                    // A config that has not expired but is unavailable is still handled as expired
                    // and moves to updateState 1.
                    if (!expired && updater.config.isAvailable()) {
                        if (logEnabled) {
                            DLog.info("ConfigUpdater", "config is not expired");
                        }
                        // With state 3, later calls from a non-persistent app skip the check while
                        // the config stays available.
                        updater.config.updateState = 3;
                    } else {
                        // While updateState stays 1, later calls skip the expiry check whether or
                        // not the app is persistent.
                        updater.config.updateState = 1;
                        HttpDnsConfig expiredConfig = updater.config;
                        // 有可用配置时累计过期次数，满 3 次才强制更新
                        boolean forceUpdate = true;
                        // With an available config, the first three expirations only bump
                        // expireCount and post a delayed update; the fourth resets the count to 0
                        // and forces one. commitChanges() stores each change. Without an available
                        // config, every expiry forces an update.
                        if (expiredConfig.isAvailable()) {
                            int count = expiredConfig.expireCount;
                            if (count >= 3) {
                                expiredConfig.expireCount = 0;
                                expiredConfig.commitChanges();
                            } else {
                                expiredConfig.expireCount = count + 1;
                                expiredConfig.commitChanges();
                                forceUpdate = false;
                            }
                        }
                        if (forceUpdate) {
                            if (logEnabled) {
                                DLog.error("ConfigUpdater", "force update config for expire count");
                            }
                            updater.updateConfig();
                        } else {
                            if (logEnabled) {
                                DLog.error("ConfigUpdater",
                                        "delay update config " + updater.config.delayTime + " minutes");
                            }
                            Handler handler = updater.handler;
                            ConfigUpdateTask task = new ConfigUpdateTask(updater);
                            long delayMinutes = updater.config.delayTime;
                            // Example: delayTime 5 posts the update 5 × 60000 = 300000 ms later on
                            // the handler thread that InitTask started.
                            handler.postDelayed(task, TimeUnit.MINUTES.toMillis(1L) * delayMinutes);
                        }
                    }
                }
            }

            if (DnsDispatcher.isHostIntercepted(host)) {
                if (logEnabled) {
                    DLog.error("Dispatcher", "dns result: host=" + host + ", request dns failed! for intercepted!");
                }
                resp = null;
            } else {
                HttpCallFactory factory = dispatcher.requester;
                HttpDnsConfig factoryConfig = factory.config;
                ServerList servers = new ServerList(factoryConfig, 2);
                // Any provider value other than 1 maps to flag 0.
                int providerFlag = factoryConfig.provider == 1 ? 1 : 0;
                HttpDnsRequest request = new HttpDnsRequest(
                        servers,
                        providerFlag,
                        host,
                        factory.dnsFactory,
                        factory.config
                );

                // A host that the list does not match is still requested, but the request is
                // marked localOnly.
                if (!DnsDispatcher.isInWhiteList(host, config)) {
                    if (logEnabled) {
                        DLog.error("Dispatcher", "host:" + host + " is not in white list! set local only");
                    }

                    request.localOnly = true;
                }

                request.unused = 14;

                // An IOException from the call is logged and yields an empty array; other
                // exceptions reach the caller.
                try {
                    resp = (DnsResult) dispatcher.requester.newCall(dispatcher, request,
                            new DnsInterceptorMonitor(dispatcher.collector)).execute();

                    if (logEnabled) {
                        // These checks only choose the log message; the return below repeats the
                        // same null and empty checks.
                        if (resp != null && resp.hostRecord != null) {
                            if (resp.hostRecord.hasNoValidIps()) {
                                DLog.error("Dispatcher", "dns result: host=" + host + ", request dns failed! ips is null");
                            } else {
                                DLog.info("Dispatcher", "dns result: host=" + host + ", request dns succeed!");
                            }
                        } else {
                            DLog.error("Dispatcher", "dns result: host=" + host + ", request dns failed! response is null");
                        }
                    }
                } catch (IOException e) {
                    if (DLog.logEnabled) {
                        DLog.error("Dispatcher", "dns result: host=" + host + ", request ip has error!" + e.toString());
                    }
                    resp = null;
                }
            }
        }

        return resp != null && resp.hostRecord != null && !resp.hostRecord.hasNoValidIps() ?
                resp.hostRecord.ips : new String[0];
    }

    /**
     * Calls the hidden SystemProperties.get(key, defaultValue) by reflection; any failure,
     * including a missing class or method, is logged and returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class classReflect = Class.forName("android.os.SystemProperties");
            Method getSystemPropertiesMethod = classReflect.getDeclaredMethod("get", new Class[]{String.class, String.class});
            getSystemPropertiesMethod.setAccessible(true);
            return (String) getSystemPropertiesMethod.invoke(null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            WeatherLog.error("ReflectionUtils", "getSystemProperties exception, e = " + e);
            return defaultValue;
        }
    }

    /**
     * Finds the first method named deletePackage on the runtime PackageManager class and invokes
     * it by reflection with a fixed package name, null and 0. Only an exception clears
     * uninstalling; if no such method exists, nothing runs and the flag stays set, so later calls
     * return at once.
     */
    public static void uninstallProviderApk(Context context) {
        WeatherLog.verbose("UninstallProviderUtils", "uninstallProviderApkBackground ****** start");
        if (!uninstalling) {
            uninstalling = true;
            try {
                Method method;
                PackageManager packageManager = context.getPackageManager();
                // getDeclaredMethods lists only the methods declared on that concrete class, not
                // inherited ones.
                Method[] declaredMethods = packageManager != null ? packageManager.getClass().getDeclaredMethods() : null;
                search:
                {
                    if (declaredMethods != null && declaredMethods.length > 0) {
                        int length = declaredMethods.length;
                        int i = 0;
                        while (i < length) {
                            Method candidate = declaredMethods[i];
                            if (candidate.getName().toString().equals("deletePackage")) {
                                method = candidate;
                                break search;
                            }
                            i++;
                        }
                    }
                    method = null;
                }
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(packageManager, new Object[]{"com.vivo.weather.provider", null, Integer.valueOf(0)});
                }
            } catch (Exception e) {
                LogHelper.logDebug(e, new StringBuilder("uninstall provider err "), "UninstallProviderUtils");
                uninstalling = false;
            }
        }
    }

    /**
     * Splits the body at commas: the part before the first comma holds IPs separated by
     * semicolons, and the second part is parsed as an int. For example, "a;b,300" gives IPs
     * {"a","b"} and 300, while a missing or non-numeric second part gives 0. Empty or null data
     * yields createForHost with the request URL.
     */
    @Override
    @NonNull
    public HostRecord parse(@NonNull DnsResult response, @NonNull final HttpRequest request, @Nullable final String data) {
        String[] split;

        if (TextUtils.isEmpty(data)) {
            return HostRecord.createForHost(request.getUrl());
        }

        split = data.split(",");
        int value = 0;
        if (split.length > 1) {
            try {
                value = Integer.parseInt(split[1]);
            } catch (Throwable e) {
                if (DLog.logEnabled) {
                    DLog.writeLog(6, "TecentParser", "convert parseInt exception!", e);
                }
                value = 0;
            }
        }

        return HostRecord.createNow(value, request.getUrl(), split[0].split(";"));
    }
}
