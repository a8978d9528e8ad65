/*
 * Builds one fault event with id 10012 as ContentValues and records a copy through
 * ExceptionPolicyManager on a background thread. The constructor seeds version, level 4 and
 * trouble 0. setSubType must come before setReason, because a reason has to extend the stored
 * subtype. A rejected value is not stored, and most rejections are logged. report validates the
 * fields, lazily starts one worker thread and ReportHandler shared by all instances, and posts a
 * snapshot with the event id in arg1.
 */
package app.fault.report;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import vivo.app.epm.ExceptionPolicyManager;
import vivo.util.VLog;

public final class FaultReporter {
    public volatile static HandlerThread workerThread = null;
    public volatile static ReportHandler workerHandler = null;
    public final int eventId;
    public final ContentValues values;

    public static final class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Catching every Throwable keeps a failing recordEvent from escaping the worker
            // thread. The timestamp is taken when the message is handled, not when report ran.
            try {
                ExceptionPolicyManager.getInstance().recordEvent(msg.arg1, System.currentTimeMillis(), (ContentValues) msg.obj);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public FaultReporter(String appVersion) {
        this.eventId = 10012;
        this.values = new ContentValues();

        // A null or empty version stays unset, so every later report call stops at the version
        // check.
        if (TextUtils.isEmpty(appVersion)) {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        } else {
            values.put("version", appVersion);
        }

        values.put("level", 4);
        values.put("trouble", 0);
    }

    public final void setSubType(String subType) {
        if (TextUtils.isEmpty(subType)) {
            return;
        }

        String target = String.valueOf(this.eventId);
        // Example: 10012_3 passes, 10013_3 fails here, and 10012_ fails the length check below
        // because nothing follows the underscore.
        if (!subType.startsWith(target + "_")) {
            VLog.e("FFPM", "Error. Your subtype is not starts with " + target + "_");
            return;
        }

        if (subType.length() == target.length() + "_".length()) {
            VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
            return;
        }

        values.put("subtype", subType);
    }

    public final void setReason(String reason) {
        if (TextUtils.isEmpty(reason)) {
            VLog.e("FFPM", "Error. Your reason param should not be empty !");
            return;
        }

        String subtype = values.getAsString("subtype");
        if (TextUtils.isEmpty(subtype)) {
            VLog.e("FFPM", "Error. You should call setSubType before calling setReason.");
            return;
        }

        String target = subtype + "_";
        // With subtype 10012_3, the reason 10012_3_a is stored, while 10012_3_ fails the length
        // check below.
        if (!reason.startsWith(target)) {
            VLog.e("FFPM", "Error. Your reason is not starts with " + target + ".");
            return;
        }

        if (reason.length() == target.length()) {
            VLog.e("FFPM", "Error. The length of your reason is non-compliant.");
            return;
        }

        values.put("reason", reason);
    }

    public final void putData(int index, String data) {
        if (index < 1 || index > 20) {
            VLog.e("FFPM", "Invalid index. Your index should between 1 to 20.");
            return;
        }

        // Keys run from data1 to data20, and a repeated index overwrites the earlier value.
        String key = "data" + index;
        values.put(key, data);
    }

    public final void report() {
        if (values.get("level") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setLevel method!");
            return;
        }

        if (values.get("trouble") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setTrouble method!");
            return;
        }

        if (TextUtils.isEmpty(values.getAsString("version"))) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setAppVersion method!");
            return;
        }

        // Double-checked locking: the outer test skips the lock once a handler exists, and the
        // inner test stops two racing callers from starting two workers.
        if (workerHandler == null) {
            synchronized (FaultReporter.class) {
                if (workerHandler == null) {
                    workerThread = new HandlerThread("FFPMThread");
                    workerThread.start();
                    Looper looper = workerThread.getLooper();
                    // Without a looper the handler stays null, so the next report call tries to
                    // create a worker again.
                    if (looper == null) {
                        VLog.e("FFPM", "ErrorState. Can not get Looper!");
                        return;
                    }

                    workerHandler = new ReportHandler(looper);
                }
            }
        }

        Message msg = workerHandler.obtainMessage();
        msg.arg1 = eventId;
        // Sending a copy keeps later setter calls from changing the event that is already queued.
        msg.obj = new ContentValues(values);
        workerHandler.sendMessage(msg);
    }
}
