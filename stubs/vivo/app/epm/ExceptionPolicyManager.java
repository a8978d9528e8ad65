/*
 * Stand-in for the phone maker's device exception-policy service (vivo.app.epm.ExceptionPolicyManager),
 * to which the app's FFPM fault reports (event 10012) are recorded. Only the members the app calls:
 * the events are kept in memory, newest last, and logged.
 */
package vivo.app.epm;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ExceptionPolicyManager {
    private static final String TAG = "ExceptionPolicyManager";
    private static final ExceptionPolicyManager INSTANCE = new ExceptionPolicyManager();

    private final List<Record> records = new ArrayList<>();

    private ExceptionPolicyManager() {
    }

    public static ExceptionPolicyManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordEvent(int eventId, long time, ContentValues values) {
        records.add(new Record(eventId, time, values == null ? new ContentValues() : new ContentValues(values)));
        Log.i(TAG, "recordEvent " + eventId + " at " + time + ": " + values);
    }

    /**
     * The events recorded so far (for tests).
     */
    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    public static final class Record {
        public final int eventId;
        public final long time;
        public final ContentValues values;

        Record(int eventId, long time, ContentValues values) {
            this.eventId = eventId;
            this.time = time;
            this.values = values;
        }
    }
}
