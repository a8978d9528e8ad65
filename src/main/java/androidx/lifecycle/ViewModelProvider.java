package androidx.lifecycle;

/** Stand-in for the androidx ViewModelProvider; only its Factory is used here. */
public final class ViewModelProvider {

    /**
     * Never instantiated; the class only hosts Factory.
     */
    private ViewModelProvider() {
    }

    /** The androidx ViewModel factory: create(modelClass) makes one. */
    public interface Factory {
        ViewModel create(Class modelClass);
    }
}
