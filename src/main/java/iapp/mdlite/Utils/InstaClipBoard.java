/*
 * Runs as a started service that listens for primary-clip changes from onCreate until onDestroy.
 * Each change whose first item's text begins with the link prefix opens MainActivity in a new task
 * with NUM set to 1.
 */
package iapp.mdlite.Utils;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import iapp.mdlite.Activities.MainActivity;

/**
 * Watches the clipboard while it runs: when an Instagram link is copied it opens MainActivity with
 * NUM=1, so the post screen pastes the link and downloads the post at once.
 */
public class InstaClipBoard extends Service {

    private static final String INSTAGRAM_URL = "https://www.instagram.com/";
    private ClipboardManager clipboard;

    private final ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            ClipData clip = clipboard.getPrimaryClip();
            // An empty clip or a first item with no text yields null, which skips the launch.
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
            if (text != null && text.toString().startsWith(INSTAGRAM_URL)) {
                Intent intent = new Intent(InstaClipBoard.this, MainActivity.class);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("NUM", 1);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener is registered once per service instance, and onDestroy must remove this
        // same listener object.
        clipboard.addPrimaryClipChangedListener(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this step the clipboard would keep calling back into a destroyed service.
        clipboard.removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
