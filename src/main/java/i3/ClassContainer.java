package i3;

/** A Kotlin declaration container backed by a Java class. */
public interface ClassContainer {
}
