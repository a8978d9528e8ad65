/*
 * Holds process-wide static references to the event stats recorder, tracker configuration and
 * tracker; these public fields stay null until assigned.
 */
package app.state;

import app.report.EventStatsRecorder;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;

public final class TrackerRegistry {
    private static final String TAG = RuleUtil.genTag(TrackerRegistry.class);

    public static EventStatsRecorder traceDatabase;
    public static TrackerConfigImpl trackerConfig;
    public static TrackerImpl tracker;
}
