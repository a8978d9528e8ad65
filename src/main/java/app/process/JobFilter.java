/*
 * Predicate deciding whether a job status matches, given an awaiting-sync flag.
 */
package app.process;

import com.vivo.vcodeimpl.job.JobStatus;

public interface JobFilter {
    boolean test(JobStatus job, boolean awaitingSync);
}
