/*
 * Launches MainActivity through Robolectric and checks what its start-up leaves behind: the post
 * screen in the main container, a custom action bar view, the storage permission request, the
 * started clipboard watcher and a periodic reminder job. It then taps each bottom tab and checks
 * the fragment shown and its arguments. The static launch and shown helpers are reused by the
 * other test classes.
 */
package iapp.mdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.view.View;

import iapp.mdlite.Activities.MainActivity;
import iapp.mdlite.Fragments.FragmentInstaPost;
import iapp.mdlite.Fragments.FragmentStatusImage;
import iapp.mdlite.Utils.ClipReminderJobService;
import iapp.mdlite.Utils.InstaClipBoard;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity started as the launcher starts it, then each bottom-navigation tab tapped. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does, with a FileProvider that sees this test's storage. */
    static MainActivity launch(Intent intent) throws ReflectiveOperationException {
        // FileProvider keeps a static cache of path strategies. Clearing it before each launch
        // makes the provider build its roots again from the current external storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // setup drives the activity through create, start and resume and makes it visible. With a
        // null intent, Robolectric supplies a default one.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Fragment shown(MainActivity activity) {
        // Idling runs pending fragment transactions, so the returned fragment is the one now
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void startsWithPostScreenServiceJobAndTabs() throws ReflectiveOperationException {
        MainActivity activity = launch(null);

        Fragment post = shown(activity);
        assertTrue(post instanceof FragmentInstaPost);
        assertEquals(View.VISIBLE, post.getView().findViewById(R.id.link_edit_text).getVisibility());
        // Without an intent extra the post screen gets NUM 0, so nothing downloads by itself.
        assertEquals(0, post.getArguments().getInt("NUM"));

        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertNotNull(bar.getCustomView());

        // Only inclusion is checked, so the request may name other permissions too.
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(InstaClipBoard.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(ClipReminderJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // The three tabs map, in order, to INT values 1, 2 and 3 of the same status fragment
        // class.
        int[] tabs = {R.id.navigation_image, R.id.navigation_video, R.id.navigation_downloaded};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            Fragment tab = shown(activity);
            assertTrue(tab instanceof FragmentStatusImage);
            assertEquals(i + 1, tab.getArguments().getInt("INT"));
        }
        // Tapping the post tab replaces the status fragment with the post screen again.
        activity.findViewById(R.id.navigation_post).performClick();
        assertTrue(shown(activity) instanceof FragmentInstaPost);
    }
}
