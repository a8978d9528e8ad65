/*
 * Holds untyped fields whose roles depend on the constructor, and each method casts them to the
 * role it expects. Built with type 0 as the lazily created singleton, it reaches an event transfer
 * class and a data collection class through reflection. In that role, report posts events to a
 * worker HandlerThread through ReportTask and can also write them to the collection class, while a
 * mode 0 MessageHandler on the main looper tears the worker down after idle time. Built with type
 * 1, it holds a ReportConfig and five u0_2 objects that setChannel and setTag update together.
 * Built from a ViewGroup, it supplies the view, drawable and popup styler that buildScrollbar
 * passes to a FastScroller.
 */
package seckey;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.u0_2;
import androidx.emoji2.text.TypedCallback;

import app.scroll.FadeSlideAnimator;
import app.scroll.FastScroller;
import app.scroll.NestedScrollHost;
import app.scroll.PopupViewStyler;
import app.scroll.RecyclerScrollHost;
import app.scroll.ScrollDelegate;
import app.scroll.ScrollViewUtils;

import com.torviria.widget.scrollbar.R$drawable;
import com.torviria.widget.scrollbar.VFastListView;
import com.torviria.widget.scrollbar.VFastNestedScrollView;
import com.torviria.widget.scrollbar.VFastScrollView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import report.ReportConfig;
import reportdata.ReportData;
import vivo.util.VLog;

public final class EventReporter {
    /**
     * These stay unknown until initReflection fills them from the package manager, and ReportTask
     * copies them into every event.
     */
    public static String versionName;
    public static String versionCode;
    public static String packageName;
    public static EventReporter instance;
    /**
     * Roles by constructor: in the singleton these fields hold the collection instance, the
     * transfer instance, the transfer Class, the singleEvent Method, the worker Handler and the
     * idle MessageHandler. With type 1 they hold a ReportConfig and u0_2 objects. With a ViewGroup
     * they hold the view, the host, the bounds, the thumb drawable and the popup styler.
     */
    public Object collector;
    public Object transfer;
    public Object rect;
    public Object drawable;
    public Object handlerRef;
    public Object scrollHandler;

    static {
        EventReporter.versionName = "unknown";
        EventReporter.versionCode = "unknown";
        EventReporter.packageName = "unknown";
    }

    public EventReporter(int type) {
        super();
        switch (type) {
            case 1:
                this.collector = new ReportConfig();
                // Each u0_2 gets a distinct power of two, 1, 2, 4, 8 and 16.
                this.transfer = new u0_2(1);
                this.rect = new u0_2(2);
                this.drawable = new u0_2(4);
                this.handlerRef = new u0_2(8);
                this.scrollHandler = new u0_2(16);
                break;
            default:
                this.collector = null;
                this.transfer = null;
                this.rect = null;
                this.drawable = null;
                this.handlerRef = null;
                // Only the idle-shutdown handler is set here; initReflection fills the other
                // fields afterwards.
                this.scrollHandler = new MessageHandler(this, Looper.getMainLooper(), 0);
                break;
        }
    }

    public EventReporter(ViewGroup viewGroup) {
        super();
        this.collector = viewGroup;
        this.initDrawable();
    }

    /**
     * Uses double-checked locking on the class. Reflection runs only when the instance is first
     * created, so if it left collector null, this call and every later call return null.
     */
    public static EventReporter getInstance(Context ctx) {
        EventReporter reporter;
        if (EventReporter.instance == null) {
            synchronized (EventReporter.class) {
                if (EventReporter.instance == null) {
                    EventReporter.instance = new EventReporter(0);
                    reporter = EventReporter.instance;
                    if (reporter.initReflection(ctx) == false) {
                        CipherLog.error("SecurityKey", " VivoAnalysis Reflect Failed");
                    }
                }
            }
        }
        if (EventReporter.instance.collector == null) {
            return null;
        }

        return EventReporter.instance;
    }

