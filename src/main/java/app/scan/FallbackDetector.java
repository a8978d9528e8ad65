/*
 * A detector with priority 50 that never finds anything, since detect returns null and
 * applyMatches then adds no replacement.
 */
package app.scan;

import com.vivo.vcodeimpl.desen.MaskedContent;

import java.util.List;

import masking.ScanSettings;

public final class FallbackDetector extends Detector {
    public FallbackDetector(ScanSettings settings) {
        super(settings);
    }

    @Override
    public final int getPriority() {
        return 50;
    }

    @Override
    public final List<MaskedContent.Replacement> detect(String content) {
        // Null is accepted by applyMatches and counts as no matches.
        return null;
    }
}
