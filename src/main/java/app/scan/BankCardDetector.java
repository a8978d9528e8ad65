/*
 * Finds bank-card-like runs of digits and reports each one's span together with text masked by the
 * shared ScanSettings; its priority is 500.
 */
package app.scan;

import com.vivo.vcodeimpl.desen.MaskedContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.ScanSettings;

public final class BankCardDetector extends Detector {
    public BankCardDetector(ScanSettings settings) {
        super(settings);
    }

    @Override
    public final int getPriority() {
        return 500;
    }

    @Override
    public final List<MaskedContent.Replacement> detect(String content) {
        // The 19-digit branch is tried first, so a 19-digit run is taken whole; a run of 17 or 18
        // digits yields only its first 16.
        Matcher matcher = Pattern.compile("((\\d{19}|\\d{16}))").matcher(content);
        ArrayList<MaskedContent.Replacement> ranges = new ArrayList<>();
        while (matcher.find()) {
            ranges.add(new MaskedContent.Replacement(matcher.start(), matcher.end(), settings.mask(matcher.group())));
        }
        return ranges;
    }
}
