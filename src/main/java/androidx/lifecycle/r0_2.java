package androidx.lifecycle;

/** The androidx ViewModel factory, under the short name the code uses: a(modelClass) makes one. */
public interface r0_2 {
    o0_2 a(Class modelClass);
}
