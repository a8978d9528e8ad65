/*
 * Base for the text scanners. Each subclass gives a priority and a detect method that returns
 * spans within plain text. applyMatches runs detect over each non-empty segment of a MaskedContent
 * and adds every span back, shifted by that segment's offset.
 */
package app.scan;

import android.text.TextUtils;

import com.vivo.vcodeimpl.desen.MaskedContent;

import java.util.ArrayList;
import java.util.List;

import masking.ScanSettings;

public abstract class Detector {
    public final ScanSettings settings;

    public Detector(ScanSettings settings) {
        this.settings = settings;
    }

    public abstract int getPriority();

    public abstract List<MaskedContent.Replacement> detect(String content);

    public final void applyMatches(MaskedContent param) {
        List<MaskedContent.Segment> subStrings = param.getSegments();
        if (subStrings == null || subStrings.size() == 0) {
            return;
        }
        // The loop walks a snapshot of the segment list, and null or empty segments are skipped.
        for (MaskedContent.Segment subString : new ArrayList<>(subStrings)) {
            if (subString != null && !TextUtils.isEmpty(subString.text)) {
                List<MaskedContent.Replacement> ranges = detect(subString.text);
                // A null or empty result, such as the one the no-op detectors return, adds
                // nothing.
                if (ranges != null && ranges.size() != 0) {
                    for (MaskedContent.Replacement range : ranges) {
                        if (range != null) {
                            // Spans are relative to the segment text; a match at 3..7 in a segment
                            // at offset 10 is recorded as 13..17.
                            param.addReplacement(range.start + subString.offset, range.end + subString.offset, range.value);
                        }
                    }
                }
            }
        }
    }
}
