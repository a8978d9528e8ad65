/*
 * Accepts files whose path ends with the repository's domain name, which lets a directory listing
 * be narrowed to one package's file.
 */
package app.domain;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

public final class SuffixFilter implements FileFilter {
    /**
     * Mode 0 expects a DefaultRepo and any other mode a CustomRepo; a repository of the other type
     * makes accept throw ClassCastException.
     */
    public final int mode;
    public final DomainRepo repo;

    public SuffixFilter(DomainRepo domainRepo, int mode) {
        this.mode = mode;
        this.repo = domainRepo;
    }

    @Override
    public final boolean accept(File file) {
        boolean matches;
        switch (this.mode) {
            case 0:
                // Null files and empty paths are rejected. Example: domain com.example.app accepts
                // /x/com.example.app and also /x/my.com.example.app, because only the suffix is
                // compared.
                if (file != null) {
                    String path = file.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        DomainRepo domainRepo = this.repo;
                        if (path.endsWith(((DefaultRepo) domainRepo).domain)) {
                            matches = true;
                            return matches;
                        }
                    }
                }
                matches = false;
                return matches;
            default:
                if (file != null) {
                    String customPath = file.getPath();
                    if (!TextUtils.isEmpty(customPath)) {
                        DomainRepo customDomainRepo = this.repo;
                        if (customPath.endsWith(((CustomRepo) customDomainRepo).domain)) {
                            matches = true;
                            return matches;
                        }
                    }
                }
                matches = false;
                return matches;
        }
    }
}
