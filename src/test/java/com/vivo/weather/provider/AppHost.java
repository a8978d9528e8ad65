package com.vivo.weather.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobWork;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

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
}
