/*
 * An int progression whose equality and hash use only start and end, with every empty range
 * counted as equal to every other one.
 */
package app.range;

public final class IntRange extends IntProgression {
    static {
        new IntRange(1, 0, 1);
    }

    public IntRange(int from, int to, int i) {
        super(from, to, i);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Step is not compared, and two empty ranges are equal whatever their bounds.
            return isEmpty() && ((IntRange) other).isEmpty() || (this.start == ((IntProgression) other).start && this.end == ((IntProgression) other).end);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (!isEmpty()) {
            // Example: 2..5 hashes to 2*31+5 = 67, while each empty range gives -1 so equal ranges
            // share a hash.
            return (this.start * 31) + this.end;
        }
        return -1;
    }

    public final boolean isEmpty() {
        return this.start > this.end;
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.end;
    }
}
