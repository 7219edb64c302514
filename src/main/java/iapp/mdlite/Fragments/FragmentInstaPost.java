/*
 * Downloads the image or video of a post page. startDownload checks that the link in linkEditText
 * starts with instagramUrl and that a network is active, then runs DownloadTask. DownloadTask
 * fetches the page with Jsoup off the main thread and reads its og:image, og:video:secure_url and
 * og:description meta tags into fields. onPostExecute picks video when a video URL was found and
 * image otherwise, then enqueues a DownloadManager request that saves into saveFolderPath under
 * external storage. The receiver registered in onResume and unregistered in onPause hides the
 * progress bar on ACTION_DOWNLOAD_COMPLETE and shows a snackbar whose action opens the saved file,
 * rebuilt from the shared fileName and isVideo fields.
 */
package iapp.mdlite.Fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import iapp.mdlite.R;
import iapp.mdlite.Utils.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FragmentInstaPost extends Fragment {

    /**
     * Built in onCreateView and registered only between onResume and onPause, so it must stay
     * paired; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    BroadcastReceiver downloadReceiver;
    /**
     * Base name of the last enqueued file from DownloadItem.getFileName(); the snackbar action
     * rebuilds the saved path from it, so it must match the name given to setDestinationUri.
     */
    String fileName;
    Unbinder unbinder;
    InterstitialAd interstitialAd;
    DownloadItem downloadItem;
    DownloadManager downloadManager;
    Snackbar snackbar;



    /**
     * Joined to the storage root by plain string concatenation, so both the leading and the
     * trailing slash are needed.
     */
    private final String saveFolderPath = "/MediaDownloader/InstaPosts/";
    @BindView(R.id.post_scroll_bar)
    ProgressBar PostProgressBar;
    private final String notificationTitle = "Media Downloader";
    private final String instagramUrl = "https://www.instagram.com/";
    /**
     * Written by parsePostPage on the background thread and read in onPostExecute; AsyncTask runs
     * the two in that order, so each run sees its own values.
     */
    String imageUrl = "", videoUrl = "";
    String fileId = "";
    String caption = "";

    /**
     * hasError and isVideo steer onPostExecute, and isVideo later also picks the extension and
     * MIME type in snackbarListener.
     */
    Boolean hasError = false;
    Boolean isVideo = false;
    String mediaUrl = "";

    @BindView(R.id.link_edit_text)
    EditText linkEditText;
    @BindView(R.id.buttonDownload)
    Button downloadButton;
    @BindView(R.id.adView2)
    AdView mAdView1;
    private String adUnitId = "YOUR_POST_AD_UNIT_ID";
    private String downloadMessage = "Post Downloaded " + new String(Character.toChars(9996));

    /**
     * Takes the post URL as its only argument; doInBackground returns null, so all results travel
     * through the fragment's fields.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {
            return parsePostPage(arg0);
        }



        /**
         * Elements.attr returns an empty string when no tag matches, so a page without og:video
         * leaves videoUrl empty and is treated as an image.
         */
        protected String parsePostPage(String... arg) {

            String insta_post_url = arg[0];
            // Reset at the start of each run because the field keeps the previous run's value.
            hasError = false;
            try {
                Document instaDoc = Jsoup.connect(insta_post_url).get();
                Elements img_elements = instaDoc.select("meta[property=og:image]");
                imageUrl = img_elements.attr("content");
                Elements video_elements = instaDoc.select("meta[property=og:video:secure_url]");
                videoUrl = video_elements.attr("content");
                Elements title_elements = instaDoc.select("meta[property=og:description]");
                String output = title_elements.attr("content");
                // Caption is the text between the first '@' and the next bullet (U+2022), trimmed:
                // "x @ab cd • e" gives "ab cd"; with no '@', index 1 throws and the generic catch
                // sets hasError.
                String caption_temp = output.split("@")[1];
                caption = caption_temp.split("\u2022")[0];
                caption = caption.trim();
                Random rand = new Random();
                // nextInt(89999999) yields 0 to 89,999,998, so fileId has at most eight digits.
                long n = rand.nextInt(89999999);
                fileId = String.valueOf(n);
                if (videoUrl.equals("")) {
                    isVideo = false;
                } else {
                    isVideo = true;
                }

            } catch (IOException e) {
                // On any failure the fields filled before the throw keep their values, and
                // onPostExecute sees hasError and downloads nothing.
                hasError = true;
                isVideo = false;
                e.printStackTrace();
            } catch (Exception ex) {
                hasError = true;
                isVideo = false;
                ex.printStackTrace();
            }
            return null;
        }



        /**
         * Runs on the main thread before the fetch; the DownloadManager is fetched here so
         * onPostExecute can enqueue without looking it up again.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            linkEditText.setText("");
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the progress bar stays visible until the completion receiver or a failure
            // path in the download methods hides it.
            if (hasError) {
                Toast.makeText(getActivity(), R.string.check_link, Toast.LENGTH_SHORT).show();
                hideProgress();
            } else if (isVideo) {
                mediaUrl = videoUrl;
                downloadItem = new DownloadItem(fileId, caption, imageUrl, videoUrl, "video", mediaUrl);
                downloadVideo(videoUrl, fileId, downloadItem, downloadManager);
            } else {
                mediaUrl = imageUrl;
                downloadItem = new DownloadItem(fileId, caption, imageUrl, videoUrl, "image", mediaUrl);
                downloadImage(imageUrl, fileId, downloadItem, downloadManager);
            }
            // After clearing, getInt("NUM") returns 0, so onResume and onPause hide the progress
            // bar and a recreated view does not start another automatic download.
            if (getArguments() != null) {
                getArguments().clear();
            }
        }

        /**
         * An empty imageUrl is not null and reaches the Request constructor, which rejects
         * non-HTTP(S) URIs; the catch then shows the network toast and hides the progress bar.
         */
        public void downloadImage(String url, String title, DownloadItem item, DownloadManager manager) {
            File photoDirectory = new File(Environment.getExternalStorageDirectory() + saveFolderPath);
            if (!photoDirectory.exists()) {
                photoDirectory.mkdirs();
            }
            fileName = item.getFileName();
            if (url != null) {
                try {
                    Uri image = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(image);
                    request.setAllowedOverMetered(true)
                            .setTitle(notificationTitle)
                            .setDescription("2131558447" + fileName + ".jpeg")
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setDestinationUri(Uri.fromFile(new File(photoDirectory, fileName + ".jpeg")));
                    manager.enqueue(request);
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), R.string.networkalow, Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            } else {
                Toast.makeText(getActivity(), R.string.check_link, Toast.LENGTH_SHORT).show();
                hideProgress();
            }

        }

        /**
         * Same flow as downloadImage but saves fileName + ".mp4"; the interstitial is scheduled
         * only from here, so image downloads show none.
         */
        public void downloadVideo(String url, String title, DownloadItem item, DownloadManager manager) {
            File photoDirectory = new File(Environment.getExternalStorageDirectory() + saveFolderPath);
            if (!photoDirectory.exists()) {
                photoDirectory.mkdirs();
            }
            fileName = item.getFileName();
            if (url != null) {
                try {
                    Uri video = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(video);
                    request.setAllowedOverMetered(true)
                            .setTitle(notificationTitle)
                            .setDescription("2131558449" + fileName + ".mp4")
                            .setDestinationUri(Uri.fromFile(new File(photoDirectory, fileName + ".mp4")))
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    manager.enqueue(request);
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), R.string.networkalow, Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
                // Sits after the try/catch, so the interstitial is scheduled even when enqueue
                // failed.
                scheduleInterstitial();
            } else {
                Toast.makeText(getActivity(), R.string.check_link, Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }
    }

    private void scheduleInterstitial() {

        // Waits 2000 ms, then shows the interstitial only if loaded; interstitialAd is null when
        // getContext() was null in onCreateView.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }
        }, 2000);
    }

    public FragmentInstaPost() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        // Fills the @BindView fields through FragmentInstaPost_ViewBinding; they stay set until
        // unbinder.unbind() in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest);


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });


        // Pasting runs before the NUM check so that an automatic start can use a link copied to
        // the clipboard.
        pasteLinkFromClipboard();
        // getInt returns 0 when the key is absent, so only an explicit NUM of 1 starts a download
        // at once.
        if(getArguments() != null) {
            if(getArguments().getInt("NUM") == 1)
                startDownload();
        }

        try {

            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    hideProgress();
                    // The snackbar is anchored to the view inflated in this call.
                    snackbar = Snackbar.make(view, downloadMessage, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.open_title, snackbarListener);
                    View snackbarView = snackbar.getView();
                    FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)snackbarView.getLayoutParams();
                    // TOP moves the snackbar from its default bottom position to the top of its
                    // parent.
                    params.gravity = Gravity.TOP;
                    snackbarView.setBackgroundColor(getResources().getColor(R.color.transparent_color));
                    TextView snackText = snackbarView.findViewById(R.id.snackbar_text);
                    snackbarView.setLayoutParams(params);
                    // From API 23 the text is centered by alignment, and on older versions by
                    // gravity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        snackText.setGravity(Gravity.CENTER_HORIZONTAL);
                    }


                    snackbar.show();
                }
            };
        }catch(RuntimeException re){
            re.printStackTrace();
        }
        // The ad loads once here and again after each close, so a later video download can show a
        // fresh one.
        if (getContext() != null) {
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.loadAd((new AdRequest.Builder().build()));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                ;
            });
        }

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Swallows the NullPointerException raised when the bound progress bar is already null after
     * onDestroyView, such as when a task finishes after its view is gone.
     */
    public void hideProgress() {
        try {
            PostProgressBar.setVisibility(View.GONE);
        } catch (NullPointerException e) {


        }
    }


    /**
     * Looks only at the first item of a plain-text primary clip; prefillLink ignores text without
     * the instagramUrl prefix.
     */
    public void pasteLinkFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard != null){
            if(!clipboard.hasPrimaryClip())
                return;
            if(!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                return;
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            prefillLink(item.getText().toString());
        }


    }

    /**
     * Opens whatever fileName and isVideo hold when tapped, which is the file named by the most
     * recent task.
     */
    View.OnClickListener snackbarListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            String extension =isVideo?".mp4":".jpeg";
            String mimeType = isVideo?"video/mp4":"image/*";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File desiredFile = new File(Environment.getExternalStorageDirectory().getPath() +saveFolderPath + fileName + extension);
            // The authority must match a FileProvider declared for the app, built from the package
            // name plus ".iapp.mdlite.provider", or getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() +".iapp.mdlite.provider", desiredFile);
            intent.setDataAndType(fileUri, mimeType);
            startActivity(intent);

        }
    };


    /**
     * Does nothing for links without the prefix. If getContext() is null, the resulting
     * NullPointerException is caught and the task still runs, but without showing the progress
     * bar.
     */
    public void startDownload() {
        String linkStr = linkEditText.getText().toString();

        if (linkStr.startsWith(instagramUrl)) {
            try{
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if(activeNetwork != null){
                    new DownloadTask().execute(linkStr);
                    PostProgressBar.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getActivity(), R.string.networkalow, Toast.LENGTH_SHORT).show();
                }
            }catch (NullPointerException ne){
                new DownloadTask().execute(linkStr);
            }

        }
    }

    public void prefillLink(String linkStr) {

        if (linkStr.startsWith(instagramUrl)) {
            linkEditText.setText(linkStr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pasteLinkFromClipboard();
        //  Let's register downloadReceiver here to listen for the downloads
        getContext().registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // An automatically started download (NUM == 1) keeps its progress bar through resume and
        // pause.
        if (getArguments() != null) {
            if (getArguments().getInt("NUM") != 1) {
                hideProgress();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(downloadReceiver);

        if (getArguments() != null) {
            if (getArguments().getInt("NUM") != 1) {
                hideProgress();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, which hideProgress tolerates.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
