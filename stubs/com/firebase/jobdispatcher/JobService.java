// Replacement for Firebase JobDispatcher (Google Play scheduling, not served here): a job service
// that Android's JobScheduler runs, handing each run to onStartJob(JobParameters).
package com.firebase.jobdispatcher;

/**
 * Extends the platform JobService; the library's extends Service.
 */
public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
