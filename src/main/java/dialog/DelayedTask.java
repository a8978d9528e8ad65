/*
 * Runnable that, for any kind value, passes its delay in milliseconds to f_2.b when run.
 */
package dialog;

import com.torviria.core.utils.f_2;

public final class DelayedTask implements Runnable {
    public final long delayMillis;
    public final int kind;

    public DelayedTask(int kind, long delayMillis) {
        this.kind = kind;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        // Kinds 0, 1 and every other value reach the same call, so kind does not change what run
        // does.
        switch (kind) {
            case 0:
            case 1:
            default:
                f_2.b(delayMillis);
                break;
        }
    }
}
