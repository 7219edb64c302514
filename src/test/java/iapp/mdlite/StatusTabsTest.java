/*
 * Builds real files under Robolectric's external storage and opens each file tab through
 * MainActivity's bottom bar. It lays the grid out by hand so its rows exist, then reads results
 * from the intents that taps start, from dialogs, from toasts and from the snackbar. Files get
 * explicit modification times because the tabs sort newest first. Saving copies a status into a
 * folder under MediaDownloader chosen by its type, and a saved row shows this by hiding its
 * download icon and centring its share icon.
 */
package iapp.mdlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iapp.mdlite.Activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The three file tabs, driven by taps on MainActivity's tabs and on their rows. */
@RunWith(RobolectricTestRunner.class)
public class StatusTabsTest {

    /**
     * A content URI is this prefix plus the path relative to external storage, and every opened or
     * shared file is checked against that form.
     */
    static final String PROVIDER = "content://iapp.mdlite.iapp.mdlite.provider/external_files/";
    File ext = Environment.getExternalStorageDirectory();
    File statuses = new File(ext, "WhatsApp/Media/.Statuses");
    MainActivity activity;
    RecyclerView grid;

    @Before
    public void launch() throws ReflectiveOperationException {
        activity = MainActivityTest.launch(null);
        // Drains the permission request so the next started activity is the one a tap caused.
        shadowOf(activity).getNextStartedActivity(); // the storage permission request
    }

    void click(View view) {
        view.performClick();
        // Idling after the click lets posted work, such as fragment changes and snackbars, finish.
        MainActivityTest.shown(activity);
    }

