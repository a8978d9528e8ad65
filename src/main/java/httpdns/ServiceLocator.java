/*
 * Exposes one process-wide ServiceContext, created when this class first loads.
 */
package httpdns;

public final class ServiceLocator {
    public static final ServiceContext instance = new ServiceContext();
}
