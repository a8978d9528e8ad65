/*
 * Holds a role number plus two untyped slots whose contents depend on that role. The gradient
 * constructors put colors and stop positions there. getDomain instead expects a Context in primary
 * and keeps a per-package cache of domain repositories in secondary. For each package name,
 * getDomain builds once an ordered list: a custom or default repository, then a local one. It
 * returns the first non-empty value that an available repository yields. readFile and
 * parseMetadata are the static helpers the local repository uses to load and decode its JSON file.
 * As a Volley listener, onResponse hands each string response to the application executor.
 */
package app.domain;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.vivo.weather.provider.WeatherProviderApplication;

import app.weather.task.DispatchRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.weather.db.WeatherLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves many roles; type picks the role, and primary and secondary hold different
 * objects per role (colors and positions, the time-request listener's service or receiver and
 * context, context and repo cache). The roles nothing uses are in ConfigManagerRoles.
 */
public final class ConfigManager implements Response.Listener {
    /**
     * Read only when a package's repository list is first built, so changing it later does not
     * alter lists already cached in secondary.
     */
    public static boolean customRepoEnabled;
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built object
     * to another thread.
     */
    public static volatile ConfigManager instance;
    public final int type;
    public Object primary;
    public Object secondary;

    public ConfigManager() {
        this.type = 0;
    }

    public ConfigManager(Object secondary, int type, Object primary) {
        this.type = type;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Copies paired lists into arrays. positions must hold at least as many entries as colors, and
     * each element must be a non-null Integer or Float, or the cast or unboxing throws.
     */
    public ConfigManager(ArrayList colors, ArrayList positions) {
        this.type = 4;
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        for (int index = 0; index < size; index++) {
            ((int[]) this.primary)[index] = (Integer) colors.get(index);
            ((float[]) this.secondary)[index] = (Float) positions.get(index);
        }
    }

    public ConfigManager(int startColor, int endColor) {
        this.type = 4;
        this.primary = new int[]{startColor, endColor};
        this.secondary = new float[]{0.0F, 1.0F};
    }

    /**
     * The middle color sits exactly halfway, at position 0.5, between the two ends.
     */
    public ConfigManager(int startColor, int centerColor, int endColor) {
        this.type = 4;
        this.primary = new int[]{startColor, centerColor, endColor};
        this.secondary = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * Reads the whole file in 1024-byte chunks. Any failure, including a missing file, is logged
     * and yields null, and both streams are closed in finally whether or not reading succeeded.
     */
    public static byte[] readFile(ConfigManager configManager, File file) {
        byte[] bytes = null;
        FileInputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            input = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            output = new ByteArrayOutputStream(1024);
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            bytes = output.toByteArray();
        } catch (Exception e) {
            WeatherLog.errorWithException("f", "read or parse error", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    WeatherLog.error("f", "readFile e" + e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    WeatherLog.error("f", "readFile e 2 " + e);
                }
            }
        }
        return bytes;
    }

    /**
     * Expects a JSON object whose metadatas array holds objects with key and value strings.
     * Returns null when that array is absent, skips pairs where either string is empty, and lets a
     * later duplicate key overwrite an earlier one. A missing key or value field throws
     * JSONException. Example: metadatas [{key:a,value:1},{key:b,value:""}] gives {a=1}.
     */
    public static HashMap parseMetadata(ConfigManager configManager, byte[] bytes) throws UnsupportedEncodingException, JSONException {
        JSONObject object = new JSONObject(new String(bytes, "UTF-8").trim());
        HashMap map;
        if (!object.has("metadatas")) {
            map = null;
        } else {
            JSONArray jsonArray = object.getJSONArray("metadatas");
            map = new HashMap<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                String key = jsonObject.getString("key");
                String value = jsonObject.getString("value");
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Lazily creates a role-0 instance with both slots null; primary must be set to a Context
     * before getDomain can return anything but the empty string.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResponse(Object obj) {
        // Role 7 dispatches the response with code 8 and every other role uses code 12; the work
        // runs on the application executor, not on the thread that delivered the response.
        switch (this.type) {
            case 7: {
                String value = (String) obj;
                WeatherProviderApplication.instance.getExecutor().execute(new DispatchRunnable(this, 8, value));
                return;
            }
            default: {
                String value = (String) obj;
                WeatherProviderApplication.instance.getExecutor().execute(new DispatchRunnable(this, 12, value));
                return;
            }
        }
    }

    /**
     * Synchronized on this so concurrent callers share one cache and each package's list is built
     * at most once.
     */
    public String getDomain() {
        String result = "";
        synchronized (this) {
            Context context = (Context) this.primary;
            if (context == null) {
                WeatherLog.error("f", "ctx is null when getDomain");
            } else if (TextUtils.isEmpty("weather_cfg_key")) {
                WeatherLog.error("f", "key is empty");
            } else {
                String packageName = context.getPackageName();
                if (((HashMap) this.secondary) == null) {
                    this.secondary = new HashMap();
                }
                List list = (List) ((HashMap) this.secondary).get(packageName);
                if (list == null) {
                    WeatherLog.debug("f", "Create Repo List By packageName:" + packageName + ",key:weather_cfg_key");
                    list = new ArrayList();
                    if (customRepoEnabled) {
                        list.add(new CustomRepo(this, packageName));
                    } else {
                        list.add(new DefaultRepo(this, packageName));
                    }
                    // The local repository is always last, so it is consulted only when the first
                    // one is unavailable or returns an empty value.
                    list.add(new LocalDefaultRepo(this, packageName));
                    ((HashMap) this.secondary).put(packageName, list);
                }
                String value = null;
                Iterator it = list.iterator();
                // Stops at the first available repository with a non-empty value, and skips
                // unavailable ones without reading. Example: if the custom repository is available
                // but returns "", the local one is tried next.
                while (it.hasNext()) {
                    DomainRepo domainRepo = (DomainRepo) it.next();
                    if (domainRepo.isAvailable()) {
                        value = domainRepo.readValue();
                        if (!TextUtils.isEmpty(value)) {
                            break;
                        }
                    }
                }
                // A null from every repository ends up as the empty string.
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                if (!TextUtils.isEmpty(value) && !"".equals(value)) {
                    result = value;
                }
                return result;
            }
        }
        return result;
    }
}
