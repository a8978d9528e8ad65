/*
 * Reads the domain value from a JSON file on the device whose name is the package name, under a
 * directory chosen from system properties. isAvailable must run first: it locates the file and
 * stores its directory in repoPath. readValue then loads and parses that file once and caches its
 * key-value pairs. Only the weather_cfg_key entry is returned, as the empty string when absent.
 */
package app.domain;

import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import app.weather.db.WeatherLog;

public final class LocalDefaultRepo extends DomainRepo {
    public final ConfigManager manager;
    /**
     * Null until the first readValue, then kept for good, even as an empty map when reading or
     * parsing failed, so the file is not read again.
     */
    public HashMap values;
    /**
     * Empty until isAvailable finds a directory; readValue prepends it to the package name to form
     * the file path.
     */
    public String repoPath = "";

    public LocalDefaultRepo(ConfigManager configManager, String packageName) {
        super(packageName);
        this.manager = configManager;
    }

    @Override
    public final String readValue() {
        if (this.values == null) {
            this.values = new HashMap();
            // Example: with repoPath oem/etc/domains/ and package com.example.app the file read is
            // oem/etc/domains/com.example.app.
            File file = new File(this.repoPath + this.domain);
            ConfigManager configManager = this.manager;
            byte[] bytes = ConfigManager.readFile(configManager, file);
            if (bytes == null) {
                WeatherLog.error("f", "read oem default error");
            } else {
                try {
                    HashMap map = ConfigManager.parseMetadata(configManager, bytes);
                    if (map != null) {
                        this.values.putAll(map);
                    }
                } catch (Exception e) {
                    WeatherLog.error("f", "confirmLocalDefaultMap e" + e);
                }
            }
        }
        String value = (String) this.values.get("weather_cfg_key");
        return TextUtils.isEmpty(value) ? "" : value;
    }

    @Override
    public final boolean isAvailable() {
        // Once values is loaded the directory search is skipped and the repository counts as
        // available.
        if (this.values != null) {
            return true;
        }
        try {
            // SystemProperties.get(key, default) is reached by reflection; any failure there, or
            // in the calls below, makes the repository unavailable.
            Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class, String.class);
            String aioSupport = (String) method.invoke(null, "ro.vivo.oem.all.in.one.support", "no");
            WeatherLog.debug("f", "LocalDefaultRepo  is AIO:" + aioSupport);
            boolean isAio = "yes".equals(aioSupport);
            String fileName = this.domain;
            // On all-in-one builds the directory for the boot OEM name is tried first, then the
            // one for the default OEM name. The shared directory is not checked in this case.
            if (isAio) {
                String oemName = (String) method.invoke(null, "ro.boot.oem_name", "");
                WeatherLog.debug("f", "LocalDefaultRepo oemname:" + oemName);
                if (oemName != null && !oemName.isEmpty()) {
                    String oemPath = "oem/" + oemName + "/etc/domains/";
                    if (new File(oemPath + fileName).exists()) {
                        this.repoPath = oemPath;
                        WeatherLog.debug("f", "LocalDefaultRepo mRepoPath:" + this.repoPath);
                        return true;
                    }
                }
                String defaultOemName = (String) method.invoke(null, "ro.vivo.default.oem.name", "");
                WeatherLog.debug("f", "LocalDefaultRepo default oemname:" + defaultOemName);
                if (defaultOemName != null && !defaultOemName.isEmpty()) {
                    String defaultOemPath = "oem/" + defaultOemName + "/etc/domains/";
                    if (new File(defaultOemPath + fileName).exists()) {
                        this.repoPath = defaultOemPath;
                        WeatherLog.debug("f", "LocalDefaultRepo default mRepoPath:" + this.repoPath);
                        return true;
                    }
                }
                return false;
            }
            // Other builds look only in the shared oem/etc/domains/ directory.
            if (new File("oem/etc/domains/" + fileName).exists()) {
                WeatherLog.debug("f", "LocalDefaultRepo DEFAULT_DOMAIN_PATH:oem/etc/domains/");
                this.repoPath = "oem/etc/domains/";
                return true;
            }
            return false;
        } catch (Exception e) {
            WeatherLog.error("f", "read oem path failed:" + e.toString());
            return false;
        }
    }
}
