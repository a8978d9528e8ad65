package app.domain;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.emoji2.text.m_2;

import callback.Callback;

import com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14;
import com.torviria.core.utils.h_2;
import com.torviria.core.utils.l_2;
import com.torviria.widget.vclickdrawable.R$color;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.weather.provider.WeatherProviderApplication;

import app.weather.task.DispatchRunnable;

import editing.EditTextWatcher;
import editing.EditableFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import logging.WeatherLog;

import message.MessageHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import queue.TaskQueue;
import queue.UploadConstants;
import queue.UploadTask;

import report.ReportManager;

import resource.ResUtils;

import app.selector.ClickSelectorDrawable;

import upload.UploadCallback;
import upload.UploadManager;

/**
 * One class serves many roles; type picks the role, and primary and secondary hold different
 * objects per role (upload task and manager, edit text and watcher, colors and positions, listener
 * and handler, context and repo cache).
 */
public final class ConfigManager implements VThemeIconUtils$ISystemColorRom14, UploadCallback, Callback {
    public static boolean customRepoEnabled;
    public static volatile ConfigManager instance;
    public final int type;
    public Object primary;
    public Object secondary;

    public ConfigManager() {
        this.type = 0;
    }

    @Override
    public void onUploadFailed(int errorCode) {
        // Failure path: counts the failure, reports it, and puts the same task back on the queue
        // for another try.
        LogUtil.i(UploadManager.TAG, "delay file upload fail error code = " + errorCode);
        try {
            UploadTask task = (UploadTask) this.primary;
            task.failCount++;
            PCConnUtil.eventReport(task.getRid(), 1, "upload fail");
            String constantTag = UploadConstants.TAG;
            TaskQueue.INSTANCE.enqueue((UploadTask) this.primary);
            ReportManager.getInstance().updateStatus(1, ((UploadTask) this.primary).getModuleId());
        } finally {
            try {
                synchronized (((UploadManager) this.secondary).lock) {
                    ((UploadManager) this.secondary).lock.notifyAll();
                }
            } catch (Exception e) {
                LogUtil.w(UploadManager.TAG, "notify error " + e.getMessage());
            }
        }
    }

