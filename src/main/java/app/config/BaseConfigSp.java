/*
 * Opens one key-value store per subclass, named by the subclass's getFileName, and exposes it as
 * prefs for ConfigSpManager to read and write. Subclasses supply the file name and the log tag.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.MmkvPreferences;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;

public abstract class BaseConfigSp {
    public final SharedPreferences prefs;
    public final String spName;

    public BaseConfigSp(String spName) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // spName must be set before getFileName is called below, because FnkConfigSp builds its
        // file name from spName.
        this.spName = spName;
        // The store is picked once, at construction: an MmkvPreferences when SystemUtil reports
        // memory optimization, otherwise the platform's private SharedPreferences.
        if (SystemUtil.isMemoryOptimization(context)){
            this.prefs = new MmkvPreferences(getFileName());
        }else {
            this.prefs = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        }
        SPUtils.moveSPData(context,this.prefs,getFileName(),"is_move_sp");
    }

    public abstract String getFileName();

    public abstract String getTag();

    /**
     * For example, "foo" gives "updateTime_foo".
     */
    public String getUpdateTimeKey(String str) {
        return "updateTime_" + str;
    }
}
