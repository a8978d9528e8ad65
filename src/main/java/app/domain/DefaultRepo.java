package app.domain;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import app.weather.db.WeatherLog;
import sysutil.SystemProps;

/**
 * The device's domain config: a JSON file named after the package ({"metadatas":[{"key":..,
 * "value":..}]}) in the directory the system property "persist.weather.domains.dir" names.
 * Without the property the repo is unavailable and getDomain falls through to LocalDefaultRepo.
 */
public final class DefaultRepo extends DomainRepo {
    public static final String DIR_PROPERTY = "persist.weather.domains.dir";
    public final ConfigManager manager;
    public File file;

    public DefaultRepo(ConfigManager configManager, String packageName) {
        super(packageName);
        this.manager = configManager;
    }

    @Override
    public final boolean isAvailable() {
        this.file = findFile(this, SystemProps.getString(DIR_PROPERTY, ""), new SuffixFilter(this, 0));
        return this.file != null;
    }

    @Override
    public final String readValue() {
        return readValue(this.manager, this.file);
    }

    /**
     * The first file of dir accepted by filter, or null when dir is not set or has none.
     */
    static File findFile(DomainRepo repo, String dir, SuffixFilter filter) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File[] files = new File(dir).listFiles(filter);
        if (files == null || files.length == 0) {
            WeatherLog.debug("f", repo.getClass().getSimpleName() + " has no file for " + repo.domain + " in " + dir);
            return null;
        }
        return files[0];
    }

    /**
     * The weather_cfg_key value of the file, or "" when it is missing or unreadable.
     */
    static String readValue(ConfigManager manager, File file) {
        if (file == null) {
            return "";
        }
        byte[] bytes = ConfigManager.readFile(manager, file);
        if (bytes == null) {
            return "";
        }
        try {
            HashMap map = ConfigManager.parseMetadata(manager, bytes);
            String value = map == null ? null : (String) map.get("weather_cfg_key");
            return TextUtils.isEmpty(value) ? "" : value;
        } catch (Exception e) {
            WeatherLog.error("f", "parse domain file " + file + " failed: " + e);
            return "";
        }
    }
}
