/*
 * One class plays several unrelated roles, picked by the constructor used and recorded in type;
 * primary and secondary hold that role's objects and each method casts them to what it expects.
 * The upload callbacks count a failure, requeue the task and update its status, or store the
 * returned uri and hand the task to its UploadManager; either way they finish by waking threads
 * waiting on the manager's lock. The EditText constructor attaches a watcher and installs a lazily
 * created, shared editable factory. The handler role posts results to a listener, and the colour
 * callbacks push a colour into a ClickSelectorDrawable.
 */
package app.domain;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.EditText;

import androidx.emoji2.text.TypedCallback;

import com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14;
import com.torviria.core.utils.h_2;
import com.torviria.core.utils.l_2;
import com.torviria.widget.vclickdrawable.R$color;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import app.weather.task.DispatchRunnable;

import editing.EditTextWatcher;
import editing.EditableFactory;

import message.MessageHolder;

import queue.TaskQueue;
import queue.UploadConstants;
import queue.UploadTask;

import report.ReportManager;

import resource.ResUtils;

import app.selector.ClickSelectorDrawable;

import upload.UploadCallback;
import upload.UploadManager;

/**
 * The roles of ConfigManager that nothing in the running app uses: the
 * upload result callback (type 3: upload task and manager), the edit text watcher (type 1), the
 * result dispatch to a listener on a handler (type 6) and the click-drawable colour callbacks
 * (type 2: context and ClickSelectorDrawable).
 */
public final class ConfigManagerRoles implements VThemeIconUtils$ISystemColorRom14, UploadCallback {
    /**
     * No method checks type, so only the methods of the instance's own role may be called; the
     * others would fail on their casts.
     */
    public final int type;
    /**
     * Type 3 holds the UploadTask, type 1 the EditText, type 6 the listener and type 2 the
     * Context.
     */
    public Object primary;
    /**
     * Type 3 holds the UploadManager, type 1 the EditTextWatcher, type 6 the Handler and type 2
     * the ClickSelectorDrawable.
     */
    public Object secondary;

