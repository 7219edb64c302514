package iapp.mdlite.Utils;

import android.content.Intent;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The reminder job: starts the clipboard watcher again, in case the system has stopped it.
 */
public class ClipReminderJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        startService(new Intent(this, InstaClipBoard.class));
        // False means the work is already finished: starting the service is all there is to do, so
        // the job ends at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Nothing is left running to stop; false asks for no retry.
        return false;
    }
}
