package com.vivo.weather.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobWork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowInstrumentation;

import weatherserver.WeatherServer;

/**
 * The parts of Android the tests and the start command need beside Robolectric: running queued work,
 * and the app installed as a system app (SystemApp).
 */
public final class AppHost {
    private AppHost() {
    }

    /** Lets the main thread run what was posted to it. */
    public static void idle() {
        // Runs the tasks posted to the main looper. Later calls here return as soon as nothing is
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts each service the app asked for, as Android would, until none is left; a job service
     * handles its work intent on this thread. Returns the intents that were run.
     */
    public static List<Intent> runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        List<Intent> ran = new ArrayList<>();
        // Idles first so that services started by work already posted are queued before the loop
        // reads the list.
        idle();
        Intent intent;
        // Loops because a service may start more services; the idle after each one queues those
        // for this same loop.
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<? extends Service> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each intent gets a fresh instance, and create() runs its onCreate before the work.
            Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof JobIntentService) {
                JobWork.handle((JobIntentService) service, intent);
            } else {
                // Every start gets startId 1, since no instance ever sees a second start.
                service.onStartCommand(intent, 0, 1);
            }
            ran.add(intent);
            idle();
        }
        return ran;
    }

    /**
     * Routes the https hosts the code fixes to the server's proxy, as the start command does with the
     * JVM's https proxy settings; the server's certificate is trusted through the JVM's default TLS
     * socket factory (here the trust store setting would come too late: the JVM reads it once).
     * Tests clear https.proxyHost when done.
     */
    static void proxyFixedHosts(WeatherServer server) throws Exception {
        File store = File.createTempFile("weatherserver", ".p12");
        // The store only lives as long as this JVM.
        store.deleteOnExit();
        System.setProperty("https.proxyPort", String.valueOf(server.proxy(0, store)));
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Only connections opened after this use the factory, so it must be set before the code
        // under test connects.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
    }

    /**
     * Robolectric's Instrumentation, as the tests and the start command use it (robolectric.properties):
     * before it calls the Application's onCreate (the providers exist by then), the app is installed
     * as a system app and its own calls into its providers come from its package, as on the device
     * (Robolectric leaves both unset, so the providers' caller checks would refuse the app itself).
     */
    @Implements(Instrumentation.class)
    public static class SystemApp extends ShadowInstrumentation {
        @Implementation
        protected void callApplicationOnCreate(Application app) {
            // Both the package manager's record and the app's own ApplicationInfo are flagged, so
            // either one reads as a system app.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
            for (String authority : new String[]{"com.vivo.weather.provider", "com.vivo.weather.provider.city",
                    "com.vivo.weather.provider.renvotro"}) {
                // All three authorities must be declared in the manifest; an unknown one gives no
                // client here.
                ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority);
                ((ShadowContentProvider) Shadow.extract(client.getLocalContentProvider()))
                        .setCallingPackage(app.getPackageName());
                // Closing the client leaves the calling package set on the provider.
                client.close();
            }
            // This override replaces Robolectric's call, so onCreate runs only here; it comes last
            // so its own provider calls already pass the checks.
            app.onCreate();
            // Android gives a broadcast that names a receiver class only to the manifest's receiver;
            // Robolectric gives it to every receiver of that class, so the one the app registers
            // itself is put behind a receiver of another class.
            BroadcastReceiver registered = ((WeatherProviderApplication) app).weatherReceiver;
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                // Only the app's own instance is replaced, matched by identity. The wrapper passes
                // every broadcast it still gets straight on to it.
                if (registered != null && wrapper.broadcastReceiver == registered) {
                    wrapper.broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            registered.onReceive(context, intent);
                        }
                    };
                }
            }
        }
    }
}
