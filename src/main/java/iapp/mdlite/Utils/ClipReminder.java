/*
 * Builds a recurring job through FirebaseJobDispatcher's Play services driver that runs
 * ClipReminderJobService, so each run of the job starts the clipboard watcher again.
 */
package iapp.mdlite.Utils;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

/**
 * Schedules the recurring job that starts the clipboard watcher again; MainActivity cancels it by
 * the same tag.
 */
public class ClipReminder {

    /**
     * The tag names the job to the dispatcher, so any cancel call has to pass this exact string.
     */
    private static final String REMINDER_JOB_TAG = "clipboard_reminder_tag";
    /**
     * 10 * 60 = 600 seconds and 15 * 60 = 900 seconds bound the window in which each run may fire.
     */
    private static final int WINDOW_START_SECONDS = 10 * 60;
    private static final int WINDOW_END_SECONDS = 15 * 60;

    public static void schedule(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job job = dispatcher.newJobBuilder()
                .setService(ClipReminderJobService.class)
                .setTag(REMINDER_JOB_TAG)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(WINDOW_START_SECONDS, WINDOW_END_SECONDS))
                .build();
        dispatcher.schedule(job);
    }
}
