/*
 * Mirrors the system setting user_experience_improve_plan as a volatile boolean, where 1 means
 * enabled and any other or missing value means disabled. The constructor reads the setting once.
 * registerObserver attaches a content observer that reads it again on each change notification.
 * InstanceHolder creates one shared instance the first time that holder class is used.
 */
package experience;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

public final class UserExperienceSetting {

    /**
     * Volatile because the observer's callback writes it while other code reads it.
     */
    public volatile boolean enabled;
    public final Context context = TrackerConfigImpl.getInstance().getContext();

    public static final String TAG = RuleUtil.genTag(UserExperienceSetting.class);
    public boolean registered = false;
    public final SettingObserver observer = new SettingObserver();

    public final ContentResolver resolver;

    public UserExperienceSetting() {
        resolver = context.getContentResolver();
        enabled = Settings.System.getInt(context.getContentResolver(),
                "user_experience_improve_plan", 0) == 1;
    }

    public static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final UserExperienceSetting INSTANCE = new UserExperienceSetting();
    }

    /**
     * The registered flag, checked under this lock, makes repeated calls register the observer
     * only once.
     */
    public final synchronized void registerObserver() {
        if (!registered) {
            Uri uri = Settings.System.getUriFor("user_experience_improve_plan");
            context.getContentResolver().registerContentObserver(uri, false, observer);
            registered = true;
        }
    }

    public final class SettingObserver extends ContentObserver {

        public SettingObserver() {
            // A null Handler means onChange is not posted to any particular Looper.
            super(null);
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Reads the setting from scratch instead of trusting selfChange, so the flag matches
            // the stored value after any change.
            enabled = Settings.System.getInt(
                    context.getContentResolver(), "user_experience_improve_plan", 0) == 1;
            LogUtil.i(TAG, "onChange:" + enabled);
        }
    }
}
