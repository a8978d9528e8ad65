/*
 * On each animator frame, sets a new ForegroundColorSpan over start..end of the spannable. Its
 * color comes from ClickableSpanTextView.a applied to the view's b field, which SystemColorApplier
 * writes, and to the animator's "alpha" value. The animator must supply a Float "alpha" value, or
 * unboxing it fails.
 */
package app.selector;

import android.animation.ValueAnimator;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.torviria.widget.vclickdrawable.ClickableSpanTextView;

public final class AlphaColorSpanUpdater implements ValueAnimator.AnimatorUpdateListener {

    // every variant applies the same span update
    public final int variant;
    public final ClickableSpanTextView view;
    public final Spannable spannable;
    public final int start;
    public final int end;

    public AlphaColorSpanUpdater(ClickableSpanTextView view, Spannable spannable, int i, int i2, int variant) {
        this.variant = variant;
        this.view = view;
        this.spannable = spannable;
        this.start = i;
        this.end = i2;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.spannable.setSpan(new ForegroundColorSpan(ClickableSpanTextView.a(this.view.b, ((Float) valueAnimator.getAnimatedValue("alpha")).floatValue())), this.start, this.end, 18);
    }
}
