/*
 * Helpers for the fast scroller: dp-to-pixel conversion, building the popup background drawable,
 * and a class-name test used to find particular ancestor layouts. The drawable depends on ROM
 * version, OS name, slim-style and device checks.
 */
package app.scroll;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;

import rom.AppUtils;

public abstract class ScrollViewUtils {

    /**
     * The styler holds no fields, so one instance serves all callers.
     */
    public static final PopupViewStyler popupStyler = new PopupViewStyler();

    /**
     * Rounds to nearest by adding 0.5 before truncating: 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28 px.
     */
    public static int dpToPx(Context c, int dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static LayerDrawable createPopupBackground(Context context, int layoutDirection, int backgroundColor) {
        float version = AppUtils.getRomVersion(context);
        String romType = AppUtils.getOsName();
        // True only when the ROM version exceeds 5 and the OS name matches the checked name,
        // ignoring case.
        boolean isRom13Vos = version > 5.0f && "vos".equalsIgnoreCase(romType);

        // The bar is 2 dp wide in that ROM or in slim style, and 4 dp otherwise.
        int width = (isRom13Vos || AppUtils.useSlimStyle(context)) ? dpToPx(context, 2) : dpToPx(context, 4);
        float radius = dpToPx(context, 10);

        GradientDrawable shape = new GradientDrawable();
        // A height of -1 gives the shape no intrinsic height, so it takes whatever bounds it is
        // given.
        shape.setSize(width, -1);
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(backgroundColor);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shape});

        // Leaves a 4 dp gap on the start side in right-to-left layouts and on the end side
        // otherwise.
        if (isRom13Vos) {
            int inset = dpToPx(context, 4);

            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                layerDrawable.setLayerInsetStart(0, inset);
            } else {
                layerDrawable.setLayerInsetEnd(0, inset);
            }
        }

        // This inset is written to the same layer side as the one above, so in slim style it
        // replaces that value.
        if (AppUtils.useSlimStyle(context)) {
            int inset;
            int i = Build.VERSION.SDK_INT;

            // ROM versions above 15 get 4 dp. Older ones get 3 dp only on a flip device whose
            // display id is 1, and 2 dp otherwise. getDisplay is tried only from API 30, and any
            // exception leaves display null.
            if (AppUtils.getRomVersion(context) > 15) {
                inset = dpToPx(context, 4);
            } else {
                Display display = null;

                if (i >= Build.VERSION_CODES.R) {
                    try {
                        display = context.getDisplay();
                    } catch (Exception e) {
                        com.torviria.core.utils.i.a("mContext.getDisplay() == null, pkgName = " + context.getPackageName());
                    }
                }

                if (display != null && AppUtils.isDeviceType("flip") && display.getDisplayId() == 1) {
                    inset = dpToPx(context, 3);
                } else {
                    inset = dpToPx(context, 2);
                }
            }

            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                layerDrawable.setLayerInsetStart(0, inset);
            } else {
                layerDrawable.setLayerInsetEnd(0, inset);
            }
        }
        return layerDrawable;
    }

    public static boolean isViewOfClass(View view, String className) {
        try {
            // Loads the class by name on each call; a missing class or a null view gives false.
            return Class.forName(className).isInstance(view);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
