/*
 * Feeds a RecyclerView with tiles for a list of media files and handles taps on them. The
 * constructor's flag picks the mode: 1 images, 2 videos, anything else the downloaded list ("d").
 * Outside "d" the delete button acts as a download button: saveAndNotify copies the file into a
 * folder under external storage, and once that copy exists the button deletes the copy instead
 * while share moves to the centre. Sharing and opening go through a FileProvider URI, and an
 * interstitial ad loaded in the constructor may be shown after a save.
 */
package iapp.mdlite.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import iapp.mdlite.R;
import iapp.mdlite.Utils.SquareImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter {


    private Context context;
    private List<File> files;
    /**
     * Holds ".jpg", ".mp4" or "d"; only "d" and ".mp4" are compared later, so ".jpg" behaves as
     * the default image mode.
     */
    private String mediaType;
    /**
     * MIME type sent when sharing and used by the snackbar's open action; tapping a tile instead
     * picks a type from the file name.
     */
    private String mimeType;

    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private InterstitialAd interstitialAd;

    /**
     * Subfolder of external storage that receives saved copies; the constructor reassigns it to
     * the image or video folder.
     */
    private String MEDIA_FOLDER = "/MediaDownloader/WhatsappVideos/";
    private String downloaded_string;

    public StatusAdapter(Context context, List<File> files, int flag) {

        // The ad starts loading right away so it may be ready by the first save; this empty
        // listener is replaced in saveAndNotify.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
        });

        this.context = context;
        this.files = files;
        // Example: flag 2 gives ".mp4", flag 1 gives ".jpg", and flag 3 (or 0) gives "d".
        mediaType = (flag==1)?".jpg":(flag==2)?".mp4":"d";
        if (mediaType.equals(".mp4")) {
            MEDIA_FOLDER = "/MediaDownloader/WhatsappVideos/";
            downloaded_string ="Video Downloaded " + (new String(Character.toChars(0x270C)));
            mimeType = "video/*";
        }else {
            MEDIA_FOLDER = "/MediaDownloader/WhatsappImages/";
            downloaded_string = "Image Downloaded " + (new String(Character.toChars(0x270C)));
            mimeType = "image/*";
        }
    }



    /**
     * Creates missing parent folders and the target file, then copies source.size() bytes from
     * position 0 with FileChannel.transferFrom. Opening the output stream truncates an existing
     * target, so a repeated save overwrites it. Both channels are closed in finally, and any
     * IOException reaches the caller.
     */
    static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }



    /**
     * The file is deleted and the row removed only in the dialog's positive handler, so the
     * notifyDataSetChanged here just rebinds the current rows.
     */
    private void showDeleteDialog(final File file, int position) {

        AlertDialog deleteDlg = buildDeleteDialog(file,position);
        deleteDlg.show();
        deleteDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        notifyDataSetChanged();

    }

    private void shareFile(File file) {
        // The authority, package name plus ".iapp.mdlite.provider", must match a FileProvider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".iapp.mdlite.provider",file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Grants the receiving app temporary read access to the content URI, which it could not
        // open otherwise.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mimeType);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Uses the same provider authority as shareFile; the caller passes the type, for example
     * "video/mp4" for a name ending in ".mp4".
     */
    private void openFile(File file, String type) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uriToFile = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".iapp.mdlite.provider",
                file);
        intent.setDataAndType(uriToFile, type);
        context.startActivity(intent);
    }

    private void saveAndNotify(final File file, View view, ImageView image, int position, ImageView share) {

        // The target is the external storage path plus MEDIA_FOLDER plus the source file's name,
        // so saving the same name twice overwrites the earlier copy.
        final File destFile = new File(Environment.getExternalStorageDirectory().toString() + MEDIA_FOLDER + file.getName());
        Runnable run=new Runnable(){
            public void run() {
                try {
                    copyFile(file, destFile);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    destFile.delete();
                    return;
                }
            }
        };
        // The runnable runs on the calling thread, so the copy blocks the UI; a failed copy leaves
        // no file behind, and "Save Failed" shows instead of the snackbar.
        run.run();
        // Success is judged by whether the copy exists, since the catch branch deletes it on
        // failure.
        if (!destFile.exists()) {
            Toast.makeText(context, "Save Failed", Toast.LENGTH_SHORT).show();
            return;
        }


        final Snackbar snackbar = Snackbar.make(view, downloaded_string, Snackbar.LENGTH_SHORT);
        snackbar.setAction(R.string.open_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The open action opens the source file, not the saved copy, with the mode's MIME
                // type.
                openFile(file, mimeType);
            }
        });

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(context.getResources().getColor(R.color.transparent_color));
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);

        // The cast throws ClassCastException unless the snackbar's layout params are
        // FrameLayout.LayoutParams; gravity TOP moves the snackbar to the top edge.
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)snackBarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackBarView.setLayoutParams(params);

        // Centres the message: setTextAlignment on M and later, horizontal gravity on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        snackbar.show();

        // Applies the layout bindViewHolder uses for a saved file, hiding the download button
        // (image) and centring share, so the row changes without waiting for a rebind.
        share.setPadding(10,10,10,10);
        image.setVisibility(View.GONE);
        RelativeLayout.LayoutParams share_params =(RelativeLayout.LayoutParams)share.getLayoutParams();
        share_params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        share.setLayoutParams(share_params);

        // Ads follow saves at positions 0, 3, 6 and so on, and only when an ad is already loaded;
        // position 4 gives 4 % 3 = 1 and shows none.
        if (position % 3 == 0 && interstitialAd.isLoaded()) {
               // The ad appears one second later, after the snackbar, and isLoaded is checked
               // again because the state can change during the delay.
               new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }, 1000);
            // Replaces the listener so that closing the ad requests a fresh one for the next
            // qualifying save.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    interstitialAd.loadAd(adRequest);
                }
            });

        }

    }



    @Override
    public int getItemCount() {
        // The row count follows the list, so the delete handler removes from files before calling
        // notifyDataSetChanged to keep the two in step.
        return files.size();

    }

    private AlertDialog buildDeleteDialog(final File file, int position) {
        return new AlertDialog.Builder(context).
                setTitle(R.string.delete).
                setMessage(R.string.delete_message).
                setIcon(R.drawable.ic_delete_black_new_24dp).
                setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // File.delete signals failure by returning false rather than throwing,
                            // so a false return shows the toast too and keeps the row.
                            if (!file.delete()) {
                                Toast.makeText(context, "Delete Failed", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "Delete Failed", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        // position is the one captured when the dialog opened;
                        // notifyDataSetChanged redraws every row, so later rows shift up by one.
                        files.remove(position);
                        notifyDataSetChanged();
                    }
                }).
                setNegativeButton(R.string.cancel_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).
                create();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a MyViewHolder from
        // createMyViewHolder.
        bindViewHolder((MyViewHolder) holder, position);
    }

    public MyViewHolder createMyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new MyViewHolder(view);
    }


    public void bindViewHolder(MyViewHolder mMyViewHolder, int position) {

        File f = files.get(position);
        // Glide loads the file asynchronously into the square tile.
        com.bumptech.glide.Glide.with(context).load(f).into(mMyViewHolder.mSquareImage);

        String filename = f.getName();
        // Any name ending in "mp4" gets the play overlay; other rows hide it with INVISIBLE, which
        // keeps its space in the layout.
        if (filename.endsWith("mp4")) {
            mMyViewHolder.play_image_view.setVisibility(View.VISIBLE);
            mMyViewHolder.play_image_view.setImageResource(R.drawable.ic_action_play);
        } else {
            mMyViewHolder.play_image_view.setVisibility(View.INVISIBLE);
        }


        // Holders are recycled, so both branches below set visibility, padding and the centring
        // rule explicitly; otherwise a reused row would keep the layout of the file it showed
        // before.
        if (mediaType.equals("d")) {
            mMyViewHolder.deleteImageView.setImageResource(R.drawable.ic_delete_black_24dp);
        } else {
            // A row counts as saved when a file of the same name exists in the mode's folder.
            File savedFile = new File(Environment.getExternalStorageDirectory().toString() + MEDIA_FOLDER + f.getName());
            if (savedFile.exists()) {
                mMyViewHolder.deleteImageView.setVisibility(View.GONE);
                mMyViewHolder.shareImageView.setPadding(10,10,10,10);
                RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)mMyViewHolder.shareImageView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                mMyViewHolder.shareImageView.setLayoutParams(params);
            } else {
                mMyViewHolder.deleteImageView.setVisibility(View.VISIBLE);
                mMyViewHolder.shareImageView.setPadding(50,10,0,10);
                RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)mMyViewHolder.shareImageView.getLayoutParams();
                // addRule with 0 clears CENTER_IN_PARENT, undoing centring left on this view by a
                // saved row it showed earlier.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                mMyViewHolder.shareImageView.setLayoutParams(params);
                mMyViewHolder.deleteImageView.setImageResource(R.drawable.ic_action_center_download);
            }
        }

    }

    /**
     * Row holder with one click listener for all its tappable views, which dispatches on the id of
     * the clicked view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.item_photo)
        SquareImage mSquareImage;
        @BindView(R.id.share_image_view)
        ImageView shareImageView;
        @BindView(R.id.delete_image_view)
        ImageView deleteImageView;
        @BindView(R.id.play_image_view)
        ImageView play_image_view;
        @BindView(R.id.bottomView)
        RelativeLayout BottomLayout;


        public MyViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @BindView fields through
            // StatusAdapter$MyViewHolder_ViewBinding, so it must run before any of those fields is
            // used below.
            ButterKnife.bind(this,itemView);

            mSquareImage.setPadding(2,2,2,2);
            mSquareImage.setOnClickListener(this);
            shareImageView.setOnClickListener(this);
            deleteImageView.setOnClickListener(this);
            shareImageView.setImageResource(R.drawable.ic_share_black_24dp);
            BottomLayout.setOnClickListener(this);
            // These paddings match the unsaved layout that bindViewHolder restores.
            shareImageView.setPadding(50,10,0,10);
            deleteImageView.setPadding(0,10,50,10);


        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            final File file= files.get(position);

            // Path of the saved copy, built the same way as in saveAndNotify and bindViewHolder.
            String destinationDir = Environment.getExternalStorageDirectory().toString() + MEDIA_FOLDER + file.getName();

            File destinationFile = new File(destinationDir);


            // Names ending in ".mp4" open as video/mp4; every other name opens as image/jpeg.
            String type = (file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");

            // The bottom bar shares only the saved copy, and only outside "d" mode when that copy
            // exists; the share icon shares the listed file itself.
            if (view.getId() == BottomLayout.getId()) {
                if (!mediaType.equals("d") && destinationFile.exists()) {
                    shareFile(destinationFile);
                }
            } else if (view.getId() == shareImageView.getId()) {
                shareFile(file);
            } else if (view.getId() == deleteImageView.getId()) {
                // In "d" mode this button deletes the listed file; in the other modes it deletes
                // the saved copy when one exists and otherwise saves one.
                if (mediaType.equals("d")){
                    showDeleteDialog(file, position);
                }
                else if (destinationFile.exists()) {
                    showDeleteDialog(destinationFile, position);
                } else {
                    saveAndNotify(file, itemView, deleteImageView, position, shareImageView);
                }
            } else if (view.getId() == mSquareImage.getId()) {
                // Tapping the picture opens the listed file in a viewer app.
                openFile(file, type);
            }

        }
    }
}
