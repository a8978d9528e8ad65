/*
 * Holds one highlight's animated opacity and the animators driving it. ClickSelectorDrawable
 * creates one per fade-in, animates opacity through opacityProperty, and later moves it into its
 * fading-out array. configureAnimator gives fade-ins 60 ms and fade-outs 300 ms, both with the
 * same curve.
 */
package app.selector;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.i;

import app.vbutton.ButtonAnimatorAdapter;

import java.util.ArrayList;

public final class PressOpacityState extends SelectorState {
    public int opacity;
    public final ArrayList animators;
    public final ButtonAnimatorAdapter endAction;

    public static final PathInterpolator enterInterpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    public static final PathInterpolator exitInterpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);

    public static final OpacityProperty opacityProperty = new OpacityProperty(Integer.class, "opacity");

    public PressOpacityState(ClickSelectorDrawable ripple_) {
        this.owner = ripple_;
        this.opacity = 0;
        new Path();
        this.animators = new ArrayList<ObjectAnimator>();
        this.endAction = new ButtonAnimatorAdapter(2, this);
    }

    public static void configureAnimator(ObjectAnimator objectAnimator, boolean enter) {
        i.g("VivoSelectorOpacity", "customType = " + 0 + ";customDuration = " + 0 + ";mode = " + enter);
        if (!enter) {
            objectAnimator.setDuration(300L);
        } else {
            objectAnimator.setDuration(60L);
        }
        if (enter) {
            objectAnimator.setInterpolator(enterInterpolator);
        } else {
            objectAnimator.setInterpolator(exitInterpolator);
        }
    }

    public final void finish() {
        int i = 0;
        while (true) {
            if (i >= this.animators.size()) {
                this.animators.clear();
                return;
            }
            ((Animator) this.animators.get(i)).end();
            i++;
        }
    }

    public final void pruneFinishedAnimators() {
        if (this.animators.isEmpty()) {
            return;
        }
        // Walks backwards so removing an entry does not shift indices still to be checked.
        for (int i = this.animators.size() - 1; i >= 0; i--) {
            if (!((Animator) this.animators.get(i)).isRunning()) {
                this.animators.remove(i);
            }
        }
    }
}
