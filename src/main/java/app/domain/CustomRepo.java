package app.domain;

import java.io.File;

import sysutil.SystemProps;

/**
 * A custom domain config, used instead of DefaultRepo while ConfigManager.customRepoEnabled is
 * set: the package's JSON file in the directory the system property
 * "persist.weather.domains.custom.dir" names. Without the property the repo is unavailable.
 */
public final class CustomRepo extends DomainRepo {
    public static final String DIR_PROPERTY = "persist.weather.domains.custom.dir";
    public final ConfigManager manager;
    public File file;

    public CustomRepo(ConfigManager configManager, String packageName) {
        super(packageName);
        this.manager = configManager;
    }

    @Override
    public final boolean isAvailable() {
        this.file = DefaultRepo.findFile(this, SystemProps.getString(DIR_PROPERTY, ""), new SuffixFilter(this, 1));
        return this.file != null;
    }

    @Override
    public final String readValue() {
        return DefaultRepo.readValue(this.manager, this.file);
    }
}
