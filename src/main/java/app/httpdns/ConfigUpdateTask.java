/*
 * Runnable that hands its run straight to the updater's config fetch.
 */
package app.httpdns;

public final class ConfigUpdateTask implements Runnable {
    public final ConfigUpdater updater;

    public ConfigUpdateTask(ConfigUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        this.updater.updateConfig();
    }
}
