package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.weather.provider.LocalCityLocateJobService;
import app.weather.db.WeatherLog;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its owner weakly, so pending delayed timeouts do not keep a
 * destroyed service alive; messages that arrive after the owner is gone are dropped. Type 3 is the
 * locate job's state machine (messages 1000-1004).
 */
public final class WeakHandler extends Handler {
    public final int type;
    public WeakReference owner;

    public WeakHandler(int type) {
        // On the main looper, so handleLocateMessage runs on the main thread whichever thread
        // posts.
        super(Looper.getMainLooper());
        this.type = type;
    }

    @Override
    public void handleMessage(Message msg) {
        // owner may be unset; then every message is dropped.
        Object target = owner == null ? null : owner.get();
        if (target == null) {
            WeatherLog.debug("LocalCityLocateJobService", "handleMessage msg = " + msg.what + ",but reference.get() is null,return");
            return;
        }
        // Any other type or owner class drops the message without a log.
        if (type == 3 && target instanceof LocalCityLocateJobService) {
            ((LocalCityLocateJobService) target).handleLocateMessage(msg);
        }
    }
}
