/*
 * Gives a view a rounded-rectangle outline over its whole bounds, using the layout's a value as
 * the corner radius. On newer ROM versions it looks up a six-argument setRoundRect on Outline by
 * reflection and keeps it in the shared b_2.d. It uses that method when b_2.c accepts the size and
 * radius, and the standard setRoundRect otherwise.
 */
package dialog;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.torviria.core.utils.b_2;
import com.torviria.core.utils.d_2;
import com.torviria.core.utils.i;
import com.torviria.widget.dialog.VCustomRoundRectLayout;

import compat.AppUtils;

public final class RoundRectOutlineProvider extends ViewOutlineProvider {
    public final VCustomRoundRectLayout layout;

    public RoundRectOutlineProvider(VCustomRoundRectLayout layout) {
        this.layout = layout;
    }

    public void getOutline(View view, Outline outline) {
        int right = view.getWidth();
        int bottom = view.getHeight();
        float radius = this.layout.a;
        boolean bl = b_2.c;
        if (outline != null) {
            boolean bl2;
            Context context = view.getContext();
            // Secondary ROMs enable the extended method above version 6; other ROMs enable it
            // above version 14.
            if (AppUtils.isSecondaryRom()) {
                bl2 = AppUtils.getRomVersion(context) > 6.0f;
            } else {
                float f = AppUtils.getRomVersion(context);
                bl2 = f > 14.0f;
            }
            // The lookup runs only while no method is stored, so if the method is not found it is
            // looked up again on each later call.
            if (b_2.d == null && bl2) {
                b_2.d = AppUtils.findMethod(outline, "setRoundRect", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Float.TYPE, Boolean.TYPE});
                if (i.a) {
                    i.a("setOutLineG2RoundRect outline:" + outline + ",sMethodOutlineSetRoundRect:" + b_2.d);
                }
            }
            try {
                if (b_2.d != null && b_2.c(right, bottom, radius)) {
                    // The extended call passes the full bounds, the float radius, and true as its
                    // last argument.
                    b_2.d.invoke(outline, new Object[]{Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(right), Integer.valueOf(bottom), Float.valueOf(radius), Boolean.valueOf(true)});
                    d_2.e(view, true, "G2");
                    return;
                }
                // The standard path casts the radius to int, which drops the fraction: 12.7
                // becomes 12.
                outline.setRoundRect(0, 0, right, bottom, (int) radius);
                d_2.e(view, false, "G2");
                return;
            } catch (Exception e) {
            }
        }
        // Reached when outline is null or when a call in the try block throws. This call passes
        // the float radius unchanged.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.layout.a);
    }
}
