/*
 * Limits how many tasks run at once to maxRunning. enqueue starts a task at once when a slot is
 * free and otherwise parks it in waiting; each finished task then pulls waiting tasks in FIFO
 * order. Tasks run on a pool that never queues, so the cap comes only from these two deques, which
 * the instance lock guards. The class also holds the services that an init task fills in and a
 * volatile state that resolvers check. Static helpers match hosts against the list kept on the
 * config and reject invalid hosts or IP literals.
 */
package httpdns;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import app.config2.HttpCallFactory;
import app.dns.HostCacheManager;
import app.httpdns.ConfigUpdater;
import app.httpdns.HttpDnsConfig;
import app.request.ImplRequest;
import app.request.Request;
import app.sign.AppInfoHolder;
import log.dlog.DLog;
import monitor.DefaultCollector;
import sysutil.DnsRecordUtils;
import sysutil.ProcessInfo;

/**
 * 操作队列
 */
public final class DnsDispatcher {

    public final ArrayDeque<NamedTask> waiting = new ArrayDeque<>();  // 等待运行的任务队列；

    /**
     * running queue for current running tasks
     */
    public final ArrayDeque<NamedTask> running = new ArrayDeque<>();  // 正在运行的任务队列；

    /**
     * max task number running concurrently
     */
    public final int maxRunning = 16;

    /**
     * the worker executor
     */
    public final ThreadPoolExecutor executor;

    public final ConfigUpdater updater;
    public Context context;
    /**
     * Volatile, so a thread that reads 2 here, which the init task writes last, also sees every
     * field set before that write.
     */
    public volatile int state = 0;
    public AppInfoHolder netState;
    public HttpCallFactory requester;
    public DefaultCollector collector;
    public ProcessInfo processInfo;
    public Request logger;
    public HostCacheManager reporter;

    public static final ImplRequest LOGGER = new ImplRequest(new ImplRequest.ImplRequestBuilder());

    public DnsDispatcher() {
        ThreadPoolExecutor pool;
        // 以 SdkUtils 类锁串行创建线程池
        synchronized (SdkUtils.class) {
            // Core size 0 and a SynchronousQueue mean each execute hands the task to an idle
            // thread or starts a new one, and idle threads end after 60 seconds.
            pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new DaemonThreadFactory());
        }
        this.executor = pool;
        this.updater = new ConfigUpdater(this);
    }

    /**
     * Synchronized with finished, so the size check and the add cannot interleave with a slot
     * being freed.
     */
    public final synchronized void enqueue(NamedTask task) {
        if (running.size() < maxRunning) {
            running.add(task);
            execute(task);
        } else {
            waiting.add(task);  // 统一压入队列线程执行
        }
    }

    /**
     * Runs the task on the executor and frees its running slot when it ends, normally or not.
     */
    private void execute(final NamedTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    finished(task);
                }
            }
        });
    }

    /**
     * Removes a finished task from running and starts waiting tasks, in FIFO order, while fewer
     * than maxRunning run.
     */
    public final synchronized void finished(NamedTask task) {
        running.remove(task);
        while (running.size() < maxRunning && !waiting.isEmpty()) {
            NamedTask next = waiting.poll();
            running.add(next);
            execute(next);
        }
    }

    /**
     * Builds config.whiteList once from the JSON array text in config.blackList and caches it on
     * the config; set it back to null to rebuild it. Malformed JSON leaves an empty list, so every
     * host then returns false.
     */
    public static boolean isInWhiteList(String host, HttpDnsConfig config) {
        if (config.whiteList == null) {
            ArrayList<String> rules = new ArrayList<>();  // 初始化白名单
            if (!TextUtils.isEmpty(config.blackList)) {
                try {
                    JSONArray blackListArray = new JSONArray(config.blackList);
                    for (int i = 0; i < blackListArray.length(); i++) {
                        rules.add(blackListArray.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            config.whiteList = rules;
        }

        ArrayList<String> whiteList = config.whiteList;
        if (whiteList.isEmpty()) {
            return false;  // 白名单为空，不处理
        }

        for (String rule : whiteList) {
            if (TextUtils.isEmpty(rule)) {
                continue;
            }

            String regex = rule;
            // A leading star gets a dot in front, so "*.example.com" becomes the regex
            // ".*.example.com", which matches "x.example.com".
            if (regex.startsWith("*")) {
                regex = "." + regex;  // 转换为正则表达式
            }
            // The exact test compares the trimmed rule, while the regex test uses the rule
            // untrimmed.
            if (regex.trim().equals(host) || host.matches(regex)) {
                return true;  // 精确匹配或正则匹配成功都认为主机在白名单内；
            }
        }

        return false;
    }

    /**
     * Returns true to reject the host: either it fails the validity check or it is an IP literal.
     */
    public static boolean isHostIntercepted(String host) {
        if (!DnsRecordUtils.isValidHost(host)) {
            if (DLog.logEnabled)
                DLog.error("Dispatcher", "host is invalid! host:" + host);
            return true;
        }

        if (DnsRecordUtils.isValidIp(host)) {
            if (DLog.logEnabled)
                DLog.error("Dispatcher", "host is ip:" + host);
            return true;
        }

        return false;
    }

    /**
     * Returns the single shared instance, built when the class loads.
     */
    public static ImplRequest getLogger() {
        return LOGGER;
    }
}
