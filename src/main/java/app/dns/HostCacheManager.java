/*
 * Builds the in-memory host cache and its per-process SQLite store. The constructor resolves the
 * package name and process name through the dispatcher's ProcessInfo and caches both there. It
 * derives a database suffix from the part of the process name after ':' and creates the
 * HostDbHelper with that suffix. It then starts a single-thread executor and queues a
 * DnsCacheLoader with the updater's config, so loading runs on that worker thread.
 */
package app.dns;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import httpdns.DnsDispatcher;
import app.httpdns.HttpDnsConfig;
import log.dlog.DLog;
import sysutil.DnsRecordUtils;
import sysutil.ProcessInfo;

public final class HostCacheManager {
    public final ConcurrentHashMap<String, HostRecord> hosts = new ConcurrentHashMap<>();
    /**
     * hostMap is the same map object as hosts, not a copy, so writes through either name show
     * through the other.
     */
    public final ConcurrentHashMap<String, HostRecord> hostMap = hosts;
    public final HostDbHelper dbHelper;
    public ThreadPoolExecutor executor;

    public HostCacheManager(Context context, DnsDispatcher dispatcher) {
        ProcessInfo processInfo = dispatcher.processInfo;
        if (!TextUtils.isEmpty(null)) {
            context.getPackageName();
            throw null;
        }
        String suffix = "".replaceAll("\\.", "-");
        // The package name is looked up once and stored on ProcessInfo; an empty result leaves the
        // field untouched.
        if (TextUtils.isEmpty(processInfo.packageName)) {
            String name = processInfo.context.getPackageName();
            if (!TextUtils.isEmpty(name)) {
                processInfo.packageName = name;
            }
        }
        String packageName = processInfo.packageName;
        if (TextUtils.isEmpty(processInfo.processName)) {
            // Resolution runs under ProcessInfo's lock and tries three sources in order, falling
            // through on an empty name. It starts with Application.getProcessName, which exists
            // only from API 28 and may throw, then tries the two ProcessInfo lookups.
            synchronized (processInfo.lock) {
                String processName;
                try {
                    processName = Application.getProcessName();
                    if (TextUtils.isEmpty(processName)) {
                        processName = "";
                    }
                } catch (Throwable e) {
                    if (DLog.logEnabled) {
                        DLog.writeLog(6, "ProcessInfo", "getProcessNameByApplication", e);
                    }
                    processName = "";
                }
                if (TextUtils.isEmpty(processName)) {
                    processName = ProcessInfo.getCurrentProcessName();
                }
                if (TextUtils.isEmpty(processName)) {
                    processName = ProcessInfo.getProcessName(processInfo.context);
                }
                if (!TextUtils.isEmpty(processName)) {
                    processInfo.processName = processName;
                }
            }
        }
        // The main process uses no suffix, other processes use the part after ':'
        String processSuffix = processInfo.processName;
        // For package com.example and process com.example:push the suffix is push; a name with no
        // ':' after its first character is kept whole.
        if (packageName.equals(processSuffix)) {
            processSuffix = "";
        } else {
            int indexOf = processSuffix.indexOf(":");
            if (indexOf > 0) {
                processSuffix = processSuffix.substring(indexOf + 1);
            }
        }
        Pattern ipPattern = DnsRecordUtils.IP_PATTERN;
        // With suffix push this gives _push, and the helper then opens vhs_httpDns__push.db; the
        // main process gets an empty suffix and vhs_httpDns.db.
        String dbSuffix = (TextUtils.isEmpty(processSuffix) ? "" : "_" + processSuffix)
                + (!TextUtils.isEmpty(suffix) ? "_" + suffix : "");
        this.dbHelper = new HostDbHelper(context, dbSuffix);
        HttpDnsConfig config = dispatcher.updater.config;
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // One worker thread runs queued tasks one at a time in submission order, and it exits
        // after 60 idle seconds because core threads may time out.
        executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, workQueue, new DbThreadFactory());
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new DnsCacheLoader(this, new Object[0], config));
    }
}
