/*
 * Runs once on the dispatcher and builds its services in dependency order. It reads the app flags,
 * starts a handler thread for delayed config updates, then creates the config, the parameter
 * object from the config, and the call factory from both. Next it fills in the collector if one is
 * set, registers a default-network callback that keeps NetworkUtils2.networkName current, creates
 * the host cache manager and pre-parses domains. Setting dispatcher.state to 2 comes last, so
 * resolveHost refuses lookups until every field above is in place.
 */
package httpdns;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicReference;

import app.config2.HttpCallFactory;
import app.dns.HostCacheManager;
import app.httpdns.ConfigUpdater;
import app.httpdns.HttpDnsConfig;
import app.sign.ParamsImpl;
import log.dlog.DLog;
import monitor.DefaultCollector;
import network.NetworkMonitor;
import network.NetworkChangeCallback;
import network.NetworkUpdateAction;
import sysutil.NetworkUtils2;

public final class InitTask extends NamedTask {
    public final DnsDispatcher dispatcher;
    public final Context context;

    public InitTask(DnsDispatcher dispatcher, Object[] args, Context context) {
        // The name pattern has no format specifiers, so args does not change the thread name.
        super(args, "v-init-sdk");
        this.dispatcher = dispatcher;
        this.context = context;
    }

    @Override
    public final void doWork() {
        ConfigUpdater updater = dispatcher.updater;
        // Most steps use the dispatcher's context, while the network callback and the final log
        // use the context passed to this task.
        Context appContext = dispatcher.context;
        String packageName = appContext.getPackageName();
        ApplicationInfo applicationInfo;
        try {
            PackageManager packageManager = appContext.getPackageManager();
            if (packageManager != null) {
                // Any lookup failure leaves applicationInfo null, and systemPersistent then keeps
                // its earlier value.
                applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } else {
                applicationInfo = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (DLog.logEnabled) {
                DLog.writeLog(6, "VersionUtil", "getApplicationInfo", e);
            }
            applicationInfo = null;
        }
        if (applicationInfo != null) {
            // resolveHost reads systemPersistent to decide whether the expiry check still runs
            // when updateState is 3.
            int flags = applicationInfo.flags;
            // 同时为常驻应用与系统应用
            updater.systemPersistent = (flags & ApplicationInfo.FLAG_PERSISTENT) != 0
                    && (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (DLog.logEnabled) {
                DLog.info("ConfigUpdater",
                        "this " + (updater.systemPersistent ? "is" : "is not") + " system persistent app");
            }
        }
        // This thread's looper backs updater.handler, which resolveHost uses to post delayed
        // config updates.
        HandlerThread thread = new HandlerThread("v-delay-config");
        thread.start();
        updater.handler = new Handler(thread.getLooper());
        if (!TextUtils.isEmpty(null)) {
            appContext.getPackageName();
            throw null;
        }
        updater.config = new HttpDnsConfig(appContext, "".replaceAll("\\.", "-"));

        // Built after the config because it takes the config as input; the call factory on the
        // next step needs both.
        dispatcher.netState = new ParamsImpl(dispatcher.context, dispatcher.updater.config);

        dispatcher.requester = new HttpCallFactory(dispatcher.updater.config, dispatcher.netState);

        DefaultCollector collector = dispatcher.collector;
        // Only a collector set before init is filled in; its tracker flag becomes true when the
        // analytics class loads and otherwise stays unchanged.
        if (collector != null) {
            collector.config = dispatcher.updater.config;
            collector.callback = dispatcher.netState;
            collector.mContext = dispatcher.context;
            try {
                Class.forName("com.vivo.analytics.VivoSDKTracker");
                collector.mHasTracker = true;
            } catch (Throwable e) {
                if (DLog.logEnabled) {
                    DLog.error("DefaultCollector", "findSdkTracker throwable: " + e);
                }
            }
        }

        Context observerContext = dispatcher.context;
        NetworkMonitor observer = new NetworkMonitor(observerContext);
        // On each update rebuilds the network name: "" with no network info, still "" when not
        // connected, "wifi" or the SSID on Wi-Fi, "mobile" or a detailed form on mobile, and
        // "other" for any other type.
        NetworkUpdateAction action = new NetworkUpdateAction() {
            @Override
            public final void onUpdate() {
                InitTask task = InitTask.this;
                Context taskContext = task.context;
                // The bit with value 2 in the logger flags selects the detailed names.
                boolean detailed = (task.dispatcher.logger.flags & 2) != 0;
                NetworkInfo info = NetworkUtils2.getNetworkInfo(taskContext);
                AtomicReference<String> networkName = NetworkUtils2.networkName;
                String name = "";
                if (info == null) {
                    networkName.set("");
                } else {
                    resolve:
                    {
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            int type = info.getType();
                            if (type == ConnectivityManager.TYPE_WIFI) {
                                name = "wifi";
                                if (detailed) {
                                    try {
                                        WifiManager wifiManager = (WifiManager) taskContext.getApplicationContext()
                                                .getSystemService(Context.WIFI_SERVICE);
                                        if (wifiManager == null) {
                                            // Leaving the block keeps name as "wifi", and that
                                            // value is then stored; an exception in the lookup
                                            // also keeps "wifi".
                                            break resolve;
                                        }
                                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                                        if (connectionInfo == null) {
                                            break resolve;
                                        }
                                        name = connectionInfo.getSSID();
                                    } catch (Exception e) {
                                        if (DLog.logEnabled) {
                                            DLog.error("NetworkUtils", "getNetworkTypeName wifiManager has exception!" + e);
                                        }
                                    }
                                }
                            } else {
                                // With the bit off, a mobile connection gives "mobile"; with it
                                // on, extra info "net" and subtype "LTE" give "net_LTE".
                                name = type == ConnectivityManager.TYPE_MOBILE
                                        ? detailed ? info.getExtraInfo() + "_" + info.getSubtypeName() : "mobile"
                                        : "other";
                            }
                            if (DLog.logEnabled) {
                                DLog.info("NetworkUtils", "network name: " + name);
                            }
                        }
                    }
                    networkName.set(name);
                }
            }
        };
        // Registers only when the monitor has no callback yet; the network type is refreshed
        // before the callback is registered.
        if (observer.callback == null) {
            try {
                observer.callback = new NetworkChangeCallback(observer, action);
                NetworkUtils2.updateNetworkType(observerContext);
                ((ConnectivityManager) observerContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .registerDefaultNetworkCallback(observer.callback);
            } catch (Throwable e) {
                if (DLog.logEnabled) {
                    DLog.writeLog(6, "NetStateObserver", "register NetworkCallback Exception:", e);
                }
                // Any failure while registering stores a fixed fallback type code instead.
                NetworkUtils2.networkType.set(5);
            }
        }

        // The manager takes the dispatcher itself, so it is created after the fields above are
        // set.
        dispatcher.reporter = new HostCacheManager(dispatcher.context, dispatcher);

        // Runs before state becomes 2, so lookups start only after pre-parsing.
        dispatcher.updater.preParseDomains();

        dispatcher.state = 2;

        DLog.info("Dispatcher", "init vhs sdk succeed! "
                + (TextUtils.isEmpty(null) ? context.getPackageName() : null));
    }
}
