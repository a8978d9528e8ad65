/*
 * Accepts only AppConfigs.xml, SdkConfigs.xml and names starting "FNKConfigs-", which are the
 * store names the config classes use.
 */
package app.config;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class ConfigFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        return !TextUtils.isEmpty(str) && (str.equals("AppConfigs" + ".xml") || str.equals("SdkConfigs" + ".xml") || str.startsWith("FNKConfigs" + "-"));
    }
}
