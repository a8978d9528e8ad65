/*
 * Turns on a setSpringEffect hook, found by reflection, on scrolling views. AbsListView,
 * ScrollView and HorizontalScrollView are handled by looking up a one-boolean setSpringEffect on
 * their framework class and calling it on the view with true. RecyclerView and NestedScrollView
 * are handled by reading their private scroller field and calling OverScroller's two-argument
 * setSpringEffect(Context, boolean) on it. Both routes keep the looked-up method in the one static
 * field, and each lookup replaces it. Failures are logged and swallowed, and any other view type
 * is left untouched.
 */
package app.scroll2;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.log.Logger;

public abstract class ScrollViewUtils {
    private static final String TAG = "SpringEffectHelper";

    /**
     * Holds whichever setSpringEffect was found last, either the two-argument OverScroller form or
     * a one-argument view form; a failed lookup leaves the previous value in place.
     */
    public static Method springEffectMethod;

    /**
     * 对 OverScroller 设置滚动效果
     * @param scroller OverScroller
     * @return success or fail
     * */
    public static boolean applySpringEffect(Context context, OverScroller scroller) {
        if (scroller == null) {
            return false;
        }
        // Returns true only when the reflective call completes; a null method or a throwing invoke
        // yields false.
        if (springEffectMethod != null) {
            try {
                springEffectMethod.invoke(scroller, context, true);
                return true;
            } catch (Exception e) {
                Logger.b(TAG, "setSpringEffect e: " + e);
            }
        }
        return false;
    }

    /**
     * 初始化 OverScroller 的 setSpringEffect 方法
     * @return 始终为 false
     * */
    public static boolean initSpringEffectMethod() {
        try {
            Class<?> overScroller = Class.forName("android.widget.OverScroller");
            springEffectMethod = overScroller.getMethod("setSpringEffect", Context.class, boolean.class);
        } catch (Exception e) {
            Logger.b(TAG, "initMethod fail e: " + e);
        }
        return false;
    }

    /**
     *  设置滚动效果
     *  @param context 类为 Context
     *  @param view 控件 只支持 AbsListView，ScrollView，HorizontalScrollView，RecyclerView，NestedScrollView
     * */
    public static void enableSpringEffect(Context context, View view) {
        if ((view instanceof AbsListView || view instanceof ScrollView || view instanceof HorizontalScrollView)) {
            try {
                if (view instanceof AbsListView) {
                    Class<?> absListView = Class.forName("android.widget.AbsListView");
                    springEffectMethod = absListView.getMethod("setSpringEffect", Boolean.TYPE);
                } else if (view instanceof ScrollView) {
                    Class<?> scrollView = Class.forName("android.widget.ScrollView");
                    springEffectMethod = scrollView.getMethod("setSpringEffect", Boolean.TYPE);
                } else if (view instanceof HorizontalScrollView) {
                    Class<?> horizontalScrollView = Class.forName("android.widget.HorizontalScrollView");
                    springEffectMethod = horizontalScrollView.getMethod("setSpringEffect", Boolean.TYPE);
                }
            } catch (Exception e) {
                Logger.b(TAG, "initMethod fail e: " + e.getMessage());
            }
            // Invoked with the view itself as receiver and a single true argument.
            if (springEffectMethod != null) {
                try {
                    springEffectMethod.invoke(view, true);
                } catch (Exception e) {
                    Logger.b(TAG, "setSpringEffect e: " + e.getMessage());
                }
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView != null) {
                // Loads the OverScroller form into the shared field, since applySpringEffect
                // invokes it with a Context and a boolean.
                initSpringEffectMethod();
                try {
                    // getDeclaredField sees only fields declared by the runtime class, so for a
                    // RecyclerView subclass this throws and ends in the catch below.
                    Field f = recyclerView.getClass().getDeclaredField("mViewFlinger");
                    f.setAccessible(true);
                    Object flinger = f.get(recyclerView);
                    Field scrollerField;
                    // Tries mScroller, then mOverScroller; if neither exists, the second
                    // NoSuchFieldException reaches the outer catch and nothing is applied.
                    try {
                        scrollerField = flinger.getClass().getDeclaredField("mScroller");
                    } catch (NoSuchFieldException noSuchFieldException) {
                        scrollerField = flinger.getClass().getDeclaredField("mOverScroller");
                    }
                    scrollerField.setAccessible(true);
                    Object scroller = scrollerField.get(flinger);
                    // instanceof also rejects a null field value, so an unset scroller is skipped
                    // without an exception.
                    if (scroller instanceof OverScroller) {
                        applySpringEffect(context, (OverScroller) scroller);
                    }
                } catch (Exception e) {
                    Logger.b(TAG, "flinger exception : " + e.getMessage());
                }
            }
        } else if (view instanceof NestedScrollView) {
            // Same scroller lookup as the RecyclerView branch, but the field is read from the view
            // itself instead of from its flinger.
            NestedScrollView nestedScrollView = (NestedScrollView) view;
            if (nestedScrollView != null) {
                initSpringEffectMethod();
                try {
                    Field scrollerField;
                    try {
                        scrollerField = nestedScrollView.getClass().getDeclaredField("mScroller");
                    } catch (NoSuchFieldException noSuchFieldException) {
                        scrollerField = nestedScrollView.getClass().getDeclaredField("mOverScroller");
                    }
                    scrollerField.setAccessible(true);
                    Object scroller = scrollerField.get(nestedScrollView);
                    if (scroller instanceof OverScroller) {
                        applySpringEffect(context, (OverScroller) scroller);
                    }
                } catch (Exception e) {
                    Logger.b(TAG, "nestedScrollView exception : " + e.getMessage());
                }
            }
        }
    }
}
