/*
 * Shows an alert-style dialog whose title, message and buttons are built in onCreate from content
 * held in a DialogController, and lets a bottom-gravity window be dragged by touch and pushed off
 * screen by a spring. Touch events reach onTouchEvent first, which may reject a down outside the
 * top panel. It then hands the event to onSlideTouch and finally cancels the dialog on an up
 * outside the rounded layout. onSlideTouch moves the window by rewriting
 * WindowManager.LayoutParams.y through the shared DialogTouchHelper. On release it either springs
 * y back to the baseline recorded in the constructor and in show, or springs the window below the
 * screen. show, cancel and dismiss each post a delayed task when a call made with the process id
 * returns something other than -1, and show also ties the dialog to its owner activity's lifecycle
 * callbacks.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.u0_2;

import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.attr.ParserUtil;
import com.torviria.resmap.attr.ViewAttrConstant;
import com.torviria.resmap.bridge.ContextBridge;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.R;
import com.torviria.widget.dialog.VBoundsCoverView;
import com.torviria.widget.dialog.VCustomRoundRectLayout;
import com.torviria.widget.dialog.VCustomScrollView;
import com.torviria.widget.dialog.VDialogButtonPanel;

import device.AppUtils;
import display.DisplayUtils;
import physics.AnimationFrameCallback;
import physics.FrameHandler;
import physics.SpringForceParams;
import physics.SpringMotion;
import spring.SpringAnimator;
import spring.SpringParams;
import value.FloatHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public final class VDialog extends Dialog implements DialogInterface, ComponentCallbacks {
    /**
     * Holds the content set before creation and the views that onCreate looks up; its view fields
     * are assigned only in onCreate, which is why setTitle and onTouchEvent check them for null.
     */
    public final DialogController dialogHolder;
    /**
     * Mirrors the value passed to setCancelable; onTouchEvent needs it true before an outside up
     * can cancel the dialog.
     */
    public boolean cancelable;
    /**
     * Mirrors setCanceledOnTouchOutside; an outside up cancels only when both this and cancelable
     * are true.
     */
    public boolean canceledOnTouchOutside;
    /**
     * Drag state shared by the constructor, show, onSlideTouch, the attach and detach callbacks
     * and the cancel setters; onSlideTouch recreates it when it is null.
     */
    public DialogTouchHelper slideHelper;
    /**
     * Created on the constructing thread's looper; show, cancel and dismiss post their 650 ms
     * delayed tasks to it.
     */
    public final Handler handler;
    /**
     * Passed to the rounded layout's setBlurEnable in onStart.
     */
    public final boolean blurEnabled;
    /**
     * Links the dialog to its owner activity; show registers its listener with that activity, or
     * releases it when the activity is already finishing or destroyed.
     */
    public final DialogLifecycle dialogHelper;
    public static final int defaultValue = 0;
    /**
     * When false, dismiss skips both the delayed task and super.dismiss.
     */
    public final boolean animateDismiss;
    /**
     * When false, onSlideTouch returns false without touching the window.
     */
    public final boolean slideEnabled = true;
    /**
     * Lets updateLayoutSize make the window full width, and is handed to the rounded layout and
     * the button panel in onCreate.
     */
    public final boolean fullScreenStyle = true;

    public VDialog(Context context, int themeResId) {
        // Dialog receives the context returned by fitConfig(true), so getContext() is based on
        // that context; the raw argument is only used for the two log lines below.
        super(ResMapManager.byDeviceType(context).fitConfig(true), resolveThemeResId(context, themeResId));
        this.slideHelper = null;
        this.cancelable = true;
        this.animateDismiss = true;
        this.canceledOnTouchOutside = true;
        this.blurEnabled = true;
        this.dialogHelper = new DialogLifecycle(this);
        this.handler = new Handler();
        com.torviria.core.utils.i.b("VDialog", "version info = vdialog_6.0.0.6");
        com.torviria.core.utils.i.b("VDialog", "romVersion info = " + AppUtils.getRomVersion(context));
        com.torviria.core.utils.i.b("VDialog", "context = " + context.toString());
        // This is a static field, so every construction resets it to false for all dialogs, not
        // only this one.
        VDialogUtils.elderlyMode = false;
        // Built after super() so that getWindow() and getContext() are available; onCreate later
        // reads its content and fills its view fields.
        dialogHolder = new DialogController(getContext(), this, getWindow());
        // slideHelper was set to null a few lines above, so a helper is created here on every
        // construction.
        if (slideHelper == null) {
            slideHelper = new DialogTouchHelper(this, getWindow(), getContext());
        }
        DialogTouchHelper dialogTouchHelper = slideHelper;
        // Records the window's starting y in windowFlags and its dim amount; on release
        // onSlideTouch springs y back to windowFlags, and show refreshes both values before each
        // showing.
        dialogTouchHelper.layoutParams = dialogTouchHelper.window.getAttributes();
        dialogTouchHelper.windowFlags = dialogTouchHelper.layoutParams.y;
        dialogTouchHelper.dimAmount = dialogTouchHelper.layoutParams.dimAmount;
        // Choreographer.getInstance returns the calling thread's instance, so the helper posts its
        // spring-back frames on the thread that built the dialog.
        if (dialogTouchHelper.choreographer == null) {
            dialogTouchHelper.choreographer = Choreographer.getInstance();
        }
        // The helper is stored in the host object only through a WeakReference, so the host does
        // not keep the helper reachable.
        androidx.appcompat.app.i dialogHost = new androidx.appcompat.app.i(2);
        dialogHost.b = new WeakReference<>(dialogTouchHelper);
        dialogTouchHelper.dialogHost = dialogHost;
    }

    // Without an explicit theme resource, fall back to the theme's alertDialogTheme.
    private static int resolveThemeResId(Context context, int themeResId) {
        // Android resource ids carry the package id in their top byte. A value whose top byte is
        // 0, such as 0, cannot name a real resource, so the theme's alertDialogTheme is resolved
        // instead; 0x7f0e0001 has top byte 0x7f and is used as given. If the attribute is unset,
        // resourceId keeps its default of 0.
        if (((themeResId >>> 24) & 0xFF) < 1) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
        return themeResId;
    }

    // 自定义触摸事件拦截（用于手势滑动销毁）
    public final boolean onSlideTouch(MotionEvent event) {
        // Returns whether a drag consumed the event; with sliding off, or on API 30 and lower, it
        // returns false and leaves the window alone.
        if (this.slideEnabled) {
            int sdkInt = Build.VERSION.SDK_INT;
            //Android30及以下不处理手势滑动逻辑
            if (sdkInt > 30) {
                // Fallback for a null helper; the constructor normally creates it.
                if (slideHelper == null) {
                    Window window = getWindow();
                    Context context = getContext();
                    slideHelper = new DialogTouchHelper(this, window, context);
                }
                DialogTouchHelper dialogTouchHelper = this.slideHelper;
                Context context = dialogTouchHelper.context;
                // On every down, pointerId gets the display height minus dp2px(50); the move
                // branch uses it as the decor height above which a window may not be dragged
                // upward. Example: a 2400 px display where dp2px(50) is 150 gives 2250.
                if (event.getAction() == 0 && context != null) {
                    WindowManager windowManager = (WindowManager) context.getSystemService("window");
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    dialogTouchHelper.pointerId = displayMetrics.heightPixels - DisplayUtils.dp2px(50.0F);
                }
                if (dialogTouchHelper.choreographer == null) {
                    dialogTouchHelper.choreographer = Choreographer.getInstance();
                }
                Window window = dialogTouchHelper.window;
                if (context != null && window != null) {
                    // A drag can be armed only on a down inside the window of a bottom-gravity
                    // dialog, and only while the soft keyboard is hidden or the root insets are
                    // not available.
                    if (event.getAction() == 0 && !dialogTouchHelper.isOutsideWindowTouch(context, event) && window.getAttributes().gravity == Gravity.BOTTOM) {
                        boolean isMultimodeWindow = false;
                        int navigation = 1;
                        if (window.getDecorView().getRootWindowInsets() == null || !window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.ime())) {
                            Configuration configuration = context.getResources().getConfiguration();
                            String configurationDes = configuration.toString();
                            // Multi-window detection reads the configuration's string form: from
                            // API 33 it looks for "multi-window", below that for either
                            // split-screen mode.
                            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                                isMultimodeWindow = configurationDes.contains("multi-window");
                            } else {
                                isMultimodeWindow = (configurationDes.contains("split-screen-primary")) || (configurationDes.contains("split-screen-secondary"));
                            }
                            // The secure setting defaults to 1; if reading it throws, navigation
                            // stays 1 and only the log line records the failure.
                            try {
                                navigation = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 1);
                            } catch (Exception localException) {
                                com.torviria.core.utils.i.d("VDialog/VDialogSlideHelper", "error = " + localException.toString());
                            }

                            // Outside multi-window the drag is armed; in multi-window it is armed
                            // only on a large screen, with the navigation setting at 0, or with
                            // the gesture bar hidden. Otherwise touchActive stays false and the
                            // switch below is skipped.
                            if ((!isMultimodeWindow) || VDialogUtils.isLargeScreen(context) || (navigation == 0 || VDialogUtils.isGestureBarHidden(context))) {
                                dialogTouchHelper.touchActive = true;
                            }
                        }
                    }
                }

                // Action codes are the MotionEvent constants: 0 down, 2 move, 1 up, 3 cancel.
                // touchActive stays true from the arming down until the up or cancel.
                if (dialogTouchHelper.touchActive) {
                    switch (event.getAction()) {
                        case 0:
                            event.getRawX();
                            // downX and downY both get the raw y of the down. downX stays fixed as
                            // the drag origin, while downY is moved forward during the drag so
                            // that each step is measured from the last reset. slop saves the
                            // window's y at the down.
                            dialogTouchHelper.downX = event.getRawY();
                            dialogTouchHelper.slop = window.getAttributes().y;
                            event.getRawX();
                            dialogTouchHelper.downY = event.getRawY();
                            // Stops a spring-back still running from an earlier release so that it
                            // does not fight the new drag.
                            dialogTouchHelper.animating = false;
                            if ((dialogTouchHelper.callback != null) && (!dialogTouchHelper.callback.isAtRest())) {
                                dialogTouchHelper.callback.stop();
                            }
                            // A new tracker is obtained for each down and recycled on up or
                            // cancel.
                            dialogTouchHelper.velocityTracker = VelocityTracker.obtain();
                            // handled becomes true only for a down more than 600 ms after show set
                            // lastTouchTime; until then the window cannot be dragged below slop.
                            if (System.currentTimeMillis() - dialogTouchHelper.lastTouchTime > 600L) {
                                dialogTouchHelper.handled = true;
                            }
                            break;
                        case 2: {
                            // Velocity is in pixels per second, capped at 1500; the value is read
                            // on release to pick the fling spring.
                            if (dialogTouchHelper.velocityTracker != null) {
                                dialogTouchHelper.velocityTracker.addMovement(event);
                                dialogTouchHelper.velocityTracker.computeCurrentVelocity(1000, 1500.0F);
                            }
                            // moved is the total y travel since the down, negative for upward.
                            // Upward moves are refused when pointerId is positive and the decor
                            // view is taller than pointerId, so a window taller than the display
                            // minus 50 dp never moves up.
                            float moved = event.getRawY() - dialogTouchHelper.downX;
                            if (moved < 0.0F) {
                                if ((dialogTouchHelper.pointerId > 0) && (window.getDecorView().getHeight() > dialogTouchHelper.pointerId)) {
                                    break;
                                }
                            }
                            // f is the travel since downY was last reset, so it measures the
                            // latest step rather than the whole drag.
                            float f = event.getRawY() - dialogTouchHelper.downY;
                            // Marks that a move was handled; this becomes the return value of
                            // onSlideTouch.
                            dialogTouchHelper.posted = true;
                            // animating latches true once the finger is more than 10 px above the
                            // down point, and it changes how a downward drag is followed further
                            // below.
                            if (moved < -10.0F) {
                                dialogTouchHelper.animating = true;
                            }
                            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                            // Upward pull is damped by how far the window already sits above slop:
                            // factor 0.3 at rest, falling linearly to 0 at 350 px. Example: offset
                            // 175 and f = -20 gives 0.3 * 0.5 * -20 = -3, so delta is 3 and y
                            // grows by 3.
                            float offset = window.getAttributes().y - dialogTouchHelper.slop;
                            float damped;
                            if (offset == 0.0F) {
                                damped = 0.3F * f;
                            } else {
                                damped = Math.abs(offset) < 350.0F ? 0.3F * ((1.0F - Math.abs(offset) / 350.0F) * f) : 0.0F;
                            }
                            // The cast to int happens before negating, so a damped step between -1
                            // and 1 gives delta 0 and the window does not move on that event.
                            int delta = (int) damped * -1;
                            int currentY = localLayoutParams.y;
                            int newY = currentY + delta;
                            // With bottom gravity a larger y is higher on screen; results above
                            // slop are applied as computed.
                            if (newY > dialogTouchHelper.slop) {
                                localLayoutParams.y = newY;
                            } else {
                                // At or below slop, after the 600 ms period the window follows the
                                // finger downward, by the latest step when animating or by the
                                // whole travel from the down otherwise. FLAG_LAYOUT_NO_LIMITS
                                // (512) lets it extend past the screen edge. Before that period y
                                // is pinned at slop.
                                if (dialogTouchHelper.handled) {
                                    if (dialogTouchHelper.animating) {
                                        localLayoutParams.y = (int) (currentY - f);
                                    } else {
                                        localLayoutParams.y = (int) (dialogTouchHelper.slop - moved);
                                    }
                                    dialogTouchHelper.downY = event.getRawY();
                                    window.setFlags(512, 512);
                                } else {
                                    localLayoutParams.y = dialogTouchHelper.slop;
                                }
                            }
                            // Writing the attributes back is what moves the window; every branch
                            // above only edits localLayoutParams.
                            window.setAttributes(localLayoutParams);
                            // downY advances only after a step that moved the window and went more
                            // than 3.5 px up or any amount down, so small upward jitter builds up
                            // in f instead of being lost to truncation.
                            if ((delta != 0) && ((f < -3.5F) || (f > 0.0F))) {
                                dialogTouchHelper.downY = event.getRawY();
                            }
                            break;
                        }
                        case 1:
                        case 3: {
                            dialogTouchHelper.downX = 0.0F;
                            // windowFrom is where the finger left the window; windowFlags is the
                            // resting y captured in the constructor or in show.
                            final int windowFrom = window.getAttributes().y;
                            if (com.torviria.core.utils.i.a) {
                                com.torviria.core.utils.i.b("VDialog/VDialogSlideHelper", "onBackDownAnimator windowFrom: " + windowFrom + " windowTo:" + dialogTouchHelper.windowFlags);
                            }
                            // Nothing is animated when the window is already at rest. A
                            // translation below -200 means the window was pulled more than 200 px
                            // below its resting y.
                            if (windowFrom != dialogTouchHelper.windowFlags) {
                                int translation = windowFrom - dialogTouchHelper.windowFlags;
                                // Example: resting y 0 and release at -260 gives -260. If the
                                // release is inside the window and both consumed (from
                                // setCanceledOnTouchOutside) and enabled (from setCancelable) are
                                // true, the window flings out; otherwise it springs back.
                                if (translation < -200 && (!dialogTouchHelper.isOutsideWindowTouch(context, event)) && dialogTouchHelper.consumed && dialogTouchHelper.enabled) {
                                    // Bottom to top transition, exit out of screen
                                    dialogTouchHelper.state = 0;
                                    if (dialogTouchHelper.velocityTracker != null) {
                                        dialogTouchHelper.state = (int) Math.abs(dialogTouchHelper.velocityTracker.getYVelocity());
                                    }
                                    int velocity = dialogTouchHelper.state;
                                    // Release speeds of 150 px/s or less are treated as 0, so a
                                    // slow release uses the stiffest spring, 300 with damping
                                    // 0.95.
                                    if (velocity <= 150) {
                                        velocity = 0;
                                    }
                                    dialogTouchHelper.state = velocity;
                                    // 惯性的时候再调小stiffness, damping
                                    float finalVelocity = 300.0F - Math.abs(velocity) * 1.0F / 15000.0F * 50.0F;
                                    float newValue = 0.95F - Math.abs(dialogTouchHelper.state) * 1.0F / 15000.0F * 0.15F;
                                    if (finalVelocity < 160.0F && newValue < 0.5) {
                                        finalVelocity = 163.0F;
                                        newValue = 0.54F;
                                    }
                                    // The dim amount at release and the start and end y go to
                                    // UpdateListener, which is registered as this animation's
                                    // update listener.
                                    float currentDimAmount = window.getAttributes().dimAmount;
                                    // The target y is minus the decor height plus 400, for example
                                    // height 900 gives -1300, so the window ends well below the
                                    // bottom edge.
                                    int h = (window.getDecorView().getHeight() + 400) * -1;
                                    float finalPosition = h;
                                    FloatHolder holder = new FloatHolder();
                                    holder.value = finalPosition;
                                    // The spring is configured by writing fields directly, with
                                    // the checks that a spring's setters apply: damping must be
                                    // non-negative, stiffness positive, and natural frequency is
                                    // the square root of stiffness.
                                    SpringMotion animation = new SpringMotion(holder);
                                    animation.startValue = windowFrom;
                                    animation.startValueSet = true;
                                    SpringForceParams force = new SpringForceParams(finalPosition);
                                    if (newValue < 0.0F) {
                                        throw new IllegalArgumentException("Damping ratio must be non-negative");
                                    }
                                    force.dampingRatio = newValue;
                                    force.initialized = false;
                                    if (finalVelocity <= 0.0F) {
                                        throw new IllegalArgumentException("Spring stiffness constant must be positive.");
                                    }
                                    force.naturalFreq = Math.sqrt(finalVelocity);
                                    force.initialized = false;
                                    animation.springForce = force;
                                    animation.startVelocity = dialogTouchHelper.state;
                                    UpdateListener updateListener = new UpdateListener(dialogTouchHelper, currentDimAmount, windowFrom, h);
                                    // Listeners can only be added before the animation runs; each
                                    // one is added at most once.
                                    if (animation.running) {
                                        throw new UnsupportedOperationException("Error: Update listeners must be added beforethe animation.");
                                    }
                                    ArrayList updateListeners = animation.updateListeners;
                                    if (!updateListeners.contains(updateListener)) {
                                        updateListeners.add(updateListener);
                                    }
                                    SlideEndListener endListener = new SlideEndListener(dialogTouchHelper);
                                    ArrayList endListeners = animation.endListeners;
                                    if (!endListeners.contains(endListener)) {
                                        endListeners.add(endListener);
                                    }
                                    SpringForceParams spring = animation.springForce;
                                    if (spring == null) {
                                        throw new UnsupportedOperationException("Incomplete SpringAnimation: Either final position or a spring force needs to be set.");
                                    }
                                    // The final position is cast to float before the range check
                                    // against plus and minus Float.MAX_VALUE.
                                    double springFinalPosition = (float) spring.finalPosition;
                                    if (springFinalPosition > Float.MAX_VALUE) {
                                        throw new UnsupportedOperationException("Final position of the spring cannot be greater than the max value.");
                                    }
                                    if (springFinalPosition < -3.4028235E38F) {
                                        throw new UnsupportedOperationException("Final position of the spring cannot be less than the min value.");
                                    }
                                    // Both thresholds derive from minVisibleChange: the value
                                    // threshold is 0.75 of it and the velocity threshold that
                                    // value times 62.5. A minVisibleChange of 1 gives 0.75 and
                                    // 46.875.
                                    spring.velocityThreshold = (spring.valueThreshold = Math.abs((double) (animation.minVisibleChange * 0.75F))) * 62.5;
                                    // The frame handler lives in a ThreadLocal and drives frames
                                    // through Choreographer, so starting is allowed only on the
                                    // main thread.
                                    if (Looper.myLooper() != Looper.getMainLooper()) {
                                        throw new AndroidRuntimeException("Animations may only be started on the main thread");
                                    }
                                    // Starting sets running first; because startValueSet is true
                                    // here, the y at release is the start value rather than the
                                    // holder's value.
                                    if (!animation.running) {
                                        animation.running = true;
                                        if (!animation.startValueSet) {
                                            animation.startValue = ((FloatHolder) animation.property.target).value;
                                        }
                                        float startValue = animation.startValue;
                                        if (startValue > Float.MAX_VALUE || startValue < -3.4028235E38F) {
                                            throw new IllegalArgumentException("Starting value need to be in between min value and max value");
                                        }
                                        // One FrameHandler per thread; its Choreographer callback
                                        // is posted only when no animation is registered yet, and
                                        // the animation is then added to the list once.
                                        ThreadLocal handlers = FrameHandler.sHandler;
                                        if (handlers.get() == null) {
                                            handlers.set(new FrameHandler());
                                        }
                                        FrameHandler frameHandler = (FrameHandler) handlers.get();
                                        ArrayList animations = frameHandler.animations;
                                        if (animations.size() == 0) {
                                            if (frameHandler.scheduler == null) {
                                                frameHandler.scheduler = new u0_2(frameHandler.callback);
                                            }
                                            u0_2 scheduler = frameHandler.scheduler;
                                            AnimationFrameCallback frameCallback = (AnimationFrameCallback) scheduler.d;
                                            ((Choreographer) scheduler.c).postFrameCallback(frameCallback);
                                        }
                                        if (!animations.contains(animation)) {
                                            animations.add(animation);
                                        }
                                    }
                                    dialogTouchHelper.lastEventTime = System.currentTimeMillis();
                                } else {
                                    // Spring-back path: a new SpringAnimator with parameters 300
                                    // and 120 runs from the current y to the resting y at zero
                                    // velocity. If an earlier one is still moving, the release
                                    // leaves it running.
                                    float from = windowFrom;
                                    float windowTo = dialogTouchHelper.windowFlags;
                                    SpringAnimator callback = dialogTouchHelper.callback;
                                    if (callback == null || callback.isAtRest()) {
                                        SpringAnimator animator = new SpringAnimator();
                                        dialogTouchHelper.callback = animator;
                                        animator.spring = new SpringParams(300.0, 120.0);
                                        animator.setCurrentValue(from);
                                        dialogTouchHelper.callback.setEndValue(windowTo);
                                        dialogTouchHelper.callback.setVelocity(0.0);
                                        dialogTouchHelper.lastEventTime = System.currentTimeMillis();
                                        // The helper's frameCallback is posted once here to drive
                                        // the animator from the next frame.
                                        dialogTouchHelper.choreographer.postFrameCallback(dialogTouchHelper.frameCallback);
                                    }
                                }
                            }
                            // Every up or cancel disarms the drag, so the next gesture must pass
                            // the down checks again.
                            dialogTouchHelper.touchActive = false;
                            if (dialogTouchHelper.velocityTracker != null) {
                                dialogTouchHelper.velocityTracker.recycle();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

                // posted is read before it is reset, so the up or cancel that ends a drag still
                // returns true and onTouchEvent does not treat it as an outside tap.
                DialogTouchHelper touchHelper = this.slideHelper;
                boolean posted = touchHelper.posted;
                if ((event.getAction() == 1) || (event.getAction() == 3)) {
                    touchHelper.posted = false;
                }
                return posted;
            }
        }
        return false;
    }

    /**
     * Acts only on non-tablet devices whose AppUtils.getRomVersion value is 15 or more. There the
     * window becomes MATCH_PARENT (-1) wide when full-screen style is on, the caller passes true
     * and the real display width exceeds the 500 dp dimension; otherwise both sides are
     * WRAP_CONTENT (-2). onStart passes isLargeScreen, so small screens always get wrapped width.
     */
    public final void updateLayoutSize(final boolean fromConfigChange) {
        Point size = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService("window");
        if (wm != null && !AppUtils.isDeviceType("tablet")) {
            float screenInches = AppUtils.getRomVersion(getContext());
            if (screenInches >= 15.0F) {
                wm.getDefaultDisplay().getRealSize(size);
                if (fullScreenStyle && fromConfigChange && size.x > DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_dialog_500dp)) {
                    getWindow().setLayout(-1, -2);
                } else {
                    getWindow().setLayout(-2, -2);
                }
            }
        }
    }

    /**
     * Sets the helper's attached flag; onDetachedFromWindow clears it.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        DialogTouchHelper dialogTouchHelper = slideHelper;
        if (dialogTouchHelper != null) {
            dialogTouchHelper.attached = true;
        }
    }

    /**
     * Configuration changes are ignored here; the layout size is recomputed only in onStart.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * Builds the view tree from the controller's layout and content. Order matters: views are
     * looked up first, button visibility decides whichButtons and the button panel, title and icon
     * decide the top panel, and only then are the has*Panel flags read from final visibilities and
     * used to choose paddings.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogController controller = dialogHolder;
        // setContentView must come first; every findViewById below reads this layout.
        controller.dialog.setContentView(controller.layoutResId);
        ContextBridge context = controller.context;
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
        Window window = controller.window;
        // With touch exploration on, the window title is set to a string resolved by name from the
        // android package.
        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            window.setTitle(context.getString(com.torviria.core.utils.h_2.b(context, "popup_window_default_title", "string",
                    "android")));
        }
        View parentPanel = window.findViewById(R.id.parentPanel);
        controller.topPanel = parentPanel.findViewById(R.id.topPanel);
        parentPanel.findViewById(R.id.buttonPanel);
        controller.topScrollView = (VCustomScrollView) window.findViewById(R.id.torviria_dialog_top_scroll_view);
        controller.bottomScrollView = (VCustomScrollView) window.findViewById(R.id.torviria_dialog_bottom_scroll_view);
        // Only a VCustomRoundRectLayout parent assigns roundLayout, and several later calls use
        // roundLayout without a null check, so the layout must provide this parent type.
        if (parentPanel instanceof VCustomRoundRectLayout) {
            (controller.roundLayout = (VCustomRoundRectLayout) parentPanel).setMaxFilletLevel(3);
            controller.buttonPanel = (VDialogButtonPanel) parentPanel.findViewById(R.id.buttonbarPanel);
        }
        View topPanel = parentPanel.findViewById(R.id.topPanel);
        View contentPanel = parentPanel.findViewById(R.id.contentPanel);
        View buttonPanel = parentPanel.findViewById(R.id.buttonPanel);
        ViewGroup customPanel = (ViewGroup) parentPanel.findViewById(R.id.customPanel);
        // hasInputView is set to false, so FLAG_ALT_FOCUSABLE_IM (131072) is set and the window is
        // flagged as not needing the input method.
        controller.hasInputView = false;
        controller.roundLayout.setHasInputView(false);
        if (!controller.hasInputView) {
            window.setFlags(131072, 131072);
        }
        // The custom panel is set to GONE (8); each resolved panel comes from resolvePanel over
        // its custom and default pair.
        customPanel.setVisibility(8);
        View customTopPanel = customPanel.findViewById(R.id.topPanel);
        View customContentPanel = customPanel.findViewById(R.id.contentPanel);
        View customButtonPanel = customPanel.findViewById(R.id.buttonPanel);
        View resolvedTopPanel = DialogController.resolvePanel(customTopPanel, topPanel);
        ViewGroup resolvedContentPanel = DialogController.resolvePanel(customContentPanel, contentPanel);
        View resolvedButtonPanel = DialogController.resolvePanel(customButtonPanel, buttonPanel);
        TextView messageView = (TextView) resolvedContentPanel.findViewById(android.R.id.message);
        controller.messageView = messageView;
        // Without a message the view is removed and the content panel hidden, which later makes
        // hasContentPanel false.
        if (messageView != null) {
            CharSequence message = controller.message;
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(8);
                resolvedContentPanel.removeView(controller.messageView);
                resolvedContentPanel.setVisibility(8);
            }
        }
        controller.buttonPanel = (VDialogButtonPanel) resolvedButtonPanel.findViewById(R.id.buttonbarPanel);
        ImageButton toggleButton = (ImageButton) resolvedButtonPanel.findViewById(R.id.toggle_mode);
        // All three buttons share one ButtonHandler. A button is shown when it has text or an
        // icon, and icons are given square bounds of buttonIconSize before being set.
        VButton positiveButton = controller.positiveButton = (VButton) resolvedButtonPanel.findViewById(android.R.id.button1);
        ButtonHandler buttonHandler = controller.buttonHandler;
        positiveButton.setOnClickListener(buttonHandler);
        boolean empty = TextUtils.isEmpty(controller.positiveText);
        int iconSize = controller.buttonIconSize;
        // whichButtons is a bit mask of visible buttons: 1 positive, 2 negative, 4 neutral.
        // Example: negative and neutral only gives 2 | 4 = 6, so no single button is centered.
        int whichButtons;
        if (empty && controller.positiveIcon == null) {
            controller.positiveButton.setVisibility(8);
            whichButtons = 0;
        } else {
            controller.positiveButton.setText(controller.positiveText);
            Drawable positiveIcon = controller.positiveIcon;
            if (positiveIcon != null) {
                positiveIcon.setBounds(0, 0, iconSize, iconSize);
                controller.positiveButton.setIcon(controller.positiveIcon);
            }
            controller.positiveButton.setVisibility(0);
            whichButtons = 1;
        }
        (controller.negativeButton = (VButton) resolvedButtonPanel.findViewById(android.R.id.button2)).setOnClickListener(buttonHandler);
        if (TextUtils.isEmpty(controller.negativeText) && controller.negativeIcon == null) {
            controller.negativeButton.setVisibility(8);
        } else {
            controller.negativeButton.setText(controller.negativeText);
            Drawable negativeIcon = controller.negativeIcon;
            if (negativeIcon != null) {
                negativeIcon.setBounds(0, 0, iconSize, iconSize);
                controller.negativeButton.setIcon(controller.negativeIcon);
            }
            controller.negativeButton.setVisibility(0);
            whichButtons |= 2;
        }
        (controller.neutralButton = (VButton) resolvedButtonPanel.findViewById(android.R.id.button3)).setOnClickListener(buttonHandler);
        if (TextUtils.isEmpty(controller.neutralText) && controller.neutralIcon == null) {
            controller.neutralButton.setVisibility(8);
        } else {
            controller.neutralButton.setText(controller.neutralText);
            Drawable neutralIcon = controller.neutralIcon;
            if (neutralIcon != null) {
                neutralIcon.setBounds(0, 0, iconSize, iconSize);
                controller.neutralButton.setIcon(controller.neutralIcon);
            }
            controller.neutralButton.setVisibility(0);
            whichButtons |= 4;
        }
        // Only when all three buttons are visible on a tablet-style layout: buttons whose draw
        // type is not 2 get a 40 dp minimum height, and all three receive the button text size
        // dimension.
        if (controller.positiveButton.getVisibility() == 0 && controller.neutralButton.getVisibility() == 0
                && controller.negativeButton.getVisibility() == 0 && VDialogUtils.isTabletStyle(context)) {
            if (controller.positiveButton.getDrawType() != 2) {
                controller.positiveButton.setMinHeight(DisplayUtils.dp2px(40.0F));
            }
            if (controller.neutralButton.getDrawType() != 2) {
                controller.neutralButton.setMinHeight(DisplayUtils.dp2px(40.0F));
            }
            if (controller.negativeButton.getDrawType() != 2) {
                controller.negativeButton.setMinHeight(DisplayUtils.dp2px(40.0F));
            }
            controller.positiveButton.b(0, DisplayUtils.getDimensionPixelSize(context, R.dimen.torviria_dialog_button_text_size));
            controller.negativeButton.b(0, DisplayUtils.getDimensionPixelSize(context, R.dimen.torviria_dialog_button_text_size));
            controller.neutralButton.b(0, DisplayUtils.getDimensionPixelSize(context, R.dimen.torviria_dialog_button_text_size));
        }
        // A single visible button is centered.
        if (whichButtons == 1) {
            View button = controller.positiveButton;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            // Gravity 1 is Gravity.CENTER_HORIZONTAL; the lone button also gets weight 0.5.
            layoutParams.gravity = 1;
            layoutParams.weight = 0.5F;
            button.setLayoutParams(layoutParams);
        }
        if (whichButtons == 2) {
            View button = controller.negativeButton;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            layoutParams.gravity = 1;
            layoutParams.weight = 0.5F;
            button.setLayoutParams(layoutParams);
        }
        if (whichButtons == 4) {
            View button = controller.neutralButton;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            layoutParams.gravity = 1;
            layoutParams.weight = 0.5F;
            button.setLayoutParams(layoutParams);
        }
        // With no button visible the whole resolved button panel is hidden, so hasButtonPanel
        // becomes false below.
        if (whichButtons == 0) {
            resolvedButtonPanel.setVisibility(8);
        }
        controller.titleView = (TextView) window.findViewById(R.id.alertTitle);
        controller.iconView = (ImageView) window.findViewById(android.R.id.icon);
        controller.descriptionView = (TextView) window.findViewById(R.id.description_title);
        boolean hasTitle = !TextUtils.isEmpty(controller.title);
        boolean hasDescription = !TextUtils.isEmpty(null);
        // By operator precedence this reads as (no title and no icon id) or showTitle false; in
        // either case the top panel is hidden and the branch is skipped.
        if (!hasTitle && controller.iconId == 0 || !controller.showTitle) {
            resolvedTopPanel.setVisibility(8);
        } else {
            if (hasTitle) {
                controller.titleView.setText(controller.title);
                // The title view is set to the controller's title and then passed to k_2.h with
                // 75.
                com.torviria.core.utils.k_2.h(controller.titleView, 75);
            } else {
                controller.titleView.setVisibility(8);
            }
            if (hasDescription) {
                controller.descriptionView.setText(null);
                controller.descriptionView.setVisibility(0);
            } else {
                controller.descriptionView.setVisibility(8);
            }
            int iconId = controller.iconId;
            // Without an icon the title takes over the icon view's padding, with the padding's
            // active mode switched off first, and the icon view is hidden.
            if (iconId == 0) {
                ParserUtil.getOrCreateViewAttr(controller.titleView).setPaddingActiveMode(ViewAttrConstant.createActiveMode(false));
                controller.titleView.setPadding(controller.iconView.getPaddingLeft(), controller.iconView.getPaddingTop(),
                        controller.iconView.getPaddingRight(), controller.iconView.getPaddingBottom());
                if (hasDescription) {
                    com.torviria.core.utils.k_2.h(controller.descriptionView, 55);
                }
                controller.iconView.setVisibility(8);
            } else {
                if (iconId != 0) {
                    controller.iconView.setImageResource(iconId);
                } else {
                    controller.iconView.setImageDrawable(null);
                }
                controller.iconView.setVisibility(0);
            }
        }
        // The button color is looked up by name and used only when found, that is a non-zero id.
        // With no button of draw type 2, all three take it as text color. Otherwise type-2 buttons
        // take it as text and stroke color and the others get the default button text color; the
        // positive button also gets the default when it already shows the delete color.
        if (VDialogUtils.useSystemButtonColor(context)) {
            int colorId = com.torviria.core.utils.h_2.b(context, "dialog_btn_text_normal_light", "color", "vivo");
            if (colorId != 0) {
                int color = context.getResources().getColor(colorId);
                if (controller.positiveButton.getDrawType() != 2 && controller.neutralButton.getDrawType() != 2
                        && controller.negativeButton.getDrawType() != 2) {
                    controller.positiveButton.setTextColor(color);
                    controller.neutralButton.setTextColor(color);
                    controller.negativeButton.setTextColor(color);
                } else {
                    if (controller.positiveButton.getDrawType() == 2
                            && controller.positiveButton.getCurrentTextColor() != context.getResources().getColor(R.color.torviria_dialog_btn_del)) {
                        controller.positiveButton.setTextColor(color);
                        controller.positiveButton.setStrokeColor(color);
                    } else {
                        controller.positiveButton.setTextColor(context.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                    }
                    if (controller.neutralButton.getDrawType() == 2) {
                        controller.neutralButton.setTextColor(color);
                        controller.neutralButton.setStrokeColor(color);
                    } else {
                        controller.neutralButton.setTextColor(context.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                    }
                    if (controller.negativeButton.getDrawType() == 2) {
                        controller.negativeButton.setTextColor(color);
                        controller.negativeButton.setStrokeColor(color);
                    } else {
                        controller.negativeButton.setTextColor(context.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                    }
                }
            }
        }
        // These flags read final visibilities, so they must follow every visibility change above.
        controller.hasCustomPanel = customPanel.getVisibility() != 8;
        controller.hasContentPanel = resolvedContentPanel.getVisibility() != 8;
        controller.hasTitlePanel = resolvedTopPanel != null && resolvedTopPanel.getVisibility() != 8;
        boolean hasButtons = resolvedButtonPanel.getVisibility() != 8;
        controller.hasButtonPanel = hasButtons;
        boolean hasTitlePanel = controller.hasTitlePanel;
        // Title and buttons with no content: the title's bottom padding comes from a theme
        // attribute, with a separate default when an icon is set. getResourceId yields resource
        // ids, which setViewPadding receives as such.
        if (hasTitlePanel && hasButtons && !controller.hasContentPanel && !controller.hasCustomPanel) {
            TypedArray array = context.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
            int bottomMargin = controller.iconId != 0
                    ? array.getResourceId(R.styleable.VDialog_dialogTitleBottomMarginNoContentWithIcon,
                    R.dimen.torviria_dialog_title_bottom_margin_no_content_with_icon)
                    : array.getResourceId(R.styleable.VDialog_dialogTitleBottomMarginNoContent,
                    R.dimen.torviria_dialog_title_bottom_margin_no_content);
            array.recycle();
            ParserUtil.setViewPadding(resolvedTopPanel, 0, 0, 0, bottomMargin);
        } else if (!hasTitlePanel && controller.hasContentPanel) {
            if (controller.messageView != null) {
                TypedArray array = context.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
                int topPadding = array.getResourceId(R.styleable.VDialog_dialogMessageTopPaddingNoTitle,
                        R.dimen.torviria_dialog_message_padding_top_no_title);
                int bottomPadding = array.getResourceId(R.styleable.VDialog_dialogMessageBottomPaddingNoTitle,
                        R.dimen.torviria_dialog_message_padding_bottom_no_title);
                array.recycle();
                controller.messageView.setTextAlignment(4);
                ParserUtil.setViewPadding(controller.messageView, 0, topPadding, 0, bottomPadding);
            }
        } else if (!hasTitlePanel && controller.hasCustomPanel) {
            View scrollLayout = customPanel.findViewById(R.id.scroll_ll);
            if (scrollLayout instanceof LinearLayout && ((LinearLayout) scrollLayout).getChildCount() == 1) {
                View customMessage = scrollLayout.findViewById(R.id.message_custom);
                if (customMessage == null) {
                    customMessage = scrollLayout.findViewById(R.id.message1);
                }
                if (customMessage == null) {
                    customMessage = scrollLayout.findViewById(R.id.message2);
                }
                if (customMessage instanceof TextView) {
                    TypedArray array = context.obtainStyledAttributes(null, R.styleable.VDialog, 0,
                            R.style.Vigour_VDialog_Alert);
                    int topPadding = array.getResourceId(R.styleable.VDialog_dialogMessageTopPaddingNoTitle,
                            R.dimen.torviria_dialog_message_vigour_padding_top_no_title);
                    int bottomPadding = array.getResourceId(R.styleable.VDialog_dialogMessageBottomPaddingNoTitle,
                            R.dimen.torviria_dialog_message_padding_bottom_no_title);
                    array.recycle();
                    customMessage.setTextAlignment(4);
                    ParserUtil.setViewPadding(customMessage, 0, topPadding, 0, bottomPadding);
                }
            }
            ParserUtil.setViewPadding(window.findViewById(R.id.torviria_dialog_top_scroll_view), 0,
                    R.dimen.torviria_dialog_no_dp, 0, 0);
        }
        // An icon-only header, with title and description hidden, above a content or custom panel
        // gets its bottom padding set from the no-dp dimension.
        if (controller.hasTitlePanel && resolvedTopPanel != null) {
            View titleView = controller.titleView;
            if (titleView != null && titleView.getVisibility() == 8) {
                View descriptionView = controller.descriptionView;
                if (descriptionView != null && descriptionView.getVisibility() == 8 && controller.iconId != 0
                        && (controller.hasCustomPanel || controller.hasContentPanel)) {
                    ParserUtil.setViewPadding(resolvedTopPanel, 0, 0, 0, R.dimen.torviria_dialog_no_dp);
                }
            }
        }
        // The scroll views are looked up again, along with the cover view, divider and stub, for
        // the listeners and corner setup below.
        controller.topScrollView = (VCustomScrollView) window.findViewById(R.id.torviria_dialog_top_scroll_view);
        controller.topCoverView = (VBoundsCoverView) window.findViewById(R.id.torviria_dialog_top_cover_view);
        controller.bottomScrollView = (VCustomScrollView) window.findViewById(R.id.torviria_dialog_bottom_scroll_view);
        controller.divider = window.findViewById(R.id.torviria_dialog_divider);
        controller.scrollContentStub = window.findViewById(R.id.scroll_content_stub);
        ParserUtil.getOrCreateViewAttr(controller.divider).setMarginActiveMode(ViewAttrConstant.createActiveMode(false));
        // Corner radius for fillet level 3, matching setMaxFilletLevel(3) above; the second value
        // given to the top scroll view is 0 when a button panel exists and the full radius
        // otherwise.
        int cornerRadius = VDialogUtils.getCornerRadius(context, 3);
        controller.roundLayout.addOnLayoutChangeListener(new LayoutChangeListener(controller));
        // PanelStateListener is used with modes 0, 1 and 2: fillet changes of the layout, then
        // scrollable changes of the top and bottom scroll views.
        controller.roundLayout.setOnFilletChangeListener(new PanelStateListener(controller, 0));
        VCustomScrollView topScrollView = controller.topScrollView;
        if (topScrollView != null) {
            topScrollView.a(cornerRadius, controller.hasButtonPanel ? 0 : cornerRadius);
            controller.topScrollView.setOnScrollableChangeListener(new PanelStateListener(controller, 1));
        }
        VCustomScrollView bottomScrollView = controller.bottomScrollView;
        if (bottomScrollView != null) {
            bottomScrollView.a(0, cornerRadius);
            controller.bottomScrollView.setOnScrollableChangeListener(new PanelStateListener(controller, 2));
        }
        VCustomRoundRectLayout layout = controller.roundLayout;
        boolean fullScreen = this.fullScreenStyle;
        layout.setFullScreenStyle(fullScreen);
        controller.buttonPanel.setFullScreenStyle(fullScreen);
        controller.roundLayout.setSplitChangedCallback(new SplitChangedCallback(this));
        // The IME window animation is used only for input dialogs on non-tablet, non-tablet-style
        // devices whose ROM value is 13 or more.
        if (controller.hasInputView && !AppUtils.isDeviceType("tablet") && !VDialogUtils.isTabletStyle(getContext())) {
            if (AppUtils.getRomVersion(getContext()) >= 13.0F) {
                getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Menu_Ime);
            }
        }
        // Touches on the top cover view go to a CoverTouchListener holding this dialog.
        View coverView = controller.topCoverView;
        if (coverView != null) {
            coverView.setOnTouchListener(new CoverTouchListener(this));
        }
    }

    /**
     * Clears the attached flag set in onAttachedToWindow.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DialogTouchHelper dialogTouchHelper = slideHelper;
        if (dialogTouchHelper != null) {
            dialogTouchHelper.attached = false;
        }
    }

    /**
     * Each start re-applies blur once the rounded layout exists and recomputes the window size,
     * using isLargeScreen as the full-width switch.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (dialogHolder.roundLayout != null) {
            this.dialogHolder.roundLayout.setBlurEnable(this.blurEnabled);
        }
        updateLayoutSize(VDialogUtils.isLargeScreen(getContext()));
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onLowMemory() {
    }

    /**
     * Order matters: on non-foldables or ROM 16 and above, a down outside the top panel returns
     * false at once; then the drag logic may consume the event; only after that can an up outside
     * the rounded layout cancel. The early false also keeps that down from arming a drag.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Context context = getContext();
        boolean isFoldable = AppUtils.isFoldable();
        if (!isFoldable || AppUtils.getRomVersion(context) >= 16.0F) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((dialogHolder.topPanel != null) &&
                        this.slideHelper.isOutsideViewTouch(getContext(), event, dialogHolder.topPanel))
                    return false;
            }
        }
        if (onSlideTouch(event)) {
            return true;
        }
        // Cancel happens on ACTION_UP rather than on the down, and only when no drag consumed the
        // event.
        if (this.cancelable && isShowing() && this.canceledOnTouchOutside &&
                this.slideHelper.isOutsideViewTouch(getContext(), event, dialogHolder.roundLayout)
                && event.getAction() == MotionEvent.ACTION_UP) {
            cancel();
            return true;
        }
        return false;
    }

    /**
     * Stores the title in the controller for onCreate and updates the title view directly when it
     * already exists.
     */
    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);
        this.dialogHolder.title = title;
        if (this.dialogHolder.titleView != null) {
            this.dialogHolder.titleView.setText(title);
        }
    }

    @Override
    public final void setCancelable(boolean flag) {
        this.cancelable = flag;
        super.setCancelable(flag);
        DialogTouchHelper dialogTouchHelper = this.slideHelper;
        if (dialogTouchHelper != null) {
            dialogTouchHelper.enabled = flag;
        }
    }

    /**
     * As with the platform Dialog, turning on cancel-on-outside also makes the dialog cancelable.
     * consumed mirrors the flag and gates the fling-out; both updates happen only while
     * slideHelper exists.
     */
    @Override
    public final void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
        if (this.slideHelper != null) {
            if ((cancel) && (!this.cancelable)) {
                setCancelable(true);
            }
            this.slideHelper.consumed = cancel;
        }
    }

    /**
     * Each non-null listener is wrapped in a ListenerWrapper before reaching Dialog; null clears
     * it. The show and dismiss setters below follow the same rule.
     */
    @Override
    public final void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener != null ? new ListenerWrapper(listener) : null);
    }

    @Override
    public final void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener != null ? new ListenerWrapper(listener) : null);
    }

    @Override
    public final void setOnShowListener(OnShowListener listener) {
        super.setOnShowListener(listener != null ? new ListenerWrapper(listener) : null);
    }

    /**
     * On system ROM 15 or later with API 35 or later, a call made with the process id and an exit
     * label returns a value; unless it is -1, a DelayedTask with code 2 and that value runs 650 ms
     * later. Any Throwable is caught, so super.cancel is always reached.
     */
    @Override
    public final void cancel() {
        if (AppUtils.getSystemRomVersion() >= 15.0F && Build.VERSION.SDK_INT >= 35) {
            try {
                long result = com.torviria.core.utils.f_2.a(android.os.Process.myPid(), "VDialogExit for SystemAnimation");
                com.torviria.core.utils.i.b("VDialog", "RefreshRateRequester result =" + result);
                if (result != -1L) {
                    handler.postDelayed(new DelayedTask(2, result), 650L);
                }
            } catch (Throwable localThrowable) {
            }
        }
        super.cancel();
    }

    /**
     * Does nothing when the context is an Activity that is finishing or destroyed. Otherwise, with
     * animateDismiss, the same delayed task is posted with code 1 before super.dismiss. Because
     * Dialog.cancel ends in dismiss(), a cancel posts both the code 2 and the code 1 task.
     */
    @Override
    public final void dismiss() {
        if (!(getContext() instanceof Activity) || (!((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed())) {
            if (animateDismiss) {
                if (AppUtils.getSystemRomVersion() >= 15.0F && Build.VERSION.SDK_INT >= 35) {
                    try {
                        long result = com.torviria.core.utils.f_2.a(android.os.Process.myPid(),
                                "VDialogExit for SystemAnimation");
                        com.torviria.core.utils.i.b("VDialog", "RefreshRateRequester result =" + result);
                        if (result != -1L) {
                            handler.postDelayed(new DelayedTask(1, result), 650L);
                        }
                    } catch (Throwable localThrowable) {
                    }
                }
                super.dismiss();
            }
            com.torviria.core.utils.i.b("VDialog", "dismiss dialog = " + hashCode());
        }
    }

    /**
     * The baseline y and dim amount are re-read before each showing, so the spring-back target
     * matches the current window; lastTouchTime starts the 600 ms period during which a downward
     * drag stays pinned.
     */
    @Override
    public final void show() {
        if (slideHelper != null) {
            DialogTouchHelper dialogTouchHelper = slideHelper;
            // Refresh window parameters at every show.
            if (dialogTouchHelper.window != null) {
                dialogTouchHelper.layoutParams = dialogTouchHelper.window.getAttributes();
                dialogTouchHelper.windowFlags = dialogTouchHelper.layoutParams.y;
                dialogTouchHelper.dimAmount = dialogTouchHelper.layoutParams.dimAmount;
            }
            dialogTouchHelper.lastTouchTime = System.currentTimeMillis();
        }
        // Same delayed-task pattern as cancel, with an enter label and code 0.
        if (AppUtils.getSystemRomVersion() >= 15.0F && Build.VERSION.SDK_INT >= 35) {
            try {
                long result = com.torviria.core.utils.f_2.a(android.os.Process.myPid(), "VDialogEnter for SystemAnimation");
                com.torviria.core.utils.i.b("VDialog", "RefreshRateRequester result =" + result);
                if (result != -1L) {
                    handler.postDelayed(new DelayedTask(0, result), 650L);
                }
            } catch (Throwable localThrowable) {
            }
        }
        super.show();
        // Tie the dialog to its owner activity's lifecycle.
        DialogLifecycle dialogHelper = this.dialogHelper;
        // Owner lookup order: the explicit owner activity, then the context itself, then a walk up
        // the ContextWrapper chain with a visited set.
        Dialog dialog = dialogHelper.dialog;
        Activity ownerActivity = dialog.getOwnerActivity();
        if (ownerActivity == null) {
            Context context = dialog.getContext();
            if (context instanceof Activity) {
                ownerActivity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                ownerActivity = DialogLifecycle.findActivity((ContextWrapper) context, new HashSet<>());
            } else {
                ownerActivity = null;
            }
        }
        if (ownerActivity != null) {
            if (!ownerActivity.isFinishing() && !ownerActivity.isDestroyed()) {
                // The callbacks object is kept in a tag on the activity's decor view, so each
                // activity registers one DialogActivityCallbacks however many dialogs it shows;
                // each show adds this dialog's listener to it.
                Object tag = ownerActivity.getWindow().getDecorView().getTag(R.id.torviria_dialog_lifecycle_listener);
                DialogActivityCallbacks callbacks;
                if (!(tag instanceof DialogActivityCallbacks)) {
                    callbacks = new DialogActivityCallbacks();
                    ownerActivity.getWindow().getDecorView().setTag(R.id.torviria_dialog_lifecycle_listener, callbacks);
                    ownerActivity.registerActivityLifecycleCallbacks(callbacks);
                } else {
                    callbacks = (DialogActivityCallbacks) tag;
                }
                callbacks.listeners.add(dialogHelper.listener);
            } else {
                // When the owner is already finishing or destroyed, nothing is registered and the
                // helper is released instead.
                dialogHelper.release();
            }
        }
        // Logs the shown dialog's hash code and window attributes after the owner handling.
        com.torviria.core.utils.i.b("VDialog", "show dialog = " + hashCode() + ", windowAttributes = " + this.getWindow().getAttributes().toString());
    }
}
