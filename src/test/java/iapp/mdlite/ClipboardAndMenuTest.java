/*
 * Drives MainActivity's options menu, the clipboard service and the reminder job under
 * Robolectric. Results are read through shadows: started and stopped services, pending
 * JobScheduler jobs, the preference that records the auto switch, toasts and started intents. The
 * helpers idle the main looper before reading, because menus and clip listeners run from posted
 * work. The auto test relies on the stored preference and the scheduled job carrying over between
 * two launches inside one test, so the order of steps inside it matters.
 */
package iapp.mdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import iapp.mdlite.Activities.MainActivity;
import iapp.mdlite.Utils.ClipReminderJobService;
import iapp.mdlite.Utils.InstaClipBoard;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The options menu, the clipboard watcher and the reminder job. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardAndMenuTest {

    /**
     * This is the application context whose clipboard, job scheduler and preferences the activity
     * and the service also use.
     */
    Context app = RuntimeEnvironment.getApplication();

    /** The options menu as the action bar holds it, once the activity has drawn. */
    static Menu menu(MainActivity activity) {
        // Letting 100 ms of main-looper time pass runs the posted work that builds the action
        // bar's menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static Intent tap(MainActivity activity, int id) {
        menu(activity).performIdentifierAction(id, 0);
        // Returns null when the tapped item started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    List<JobInfo> pendingJobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    boolean auto() {
        // A missing value reads as true. This matches a first launch, which starts the watcher
        // before the switch was ever used.
        return app.getSharedPreferences("ClipPref", Context.MODE_PRIVATE).getBoolean("Auto", true);
    }

    void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        // Idling delivers the clip-changed callback to any registered listener before the caller
        // checks for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoToggleStopsAndRestartsWatcherAndReminder() throws ReflectiveOperationException {
        MainActivity activity = MainActivityTest.launch(null);
        // Drains the watcher started at launch, so the next queued service is the one the toggle
        // affects.
        shadowOf(activity).getNextStartedService();
        // Index 3 must hold the auto item, and the id check guards that order.
        MenuItem auto = menu(activity).getItem(3);
        assertEquals(R.id.action_auto, auto.getItemId());
        assertTrue(auto.isChecked());

        tap(activity, R.id.action_auto);
        // Switching off stops the watcher, stores false, leaves no pending reminder job and
        // unchecks the item.
        assertEquals(InstaClipBoard.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(auto());
        assertTrue(pendingJobs().isEmpty());
        assertEquals(activity.getString(R.string.auto_of), ShadowToast.getTextOfLatestToast());
        assertFalse(auto.isChecked());

        // A new launch reads the stored false, so it neither starts the watcher nor schedules the
        // job.
        MainActivity relaunched = MainActivityTest.launch(null);
        assertNull(shadowOf(relaunched).getNextStartedService());
        assertTrue(pendingJobs().isEmpty());
        assertFalse(menu(relaunched).getItem(3).isChecked());

        // Switching back on reverses every step: the service starts, the preference is true, the
        // reminder job is pending again and the item is checked.
        tap(relaunched, R.id.action_auto);
        assertEquals(InstaClipBoard.class.getName(), shadowOf(relaunched).getNextStartedService().getComponent().getClassName());
        assertTrue(auto());
        assertEquals(ClipReminderJobService.class.getName(), pendingJobs().get(0).getService().getClassName());
        assertEquals(activity.getString(R.string.auto_on), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(relaunched).getItem(3).isChecked());
    }

    @Test
    public void watcherOpensPostScreenForCopiedInstagramLinksWhileRunning() {
        // create registers the clip listener, and startCommand mimics a start request.
        ServiceController<InstaClipBoard> watcher = Robolectric.buildService(InstaClipBoard.class).create().startCommand(0, 1);
        copy("just some text");
        // Text without the link prefix starts nothing.
        assertNull(shadowOf(watcher.get()).getNextStartedActivity());

        copy("https://www.instagram.com/p/abc/");
        Intent opened = shadowOf(watcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(1, opened.getIntExtra("NUM", 0));

        // After destroy the listener is gone, so even a matching link opens nothing.
        watcher.destroy();
        copy("https://www.instagram.com/p/def/");
        assertNull(shadowOf(watcher.get()).getNextStartedActivity());
    }

    @Test
    public void reminderJobStartsTheWatcherAgain() throws ReflectiveOperationException {
        MainActivityTest.launch(null);
        JobInfo job = pendingJobs().get(0);
        assertTrue(job.isPeriodic());
        ClipReminderJobService service = Robolectric.buildService(ClipReminderJobService.class).create().get();
        assertEquals(new ComponentName(app, ClipReminderJobService.class), job.getService());

        // Runs the job with the pending job's id and extras. The other parameters play no part in
        // what is checked.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        assertEquals(InstaClipBoard.class.getName(), shadowOf(service).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void menuOpensStorePageSharesAppAndWritesToContact() throws ReflectiveOperationException {
        MainActivity activity = MainActivityTest.launch(null);
        // Drains the permission request so that tap returns the intent the menu item started.
        shadowOf(activity).getNextStartedActivity(); // the storage permission request

        Intent update = tap(activity, R.id.action_update);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=iapp.mdlite"), update.getData());

        Intent chooser = tap(activity, R.id.action_share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=iapp.mdlite"));

        // With activity checks on, an intent that no activity resolves cannot be started. The
        // contact item therefore starts nothing and shows the contact_email text in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(tap(activity, R.id.action_contact));
        assertEquals(activity.getString(R.string.contact_email), ShadowToast.getTextOfLatestToast());

        // A fake mail activity that accepts SENDTO with the mailto scheme, so the contact intent
        // resolves on the second tap.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mail);
        Intent contact = tap(activity, R.id.action_contact);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto", contact.getData().getScheme());
        assertTrue(contact.getData().toString().startsWith("mailto:feedback@app.example?"));
        // The subject is the feedback_title string, encoded the way Uri.encode encodes it.
        assertTrue(contact.getData().toString().contains("subject=" + Uri.encode(activity.getString(R.string.feedback_title))));
    }
}
