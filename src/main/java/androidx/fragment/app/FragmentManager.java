package androidx.fragment.app;

/** Stand-in for the androidx fragment manager type that one ConfigErrorListener constructor takes; it holds nothing here. */
public class FragmentManager {
}
