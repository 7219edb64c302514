/*
 * Runs the app's main screen. A bottom navigation bar adds fragments to the main container,
 * starting with FragmentInstaPost. An options menu toggles a clipboard feature, opens the store
 * page, shares the app link or starts a feedback email. The clipboard feature is the
 * InstaClipBoard service plus a reminder scheduled through ClipReminder, both driven by the "Auto"
 * flag in the "ClipPref" preferences, which counts as on when unset. onCreate starts them when the
 * flag is on, the menu toggle starts or stops them and rewrites the flag, and onCreate also asks
 * for storage write permission and initializes the mobile ads library.
 */
package iapp.mdlite.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.gms.ads.MobileAds;

import iapp.mdlite.Fragments.FragmentInstaPost;
import iapp.mdlite.Fragments.FragmentStatusImage;
import iapp.mdlite.R;
import iapp.mdlite.Utils.ClipReminder;
import iapp.mdlite.Utils.InstaClipBoard;
import iapp.mdlite.Utils.NavigationHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * One Bundle shared by all three status tabs: each selection overwrites its "INT" key (1
     * image, 2 video, 3 downloaded) and hands this same instance to the new fragment.
     */
    Bundle bundle = new Bundle();
    private String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private TextView mTextMessage;
    /**
     * Static handle to the base context, readable through the class without an instance; it stays
     * null until onCreate has reached its end.
     */
    public static Context ContextOfApplication;



    /**
     * Uses add rather than replace, so each call places a new fragment on top of those already in
     * main_container; commit schedules the transaction to run later on the main thread.
     */
    public static void show(FragmentActivity activity, Fragment f){

        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_container,f).commit();
    }

    /**
     * Maps bottom navigation ids to fragments: image, video and downloaded each build a
     * FragmentStatusImage told apart only by the "INT" argument, while post builds a
     * FragmentInstaPost. Returning true marks the item selected; an unknown id returns false and
     * adds nothing.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment selectedFragment;
            switch (item.getItemId()) {
                case R.id.navigation_image:
                    FragmentStatusImage mediaDownloaderImageFragment = new FragmentStatusImage();
                    selectedFragment = mediaDownloaderImageFragment;
                    bundle.putInt("INT",1);
                    mediaDownloaderImageFragment.setArguments(bundle);

                    break;
                case R.id.navigation_video:
                    FragmentStatusImage mediaDownloaderVideoFragment = new FragmentStatusImage();
                    selectedFragment = mediaDownloaderVideoFragment;
                    bundle.putInt("INT",2);
                    mediaDownloaderVideoFragment.setArguments(bundle);
                    break;
                case R.id.navigation_downloaded:
                    FragmentStatusImage mediaDownloaderDownloadedFragment = new FragmentStatusImage();
                    selectedFragment = mediaDownloaderDownloadedFragment;
                    bundle.putInt("INT",3);
                    mediaDownloaderDownloadedFragment.setArguments(bundle);
                    break;

                case R.id.navigation_post:
                    selectedFragment = new FragmentInstaPost();
                    break;

                default:
                    return false;
            }
            show(MainActivity.this,selectedFragment);
            return true;
        }
    };

    /**
     * From Android 6.0 (M) on, write access is a runtime permission, so it is requested with
     * request code 1 only while not yet granted; older versions grant it at install time and
     * nothing is done.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWRITE_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }else {
                return;
            }
        }
        else return;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ConnectivityManager connectivityManager =(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mTextMessage = findViewById(R.id.message);

        //bottom nav
        BottomNavigationView navigation = findViewById(R.id.navigation);
        // show the custom action bar layout
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout);
        NavigationHelper.setUp(navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // The post fragment is the start screen; it is kept in a variable so the same instance can
        // receive the "NUM" argument below.
        final Fragment fragment_current = new FragmentInstaPost();
        show(this,fragment_current);

        requestStoragePermission();


        // The launching Intent's "NUM" extra falls back to 0 when absent.
        int pos = getIntent().getIntExtra("NUM",0);

        Bundle mbundle = new Bundle();
        mbundle.putInt("NUM",pos);
        fragment_current.setArguments(mbundle);


        if (getSharedPreferences("ClipPref", MODE_PRIVATE) == null){
            startService(new Intent(this,InstaClipBoard.class));
            ClipReminder.schedule(this);
        }

        // A missing "Auto" key reads as true, so on first launch the reminder is scheduled and the
        // clipboard service starts.
        if (getSharedPreferences("ClipPref", MODE_PRIVATE).getBoolean("Auto",true)){
            ClipReminder.schedule(this);
            startService(new Intent(this, InstaClipBoard.class));
        }

        ContextOfApplication = getBaseContext();
        // Initializes the mobile ads library with ADMOB_APP_ID.
        MobileAds.initialize(this,ADMOB_APP_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_menu,menu);
        // The fourth entry of menu_menu is treated as the auto toggle; its check mark mirrors the
        // "Auto" flag, which counts as on when the key is missing.
        MenuItem item = menu.getItem(3);
        item.setCheckable(true);

        if (getSharedPreferences("ClipPref", MODE_PRIVATE) == null ||
                getSharedPreferences("ClipPref", MODE_PRIVATE).getBoolean("Auto",true)){
            item.setChecked(true);
        }else {
            item.setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // A checkable options item does not flip its own check mark, so it is flipped here by
            // hand. Turning off stops the service, stores false and cancels the reminder job;
            // turning on starts the service, stores true and schedules the reminder.
            case R.id.action_auto:
                if (item.isChecked()) {
                    item.setChecked(false);
                    stopService(new Intent(this, InstaClipBoard.class));
                    SharedPreferences.Editor preferences = getSharedPreferences("ClipPref", MODE_PRIVATE).edit();
                    preferences.putBoolean("Auto",false);
                    // commit writes synchronously, so the flag is stored before the reminder job
                    // is cancelled below.
                    preferences.commit();

                    FirebaseJobDispatcher mFirebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                    // Cancellation is by tag, so it reaches the reminder only if ClipReminder
                    // scheduled its job under "clipboard_reminder_tag".
                    mFirebaseJobDispatcher.cancel("clipboard_reminder_tag");
                    Toast.makeText(MainActivity.this, R.string.auto_of, Toast.LENGTH_SHORT).show();
                } else {
                    item.setChecked(true);
                    startService(new Intent(this, InstaClipBoard.class));
                    SharedPreferences.Editor preferences = getSharedPreferences("ClipPref", MODE_PRIVATE).edit();
                    preferences.putBoolean("Auto",true);
                    preferences.commit();
                    ClipReminder.schedule(this);

                    Toast.makeText(MainActivity.this, R.string.auto_on, Toast.LENGTH_SHORT).show();
                }
                // Returning true tells the framework the selection was handled.
                return true;

            case R.id.action_update:
                // Opens the app's store listing in whichever app handles the URL.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=iapp.mdlite"));
                startActivity(i);
                return true;

            case R.id.action_share:
                // Plain-text share of the store link through a chooser, so the user picks the
                // target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                String app_url = "https://play.google.com/store/apps/details?id=iapp.mdlite \n";
                intent.putExtra(Intent.EXTRA_TEXT, "\n" + "Hey, check this Amazing app \n\n" + app_url);
                startActivity(Intent.createChooser(intent, "choose one"));
                return true;

            case R.id.action_contact:
                // Body and cc stay empty; the subject comes from a string resource and is
                // URL-encoded so spaces and symbols survive inside the mailto URI.
                String escapedBody = Uri.encode("");
                String escapedSubject = Uri.encode(getString(R.string.feedback_title));
                String uriText = "mailto:feedback@app.example" +
                        "?cc=" + "" +
                        "&subject=" + escapedSubject +
                        "&body=" + escapedBody;
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                Intent intent1 = new Intent(Intent.ACTION_SENDTO);
                intent1.setData(Uri.parse(uriText));

                // With no email app installed startActivity throws ActivityNotFoundException, and
                // a toast is shown instead.
                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, R.string.contact_email, Toast.LENGTH_LONG).show();
                }

                return true;

            default:
                // Items not handled here go to the superclass, which returns false for them.
                return super.onOptionsItemSelected(item);
        }
    }

}
