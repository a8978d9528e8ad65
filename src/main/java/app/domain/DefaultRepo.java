package app.domain;

/**
 * The device's domain config ahead of LocalDefaultRepo. The code names no place for its file
 * (SuffixFilter mode 0 would pick it by the package name), so it is always unavailable and
 * getDomain falls through to LocalDefaultRepo.
 */
public final class DefaultRepo extends DomainRepo {
    public final ConfigManager manager;

    public DefaultRepo(ConfigManager configManager, String packageName) {
        super(packageName);
        this.manager = configManager;
    }

    /**
     * Returns false whatever the package name or manager state.
     */
    @Override
    public final boolean isAvailable() {
        return false;
    }

    /**
     * Reads nothing; the empty text carries no config.
     */
    @Override
    public final String readValue() {
        return "";
    }
}
