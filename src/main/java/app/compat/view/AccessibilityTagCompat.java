/*
 * Stores a per-view accessibility value in one of two places. On API levels at or above
 * minSdkVersion it goes through platform View accessors that a subclass supplies; on older levels
 * it goes into a view tag under tagKey. On the tag path, setTagValue first makes sure the view
 * carries a delegate wrapper, then writes the tag. When accessibility is enabled it then announces
 * the change as a window-state event, a content-change event or a subtree notification to the
 * parent. The no-argument constructor creates the shared ConfigErrorListener instance on first
 * use.
 */
package app.compat.view;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import app.weather.parse.ConfigErrorListener;

import java.nio.ByteBuffer;
import java.util.WeakHashMap;

import viewsupport.AccessibilityEventAccess;
import viewsupport.DelegateAccess;
import viewsupport.DelegateAdapter;
import viewsupport.DelegateWrapper;
import viewsupport.ImportanceAccess;
import viewsupport.TitleAccess;
import viewsupport.ViewSupport;

public abstract class AccessibilityTagCompat {
    /**
     * Read by getTagValue as the Class that tag values must be instances of, and by getShortAt as
     * a ByteBuffer.
     */
    public Object cache;
    /**
     * Content-change types attached to the events setTagValue sends; the value 32 selects the
     * direct window-state event on the quiet path. getShortAt also uses it as its exclusive upper
     * index.
     */
    public int eventType;
    /**
     * API level from which the platform accessors replace the tag; getShortAt also adds it to the
     * index as a byte offset.
     */
    public int minSdkVersion;
    /**
     * View tag id that holds the value below minSdkVersion.
     */
    public int tagKey;

    public AccessibilityTagCompat() {
        if (ConfigErrorListener.instance == null) {
            ConfigErrorListener.instance = new ConfigErrorListener(4, false);
        }
    }

    /**
     * Returns 0 for any i at or above eventType; otherwise it reads a short at absolute offset
     * minSdkVersion + i. With minSdkVersion 10, eventType 3 and i 1 it reads bytes 11 and 12 of
     * the buffer.
     */
    public int getShortAt(int i) {
        if (i < this.eventType) {
            return ((ByteBuffer) this.cache).getShort(minSdkVersion + i);
        }
        return 0;
    }

    public abstract Object getPlatformValue(View view);

    public Object getTagValue(View view) {
        // minSdkVersion 为后续VERSION.SDK_INT锁定的SDK号
        if (Build.VERSION.SDK_INT >= minSdkVersion) {
            return getPlatformValue(view);
        }
        // 根据tagKey获取View中对应的tag
        Object tag = view.getTag(tagKey);
        // A missing tag or a tag of another type yields null, because isInstance is false for
        // both.
        if (((Class) cache).isInstance(tag)) {
            return tag;
        }
        return null;
    }

    public abstract void setPlatformValue(View view, Object value);

    // 核心是对当前View的tag(缓存数据) 和 inObject的比较 检查设置的值是否与当前View的标签值相同
    public abstract boolean canSetValue(Object cacheValue, Object inObject);

    public void setTagValue(View view, Object value) {
        // Below minSdkVersion nothing is written or announced unless the subclass reports the new
        // value as a change from the current tag value.
        if (Build.VERSION.SDK_INT >= minSdkVersion) {
            setPlatformValue(view, value);
        } else if (canSetValue(getTagValue(view), value)) {
            WeakHashMap viewMap = ViewSupport.viewMap;
            //获取View当前的无障碍代理
            View.AccessibilityDelegate nativeDelegate = DelegateAccess.getAccessibilityDelegate(view);
            // Reuses the wrapper behind an adapter already installed and wraps any other existing
            // delegate so its behaviour is kept. A fresh wrapper is created only when the view had
            // no delegate.
            DelegateWrapper available;
            if (nativeDelegate == null) {
                available = null;
            } else if (nativeDelegate instanceof DelegateAdapter) {
                available = ((DelegateAdapter) nativeDelegate).wrapper;
            } else {
                available = new DelegateWrapper(nativeDelegate);
            }
            //没有可用的无障碍代理时创建新的，并设置给View
            view.setAccessibilityDelegate((available == null ? new DelegateWrapper() : available).platformDelegate);

            //将值保存到View的tag中
            view.setTag(this.tagKey, value);
            //发送无障碍事件
            AccessibilityManager accessibilityManager = (AccessibilityManager) view.getContext().getSystemService("accessibility");
            //匹配无障碍服务是否启用
            if (accessibilityManager.isEnabled()) {
                //标题不为null且View及其窗口都可见时视为可见
                boolean visible = TitleAccess.getTitle(view) != null && view.isShown() && view.getWindowVisibility() == 0;
                // A live region of 0 on a view that is untitled or not shown takes the quiet path
                // below; any other live region, or a visible titled view, gets a full event sent
                // by the view itself.
                int liveRegion = AccessibilityEventAccess.getLiveRegion(view);
                int changeType = eventType;

                if (liveRegion == 0 && !visible) {
                    if (changeType == 32) {
                        AccessibilityEvent event = AccessibilityEvent.obtain();
                        view.onInitializeAccessibilityEvent(event);
                        event.setEventType(32);
                        AccessibilityEventAccess.setContentChangeTypes(event, changeType);
                        event.setSource(view);
                        view.onPopulateAccessibilityEvent(event);
                        event.getText().add(TitleAccess.getTitle(view));
                        accessibilityManager.sendAccessibilityEvent(event);
                    } else if (view.getParent() != null) {
                        ViewParent parent = view.getParent();
                        try {
                            // A parent that lacks this ViewParent method throws
                            // AbstractMethodError; the error is logged and the notification is
                            // skipped instead of crashing.
                            AccessibilityEventAccess.notifySubtreeStateChanged(parent, view, view, changeType);
                        } catch (AbstractMethodError e) {
                            Log.e("ViewCompat", view.getParent().getClass().getSimpleName() + " does not fully implement ViewParent", e);
                        }
                    }
                } else {
                    //可见时事件类型为TYPE_WINDOW_STATE_CHANGED，否则为TYPE_WINDOW_CONTENT_CHANGED
                    AccessibilityEvent event = AccessibilityEvent.obtain();
                    event.setEventType(visible ? 32 : 2048);
                    AccessibilityEventAccess.setContentChangeTypes(event, changeType);

                    if (visible) {
                        event.getText().add(TitleAccess.getTitle(view));
                        //无障碍重要性为自动时，设置为重要
                        if (ImportanceAccess.getImportance(view) == 0) {
                            ImportanceAccess.setImportance(view, 1);
                        }
                        // Importance values 1, 2 and 4 are the platform's yes, no and
                        // no-hide-descendants constants. The walk demotes the view to not
                        // important at the first View ancestor that hides its descendants, and
                        // stops at the first parent that is not a View.
                        ViewParent vp = view.getParent();
                        while (vp instanceof View) {
                            //父View隐藏其子View时，将当前View设置为不重要
                            if (ImportanceAccess.getImportance((View) vp) == 4) {
                                ImportanceAccess.setImportance(view, 2);
                                break;
                            }
                            vp = vp.getParent();
                        }
                    }
                    // The unchecked send skips the view's own enabled check, which was already
                    // made above.
                    view.sendAccessibilityEventUnchecked(event);
                }
            }
        }
    }

    /**
     * Leaves every field at its default and does not create the ConfigErrorListener instance.
     */
    public AccessibilityTagCompat(int i) {}
}
