/*
 * Enables OverScroller's setFlingEffect(Context, boolean) on the scroller inside a RecyclerView or
 * NestedScrollView, found by reflection, and reports whether it worked. hookOverScroller loads the
 * method into the shared static field through initFlingEffectMethod. It then reads the view's
 * private scroller, from the RecyclerView's mViewFlinger or from the NestedScrollView directly,
 * trying mScroller then mOverScroller, and hands it to applyFlingEffect. Exceptions are logged and
 * give false, and other view types return false untouched.
 */
package app.scroll2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.log.Logger;

public abstract class ViewUtils {
    private static final String TAG = "FlingEffectHelper";

    /**
     * Set by initFlingEffectMethod and left unchanged when a lookup fails, so it may still hold an
     * earlier result.
     */
    public static Method flingEffectMethod;

    /**
     * 对 OverScroller 设置滚动效果
     * @param scroller OverScroller
     * @return success or fail
     * */
    public static boolean applyFlingEffect(Context context, OverScroller scroller) {
        if (scroller == null) {
            return false;
        }
        if (flingEffectMethod != null) {
            try {
                flingEffectMethod.invoke(scroller, context, true);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "setSpringEffect e: " + e);
            }
        }
        return false;
    }

    /**
     * 初始化 flingEffectMethod
     * @return success or fail
     * */
    public static boolean initFlingEffectMethod() {
        try {
            Class<?> overScroller = Class.forName("android.widget.OverScroller");
            flingEffectMethod = overScroller.getMethod("setFlingEffect", Context.class, boolean.class);
            // True only when the lookup itself succeeded; it says nothing about any scroller.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "initMethod fail e: " + e.getMessage());
        }
        return false;
    }

    /**
     *  设置滚动效果
     *  @param context 类为 Context
     *  @param view 控件 只支持 RecyclerView，NestedScrollView
     *  @return success or fail
     * */
    public static boolean hookOverScroller(Context context, View view) {
        // Stays false for unsupported views and whenever reflection throws before an assignment.
        boolean flag = false;
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView != null) {
                boolean initialized = initFlingEffectMethod();
                Log.d(TAG, "initOverScrollerMethod: success=" + initialized);
                try {
                    // Only fields declared on the runtime class are visible here, so a
                    // RecyclerView subclass throws and returns false via the catch.
                    Field f = recyclerView.getClass().getDeclaredField("mViewFlinger");
                    f.setAccessible(true);
                    Object flinger = f.get(recyclerView);
                    Field scrollerField;
                    try {
                        scrollerField = flinger.getClass().getDeclaredField("mScroller");
                    } catch (NoSuchFieldException noSuchFieldException) {
                        scrollerField = flinger.getClass().getDeclaredField("mOverScroller");
                    }
                    scrollerField.setAccessible(true);
                    Object scroller = scrollerField.get(flinger);
                    if (scroller instanceof OverScroller) {
                        // True only if invoking setFlingEffect on the scroller completes.
                        flag = applyFlingEffect(context, (OverScroller) scroller);
                    } else {
                        // When the field holds no OverScroller, including null, the result falls
                        // back to whether the method lookup succeeded, so a found method with
                        // nothing applied still reports true.
                        flag = initialized;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "flinger exception : " + e);
                }
                Log.d(TAG, "hookOverScroller: success=" + flag);
            }
        } else if (view instanceof NestedScrollView) {
            NestedScrollView nestedScrollView = (NestedScrollView) view;
            if (nestedScrollView != null) {
                // Mirrors the RecyclerView branch, with the scroller field read from the view
                // itself; this branch logs through Logger and writes no debug lines.
                boolean initialized = initFlingEffectMethod();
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
                        flag = applyFlingEffect(context, (OverScroller) scroller);
                    } else {
                        flag = initialized;
                    }
                } catch (Exception e) {
                    Logger.b(TAG, "nestedScrollView exception : " + e.getMessage());
                }
            }
        }

        return flag;
    }
}
