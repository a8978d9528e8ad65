/*
 * Concrete location binder whose Context is used to enqueue incoming weather work.
 */
package app.weather.db;

import android.content.Context;

public final class LocationImpl extends LocationBinder {
    public final Context context;

    public LocationImpl(Context context) {
        this.context = context;
    }
}
