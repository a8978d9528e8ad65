package androidx.appcompat.widget;

/** A view that carries a hint text (for example a text input layout) for the editor it wraps. */
public interface WithHint {
    /**
     * A CharSequence, so the hint can carry styled spans, not only plain text.
     */
    CharSequence getHint();
}
