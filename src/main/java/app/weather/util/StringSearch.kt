/*
 * Offers a static substring search over any CharSequence, with optional case folding, on top of
 * BaseStringSearch. indexOf2 picks one of three routes. Case-sensitive String input goes to
 * String.indexOf, and case-insensitive Strings go to String.regionMatches. Other sequences go to
 * regionMatchesImpl, and both of the last two routes try each start position in turn.
 */
package app.weather.util

open class StringSearch : BaseStringSearch() {
    companion object {
        // Index of the first occurrence of string in sequence at or after startIndex, or -1
        @JvmStatic
        fun indexOf2(sequence: CharSequence, string: String, startIndex: Int = 0, ignoreCase: Boolean = false): Int {
            // Example: indexOf2("Hello", "LL", 0, true) skips this fast path, and the loop finds a
            // match at i = 2.
            if (!ignoreCase && sequence is String) {
                return sequence.indexOf(string, startIndex)
            } else {
                // A negative startIndex is clamped to 0; the range includes sequence.length, so an
                // empty pattern can match at the end.
                val indices: IntRange = startIndex.coerceAtLeast(0)..sequence.length
                if (sequence is String) {
                    for (i in indices) {
                        if (string.regionMatches(0, sequence, i, string.length, ignoreCase)) {
                            return i
                        }
                    }
                } else {
                    for (i in indices) {
                        if (string.regionMatchesImpl(sequence, i, string.length, ignoreCase)) {
                            return i
                        }
                    }
                }
                return -1
            }
        }

        // Compares the first length chars of this with other starting at index
        @JvmStatic
        fun CharSequence.regionMatchesImpl(
            other: CharSequence,
            index: Int,
            length: Int,
            ignoreCase: Boolean
        ): Boolean {
            // Rejects a negative index, a receiver shorter than length, or a region running past
            // the end of other, so the loop below stays within both sequences.
            if (index < 0 || this.length - length < 0 || index > other.length - length)
                return false

            for (i in 0 until length) {
                val thisChar = this[i]
                val otherChar = other[index + i]
                // With ignoreCase, two chars match if they are equal after upper-casing or after
                // lower-casing; 'a' and 'A' pass the upper-case test.
                if (thisChar != otherChar && (!ignoreCase ||
                            Character.toUpperCase(thisChar) != Character.toUpperCase(otherChar) &&
                            Character.toLowerCase(thisChar) != Character.toLowerCase(otherChar)))
                    return false
            }

            return true
        }
    }
}
