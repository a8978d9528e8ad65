/*
 * One listener class serves two targets, chosen by kind: 0 means a FastScroller and any other
 * value a GridDelegate. On attach only the grid case acts: it records the view's default padding
 * and margins and makes the delegate its state manager's listener. It then loads the current
 * responsive state, copies it into the cached state and notifies the listener. On detach both
 * cases unregister the target's attach listener, and the scroller is released first.
 */
package app.scroll;

import android.view.View;
import android.view.ViewGroup;

import app.vgrid.BaseStateManager;
import app.vgrid.GridDelegate;
import app.vgrid.GridIndentDelegate;
import app.vgrid.ResponsiveState;

import rom.AppUtils;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int kind;

    public final Object target;

    public AttachStateListener(int type, Object target) {
        this.kind = type;
        this.target = target;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        if (kind != 0) {
            GridDelegate gd = (GridDelegate) this.target;
            gd.defaultLeftPadding = gd.view.getPaddingLeft();
            gd.defaultRightPadding = gd.view.getPaddingRight();
            // Margins are recorded only for layout params that carry them; otherwise the earlier
            // default margins stay as they were.
            if (gd.view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) gd.view.getLayoutParams();
                gd.defaultLeftMargin = layoutParams.leftMargin;
                gd.defaultRightMargin = layoutParams.rightMargin;
            }
            if (com.torviria.core.utils.i.a) {
                com.torviria.core.utils.i.b("responsive_6.0.0.7_VGridDelegate",
                        gd.view + " mDefaultLeftPadding=" + gd.defaultLeftPadding + ",mDefaultLeftMargin=" + gd.defaultLeftMargin);
            }
            BaseStateManager manager = gd.stateManager;
            // Registering the delegate before the notification below makes it the receiver of this
            // first state.
            manager.listener = gd;
            ResponsiveState state = AppUtils.getResponsiveState(gd.getResponsiveSubject());
            manager.state = state;
            ResponsiveState cached = manager.cachedState;
            // A null state leaves the cached copy unchanged, but manager.state is still set to
            // null and passed to the listener.
            if (state != null) {
                cached.windowStatus = state.windowStatus;
                cached.windowWidth = state.windowWidth;
                cached.windowHeight = state.windowHeight;
                cached.windowOrientation = state.windowOrientation;
                cached.deviceType = state.deviceType;
            }
            GridIndentDelegate listener = manager.listener;
            if (listener != null) {
                listener.onStateChanged(manager.state);
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        if (kind == 0) {
            FastScroller vb = (FastScroller) this.target;
            com.torviria.core.utils.i.b(vb.tag, "onViewDetachedFromWindow");
            vb.release();
            vb.parentView.removeOnAttachStateChangeListener(vb.attachListener);
        } else {
            GridDelegate gd = (GridDelegate) this.target;
            gd.view.removeOnAttachStateChangeListener(gd.attachListener);
        }
    }
}
