/*
 * Config holder that SecurityInit installs into both managers; AppContext dereferences its
 * context, so that context must be non-null.
 */
package security;

import android.content.Context;

public final class SecurityContextHolder {

    public SecurityContextHolder(AppContext appContext) {
    }

    public static final class AppContext {

        public AppContext(Context appCtx) {
            appCtx.getApplicationContext();
        }
    }
}
