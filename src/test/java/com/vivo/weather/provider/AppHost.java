package com.vivo.weather.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobWork;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentProvider;

/** The parts of Android the tests and the start command need beside Robolectric: running queued work. */
public final class AppHost {
    private AppHost() {
    }

    /** Lets the main thread run what was posted to it. */
    public static void idle() {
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
        idle();
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<? extends Service> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof JobIntentService) {
                JobWork.handle((JobIntentService) service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            ran.add(intent);
            idle();
        }
        return ran;
    }

    /**
     * The app's own calls into its providers as Android makes them on the device: the caller is the
     * app's own package, installed as a system app (Robolectric leaves both unset, so the providers'
     * caller checks would refuse the app itself).
     */
    public static void ownCallsAsSystemApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        for (String authority : new String[]{"com.vivo.weather.provider", "com.vivo.weather.provider.city",
                "com.vivo.weather.provider.renvotro"}) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority);
            ((ShadowContentProvider) Shadow.extract(client.getLocalContentProvider()))
                    .setCallingPackage(app.getPackageName());
            client.close();
        }
    }
}
