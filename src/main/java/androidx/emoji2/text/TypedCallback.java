package androidx.emoji2.text;

/**
 * A callback whose kind is given by its type, holding the object it reports to in {@link #target}
 * (the compiler merged several such callbacks into one class): the locate job passes itself
 * (type 20) to BaiduLocationListener, and DispatchRunnable case 2 reads a typeface listener from it.
 */
public final class TypedCallback {
    public final int type;
    /**
     * Its class depends on type, so readers check type before casting.
     */
    public final Object target;

    public TypedCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
