package androidx.lifecycle;

/**
 * Stand-in for the androidx ViewModel. onCleared() is the hook that runs when the model is cleared;
 * by default it does nothing.
 */
public abstract class ViewModel {
    /**
     * The base body is empty, so overrides need not call super.
     */
    public void onCleared() {
    }
}
