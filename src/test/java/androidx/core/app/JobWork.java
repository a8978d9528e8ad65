package androidx.core.app;

import android.content.Intent;

/** Hands one work intent to a job service on the calling thread, as its background thread would. */
public final class JobWork {
    private JobWork() {
    }

    public static void handle(JobIntentService service, Intent work) {
        // This is the same package as JobIntentService, so the protected onHandleWork can be
        // reached.
        service.onHandleWork(work);
    }
}