    public ConfigManager(EditText editText) {
        this.type = 1;
        this.primary = editText;
        EditTextWatcher watcher = new EditTextWatcher(editText);
        this.secondary = watcher;
        editText.addTextChangedListener(watcher);
        // Double-checked creation of the shared editable factory under its lock, so all edit texts
        // get one instance.
        if (EditableFactory.instance == null) {
            Object lock = EditableFactory.LOCK;
            synchronized (lock) {
                if (EditableFactory.instance == null) {
                    EditableFactory factory = new EditableFactory();
                    try {
                        // The watcher class is looked up without initializing it; if the lookup
                        // fails the factory is still installed.
                        EditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                EditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                    }
                    EditableFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(EditableFactory.instance);
    }

    public ConfigManager(Object secondary, int type, Object primary) {
        this.type = type;
        this.secondary = secondary;
        this.primary = primary;
    }

    public ConfigManager(m_2 listener, Handler handler) {
        this.type = 6;
        this.primary = listener;
        this.secondary = handler;
    }

    /**
     * colors and positions must be the same length, or at least as long as colors; entries are
     * unboxed so a null entry throws.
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
        // Two stops spread evenly: start at 0.0, end at 1.0.
        this.secondary = new float[]{0.0F, 1.0F};
    }

    public ConfigManager(int startColor, int centerColor, int endColor) {
        this.type = 4;
        this.primary = new int[]{startColor, centerColor, endColor};
        // Three stops: start at 0.0, center at 0.5, end at 1.0.
        this.secondary = new float[]{0.0F, 0.5F, 1.0F};
    }

    @Override
    public void onUploadSucceeded(String uri) {
        String tag = UploadManager.TAG;
        LogUtil.i(tag, "delay file upload success ");
        try {
            // A success whose uri fails the check is treated like a failure: counted, requeued and
            // reported as status 1, and fileUri is left unchanged.
            if (!RuleUtil.isLegalFileUri(uri)) {
                LogUtil.e(tag, "onUpload response uri invalid " + uri);
                UploadTask task = (UploadTask) this.primary;
                task.failCount++;
                String constantTag = UploadConstants.TAG;
                TaskQueue.INSTANCE.enqueue(task);
                ReportManager.getInstance().updateStatus(1, ((UploadTask) this.primary).getModuleId());
                return;
            }
            UploadTask task = (UploadTask) this.primary;
            task.fileUri = uri;
            PCConnUtil.eventReport(task.getRid(), 2, null);
            UploadManager.onUploaded((UploadManager) this.secondary, ((UploadTask) this.primary).getModuleId(), (UploadTask) this.primary);
        } finally {
            try {
                synchronized (((UploadManager) this.secondary).lock) {
                    ((UploadManager) this.secondary).lock.notifyAll();
                }
            } catch (Exception e) {
                LogUtil.w(UploadManager.TAG, "notify error " + e.getMessage());
            }
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; returns null on any error, including a
     * missing file, and both streams are closed either way.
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
            WeatherLog.errorWithCause("f", "read or parse error", e);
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
     * Expects {"metadatas":[{"key":..,"value":..},..]}; returns null when "metadatas" is absent,
     * and throws on bad JSON or an entry missing "key" or "value".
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
                // Entries with an empty key or value are dropped; for a duplicate key the later
                // entry wins.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Lazily created singleton with double-checked locking; the field is volatile so other threads
     * see a fully built instance.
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
    public void onResult(Object obj) {
        // Type 7 forwards the result as dispatch code 8 and every other type as code 12, both on
        // the application executor.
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
     * Synchronized so the per-package repo list is built once and repos are not read at the same
     * time.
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
                    // The first repo is chosen from customRepoEnabled when the list is first
                    // built; changing the flag later has no effect on a cached list.
                    if (customRepoEnabled) {
                        list.add(new CustomRepo(this, packageName));
                    } else {
                        list.add(new DefaultRepo(this, packageName));
                    }
                    list.add(new LocalDefaultRepo(this, packageName));
                    ((HashMap) this.secondary).put(packageName, list);
                }
                String value = null;
                Iterator it = list.iterator();
                // Repos are tried in order and the first non-empty value wins; an unavailable or
                // empty repo falls through to the local default.
                while (it.hasNext()) {
                    DomainRepo domainRepo = (DomainRepo) it.next();
                    if (domainRepo.isAvailable()) {
                        value = domainRepo.readValue();
                        if (!TextUtils.isEmpty(value)) {
                            break;
                        }
                    }
                }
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

    public void dispatchResult(MessageHolder holder) {
        // Code 0 posts the result to the listener; any other code posts the error code, both on
        // the stored handler's thread.
        int code = holder.code;
        Handler handler = (Handler) this.secondary;
        m_2 listener = (m_2) this.primary;
        if (code == 0) {
            handler.post(new DispatchRunnable(listener, holder.result, 2, false));
        } else {
            handler.post(new androidx.activity.e_2(listener, code));
        }
    }

    @Override
    public void setMyDynamicColor() {
        ClickSelectorDrawable drawable = (ClickSelectorDrawable) this.secondary;
        // With dynamic color on, styles 1 to 3 also reset the extra color before the main color is
        // applied.
        if (ClickSelectorDrawable.isDynamicColorEnabled(drawable.context)) {
            int styleType = drawable.styleType;
            if (styleType == 1 || styleType == 2 || styleType == 3) {
                boolean logFlag = l_2.a;
                boolean logFlagCopy = l_2.a;
                drawable.extraColor = ColorStateList.valueOf(0);
                drawable.applyExtraColor(drawable.extraColor);
            }
            boolean logFlag = l_2.a;
            boolean logFlagCopy = l_2.a;
            drawable.applyColor(ColorStateList.valueOf(0));
        } else {
            boolean logFlag = l_2.a;
            boolean logFlagCopy = l_2.a;
            drawable.applyColor(ColorStateList.valueOf(0));
        }
    }

    @Override
    public void setMyDynamicColorNightMode() {
        ClickSelectorDrawable drawable = (ClickSelectorDrawable) this.secondary;
        if (ClickSelectorDrawable.isDynamicColorEnabled(drawable.context)) {
            boolean logFlag = l_2.a;
            boolean logFlagCopy = l_2.a;
            drawable.applyColor(ColorStateList.valueOf(0));
        } else {
            drawable.applyColor(drawable.defaultColor);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        setViewDefaultColor();
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        setViewDefaultColor();
    }

    @Override
    public void setSystemColorRom13AndLess(float value) {
        ClickSelectorDrawable drawable = (ClickSelectorDrawable) this.secondary;
        drawable.applyColor(drawable.defaultColor);
    }

    @Override
    public void setViewDefaultColor() {
        Context context = (Context) this.primary;
        boolean themed = h_2.c(context);
        ClickSelectorDrawable drawable = (ClickSelectorDrawable) this.secondary;
        if (themed) {
            int colorRes;
            if (drawable.legacyStyle) {
                colorRes = R$color.torviria_vclickdrawable_background_rom13_5;
            } else {
                colorRes = R$color.torviria_vclickdrawable_background_rom15_0;
            }
            try {
                // The background bitmap is decoded once and cached on the drawable; if the named
                // system drawable is absent the fallback resource id is used.
                if (drawable.backgroundBitmap == null) {
                    Resources resources = drawable.context.getResources();
                    Context drawableContext = drawable.context;
                    int fallbackRes = R$color.torviria_vclickdrawable_background_rom13_5;
                    int identifier = h_2.b(drawableContext, "vigour_preference_unround_bg_selected_light", "drawable", "vivo");
                    drawable.backgroundBitmap = BitmapFactory.decodeResource(resources,
                            identifier > 0 ? identifier : fallbackRes);
                }
                drawable.applyColor(ColorStateList.valueOf(ClickSelectorDrawable.colorFromBitmap(drawable, drawable.backgroundBitmap)));
            } catch (Exception e) {
                com.torviria.core.utils.i.e("vclickdrawable_6.0.0.4", "vigour_preference_unround_light not found:", e);
                int identifier = h_2.b(context, "vigour_color_list_selector_background", "color", "vivo");
                if (identifier > 0) {
                    colorRes = identifier;
                }
                ColorStateList list = null;
                // list stays null when the context is null, the id is invalid or the lookup
                // throws, and null is then passed to applyColor.
                if (context != null && ResUtils.isValidResId(colorRes)) {
                    try {
                        list = context.getResources().getColorStateList(colorRes);
                    } catch (Exception ignored) {
                    }
                }
                drawable.applyColor(list);
            }
        } else {
            drawable.applyColor(drawable.defaultColor);
        }
    }
}
