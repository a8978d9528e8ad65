package s0;

import com.android.volley.toolbox.PoolingByteArrayOutputStream;

/** A byte output stream whose buffers come from a BytePool (Volley's PoolingByteArrayOutputStream). */
public class PooledOutputStream extends PoolingByteArrayOutputStream {
    public PooledOutputStream(BytePool pool, int size) {
        super(pool, size);
    }
}
