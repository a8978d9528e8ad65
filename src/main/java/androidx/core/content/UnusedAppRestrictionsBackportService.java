package androidx.core.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.permission.ServiceStub;
import restrictions.CallbackProxy;

/**
 * Support-library service through which an app-store answers the "unused app restrictions" check
 * (binder interface androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService,
 * served by ServiceStub id 0). A subclass answers {@link #a()}; the app declares none.
 */
public abstract class UnusedAppRestrictionsBackportService extends Service {
    /**
     * Called for each check request from a bound client, with the callback that takes the answer.
     */
    public abstract void a(CallbackProxy callback);

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceStub(this);
    }
}