    static File write(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("content of " + name).getBytes());
        }
        // Fixed times make the sort order certain, since files written in quick succession could
        // share a timestamp.
        file.setLastModified(modified);
        return file;
    }

    void writeStatuses() throws IOException {
        // The mp4 is the newest file but belongs to the videos tab, so the images tab lists
        // new.jpg first and then old.jpg.
        write(statuses, "old.jpg", 1_000_000L);
        write(statuses, "new.jpg", 2_000_000L);
        write(statuses, "clip.mp4", 3_000_000L);
    }

    RecyclerView tab(int id) {
        activity.findViewById(id).performClick();
        grid = MainActivityTest.shown(activity).getView().findViewById(R.id.status_grid_view);
        return layout();
    }

    RecyclerView layout() {
        // Measuring and laying out at an exact 800 by 4000 pixels gives RecyclerView room to
        // create a holder for every row these tests use.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 4000);
        return grid;
    }

    View row(int position, int id) {
        // The holder is null for a row that was not laid out, which shows up here as a
        // NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    Intent tapped(int position, int id) {
        click(row(position, id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens each row in turn and returns the content URIs, in row order. */
    String[] listed() {
        String[] uris = new String[grid.getAdapter().getItemCount()];
        for (int i = 0; i < uris.length; i++) {
            // Tapping the photo starts a view intent whose data is the file's content URI.
            uris[i] = tapped(i, R.id.item_photo).getData().toString();
        }
        return uris;
    }

    static int resourceOf(ImageView view) {
        // The drawable's resource id tells which icon the row shows.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void imagesTabListsJpgNewestFirstOrSaysNoFiles() throws IOException {
        // An empty folder leaves the grid empty and shows the no-files text.
        assertEquals(0, tab(R.id.navigation_image).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_files_textview).getVisibility());

        writeStatuses();
        tab(R.id.navigation_image);
        assertArrayEquals(new String[] {PROVIDER + "WhatsApp/Media/.Statuses/new.jpg",
                PROVIDER + "WhatsApp/Media/.Statuses/old.jpg"}, listed());
        // Image rows hide the play badge and offer the download icon.
        assertEquals(View.INVISIBLE, row(0, R.id.play_image_view).getVisibility());
        assertEquals(R.drawable.ic_action_center_download, resourceOf((ImageView) row(0, R.id.delete_image_view)));
    }

    @Test
    public void videosTabListsOnlyMp4WithPlayIcon() throws IOException {
        writeStatuses();
        tab(R.id.navigation_video);
        assertArrayEquals(new String[] {PROVIDER + "WhatsApp/Media/.Statuses/clip.mp4"}, listed());
        assertEquals(View.VISIBLE, row(0, R.id.play_image_view).getVisibility());
    }

    @Test
    public void downloadedTabListsNestedFilesNewestFirstWithDeleteIcons() throws IOException {
        File saved = new File(ext, "MediaDownloader");
        write(new File(saved, "WhatsappImages"), "a.jpg", 1_000_000L);
        // Files in nested folders and at the top level are all listed and sorted across folders by
        // time: b at 3,000,000, then c at 2,000,000, then a at 1,000,000.
        write(new File(saved, "InstaPosts/deep"), "b.mp4", 3_000_000L);
        write(saved, "c.jpeg", 2_000_000L);

        tab(R.id.navigation_downloaded);
        assertArrayEquals(new String[] {PROVIDER + "MediaDownloader/InstaPosts/deep/b.mp4",
                PROVIDER + "MediaDownloader/c.jpeg", PROVIDER + "MediaDownloader/WhatsappImages/a.jpg"}, listed());
        for (int i = 0; i < 3; i++) {
            // Every downloaded row shows the delete icon instead of the download icon.
            assertEquals(R.drawable.ic_delete_black_24dp, resourceOf((ImageView) row(i, R.id.delete_image_view)));
        }
    }

    @Test
    public void saveCopiesStatusShowsSnackbarAndMarksRowSaved() throws IOException {
        writeStatuses();
        tab(R.id.navigation_image);
        // The download icon of the newest image copies it byte for byte into the images folder.
        click(row(0, R.id.delete_image_view));

        File copy = new File(ext, "MediaDownloader/WhatsappImages/new.jpg");
        assertArrayEquals(Files.readAllBytes(new File(statuses, "new.jpg").toPath()), Files.readAllBytes(copy.toPath()));
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals("Image Downloaded \u270C", text.getText().toString());
        assertEquals("Open", ((TextView) activity.findViewById(R.id.snackbar_action)).getText().toString());
        assertSaved(0);

        // Reopening the tab keeps row 0 marked as saved, so the mark survives the list being built
        // again.
        tab(R.id.navigation_image);
        assertSaved(0);
        // The older image has no copy, so it still shows the download icon.
        assertEquals(View.VISIBLE, row(1, R.id.delete_image_view).getVisibility());
        // The saved row's holder, reused for the unsaved row, shows the download icon again.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        // Binding the unsaved row into the saved row's holder must undo both marks: the icon shows
        // again and the centring rule is cleared. A rule value of zero means the rule is not set.
        grid.getAdapter().onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.delete_image_view).getVisibility());
        RelativeLayout.LayoutParams share = (RelativeLayout.LayoutParams) holder.itemView.findViewById(R.id.share_image_view).getLayoutParams();
        assertEquals(0, share.getRules()[RelativeLayout.CENTER_IN_PARENT]);

        tab(R.id.navigation_video);
        click(row(0, R.id.delete_image_view));
        // A video is saved into the videos folder under its own name.
        assertTrue(new File(ext, "MediaDownloader/WhatsappVideos/clip.mp4").exists());
    }

    @Test
    public void saveOfAStatusThatIsGoneFailsAndKeepsTheDownloadIcon() throws IOException {
        writeStatuses();
        tab(R.id.navigation_image);
        // The file vanishes after the list was built, so the copy has nothing to read.
        new File(statuses, "new.jpg").delete();
        click(row(0, R.id.delete_image_view));

        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
        // A failed save shows only the toast, leaves no partial copy and keeps the row unsaved.
        assertNull(activity.findViewById(R.id.snackbar_text));
        assertFalse(new File(ext, "MediaDownloader/WhatsappImages/new.jpg").exists());
        assertEquals(View.VISIBLE, row(0, R.id.delete_image_view).getVisibility());
    }

    void assertSaved(int position) {
        assertEquals(View.GONE, row(position, R.id.delete_image_view).getVisibility());
        RelativeLayout.LayoutParams share = (RelativeLayout.LayoutParams) row(position, R.id.share_image_view).getLayoutParams();
        assertTrue(share.getRules()[RelativeLayout.CENTER_IN_PARENT] != 0);
    }

    @Test
    public void deleteAsksThenRemovesFileAndRowOrCancelKeepsBoth() throws IOException {
        File first = write(new File(ext, "MediaDownloader/WhatsappImages"), "a.jpg", 2_000_000L);
        write(new File(ext, "MediaDownloader/WhatsappVideos"), "b.mp4", 1_000_000L);
        tab(R.id.navigation_downloaded);

        // The first tap asks in a dialog, and its negative button closes it while keeping the file
        // and both rows.
        click(row(0, R.id.delete_image_view));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertTrue(first.exists());
        assertEquals(2, layout().getAdapter().getItemCount());

        click(row(0, R.id.delete_image_view));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button deletes the file and drops its row, leaving only the video.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(first.exists());
        assertEquals(1, layout().getAdapter().getItemCount());
        assertEquals(PROVIDER + "MediaDownloader/WhatsappVideos/b.mp4", listed()[0]);
    }

    static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareSendsContentUriOfStatusOrOfSavedCopy() throws IOException {
        writeStatuses();
        tab(R.id.navigation_image);
        Intent send = shared(tapped(0, R.id.share_image_view));
        assertEquals(Uri.parse(PROVIDER + "WhatsApp/Media/.Statuses/new.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());

        // Before saving, the bottom strip starts nothing. After saving, it shares the saved copy
        // rather than the status.
        assertNull(tapped(0, R.id.bottomView));
        click(row(0, R.id.delete_image_view));
        send = shared(tapped(0, R.id.bottomView));
        assertEquals(Uri.parse(PROVIDER + "MediaDownloader/WhatsappImages/new.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tab(R.id.navigation_video);
        assertEquals("video/*", shared(tapped(0, R.id.share_image_view)).getType());
    }

    @Test
    public void openViewsContentUriWithTheFilesType() throws IOException {
        writeStatuses();
        tab(R.id.navigation_image);
        Intent view = tapped(0, R.id.item_photo);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());

        click(row(0, R.id.delete_image_view));
        click(activity.findViewById(R.id.snackbar_action));
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The snackbar's Open shows the status file itself, not the copy just written.
        assertEquals(Uri.parse(PROVIDER + "WhatsApp/Media/.Statuses/new.jpg"), view.getData());

        tab(R.id.navigation_video);
        // Videos are opened with the type video/mp4.
        assertEquals("video/mp4", tapped(0, R.id.item_photo).getType());
    }
}
