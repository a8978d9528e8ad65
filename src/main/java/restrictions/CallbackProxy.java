package restrictions;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Proxy of a client's IUnusedAppRestrictionsBackportCallback binder, as ServiceStub id 0 reads it.
 */
public class CallbackProxy implements IInterface {
    /**
     * Null until set, and asBinder then returns null.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
