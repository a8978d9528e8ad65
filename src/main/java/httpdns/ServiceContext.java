/*
 * Holds one default dispatcher, the app context, and a concurrent map from package name to
 * dispatcher, which resolveHost checks before it falls back to the default.
 */
package httpdns;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceContext {
    public final DnsDispatcher dispatcher = new DnsDispatcher();
    public Context context;  // 应用的 Context
    // 对应包名和DnsDispatcher
    public final ConcurrentHashMap<String, DnsDispatcher> packageDispatchers = new ConcurrentHashMap<>();
}
