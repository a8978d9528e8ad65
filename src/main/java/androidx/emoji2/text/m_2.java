package androidx.emoji2.text;

/**
 * Holds the object a callback of the given type reports to (read back from {@link #b}); the same
 * shape as {@link ListenerHandler}.
 */
public final class m_2 {
    public final int type;
    public final Object b;

    public m_2(int type, Object target) {
        this.type = type;
        this.b = target;
    }
}
