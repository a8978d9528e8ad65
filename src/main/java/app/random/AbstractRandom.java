/*
 * Adapts a java.util.Random supplied by a subclass to TaskHandle, drawing each int from
 * getRandom().
 */
package app.random;

import java.util.Random;

public abstract class AbstractRandom extends TaskHandle {
    public abstract Random getRandom();

    @Override
    public final int nextInt2() {
        return getRandom().nextInt();
    }
}
