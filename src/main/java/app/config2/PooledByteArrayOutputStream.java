/*
 * ByteArrayOutputStream whose backing array is borrowed from a BufferPool and returned to it, so
 * repeated response reads reuse arrays. BufferPool keeps returned arrays in two lists, one sorted
 * by length for best-fit lookup and one in return order for eviction, and holds at most 8192 bytes
 * in total. A stream gives its array back on close, or on finalize if never closed; after close it
 * has no buffer and must not be written.
 */
package app.config2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    public final BufferPool pool;

    public PooledByteArrayOutputStream(BufferPool bufferPool, int size) {
        this.pool = bufferPool;
        // Starts at 256 bytes or more, so a size of -1 asks the pool for 256.
        int max = Math.max(size, 256);
        this.buf = bufferPool.takeBuffer(max);
    }

    /**
     * Grows to twice the needed size. With count 300 and a 1024-byte write into a 1024-byte array,
     * it asks the pool for 2648. The old array is copied and then returned for reuse.
     */
    public final void ensureCapacity(int length) {
        if (this.count + length > this.buf.length) {
            BufferPool bufferPool = this.pool;
            byte[] grown = bufferPool.takeBuffer((this.count + length) * 2);
            int written = this.count;
            System.arraycopy(this.buf, 0, grown, 0, written);
            bufferPool.returnBuffer(this.buf);
            this.buf = grown;
        }
    }

    @Override
    public final void close() throws IOException {
        // buf is set to null so a later finalize gives nothing back twice; returnBuffer ignores
        // null.
        this.pool.returnBuffer(this.buf);
        this.buf = null;
        super.close();
    }

    @Override // java.lang.Object
    public final void finalize() {
        this.pool.returnBuffer(this.buf);
    }

    @Override // java.io.OutputStream, java.io.ByteArrayOutputStream
    public final synchronized void write(byte[] bytes, int offset, int length) {
        ensureCapacity(length);
        // Capacity is secured first, so the superclass never grows buf on its own and buf stays a
        // pool array.
        super.write(bytes, offset, length);
    }

    @Override // java.io.ByteArrayOutputStream
    public final synchronized void write(int b) {
        ensureCapacity(1);
        super.write(b);
    }

    public static final class BufferPool {
        public static final SizeComparator SIZE_COMPARATOR = new SizeComparator();
        /**
         * byLRUBuffers holds arrays oldest-returned first; bySize holds the same arrays sorted by
         * length.
         */
        public final ArrayList byLRUBuffers = new ArrayList();
        public final ArrayList<byte[]> bySize = new ArrayList(32);
        public int totalSize = 0;
        /**
         * Caps the total bytes kept; arrays longer than 8192 are never stored.
         */
        public final int sizeLimit;

        public BufferPool() {
            this.sizeLimit = 8192;
        }

        public static final class SizeComparator implements Comparator<byte[]> {
            @Override
            public final int compare(byte[] first, byte[] second) {
                return first.length - second.length;
            }
        }

        // Drops the least recently returned buffers until the pool fits its size limit.
        public final synchronized void trim() {
            while (this.totalSize > this.sizeLimit) {
                // remove(Object) matches arrays by identity, so exactly the evicted array leaves
                // bySize.
                byte[] buffer = (byte[]) this.byLRUBuffers.remove(0);
                this.bySize.remove(buffer);
                this.totalSize -= buffer.length;
            }
        }

        public final synchronized void returnBuffer(byte[] buffer) {
            if (buffer != null) {
                if (buffer.length <= this.sizeLimit) {
                    this.byLRUBuffers.add(buffer);
                    // A miss returns -(insertion point) - 1. With lengths [256, 1024] and a
                    // 512-byte array, -2 becomes index 1.
                    int binarySearch = Collections.binarySearch(this.bySize, buffer, SIZE_COMPARATOR);
                    if (binarySearch < 0) {
                        binarySearch = (-binarySearch) - 1;
                    }
                    this.bySize.add(binarySearch, buffer);
                    this.totalSize += buffer.length;
                    // The new array is at most 8192 bytes and the oldest arrays go first, so
                    // trimming never evicts the array just returned.
                    trim();
                }
            }
        }

        public final synchronized byte[] takeBuffer(int bufferSize) {
            // The list is ascending, so the first fit is the smallest array that is large enough;
            // asking for 1024 from [256, 2048] gives 2048. On a miss a fresh array is made, and it
            // is counted only once returned.
            for (int i = 0; i < this.bySize.size(); i++) {
                byte[] buffer = this.bySize.get(i);
                if (buffer.length >= bufferSize) {
                    this.totalSize -= buffer.length;
                    this.bySize.remove(i);
                    this.byLRUBuffers.remove(buffer);
                    return buffer;
                }
            }
            return new byte[bufferSize];
        }
    }
}
