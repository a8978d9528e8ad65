package androidx.emoji2.text;

/**
 * Holds the object a location listener reports to; the locate job passes itself (type 20) and
 * BaiduLocationListener reads it back from {@link #b}.
 */
public final class ListenerHandler {
    public final int type;
    public final Object b;

    public ListenerHandler(int type, Object target) {
        this.type = type;
        this.b = target;
    }
}
