package androidx.lifecycle;

/**
 * The androidx ViewModel, under the short name the code uses for it. b() is the hook that runs
 * when the model is cleared; by default it does nothing.
 */
public abstract class o0_2 {
    public void b() {
    }
}
