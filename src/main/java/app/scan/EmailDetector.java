/*
 * Finds e-mail-like addresses and reports each one's span with masked text from the shared
 * settings; its priority is 200.
 */
package app.scan;

import com.vivo.vcodeimpl.desen.MaskedContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import masking.ScanSettings;

public final class EmailDetector extends Detector {
    public EmailDetector(ScanSettings settings) {
        super(settings);
    }

    @Override
    public final int getPriority() {
        return 200;
    }

    @Override
    public final List<MaskedContent.Replacement> detect(String content) {
        Matcher matcher = Pattern.compile("([a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+)").matcher(content);
        ArrayList<MaskedContent.Replacement> ranges = new ArrayList<>();
        while (matcher.find()) {
            ranges.add(new MaskedContent.Replacement(matcher.start(), matcher.end(), settings.mask(matcher.group())));
        }
        return ranges;
    }
}