    /**
     * The parameter order is secondary, then type, then primary, which differs from the field
     * order.
     */
    public ConfigManagerRoles(Object secondary, int type, Object primary) {
        this.type = type;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Counts the failure on the task, reports event code 1, puts the task back on the shared queue
     * and sets module status 1.
     */
    @Override
    public void onUploadFailed(int errorCode) {
        LogUtil.i(UploadManager.TAG, "delay file upload fail error code = " + errorCode);
        try {
            UploadTask task = (UploadTask) this.primary;
            task.failCount++;
            PCConnUtil.eventReport(task.getRid(), 1, "upload fail");
            String constantTag = UploadConstants.TAG;
            TaskQueue.INSTANCE.enqueue((UploadTask) this.primary);
            ReportManager.getInstance().updateStatus(1, ((UploadTask) this.primary).getModuleId());
        } finally {
            // This runs in finally, so a thread waiting on the manager's lock is woken even if
            // requeueing or reporting throws; an error during the notify is logged, not rethrown.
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
     * The watcher is registered with the EditText and also kept in secondary.
     */
    public ConfigManagerRoles(EditText editText) {
        this.type = 1;
        this.primary = editText;
        EditTextWatcher watcher = new EditTextWatcher(editText);
        this.secondary = watcher;
        editText.addTextChangedListener(watcher);
        // Double-checked creation: the outer check skips the lock once the factory exists, and the
        // inner check under LOCK stops two threads from each creating one.
        if (EditableFactory.instance == null) {
            Object lock = EditableFactory.LOCK;
            synchronized (lock) {
                if (EditableFactory.instance == null) {
                    EditableFactory factory = new EditableFactory();
                    try {
                        // The class is looked up without being initialised; if the lookup fails,
                        // watcherClass keeps its earlier value and the factory is still published.
                        EditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                EditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                    }
                    // The instance is published only after the watcherClass lookup has been tried,
                    // so later callers see both set together.
                    EditableFactory.instance = factory;
                }
            }
        }
        // Every EditText built this way shares the one factory instance.
        editText.setEditableFactory(EditableFactory.instance);
    }

    public ConfigManagerRoles(TypedCallback listener, Handler handler) {
        this.type = 6;
        this.primary = listener;
        this.secondary = handler;
    }

    /**
     * An invalid uri is handled like a failed upload but reports no event; the return inside try
     * still runs the finally, so the lock is notified on both paths.
     */
    @Override
    public void onUploadSucceeded(String uri) {
        String tag = UploadManager.TAG;
        LogUtil.i(tag, "delay file upload success ");
        try {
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
            // On success the uri is kept on the task, event code 2 is reported, and the manager
            // receives the module id and the task.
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
     * A code of 0 posts a DispatchRunnable carrying holder.result; any other code posts the code
     * alone. Both run on the handler's thread, not the caller's.
     */
    public void dispatchResult(MessageHolder holder) {
        int code = holder.code;
        Handler handler = (Handler) this.secondary;
        TypedCallback listener = (TypedCallback) this.primary;
        if (code == 0) {
            handler.post(new DispatchRunnable(listener, holder.result, 2, false));
        } else {
            handler.post(new androidx.activity.e_2(listener, code));
        }
    }

    /**
     * With dynamic colour on and styleType 1, 2 or 3, the extra colour is first set to transparent
     * (0) and applied. In every branch the main colour ends as transparent 0.
     */
    @Override
    public void setMyDynamicColor() {
        ClickSelectorDrawable drawable = (ClickSelectorDrawable) this.secondary;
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

    /**
     * Dynamic colour gives transparent 0; otherwise the drawable's own defaultColor is restored.
     */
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

    /**
     * The colour array is ignored; day and night both fall back to setViewDefaultColor.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        setViewDefaultColor();
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        setViewDefaultColor();
    }

    /**
     * The value is ignored and the drawable goes back to its defaultColor.
     */
    @Override
    public void setSystemColorRom13AndLess(float value) {
        ClickSelectorDrawable drawable = (ClickSelectorDrawable) this.secondary;
        drawable.applyColor(drawable.defaultColor);
    }

    /**
     * When h_2.c(context) holds, the colour is taken from a bitmap decoded once; if that throws, a
     * colour list resource is used instead. Otherwise defaultColor is applied.
     */
    @Override
    public void setViewDefaultColor() {
        Context context = (Context) this.primary;
        boolean themed = h_2.c(context);
        ClickSelectorDrawable drawable = (ClickSelectorDrawable) this.secondary;
        if (themed) {
            int colorRes;
            // legacyStyle chooses between the two colour resources, but colorRes is read only in
            // the exception path below.
            if (drawable.legacyStyle) {
                colorRes = R$color.torviria_vclickdrawable_background_rom13_5;
            } else {
                colorRes = R$color.torviria_vclickdrawable_background_rom15_0;
            }
            try {
                // The decoded bitmap is cached on the drawable, so later calls skip the lookup and
                // the decode.
                if (drawable.backgroundBitmap == null) {
                    Resources resources = drawable.context.getResources();
                    Context drawableContext = drawable.context;
                    int fallbackRes = R$color.torviria_vclickdrawable_background_rom13_5;
                    int identifier = h_2.b(drawableContext, "vigour_preference_unround_bg_selected_light", "drawable", "vivo");
                    // An identifier above 0 means the named resource was found; otherwise the
                    // fallback colour resource id is decoded.
                    drawable.backgroundBitmap = BitmapFactory.decodeResource(resources,
                            identifier > 0 ? identifier : fallbackRes);
                }
                drawable.applyColor(ColorStateList.valueOf(ClickSelectorDrawable.colorFromBitmap(drawable, drawable.backgroundBitmap)));
            } catch (Exception e) {
                com.torviria.core.utils.i.e("vclickdrawable_6.0.0.4", "vigour_preference_unround_light not found:", e);
                // A found identifier replaces the style-chosen colorRes.
                int identifier = h_2.b(context, "vigour_color_list_selector_background", "color", "vivo");
                if (identifier > 0) {
                    colorRes = identifier;
                }
                // list stays null when context is null, the id is invalid or the lookup throws,
                // and applyColor then receives null.
                ColorStateList list = null;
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
