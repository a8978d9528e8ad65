/*
 * Forwards each nextInt2 call to TaskHandle.secureInstance and holds no generator of its own.
 */
package app.random;

import java.io.Serializable;

public final class SharedRandom extends TaskHandle implements Serializable {
    @Override
    public final int nextInt2() {
        return TaskHandle.secureInstance.nextInt2();
    }
}
