/*
 * Holds an arithmetic progression of ints defined by start, end and step. The constructor moves
 * end onto the last value that is actually reached from start. iterator() then hands the three
 * values to IntProgressionIterator, which stops only on an exact match with end.
 */
package app.range;

import java.util.Iterator;

public abstract class IntProgression implements Iterable<Integer> {
    public final int start;
    public final int end;
    public final int step;

    public IntProgression(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Steps are negated below as -step, and negating Integer.MIN_VALUE overflows back to
        // itself.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.start = start;
        if (step > 0) {
            if (start < end) {
                // Both remainders are kept non-negative, so the difference taken modulo step gives
                // how far end lies past the last reachable value.
                int mod = ((start % step) < 0) ? (start % step + step) : (start % step);
                int mod2 = ((end % step) < 0) ? (end % step + step) : (end % step);
                // Example: start 1, end 10, step 4 gives remainders 1 and 2, so end becomes 9 and
                // the values are 1, 5, 9.
                end = end - (((mod2 - mod) % step) < 0 ? (((mod2 - mod) % step) + step) : ((mod2 - mod) % step));
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // Example: start 10, end 1, step -4 gives remainders 2 and 1, so end rises to 2 and
            // the values are 10, 6, 2.
            if (start > end) {
                int mod3 = ((start % (-step)) < 0) ? (start % (-step) + (-step)) : (start % (-step));
                int mod4 = ((end % (-step)) < 0) ? (end % (-step) + (-step)) : (end % (-step));
                end = end + (((mod3 - mod4) % (-step)) < 0 ? (((mod3 - mod4) % (-step)) + (-step)) : ((mod3 - mod4) % (-step)));
            }
        }
        this.end = end;
        this.step = step;
    }

    @Override
    public final Iterator iterator() {
        int i = this.step;
        return new IntProgressionIterator(this.start, this.end, i);
    }
}
