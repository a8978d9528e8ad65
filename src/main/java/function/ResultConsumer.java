package function;

/** Takes one value and acts on it. */
public interface ResultConsumer {
    /**
     * The value is an Object, so each implementation must know the type its caller passes.
     */
    void accept(Object value);
}
