/*
 * Carries one event to the worker thread, where it adds identifying fields to the parameter map
 * and calls the singleEvent Method stored in EventReporter on its transfer instance.
 */
package seckey;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

public final class ReportTask implements Runnable {
    public final EventReporter owner;
    public final String eventId;
    public final HashMap params;
    public final long timestamp;

    public ReportTask(EventReporter owner, String eventId, HashMap params, long timestamp) {
        this.owner = owner;
        this.eventId = eventId;
        this.params = params;
        this.timestamp = timestamp;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        HashMap params = this.params;
        try {
            // The event id must parse as an integer, so 11310 becomes F428|1. A non-numeric id
            // throws, and the event is dropped after logging.
            String eventLabel = "F428|" + (Integer.parseInt(this.eventId) - 11309);
            // The map is modified in place, so the caller's params gain a fresh uuid and the three
            // app fields.
            params.put("uuid", UUID.randomUUID().toString());
            params.put("app_package_name", EventReporter.packageName);
            params.put("app_version_code", EventReporter.versionCode);
            params.put("app_version_name", EventReporter.versionName);
            EventReporter owner = this.owner;
            ((Method) owner.drawable).invoke(owner.transfer, "F428", eventLabel, Long.valueOf(this.timestamp), 0, params);
        }
        catch(Throwable e) {
            CipherLog.error("SecurityKey", "wD Exception:" + e.getMessage());
        }
    }
}
