package m3;

/** A Kotlin class reference (KClass). */
public interface KClassRef {
}
