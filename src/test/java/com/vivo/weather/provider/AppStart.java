package com.vivo.weather.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;

import app.faultreport.ReportBuilder;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start command (not a test; its name keeps it out of `mvn test`): Robolectric boots the app from
 * the real manifest, then this does what a caller would, as given in -Dcall, and prints what comes back.
 * <pre>
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dcall="CALL[ ; CALL...]"
 *   broadcast ACTION [extras]            e.g. broadcast com.vivo.weather.startlocation b:manual=true
 *   service CLASS ACTION [extras]         CLASS like .dataParse.WeatherHandleJobService
 *   query URI [projection=a,b] [where=..] [args=x,y] [sort=..] [limit=N]
 *   insert URI values | update URI values where=.. [args=..] | delete URI where=.. [args=..]
 *   locate LAT LON [extras]               the startlocation broadcast, then the fix and its address (see locate())
 *   aidl CLASS CODE ...                   binds the service and calls it as a client does (see aidl() below)
 *   setting NAME VALUE                    Settings.System, e.g. setting user_experience_improve_plan 0
 * extras/values: b:key=true s:key=text i:key=3 l:key=3 d:key=1.5 f:key=1.5, S:key=a,b (string list),
 * m:key=1:2,3:4 (HashMap of ints), B:key='b:x=true s:y=z' (a Bundle of these); data=URI sets the intent
 * data (e.g. data=package:com.vivo.weather). Quote a value with spaces: where='name like ?'.
 * Content calls come from the app's own process, a system app, as on the device (AppHost.SystemApp).
 * Device properties given with -D (FreshProcess) answer from the start, e.g.
 * -Ddev.weather.demestic.host=http://127.0.0.1:PORT: the app then calls the weather replacement server
 * there (weatherserver.WeatherServer PORT, which also proxies the fixed https hosts: see the README).
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FedGeocoder.class)
public class AppStart {
    /**
     * The component package for services, and the prefix for class names given with a leading dot.
     */
    private static final String PKG = "com.vivo.weather.provider";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("=== start log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The index is the android.util.Log priority (VERBOSE is 2), so the first two
            // characters are never used.
            System.out.println("??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg
                    + (item.throwable == null ? "" : " " + item.throwable));
        }
        // From here on, logs print as they happen. The start log above was printed from the stored
        // list, so nothing prints twice.
        ShadowLog.stream = System.out;
        // The start-up work settles before the first call, so its output stays apart from the
        // calls'.
        for (Intent intent : settle()) {
            System.out.println("=== start-up service ran: " + describe(intent));
        }
        String calls = System.getProperty("call", "");
        // The split comes before quote handling, so a quoted value cannot hold ';'. An empty or
        // missing -Dcall gives one empty call, which is skipped.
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
            // Math.min keeps the start index in range if fewer broadcasts were recorded than
            // counted.
            for (Intent intent : broadcasts.subList(Math.min(sent, broadcasts.size()), broadcasts.size())) {
                System.out.println("=== broadcast: " + describe(intent));
            }
            for (Intent intent : ran) {
                System.out.println("=== service ran: " + describe(intent));
            }
            Intent activity;
            // Started activities are drained so the next call lists only its own.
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
                // All the words go to intent(), which skips any without an "x:" prefix or "data=",
                // such as the verb and the action.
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
                    // With no limit= given, at most 20 rows print. The count line still gives
                    // every row.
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
            case "locate": {
                locate(app, args);
                return;
            }
            case "setting":
                Settings.System.putString(resolver, args.get(1), args.get(2));
                return;
            case "aidl": {
                Intent bind = new Intent().setComponent(new ComponentName(PKG, className(args.get(1))));
                // The service is built and bound directly, not through the system, so each aidl
                // call gets a new instance.
                IBinder binder = Robolectric.buildService(
                        Class.forName(className(args.get(1))).asSubclass(android.app.Service.class), bind)
                        .create().get().onBind(bind);
                // Drops "aidl" and CLASS, so the code comes first.
                aidl(binder, args.subList(2, args.size()));
                return;
            }
            default:
                throw new IllegalArgumentException("unknown call: " + verb);
        }
    }

    /**
     * locate LAT LON [extras]: the app holds the location permission, gets the startlocation broadcast
     * (manual unless b:manual=false; other extras as given, e.g. b:earthquake_push=true), then the
     * system network provider reports the fix and the geocoder the address given as s:countryCode=
     * s:countryName= s:adminArea= s:subAdminArea= s:locality= s:subLocality= s:thoroughfare=.
     * Waits until the locate ends (LOCATE_SUCCESS, LOCATE_FAIL or PUSHNOTIFY_LOCATE_END).
     */
    private static void locate(Application app, List<String> args) throws Exception {
        // Permissions are granted before the broadcast, so the app's checks pass when it starts
        // locating.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        // From here on, AsyncTask work runs directly on the thread that starts the task, not on a
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent given = intent(new Intent("com.vivo.weather.startlocation"), args);
        // manual is always set: the value given, or true.
        app.sendBroadcast(given.putExtra("manual", given.getBooleanExtra("manual", true)));
        // The services the broadcast starts run before the fix is reported, so whatever they
        // register is in place to receive it.
        AppHost.runStartedServices();
        Address address = new Address(Locale.CHINA);
        address.setCountryCode(given.getStringExtra("countryCode"));
        address.setCountryName(given.getStringExtra("countryName"));
        address.setAdminArea(given.getStringExtra("adminArea"));
        address.setSubAdminArea(given.getStringExtra("subAdminArea"));
        address.setLocality(given.getStringExtra("locality"));
        address.setSubLocality(given.getStringExtra("subLocality"));
        address.setThoroughfare(given.getStringExtra("thoroughfare"));
        // The address is fed before the fix, so it is ready when the fix is geocoded. Extras not
        // given leave their fields null.
        FedGeocoder.feed(address);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(Double.parseDouble(args.get(1)));
        fix.setLongitude(Double.parseDouble(args.get(2)));
        fix.setTime(System.currentTimeMillis());
        // Only broadcasts sent after the fix count toward the end of the locate.
        int before = shadowOf(app).getBroadcastIntents().size();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // 400 rounds of 50 ms sleep is the 20 s in the message below; idle time adds to it.
        for (int i = 0; i < 400; i++) {
            AppHost.idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent.subList(before, sent.size())) {
                String action = intent.getAction();
                // Matched by suffix, so the action's prefix does not matter.
                if (action.endsWith("ACTION_LOCATE_SUCCESS") || action.endsWith("ACTION_LOCATE_FAIL")
                        || action.endsWith("PUSHNOTIFY_LOCATE_END")) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        System.out.println("=== locate: no end within 20 s");
    }

    /**
     * An AIDL call as a client app's proxy makes it; args are the words after `aidl CLASS`:
     * <pre>
     *   aidl .LocationAidlService 1 ACTION [extras]     call 1: the intent goes to WeatherHandleJobService
     *   aidl .atomization.AtomizationAidlService CODE ARGS, the answers printed from a callback binder:
     *     1 cFrom text (city search) | 2 cFrom cityName | 3 cFrom cityId | 4 cFrom lat lon
     *     5 cFrom cityId lat lon (precipitation) | 6 cFrom (sunrise/sunset of the located city)
     *     7|8|9 [extras] as the Bundle: s:cFrom= and s:cityName= (7), s:cityId= (8), d:latitude= d:longitude= (9)
     * </pre>
     */
    private static void aidl(IBinder binder, List<String> args) throws Exception {
        String descriptor = binder.getInterfaceDescriptor();
        int code = Integer.parseInt(args.get(0));
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        if (descriptor.endsWith(".ILocationAidlInterface")) {
            Parcel reply = Parcel.obtain();
            // The 1 marks a non-null Intent, as an AIDL proxy writes before a parcelable.
            data.writeInt(1);
            intent(new Intent(args.get(1)), args).writeToParcel(data, 0);
            binder.transact(code, data, reply, 0);
            // Call 1 is two-way; readException rethrows an exception the service wrote.
            reply.readException();
            System.out.println("=== aidl call " + code + " returned");
            return;
        }
        // a is the words after CODE: cFrom first.
        List<String> a = args.subList(1, args.size());
        if (code <= 3) {
            data.writeString(a.get(0));
            data.writeString(a.get(1));
        } else if (code == 4 || code == 5) {
            data.writeString(a.get(0));
            if (code == 5) {
                data.writeString(a.get(1));
            }
            // Worked example: code 4 reads a[1], a[2] (lat lon after cFrom); code 5 reads a[2],
            // a[3] (after cFrom and cityId).
            data.writeDouble(Double.parseDouble(a.get(code - 3)));
            data.writeDouble(Double.parseDouble(a.get(code - 2)));
        } else if (code == 6) {
            data.writeString(a.get(0));
        } else {
            // args still holds CODE here, but intent() skips it. With no extras, an empty Bundle
            // is written so the service always reads one.
            Bundle extras = intent(new Intent(), args).getExtras();
            data.writeInt(1);
            (extras == null ? new Bundle() : extras).writeToParcel(data, 0);
        }
        PrintingCallback callback = new PrintingCallback();
        // The callback binder comes after the arguments, as the last one.
        data.writeStrongBinder(callback);
        // A oneway call returns at once with no reply; the answers come only through the callback.
        binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        // The wait stops at the first answer; later answers print only if they arrive while some
        // other wait is still running.
        for (int i = 0; i < 400 && callback.answers == 0; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        if (callback.answers == 0) {
            System.out.println("=== callback: no answer within 20 s");
        }
    }

    /** A client's callback binder (the codes of the app's proxy WeatherResultCallback): prints each answer. */
    private static final class PrintingCallback extends Binder {
        /**
         * Volatile because the thread that delivers a callback may not be the one polling it.
         */
        volatile int answers;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Other codes, such as the system's interface and dump transactions, are left
            // unhandled.
            if (code < 1 || code > 3) {
                return false;
            }
            data.enforceInterface("com.vivo.weather.provider.IRemoteServiceCallback");
            // Code 3 carries a Bundle behind a non-null flag; codes 1 and 2 carry a string.
            Object value = code == 3 ? (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null) : data.readString();
            System.out.println("=== callback " + (code == 1 ? "onSuccess" : code == 2 ? "onFailure" : "onResult") + ": " + value);
            answers++;
            // A oneway callback has no reply parcel.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }

    /**
     * Runs what the call queued until quiet: the main looper (where Volley delivers an answer),
     * started services, the request queue, the app's executors (where a refresh's answer is parsed
     * and saved), the AsyncTask pool and the fault report's thread (ReportBuilder's FFPMThread). A
     * task just handed to an executor shows neither in its queue nor as active until a thread takes
     * it, so quiet means twice in a row, 50 ms apart.
     */
    private static List<Intent> settle() throws Exception {
        List<Intent> ran = new ArrayList<>();
        WeatherProviderApplication app = WeatherProviderApplication.instance;
        // At most 300 rounds of 50–100 ms sleep each. Any round where a service ran or a pool was
        // busy resets the quiet count.
        for (int i = 0, quiet = 0; i < 300 && quiet < 2; i++) {
            List<Intent> now = AppHost.runStartedServices();
            ran.addAll(now);
            // The thread exists only once a fault report has been started.
            if (ReportBuilder.thread != null) {
                shadowOf(ReportBuilder.thread.getLooper()).idle();
            }
            boolean busy = busy(app.executor) || busy(app.threadPool) || busy(AsyncTask.THREAD_POOL_EXECUTOR)
                    || inFlight(app.requestQueue);
            quiet = now.isEmpty() && !busy ? quiet + 1 : 0;
            Thread.sleep(busy ? 100 : 50);
        }
        return ran;
    }

    /** Whether the request queue still holds a request whose answer has not been delivered. */
    private static boolean inFlight(RequestQueue queue) {
        // An array, because the lambda cannot assign a local.
        boolean[] any = {false};
        if (queue != null) {
            // The filter only looks: it cancels nothing.
            queue.cancelAll(request -> {
                any[0] = true;
                // Returning false cancels nothing; the filter is used only to visit each queued
                // request.
                return false;
            });
        }
        return any[0];
    }

    private static boolean busy(Executor executor) {
        // Only a ThreadPoolExecutor can be inspected; any other executor counts as idle.
        return executor instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) executor).getActiveCount() > 0
                || !((ThreadPoolExecutor) executor).getQueue().isEmpty());
    }

    private static void printRows(Cursor c, int limit) {
        if (c == null) {
            System.out.println("=== no cursor");
            return;
        }
        System.out.println("=== " + c.getCount() + " rows");
        // The position is checked after moving, so rows 0 to limit-1 print.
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
            // data= is checked first. Its value may hold a colon, as in data=package:..., but only
            // a colon at index 1 marks a typed extra.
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
                    // tokens() already dropped the outer quotes, so the nested words are parsed
                    // the same way.
                    case 'B': intent.putExtra(key, intent(new Intent(), tokens(v)).getExtras()); break;
                    // Commas always split; there is no escape for a comma in an item.
                    case 'S': intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(v.split(",")))); break;
                    case 'm': intent.putExtra(key, intMap(v)); break;
                    // 's', and any other letter, store the text as a string.
                    default: intent.putExtra(key, v);
                }
            }
        }
        return intent;
    }

    /** "1:2,3:4" as the HashMap of ints the widget id moves read. */
    private static HashMap<Integer, Integer> intMap(String value) {
        HashMap<Integer, Integer> map = new HashMap<>();
        for (String pair : value.split(",")) {
            // Each pair must be "a:b" with int parts, or this throws.
            map.put(Integer.parseInt(pair.split(":")[0]), Integer.parseInt(pair.split(":")[1]));
        }
        return map;
    }

    private static ContentValues values(List<String> args) {
        // Reuses the extras parsing; types with no ContentValues overload, such as a Bundle or
        // list, are stored as their string form.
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
        // Example: .dataParse.WeatherHandleJobService becomes
        // com.vivo.weather.provider.dataParse.WeatherHandleJobService.
        return name.startsWith(".") ? PKG + name : name;
    }

    private static String opt(List<String> args, String key) {
        for (String arg : args) {
            // The first word with the prefix wins.
            if (arg.startsWith(key + "=")) {
                return arg.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static String[] list(String value) {
        // A missing option passes null, so the resolver uses all columns or no selection args.
        return value == null ? null : value.split(",");
    }

    /** Splits on blanks outside single quotes; the quotes are dropped. */
    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        // The trailing blank flushes the last token.
        for (char ch : (line + " ").toCharArray()) {
            if (ch == '\'') {
                // Marking a quote as content lets '' give an empty token.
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
