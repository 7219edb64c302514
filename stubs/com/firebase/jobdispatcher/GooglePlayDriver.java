// Replacement for Firebase JobDispatcher (Google Play scheduling, not served here): schedules jobs
// with Android's JobScheduler, the job id being the tag's hash, so cancel(tag) removes what
// schedule put there.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    void schedule(Job job) {
        JobInfo.Builder builder = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service));
        long start = job.trigger.windowStart * 1000L, end = job.trigger.windowEnd * 1000L;
        if (job.recurring) {
            // A 60–120 s window gives period 120000 ms, flex 60000 ms.
            builder.setPeriodic(end, end - start);
        } else {
            builder.setMinimumLatency(start).setOverrideDeadline(end);
        }
        scheduler().schedule(builder.build());
    }

    void cancel(String tag) {
        scheduler().cancel(tag.hashCode());
    }
}
