/*
 * Builds a LocateResponseListener from the owner and its view model store, reached by casting the
 * owner to ViewModelStoreOwner.
 */
package viewmodel;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.t_2;

public abstract class StoreFactory {
    public static LocateResponseListener create(t_2 owner) {
        ViewModelStoreOwner store = (ViewModelStoreOwner) owner;
        return new LocateResponseListener(owner, store.getViewModelStore());
    }
}