    /**
     * The worker path runs only when initReflection found both the transfer instance and its
     * singleEvent Method. The collection path runs only when collect is true and a collector
     * exists, so either path, both or neither may run.
     */
    public void report(boolean collect, String eventId, long timestamp, long duration, HashMap params) {
        if ((this.transfer != null) && ((Method)this.drawable != null)) {
            // Events go to a worker thread that is stopped after five idle minutes.
            ((MessageHandler) this.scrollHandler).removeMessages(4097);
            // Removing the pending 4097 (0x1001) quit message first and sending it again after
            // posting restarts the 300000 ms idle timer on each report.
            ReportTask task = new ReportTask(this, eventId, params, timestamp);
            // The lock is the same MessageHandler that quits the worker, so creating the thread
            // and tearing it down cannot overlap.
            synchronized ((MessageHandler) this.scrollHandler) {
                if ((Handler) this.handlerRef == null) {
                    CipherLog.debug("SecurityKey", "new vcode thread");
                    HandlerThread thread = new HandlerThread("seckey_vcode");
                    thread.start();
                    Looper looper = thread.getLooper();
                    // HandlerThread.getLooper returns null if the thread is no longer alive; then
                    // no worker is set and this event is not posted.
                    if (looper != null) {
                        this.handlerRef = new Handler(looper);
                    }
                }
                Handler worker = (Handler) this.handlerRef;
                if (worker != null) {
                    worker.post(task);
                }
            }
            ((MessageHandler) this.scrollHandler).sendEmptyMessageDelayed(4097, 300000L);
        }
        if (collect && this.collector != null) {
            boolean enabled = false;
            try {
                // The control check and writeData both use the key 213. writeData then gets
                // eventId, timestamp and duration, followed by the fixed values 0 and 1 and the
                // same params map that ReportTask also adds keys to.
                enabled = (Boolean) Class.forName("com.vivo.common.VivoCollectData").getMethod("getControlInfo", String.class).invoke(this.collector, "213");
            } catch (Exception ignored) {
                // Collection stays disabled when the control info cannot be read.
            }
            if (enabled) {
                try {
                    Class<?> collectClass = Class.forName("com.vivo.common.VivoCollectData");
                    Class[] paramTypes = new Class[7];
                    paramTypes[0] = String.class;
                    paramTypes[1] = String.class;
                    paramTypes[2] = Long.TYPE;
                    paramTypes[3] = Long.TYPE;
                    paramTypes[4] = Long.TYPE;
                    paramTypes[5] = Integer.TYPE;
                    paramTypes[6] = HashMap.class;
                    collectClass.getMethod("writeData", paramTypes).invoke(this.collector, "213", eventId, timestamp, duration, 0L, 1, params);
                } catch (Exception e) {
                    CipherLog.error("SecurityKey", "wD Exception:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Valid only on an instance built with type 1, where collector is a ReportConfig and the other
     * five fields are u0_2 objects whose b_4 is a ReportData; on any other instance the casts
     * throw.
     */
    public void setChannel(String channel) {
        ((ReportConfig) this.collector).channel = channel;
        ((ReportData) ((u0_2) this.transfer).b_4).channel = channel;
        ((ReportData) ((u0_2) this.rect).b_4).channel = channel;
        ((ReportData) ((u0_2) this.drawable).b_4).channel = channel;
        ((ReportData) ((u0_2) this.handlerRef).b_4).channel = channel;
        ((ReportData) ((u0_2) this.scrollHandler).b_4).channel = channel;
    }

    /**
     * The transfer lookup is best-effort: any Throwable there is logged and leaves transfer or
     * drawable unset, which only disables the worker path in report. The return value shows only
     * whether a collection instance was obtained, first from getInstance(Context) and then from a
     * Context constructor.
     */
    public boolean initReflection(Context context) {
        try {
            Class<?> transferClass = Class.forName("com.vivo.vcodetransbase.EventTransfer");
            this.rect = transferClass;
            this.transfer = transferClass.getMethod("getInstance").invoke(null);
            this.drawable = ((Class<?>)this.rect).getMethod("singleEvent", new Class[]{String.class, String.class, Long.TYPE, Long.TYPE, Map.class});
            EventReporter.packageName = context.getPackageName();
            try {
                // A missing package records version code 0 and an empty version name instead of
                // failing.
                EventReporter.versionCode = Integer.toString(context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                VLog.e("SecurityKey", "Exception:" + e.getMessage(), e);
                EventReporter.versionCode = Integer.toString(0);
            }
            try {
                EventReporter.versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                VLog.e("SecurityKey", "Exception:" + e.getMessage(), e);
                EventReporter.versionName = "";
            }
        }
        catch(Throwable e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }

        Class<?> collectClass;
        try {
            collectClass = Class.forName("com.vivo.common.VivoCollectData");
        } catch (Exception e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            return false;
        }
        try {
            this.collector = collectClass.getMethod("getInstance", Context.class).invoke(null, context);
            return true;
        } catch (Throwable e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            try {
                this.collector = collectClass.getDeclaredConstructor(Context.class).newInstance(context);
                return true;
            } catch (Throwable e2) {
                VLog.e("SecurityKey", "Error: " + e2.getMessage(), e2);
                return false;
            }
        }
    }

    /**
     * Needs the ViewGroup constructor. A host already stored in transfer is used as is; otherwise
     * the host is chosen by view type, with RecyclerView checked first by its class name, and it
     * is null when the view matches none of the types.
     */
    public FastScroller buildScrollbar() {
        ScrollDelegate host = (ScrollDelegate) this.transfer;
        ViewGroup view = (ViewGroup) this.collector;
        if(host == null) {
            if(ScrollViewUtils.isViewOfClass(view, "androidx.recyclerview.widget.RecyclerView")) {
                host = new RecyclerScrollHost(view);
            }
            else if((view instanceof VFastListView)) {
                host = new TypedCallback(1, ((VFastListView) view));
            }
            else if((view instanceof VFastScrollView)) {
                host = new TypedCallback(2, ((VFastScrollView) view));
            }
            else {
                host = (view instanceof VFastNestedScrollView) ? new NestedScrollHost(((VFastNestedScrollView) view)) : null;
            }
        }

        this.scrollHandler = host;
        Object leftEdge = FastScroller.leftEdge;
        FadeSlideAnimator animator = new FadeSlideAnimator(view);
        // rect stays null unless resetRect was called. drawable and handlerRef come from
        // initDrawable, which the ViewGroup constructor runs.
        return new FastScroller((ViewGroup) this.collector, (ScrollDelegate) this.scrollHandler, (Rect) this.rect, (Drawable) this.drawable, (PopupViewStyler) this.handlerRef, animator);
    }

    /**
     * Has the same type 1 requirement as setChannel and updates tag on the same six objects.
     */
    public void setTag(String tag) {
        ((ReportConfig) this.collector).tag = tag;
        ((ReportData) ((u0_2) this.transfer).b_4).tag = tag;
        ((ReportData) ((u0_2) this.rect).b_4).tag = tag;
        ((ReportData) ((u0_2) this.drawable).b_4).tag = tag;
        ((ReportData) ((u0_2) this.handlerRef).b_4).tag = tag;
        ((ReportData) ((u0_2) this.scrollHandler).b_4).tag = tag;
    }

    /**
     * Allocates the Rect on first use and then zeroes it, so repeated calls reuse one object.
     */
    public void resetRect() {
        if((Rect) this.rect == null) {
            this.rect = new Rect();
        }

        ((Rect) this.rect).set(0, 0, 0, 0);
    }

    /**
     * Must run after collector holds the view, because the resources come from the view's context.
     */
    public void initDrawable() {
        this.drawable = ((ViewGroup) this.collector).getContext().getResources().getDrawable(R$drawable.torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0);
        this.handlerRef = ScrollViewUtils.popupStyler;
    }
}
