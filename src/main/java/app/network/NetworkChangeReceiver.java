/*
 * Keeps one process-wide receiver that tracks the current network type. The static INSTANCE seeds
 * networkType through NetworkUtils when the class initializes. Each broadcast refreshes the type
 * the same way. Only when the type differs from the stored value does it store the new type, log
 * it and submit a task built from this receiver and that type to VCodeThreadPool.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.emoji2.text.h_2;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.VCodeThreadPool;

import java.util.HashSet;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();
    public static final String TAG = RuleUtil.genTag(NetworkChangeReceiver.class);
    public boolean listening;
    public int networkType;
    public final HashSet listeners = new HashSet();

    private NetworkChangeReceiver() {
        NetworkUtils.updateNetWorkType(TrackerConfigImpl.getInstance().getContext());
        this.networkType = NetworkUtils.getNetWorkType();
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        NetworkUtils.updateNetWorkType(TrackerConfigImpl.getInstance().getContext());
        int netWorkType = NetworkUtils.getNetWorkType();
        // An unchanged type ends the call here, so repeated broadcasts for the same network submit
        // no task.
        if (netWorkType == this.networkType) {
            return;
        }
        this.networkType = netWorkType;
        LogUtil.i(TAG, "on connectivity changed " + netWorkType);
        // Dispatch the change on a worker thread
        VCodeThreadPool.getInstance().submit(new h_2(this, netWorkType, 3));
    }
}
