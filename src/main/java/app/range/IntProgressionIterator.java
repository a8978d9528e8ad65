/*
 * Yields start, start+step, and so on up to last, which is returned once before the iterator ends.
 * It depends on last being exactly reachable from first, as IntProgression arranges, because it
 * stops only when the value equals last.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator<Integer> {
    public final int step;
    public final int end;
    public boolean hasRemaining;
    public int nextValue;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        // The iterator is empty when first is already past last in the direction of step.
        this.hasRemaining = step > 0 ? first <= last : first >= last;
        // An empty iterator parks nextValue on last, so next() takes the end branch and throws
        // NoSuchElementException.
        this.nextValue = !this.hasRemaining ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public final Integer next() {
        int next = this.nextValue;
        // Stopping at end without adding step also avoids overflow when end is near
        // Integer.MAX_VALUE or Integer.MIN_VALUE.
        if (next == this.end) {
            if (!this.hasRemaining) {
                throw new NoSuchElementException();
            }
            this.hasRemaining = false;
        } else {
            this.nextValue += this.step;
        }
        return Integer.valueOf(next);
    }


    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
