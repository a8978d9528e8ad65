package viewmodel;

import androidx.activity.result.e_2;
import androidx.lifecycle.ViewModel;

import collection.ObjectList;
import app.weather.parse.ConfigErrorListener;

public final class LauncherViewModel extends ViewModel {
    public static final ConfigErrorListener DEFAULT_CONFIG = new ConfigErrorListener(6, false);
    public final ObjectList launchers = new ObjectList();

    @Override
    public final void onCleared() {
        ObjectList objectList = this.launchers;
        int count = objectList.size;
        // A non-empty list never gets cleared: the first entry is handed to e_2.n and then a
        // NullPointerException is thrown.
        if (count > 0) {
            // any remaining entry is treated as a failure
            e_2.n(objectList.values[0]);
            throw null;
        } else {
            Object[] objectArray = objectList.values;
            // Entries are nulled before size is reset so the backing array drops its references;
            // with count 0 this loop does nothing.
            for (int i = 0; i < count; i++) {
                objectArray[i] = null;
            }
            objectList.size = 0;
        }
    }
}
