package s0;

import com.android.volley.toolbox.ByteArrayPool;

/** A pool of reusable byte buffers (Volley's ByteArrayPool): getBuf, returnBuf. */
public class BytePool extends ByteArrayPool {
    public BytePool(int sizeLimit) {
        super(sizeLimit);
    }
}
