package viewmodel;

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
        // A non-empty list never gets cleared: the first entry is handed to discard and then a
        // NullPointerException is thrown.
        if (count > 0) {
            // any remaining entry is treated as a failure
            discard(objectList.values[0]);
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

    /**
     * The outlined step before an unreachable {@code throw null}: it does nothing with the value;
     * the throw that follows is the failure.
     */
    private static void discard(Object value) {
    }
}
