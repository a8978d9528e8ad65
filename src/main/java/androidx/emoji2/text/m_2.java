package androidx.emoji2.text;

/**
 * Holds the object a callback of the given type reports to, read back from {@link #b}: the locate
 * job passes itself (type 20) to BaiduLocationListener, and DispatchRunnable case 2 reads a
 * typeface listener from it.
 */
public final class m_2 {
    public final int type;
    public final Object b;

    public m_2(int type, Object target) {
        this.type = type;
        this.b = target;
    }
}
