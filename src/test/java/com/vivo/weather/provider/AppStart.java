package com.vivo.weather.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (not a test; its name keeps it out of `mvn test`): Robolectric boots the app from
 * the real manifest, then this does what a caller would, as given in -Dcall, and prints what comes back.
 * <pre>
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dcall="CALL[ ; CALL...]"
 *   broadcast ACTION [extras]            e.g. broadcast com.vivo.weather.startlocation b:manual=true
 *   service CLASS ACTION [extras]         CLASS like .dataParse.WeatherHandleJobService
 *   query URI [projection=a,b] [where=..] [args=x,y] [sort=..] [limit=N]
 *   insert URI values | update URI values where=.. [args=..] | delete URI where=.. [args=..]
 *   aidl CLASS ...                        binds the service; the calls are added in aidl() below
 * extras/values: b:key=true s:key=text i:key=3 l:key=3 d:key=1.5 f:key=1.5; data=URI sets the intent
 * data (e.g. data=package:com.vivo.weather). Quote a value with spaces: where='name like ?'.
 * Content calls come from the app's own process, a system app, as on the device.
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String PKG = "com.vivo.weather.provider";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.ownCallsAsSystemApp();
        System.out.println("=== start log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg
                    + (item.throwable == null ? "" : " " + item.throwable));
        }
        ShadowLog.stream = System.out;
        for (Intent intent : settle()) {
            System.out.println("=== start-up service ran: " + describe(intent));
        }
        String calls = System.getProperty("call", "");
        for (String call : calls.split(";")) {
            List<String> args = tokens(call);
            if (args.isEmpty()) {
                continue;
            }
            System.out.println("=== call: " + args);
            // The broadcast the call itself sends is not listed again.
            int sent = shadowOf(app).getBroadcastIntents().size() + ("broadcast".equals(args.get(0)) ? 1 : 0);
            call(app, args);
            List<Intent> ran = settle();
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            for (Intent intent : broadcasts.subList(Math.min(sent, broadcasts.size()), broadcasts.size())) {
                System.out.println("=== broadcast: " + describe(intent));
            }
            for (Intent intent : ran) {
                System.out.println("=== service ran: " + describe(intent));
            }
            Intent activity;
            while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("=== activity started: " + describe(activity));
            }
        }
        ShadowLog.stream = null;
    }

    private static void call(Application app, List<String> args) throws Exception {
        String verb = args.get(0);
        ContentResolver resolver = app.getContentResolver();
        switch (verb) {
            case "broadcast":
                app.sendBroadcast(intent(new Intent(args.get(1)), args));
                return;
            case "service":
                app.startService(intent(new Intent(args.get(2))
                        .setComponent(new ComponentName(PKG, className(args.get(1)))), args));
                return;
            case "query": {
                String[] projection = list(opt(args, "projection"));
                try (Cursor c = resolver.query(Uri.parse(args.get(1)), projection, opt(args, "where"),
                        list(opt(args, "args")), opt(args, "sort"))) {
                    printRows(c, Integer.parseInt(opt(args, "limit") == null ? "20" : opt(args, "limit")));
                }
                return;
            }
            case "insert":
                System.out.println("=== inserted: " + resolver.insert(Uri.parse(args.get(1)), values(args)));
                return;
            case "update":
                System.out.println("=== updated rows: " + resolver.update(Uri.parse(args.get(1)), values(args),
                        opt(args, "where"), list(opt(args, "args"))));
                return;
            case "delete":
                System.out.println("=== deleted rows: " + resolver.delete(Uri.parse(args.get(1)),
                        opt(args, "where"), list(opt(args, "args"))));
                return;
            case "aidl": {
                Intent bind = new Intent().setComponent(new ComponentName(PKG, className(args.get(1))));
                IBinder binder = Robolectric.buildService(
                        Class.forName(className(args.get(1))).asSubclass(android.app.Service.class), bind)
                        .create().get().onBind(bind);
                aidl(binder, args.subList(2, args.size()));
                return;
            }
            default:
                throw new IllegalArgumentException("unknown call: " + verb);
        }
    }

    /**
     * Extension point for AIDL calls: args are the words after `aidl CLASS`; wrap binder with the
     * service's Stub.asInterface, make the call and print what it returns.
     */
    private static void aidl(IBinder binder, List<String> args) throws Exception {
        throw new UnsupportedOperationException("no AIDL call named " + args + " on " + binder);
    }

    /** Runs what the call queued (main looper, started services, the app's executors) until quiet. */
    private static List<Intent> settle() throws Exception {
        List<Intent> ran = new ArrayList<>();
        WeatherProviderApplication app = WeatherProviderApplication.instance;
        for (int i = 0; i < 300; i++) {
            List<Intent> now = AppHost.runStartedServices();
            ran.addAll(now);
            boolean busy = busy(app.executor) || busy(app.threadPool);
            if (now.isEmpty() && !busy && i > 0) {
                break;
            }
            Thread.sleep(busy ? 100 : 10);
        }
        return ran;
    }

    private static boolean busy(ExecutorService executor) {
        return executor instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) executor).getActiveCount() > 0
                || !((ThreadPoolExecutor) executor).getQueue().isEmpty());
    }

    private static void printRows(Cursor c, int limit) {
        if (c == null) {
            System.out.println("=== no cursor");
            return;
        }
        System.out.println("=== " + c.getCount() + " rows");
        while (c.moveToNext() && c.getPosition() < limit) {
            StringBuilder row = new StringBuilder("row " + c.getPosition() + ":");
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.append(' ').append(c.getColumnName(i)).append('=')
                        .append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : c.getString(i));
            }
            System.out.println(row);
        }
    }

    private static Intent intent(Intent intent, List<String> args) {
        for (String arg : args) {
            int colon = arg.indexOf(':');
            int eq = arg.indexOf('=');
            if (arg.startsWith("data=")) {
                intent.setData(Uri.parse(arg.substring(5)));
            } else if (colon == 1 && eq > 2) {
                String key = arg.substring(2, eq);
                String v = arg.substring(eq + 1);
                switch (arg.charAt(0)) {
                    case 'b': intent.putExtra(key, Boolean.parseBoolean(v)); break;
                    case 'i': intent.putExtra(key, Integer.parseInt(v)); break;
                    case 'l': intent.putExtra(key, Long.parseLong(v)); break;
                    case 'd': intent.putExtra(key, Double.parseDouble(v)); break;
                    case 'f': intent.putExtra(key, Float.parseFloat(v)); break;
                    default: intent.putExtra(key, v);
                }
            }
        }
        return intent;
    }

    private static ContentValues values(List<String> args) {
        Bundle extras = intent(new Intent(), args).getExtras();
        ContentValues values = new ContentValues();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (v instanceof Boolean) values.put(key, (Boolean) v);
                else if (v instanceof Integer) values.put(key, (Integer) v);
                else if (v instanceof Long) values.put(key, (Long) v);
                else if (v instanceof Double) values.put(key, (Double) v);
                else if (v instanceof Float) values.put(key, (Float) v);
                else values.put(key, String.valueOf(v));
            }
        }
        return values;
    }

    private static String describe(Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder s = new StringBuilder(intent.toString());
        if (extras != null) {
            for (String key : extras.keySet()) {
                s.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return s.toString();
    }

    private static String className(String name) {
        return name.startsWith(".") ? PKG + name : name;
    }

    private static String opt(List<String> args, String key) {
        for (String arg : args) {
            if (arg.startsWith(key + "=")) {
                return arg.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static String[] list(String value) {
        return value == null ? null : value.split(",");
    }

    /** Splits on blanks outside single quotes; the quotes are dropped. */
    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char ch : (line + " ").toCharArray()) {
            if (ch == '\'') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(ch) && !quoted) {
                if (any) {
                    out.add(cur.toString());
                }
                cur.setLength(0);
                any = false;
            } else {
                cur.append(ch);
                any = true;
            }
        }
        return out;
    }
}
