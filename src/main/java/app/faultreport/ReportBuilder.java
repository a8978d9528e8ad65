/*
 * Accumulates fault-report fields in a ContentValues map and checks them in send. It then posts a
 * copy, tagged with the event id, to a ReportHandler on one lazily started background thread that
 * all instances share. setSubType must run before setReason, because the reason is checked against
 * the stored subtype. Invalid input is logged and dropped, not thrown, so the earlier value or no
 * value stays in place.
 */
package app.faultreport;

import android.content.ContentValues;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.fault.report.FaultReporter.ReportHandler;

import vivo.util.VLog;

/** Collects FFPM report fields and posts them to a shared background handler. */
public final class ReportBuilder {

  /**
   * Shared by all builders and created on the first send that gets a looper; volatile so the
   * double-checked lock in send publishes them to other threads.
   */
  public static volatile HandlerThread thread;
  public static volatile ReportHandler handler;

  public final int eventId;
  /**
   * Declared Object but cast to ContentValues by every method, so the second constructor must be
   * given a ContentValues.
   */
  public final Object values;

  /**
   * Fixes eventId at 10012 and seeds trouble as 0; version and level are stored only when valid,
   * and a rejected one makes send refuse later.
   */
  public ReportBuilder(String version, int level) {
    this.values = new ContentValues();
    this.eventId = 10012;
    if (TextUtils.isEmpty(version)) {
      VLog.e("FFPM", "Error. Your app version should not be empty !");
    } else {
      ((ContentValues) this.values).put("version", version);
    }

    if (level >= 1 && level <= 5) {
      ((ContentValues) this.values).put("level", level);
    } else {
      VLog.e("FFPM", "Error. Your level param should between 1 to 5!");
    }

    ((ContentValues) this.values).put("trouble", 0);
  }

  public ReportBuilder(int eventId, Object pairs) {
    this.eventId = eventId;
    this.values = pairs;
  }

  public void send() {
      if (((ContentValues) this.values).get("level") == null) {
          VLog.e("FFPM", "ErrorState. You may have forgotten to call the setLevel method!");
      } else if (((ContentValues) values).get("trouble") == null) {
          VLog.e("FFPM", "ErrorState. You may have forgotten to call the setTrouble method!");
      } else if (TextUtils.isEmpty(((ContentValues) this.values).getAsString("version"))) {
          VLog.e("FFPM", "ErrorState. You may have forgotten to call the setAppVersion method!");
      } else {
          // The outer test skips the lock once the handler exists; the inner one stops two racing
          // first sends from starting two threads.
          if (handler == null) {
              synchronized (ReportBuilder.class) {
                  if (handler == null) {
                      thread = new HandlerThread("FFPMThread");
                      thread.start();
                      Looper looper = thread.getLooper();
                      // Without a looper the report is dropped and handler stays null, so the next
                      // send starts a fresh thread.
                      if (looper == null) {
                          VLog.e("FFPM", "ErrorState. Can not get Looper!");
                          return;
                      }

                      handler = new ReportHandler(looper);
                  }
              }
          }

          Message message = handler.obtainMessage();
          message.arg1 = this.eventId;
          // A copy is posted, so later setter calls on this builder do not alter a report already
          // queued.
          message.obj = new ContentValues((ContentValues) this.values);
          handler.sendMessage(message);
      }
  }

  public void putData(int dataIndex, String message) {
    // Index 3, for example, is stored under key data3.
    if (dataIndex >= 1 && dataIndex <= 20) {
      String key = "data" + dataIndex;
      ((ContentValues) this.values).put(key, message);
    } else {
      VLog.e("FFPM", "Invalid index. Your index should between 1 to 20.");
    }

  }

  public void setReason(String reason) {
    if (!TextUtils.isEmpty(reason)) {
      String subType = ((ContentValues) this.values).getAsString("subtype");
      if (TextUtils.isEmpty(subType)) {
        VLog.e("FFPM", "Error. You should call setSubType before calling setReason.");
      } else if (!reason.startsWith(subType + "_")) {
        VLog.e("FFPM", "Error. Your reason is not starts with " + subType + "_.");
      } else if (reason.length() == subType.length() + 1) {
        VLog.e("FFPM", "Error. The length of your reason is non-compliant.");
      } else {
        ((ContentValues) this.values).put("reason", reason);
      }
    } else {
      VLog.e("FFPM", "Error. Your reason param should not be empty !");
    }

  }

  public void setSubType(String subType) {
    if (!TextUtils.isEmpty(subType)) {
      // For eventId 10012, 10012_x passes and 10012_ fails; an empty subtype is ignored without
      // any log.
      if (!subType.startsWith(this.eventId + "_")) {
        VLog.e("FFPM", "Error. Your subtype is not starts with " + this.eventId + "_");
      } else if (subType.length() == String.valueOf(this.eventId).length() + 1) {
        VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
      } else {
        ((ContentValues) this.values).put("subtype", subType);
      }
    }
  }
}
