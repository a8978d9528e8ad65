/*
 * A detector with priority 1000 whose detect returns null, so applyMatches adds no replacement for
 * it.
 */
package app.scan;

import com.vivo.vcodeimpl.desen.MaskedContent;

import java.util.List;

import masking.ScanSettings;

public final class IdleDetector extends Detector {
    public IdleDetector(ScanSettings settings) {
        super(settings);
    }

    @Override
    public final int getPriority() {
        return 1000;
    }

    @Override
    public final List<MaskedContent.Replacement> detect(String content) {
        return null;
    }
}
