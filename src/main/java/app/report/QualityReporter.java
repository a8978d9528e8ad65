/*
 * Listener that submits QualityReportJob at start and on each new day. When stopped, it passes
 * job.f() to c_2.b().b with true. scheduleReport is synchronized and acts only while d_2.a()
 * returns true. It builds the job once and submits the same object on later calls.
 */
package app.report;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.job.Job;

import java.util.Calendar;
import java.util.Locale;

public final class QualityReporter implements EventStatsRecorder.Listener {
    public final static String TAG = RuleUtil.genTag(QualityReporter.class);
    public Job job;

    @Override
    public final void onAnotherDay(String timeCode) {
        scheduleReport("onAnotherDay");
    }

    @Override
    public final void start() {
        this.scheduleReport("init");
    }

    @Override
    public final void stop() {
        if (this.job != null) {
            com.vivo.vcodeimpl.job.c_2.b().b(this.job.f(), true);
        }
    }

    public final synchronized void scheduleReport(String src) {
        if (com.vivo.vcodeimpl.config.d_2.a()) {

            // Only the first call's src is built into the job; later triggers reuse it, so their
            // src shows up only in the log.
            if (this.job == null) {
                com.vivo.vcodeimpl.core.d_2 report = new com.vivo.vcodeimpl.core.d_2(src);

                Job.b_2 builder = new Job.b_2(report);

                builder.a("QualityReportJob");
                builder.a(0);
                builder.a(true);
                builder.b(false);
                builder.a(Job.CallbackPolicy.BuiltInAsyncThread);

                if (TestUtil.isInnerTestMode()) {
                    long currentTime = System.currentTimeMillis();
                    Calendar c  = Calendar.getInstance();
                    c.setTimeInMillis(currentTime);
                    // Field 11 is Calendar.HOUR_OF_DAY, so at 14:30 the hours passed are 14 and
                    // 15, and during hour 23 they are 23 and 24.
                    int hour = c.get(11);
                    LogUtil.d(TAG, String.format(Locale.CHINA, "QualityPowerManager setDuration from %d to %d ", hour, hour + 1));
                    builder.a(hour, hour + 1, true);

                } else if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
                    builder.a(1, 6, true);
                } else {
                    builder.a(0, 5, true);
                }

                this.job = builder.a();
            } else if (com.vivo.vcodeimpl.job.c_2.b().a(this.job.f())) {
                LogUtil.i(TAG, "tryReport has run, skip by " + src);
                return;
            }

            com.vivo.vcodeimpl.job.c_2.b().a(this.job);
            LogUtil.d(TAG, "add QualityReportJob ");
        }
    }
}
