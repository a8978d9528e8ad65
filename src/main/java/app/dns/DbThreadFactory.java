/*
 * Builds daemon threads named v-db-work, so queued database work does not keep the JVM from
 * exiting.
 */
package app.dns;

import java.util.concurrent.ThreadFactory;

public final class DbThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable job) {
        Thread t = new Thread(job, "v-db-work");
        t.setDaemon(true);
        return t;
    }
}
