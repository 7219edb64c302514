/*
 * Shows a two-column grid of media files sorted newest first, chosen by the INT argument. A value
 * of 1 lists .jpg files and 2 lists .mp4 files under the statusPath folder of external storage;
 * any other value lists every file under mediaFolder. The scan fills the files list given to
 * StatusAdapter, onPause empties it, and onResume rescans and notifies the adapter. For the
 * mediaFolder listing an interstitial loaded in onCreateView is shown 4000 ms after the view is
 * created, if it is ready by then.
 */
package iapp.mdlite.Fragments;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import iapp.mdlite.Adapters.StatusAdapter;
import iapp.mdlite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentStatusImage extends Fragment {

    private File statusDir;
    private final String mediaFolder = "/MediaDownloader/";
    private final String statusPath = "/WhatsApp/Media/.Statuses/";
    private ArrayList<File> statusFiles = new ArrayList<>();
    /**
     * In the status cases loadStatusFiles points this at statusFiles, so both names refer to one
     * list; in the mediaFolder case it is filled directly.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * Holds ".jpg", ".mp4" or the marker "d"; it is used as a name-suffix filter only in the
     * status cases.
     */
    private String mediaExtension;
    private final int spanCount = 2;
    private Unbinder unbinder;
    /**
     * Stays 0 without arguments, which selects the mediaFolder listing.
     */
    int mediaType;
    InterstitialAd interstitialAd;

    @BindView(R.id.status_grid_view)
    RecyclerView mGridView;
    @BindView(R.id.no_files_textview)
    TextView NoFilesTextView;
    @BindView(R.id.adViewItems)
    AdView mAdViewitem;
    private String adUnitId = "YOUR_STATUS_AD_UNIT_ID";

    public FragmentStatusImage() {
        // Required empty public constructor
    }

    StatusAdapter adapter;

    /**
     * Adds the matching files of dir and of its subfolders to the shared statusFiles list, which
     * loadStatusFiles clears first.
     */
    private ArrayList<File> collectFiles(File dir, String extension) {
        // listFiles returns null for a missing or unreadable folder, and then nothing is added.
        File[] listFile = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                // The recursive call passes the field, and the filter below also reads the
                // mediaExtension field rather than the extension parameter.
                if (listFile[i].isDirectory()) {
                    // Subfolders are searched for matching files but are not listed themselves.
                    collectFiles(listFile[i], mediaExtension);

                } else {
                    if (listFile[i].getName().endsWith(mediaExtension)) {
                        statusFiles.add(listFile[i]);
                        // The whole list is re-sorted newest first after each added file; equal
                        // times keep their order because Collections.sort is stable.
                        Collections.sort(statusFiles, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                return compareFiles((File) o1, (File) o2);
                            }

                            public int compareFiles(File file1, File file2) {
                                if (file1.lastModified() > file2.lastModified()) {
                                    return -1;
                                } else if (file1.lastModified() < file2.lastModified()) {
                                    return +1;
                                } else {
                                    return 0;
                                }
                            }
                        });

                    }
                }

            }
        }
        return statusFiles;
    }

    /**
     * Empties statusFiles and rescans statusDir; any exception shows a toast instead of a result.
     */
    private void loadStatusFiles() {
        try {
            statusDir = new File(Environment.getExternalStorageDirectory().getPath() + statusPath);
            if (statusFiles != null) {
                statusFiles.clear();
            }
            files = collectFiles(statusDir, mediaExtension);

        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.status_problem_title, Toast.LENGTH_SHORT).show();
            e.printStackTrace();


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_whatsapp, container, false);
        unbinder = ButterKnife.bind(this, v);

        if (getArguments() != null) {
            mediaType = getArguments().getInt("INT");
        }

        if (mediaType == 1) {
            mediaExtension = ".jpg";
        } else if (mediaType == 2) {
            mediaExtension = ".mp4";
        } else {
            mediaExtension = "d";
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdViewitem.loadAd(adRequest);
        if(mediaExtension.equals("d")){
            collectFilesRecursive(Environment.getExternalStorageDirectory().getPath() + mediaFolder, files);
        }else{
            loadStatusFiles();
        }
        // Set once here; rescans in onResume do not update the empty-state text.
        NoFilesTextView.setVisibility(files.size()==0?View.VISIBLE:View.GONE);


        mGridView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        adapter = new StatusAdapter(getContext(), files,mediaType);

        mGridView.setAdapter(adapter);


        // If creation throws NullPointerException, interstitialAd stays null.
        try {
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.loadAd((new AdRequest.Builder().build()));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }




        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(mediaExtension.equals("d")){
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    // interstitialAd is null if its creation failed, and this would then throw.
                    if (interstitialAd.isLoaded())
                        interstitialAd.show();
                }
            }, 4000);
        }

    }

    /**
     * Adds every regular file under dirPath, descending into subfolders, and sorts list newest
     * first at each level, the outermost sort last. A null listFiles makes the loop throw; that
     * NullPointerException is caught inside that call, so the parent folder continues.
     */
    public void collectFilesRecursive(String dirPath, ArrayList<File> list) {

        try {
            File dir = new File(dirPath);
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                } else if (file.isDirectory()) {
                    collectFilesRecursive(file.getAbsolutePath(), list);
                }
            }
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                public int compareFiles(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the list is empty; onPause() clears it, so each resume rescans.
        if (files.size() == 0) {
            if(mediaExtension.equals("d")){
                collectFilesRecursive(Environment.getExternalStorageDirectory().getPath() + mediaFolder, files);
            }else{
                loadStatusFiles();
            }
            // The adapter was built once in onCreateView, so it must be told to redraw after the
            // rescan.
            adapter.notifyDataSetChanged();
        }
        return;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This also empties the list the adapter holds until onResume() reloads it.
        files.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null through FragmentStatusImage_ViewBinding.
        unbinder.unbind();
    }

}
