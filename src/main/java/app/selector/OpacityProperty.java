/*
 * Lets ObjectAnimator drive a PressOpacityState's opacity as an Integer: get reads the field, and
 * set stores the value and invalidates the owning drawable, so each animation frame triggers a
 * redraw.
 */
package app.selector;

import android.util.Property;

public final class OpacityProperty extends Property {
    public final Object get(Object obj) {
        return get((PressOpacityState)obj);
    }

    public final void set(Object obj, Object obj2) {
        set((PressOpacityState) obj, (Integer) obj2);
    }

    private Integer get(PressOpacityState ripplePressed) {
        return ripplePressed.opacity;
    }

    private void set(PressOpacityState ripplePressed, Integer n) {
        PressOpacityState ripplePressed2 = ripplePressed;
        ripplePressed2.opacity = (int)n;
        ripplePressed2.owner.invalidateLayers();
    }

    public OpacityProperty(Class class_, String charSequence) {
            super(class_, (String)charSequence);
    }
}
