package app.domain;

/**
 * A custom domain config, used instead of DefaultRepo while ConfigManager.customRepoEnabled is
 * set. The code names no place for its file (SuffixFilter mode 1 would pick it by the package
 * name), so it is always unavailable and getDomain falls through to LocalDefaultRepo.
 */
public final class CustomRepo extends DomainRepo {
    public final ConfigManager manager;

    public CustomRepo(ConfigManager configManager, String packageName) {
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
