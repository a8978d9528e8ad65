package i3;

import m3.KClassRef;

/** A Kotlin class reference backed by a Java class. */
public class ClassRef implements ClassContainer, KClassRef {
    public final Class<?> jClass;

    public ClassRef(Class<?> jClass) {
        this.jClass = jClass;
    }
}
