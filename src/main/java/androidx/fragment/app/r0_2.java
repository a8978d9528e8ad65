package androidx.fragment.app;

/** The fragment manager type that one ConfigErrorListener constructor takes; it holds nothing here. */
public class r0_2 {
}
