/*
 * Pairs the l0_2 class with i0_2.a stored as initializer; every instance holds these same two
 * values.
 */
package app.extras;

import androidx.lifecycle.i0_2;
import androidx.lifecycle.l0_2;

import app.functions.AtomizationUtil;

public final class ViewModelKey {
    public final Class viewModelClass;
    public final AtomizationUtil initializer;

    public ViewModelKey() {
        i0_2 defaultInitializer = i0_2.a;
        Class cls = l0_2.class;
        this.viewModelClass = cls;
        this.initializer = defaultInitializer;
    }
}
