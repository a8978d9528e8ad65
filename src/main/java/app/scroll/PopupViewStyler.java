/*
 * Styles the popup TextView with a minimum width and height, an end margin and centred text. The
 * argument must be a TextView whose layout params are FrameLayout.LayoutParams, or a cast fails.
 * Width uses getDimensionPixelSize, which rounds, while height and margin use
 * getDimensionPixelOffset, which truncates.
 */
package app.scroll;

import android.content.res.Resources;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.widget.scrollbar.R$dimen;

import function.ResultConsumer;

public final class PopupViewStyler implements ResultConsumer {
    @Override
    public void accept(Object o) {
        TextView textView = (TextView) o;
        Resources res = textView.getResources();

        int width = res.getDimensionPixelSize(R$dimen.vfastscroll_popupview_minwidth_size);
        int height = res.getDimensionPixelOffset(R$dimen.vfastscroll_popupview_minheight_size_rom13_5);
        textView.setMinimumWidth(width);
        textView.setMinimumHeight(height);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
        lp.setMarginEnd(res.getDimensionPixelOffset(R$dimen.vfastscroll_popupview_margin_end));
        textView.setLayoutParams(lp);

        textView.setGravity(Gravity.CENTER);
    }
}
