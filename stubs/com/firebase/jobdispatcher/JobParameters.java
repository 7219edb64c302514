// Replacement for Firebase JobDispatcher (Google Play scheduling, not served here): one run of a job.
package com.firebase.jobdispatcher;

/**
 * Exposes no tag or extras, unlike the library's JobParameters.
 */
public class JobParameters {

    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
