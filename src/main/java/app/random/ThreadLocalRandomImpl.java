/*
 * Supplies AbstractRandom with the Random held in a RandomHolder. The value is passed through
 * Checks.checkNotNull before the cast, and the cast requires that the holder store a Random.
 */
package app.random;

import app.checks.Checks;

import java.util.Random;

public final class ThreadLocalRandomImpl extends AbstractRandom {
    public final RandomHolder storage = new RandomHolder();

    @Override // app.random.AbstractRandom
    public final Random getRandom() {
        Object obj = this.storage.get();
        Checks.checkNotNull(obj, "implStorage.get()");
        return (Random) obj;
    }
}
