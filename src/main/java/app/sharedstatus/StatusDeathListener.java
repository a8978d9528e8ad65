/*
 * Binder death callback for SharedStatusClient: when the service dies, it releases the
 * shared-memory holder and nulls the static transfer and memory fields while holding the client's
 * lock.
 */
package app.sharedstatus;

import android.os.IBinder;

import com.vivo.vcodecommon.logcat.LogUtil;

public final class StatusDeathListener implements IBinder.DeathRecipient {
    public final SharedStatusClient client;

    public StatusDeathListener(final SharedStatusClient client) {
        this.client = client;
    }

    @Override
    public final void binderDied() {
        LogUtil.i(SharedStatusClient.tag, "binderDied");
        // 服务死亡时释放共享内存引用
        synchronized (SharedStatusClient.lock) {
            // With both fields null, queryStatus reports -101 for every key and the next bind
            // resolves the service again.
            if (null != SharedStatusClient.transfer) {
                if (null != SharedStatusClient.sharedMemory) {
                    SharedStatusClient.sharedMemory.release();
                }
                SharedStatusClient.sharedMemory = null;
                SharedStatusClient.transfer = null;
            }
        }
        com.vivo.vcodeimpl.core.b_2.a().a("statusThread", 1, 1000L);
    }
}
