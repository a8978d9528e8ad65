package chain;

/**
 * Carries the result type T of an asynchronous call: an anonymous subclass keeps T in its class
 * signature, where it can be read at run time.
 */
public abstract class TypeHolder<T> {
}
