/*
 * Holds one shared DefaultRepo created at class load, which also dispatches a first-launch event.
 */
package app.weather.task;

public abstract class LaunchEventHolder {
    public static final DefaultRepo instance;

    static {
        DefaultRepo repo = new DefaultRepo();
        com.vivo.vcodeimpl.core.EventDispatcher.getInstance().dispatchEvent("FirstLaunchEvent", 2, null);
        instance = repo;
    }
}
