/*
 * Plain holder for a handler thread, its handler and callback, an atomic counter, and a mode
 * starting at 1.
 */
package app.worker;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

public final class HandlerWorker {

  public final AtomicInteger counter = new AtomicInteger(0);

  public HandlerThread thread;
  public Handler handler;
  public Handler.Callback callback;
  public int mode = 1;
}
