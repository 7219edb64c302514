/*
 * Exercises the post screen end to end. A JDK HttpServer on a free local port serves minimal pages
 * whose meta tags carry the media URLs, and a JVM-wide URL stream handler factory sends every
 * https request to that server. Each test starts MainActivity with a chosen clip and taps
 * download. It then polls the shadow DownloadManager while idling the main looper, because the
 * page is fetched off the main thread. Completion is simulated by broadcasting
 * ACTION_DOWNLOAD_COMPLETE, after which the snackbar's Open action is checked.
 */
package iapp.mdlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import iapp.mdlite.Activities.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The post screen fetches a post page, served here from 127.0.0.1 (https://www.instagram.com/
 * is routed to it inside this JVM), and enqueues the post's image or video with DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaPostTest {

    /**
     * Both post URLs start with the https prefix, so their requests reach the local server.
     */
    static final String IMAGE_POST = "https://www.instagram.com/p/image/";
    static final String VIDEO_POST = "https://www.instagram.com/p/video/";
    /**
     * Counts every request the server handles. It is atomic because server threads update it, and
     * tests compare it before and after an action.
     */
    static final AtomicInteger fetched = new AtomicInteger();
    /**
     * Static, so one server and one handler factory serve every test in the JVM.
     */
    static HttpServer server;
    MainActivity activity;

    @Before
    public void servePostPages() throws IOException {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, so this setup runs only once.
        if (server != null) {
            return;
        }
        // Port 0 lets the system pick a free port, and the backlog of 0 keeps the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetched.incrementAndGet();
            if (exchange.getRequestURI().getPath().equals("/p/missing/")) {
                // A length of -1 sends the 404 with no body, which gives the failed-fetch test its
                // error.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Only the video page carries the video tag, and both pages carry the image tag. The
            // video test shows that the screen takes the video when one is present.
            String video = exchange.getRequestURI().getPath().equals("/p/video/")
                    ? "<meta property=\"og:video:secure_url\" content=\"https://cdn.example/v.mp4\">" : "";
            byte[] page = ("<html><head><meta property=\"og:image\" content=\"https://cdn.example/i.jpg\">" + video
                    + "<meta property=\"og:description\" content=\"12 likes - @user \u2022 a post\"></head></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The declared length is the byte count, not the character count, because the caption
            // holds a multi-byte bullet.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        final String local = "http://127.0.0.1:" + server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL(local + url.getFile()).openConnection();
            }
        });
    }

    MainActivity launch(String clip, Intent intent) throws ReflectiveOperationException {
        ClipboardManager clipboard = (ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before launch so the post screen can find it when it reads the
        // clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", clip));
        activity = MainActivityTest.launch(intent);
        // Drains the permission request so that later started activities are the ones under test.
        shadowOf(activity).getNextStartedActivity(); // the storage permission request
        MainActivityTest.shown(activity);
        return activity;
    }

    View view(int id) {
        return MainActivityTest.shown(activity).getView().findViewById(id);
    }

    ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Waits for the page fetch and returns the n-th request enqueued. */
    DownloadManager.Request enqueued(int n) throws InterruptedException {
        // Polls at most 400 times at 25 ms each, about ten seconds, idling the main looper so
        // results posted from the fetch thread reach the screen.
        for (int i = 0; i < 400 && downloads().getRequestCount() < n; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the wait timed out or if more requests than expected were enqueued.
        assertEquals(n, downloads().getRequestCount());
        return downloads().getRequest(n - 1);
    }

    /** Downloads the post, completes it and taps the snackbar's Open; returns the opened intent. */
    Intent downloadAndOpen(String post, String media, String extension) throws Exception {
        launch(post, null);
        assertEquals(post, ((TextView) view(R.id.link_edit_text)).getText().toString());
        view(R.id.buttonDownload).performClick();
        // The progress bar is shown while the page is being fetched.
        assertEquals(View.VISIBLE, view(R.id.post_scroll_bar).getVisibility());

        DownloadManager.Request request = enqueued(1);
        assertEquals(Uri.parse(media), shadowOf(request).getUri());
        String path = shadowOf(request).getDestination().getPath();
        // This is the path relative to external storage under which the file is saved, and it is
        // reused below for the content URI.
        String saved = "MediaDownloader/InstaPosts/" + new File(path).getName();
        assertEquals(new File(Environment.getExternalStorageDirectory(), saved).getPath(), path);
        // The file name is digits followed by the extension, for example 12345.jpeg. Images get
        // .jpeg even though the source URL ends in .jpg.
        assertTrue(path.matches(".*/\\d+\\" + extension));

        // Completion is faked with the broadcast the screen reacts to, since the shadow
        // DownloadManager never finishes a download.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        MainActivityTest.shown(activity);
        assertEquals(View.GONE, view(R.id.post_scroll_bar).getVisibility());
        assertEquals("Post Downloaded \u270C", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open points at the saved file through its FileProvider content URI.
        assertEquals(Uri.parse(StatusTabsTest.PROVIDER + saved), open.getData());
        return open;
    }

    @Test
    public void imagePostIsEnqueuedAsJpegAndOpenedWhenComplete() throws Exception {
        assertEquals("image/*", downloadAndOpen(IMAGE_POST, "https://cdn.example/i.jpg", ".jpeg").getType());
    }

    @Test
    public void videoPostIsEnqueuedAsMp4AndOpenedAsVideo() throws Exception {
        assertEquals("video/mp4", downloadAndOpen(VIDEO_POST, "https://cdn.example/v.mp4", ".mp4").getType());
    }

    @Test
    public void otherClipboardTextOrLinkIsIgnoredAndNoNetworkFetchesNothing() throws Exception {
        // A clip from another site is not pasted into the link field.
        launch("https://example.com/p/image/", null);
        TextView link = (TextView) view(R.id.link_edit_text);
        assertEquals("", link.getText().toString());
        int before = fetched.get();

        // With a typed link that does not match, the click must show neither progress nor a toast.
        link.setText("https://example.com/p/image/");
        view(R.id.buttonDownload).performClick();
        assertEquals(View.GONE, view(R.id.post_scroll_bar).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // A null active network makes the screen report no connection before any request is made.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        link.setText(IMAGE_POST);
        view(R.id.buttonDownload).performClick();
        assertEquals(activity.getString(R.string.networkalow), ShadowToast.getTextOfLatestToast());
        // Gives any stray fetch time to reach the server before the request count is compared.
        Thread.sleep(200);
        MainActivityTest.shown(activity);
        assertEquals(before, fetched.get());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void failedPageFetchDownloadsNothingAndSaysSo() throws Exception {
        launch(IMAGE_POST, null);
        view(R.id.buttonDownload).performClick();
        // A first successful download proves the server is reachable, so the later failure comes
        // from the 404 alone.
        enqueued(1);

        ((TextView) view(R.id.link_edit_text)).setText("https://www.instagram.com/p/missing/");
        view(R.id.buttonDownload).performClick();
        // Waits until a toast shows or a second request appears, whichever comes first.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null && downloads().getRequestCount() == 1; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.check_link), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
        assertEquals(View.GONE, view(R.id.post_scroll_bar).getVisibility());
    }

    @Test
    public void launchedWithNumOneDownloadsTheCopiedLinkByItself() throws Exception {
        // NUM=1, as the clipboard service sends it, makes the screen paste the link and download
        // it without a tap.
        launch(IMAGE_POST, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("NUM", 1));
        assertEquals(Uri.parse("https://cdn.example/i.jpg"), shadowOf(enqueued(1)).getUri());
    }
}
