/*
 * Shows a non-cancellable dialog for one recorded clip and routes what the user picks on it.
 * onCreate takes the clip path from the Intent, opens the dialog and loads a full-screen ad that
 * is shown as soon as it loads. The shared Constants.videoList string decides which table the
 * buttons act on: video, camera or audio rows. Tapping the thumbnail plays the clip, edit opens
 * the matching trimmer, delete removes a row after a confirmation, and share hands the file to
 * another app. Close and Back send ChatHeadService the Show_Icon action; edit, delete and share
 * each request a fresh ad first.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.it.clipper.R;

import java.io.File;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.Utils.ScreenRecorder;
import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;

public class VideoDialog extends Activity {
    File file;
    long length;
    private MediaController mediaControls;
    private ImageView thumbnailView;
    DbHelper dbHelper;
    UserData userData;
    long dur;
    private ProgressDialog progressDialog;
    InterstitialAd mInterstitialAd;
    private TextView text_count;
    private Button mButton;
    private PublisherInterstitialAd mPublisherInterstitialAd;
    private InterstitialAd interstitial;

    private ScreenRecorder mRecorder;
    private static final int REQUEST_CODE = 1;
    private MediaProjectionManager mMediaProjectionManager;

    private int position = 0;
    /**
     * Clip path from the "video_path" extra; it stays empty until onCreate reads it.
     */
    private String path = "";
    int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_dialog);

        dbHelper = DbHelper.getInstance(VideoDialog.this);


        path = getIntent().getStringExtra("video_path");

        // Logs the current list type; the same shared value steers the edit and delete branches
        // below.
        Log.d("", Constants.videoList);
        openDialog(path);

        // The listener shows the ad the moment it finishes loading, so it appears whenever loading
        // completes, over whatever is in front then.
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // Registers one device to receive test ads instead of live ones; the same id is repeated
        // in every ad request below.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mPublisherInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {

            }
        });
        mPublisherInterstitialAd.loadAd(builder.build());





    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Builds the clip dialog for videoPath, wires its thumbnail and four buttons, and shows it.
     * Touching outside or pressing cancel cannot dismiss it, so only the buttons close it.
     */
    public void openDialog(final String videoPath) {
        final Dialog dialog = new Dialog(VideoDialog.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view);
        if (mediaControls == null) {
            mediaControls = new MediaController(VideoDialog.this);
        }

        thumbnailView = (ImageView) dialog.findViewById(R.id.videoView1);
        ImageButton removeVideoImgBtn = (ImageButton) dialog.findViewById(R.id.removeVideoImgBtn);
        ImageButton closeDialogImageButton = (ImageButton) dialog.findViewById(R.id.closeDialogImageButton);
        ImageButton editButton = (ImageButton) dialog.findViewById(R.id.playVideoImageButton);
        ImageButton share = (ImageButton) dialog.findViewById(R.id.share);

        // The thumbnail is a small frame read from the file at videoPath, so videoPath must be a
        // file system path.
        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);


        // Camera clips get a different edit icon; every other list type keeps the layout's
        // default.
        if (Constants.videoList.equals("cameraList")) {
            editButton.setBackground(getResources().getDrawable(R.drawable.editnew_64));

        }
        //Adding the created thumbnail to ImageView

        thumbnailView.setImageBitmap(bmThumbnail);


        thumbnailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                    // The floating icon is hidden before playback. PLayVideo receives the clip
                    // under the same "video_path" key this activity read.
                    Intent hideIcon = new Intent(VideoDialog.this, ChatHeadService.class);
                    hideIcon.setAction("Hide_Icon");
                    startService(hideIcon);

                Intent intent = new Intent(VideoDialog.this, PLayVideo.class);
                intent.putExtra("video_path", videoPath);
                startActivity(intent);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPublisherInterstitialAd = new PublisherInterstitialAd(VideoDialog.this);
                mPublisherInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                mPublisherInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mPublisherInterstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                mPublisherInterstitialAd.loadAd(builder.build());

                // The row to trim is the one dbHelper reports as most recent, not one looked up
                // from videoPath. Its id becomes a string because the trimmers read it with
                // getStringExtra.
                if (Constants.videoList.equals("videolist")) {
                    String topId = "" + dbHelper.getRecentId();

                    Intent intent = new Intent(VideoDialog.this, TrimmerActivity.class);

                    intent.putExtra("videofilename", videoPath);

                    intent.putExtra("id", topId);
                    startActivity(intent);
                    // The dialog is dismissed before finish, so its window is not left attached to
                    // a finishing activity.
                    dialog.dismiss();
                    finish();
                } else if (Constants.videoList.equals("cameraList")) {

                    // Camera clips go to TrimmerActivityCamera with the most recent camera row id.
                    // For any other list type, such as audiolist, edit only requests the ad and
                    // leaves the dialog open.
                    String topId = "" + dbHelper.getRecentIdCamera();
                    Log.d("pos", videoPath);
                    Intent intent = new Intent(VideoDialog.this, TrimmerActivityCamera.class);

                    intent.putExtra("videofilename", videoPath);

                    intent.putExtra("id", topId);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            }


        });


        // Close sends ChatHeadService the Show_Icon action, then closes both the dialog and this
        // activity.
        closeDialogImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent showIcon = new Intent(VideoDialog.this, ChatHeadService.class);
                showIcon.setAction("Show_Icon");
                startService(showIcon);


                dialog.dismiss();
                finish();

            }
        });
        removeVideoImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mPublisherInterstitialAd = new PublisherInterstitialAd(VideoDialog.this);
                mPublisherInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                mPublisherInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mPublisherInterstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                mPublisherInterstitialAd.loadAd(builder.build());

                // Deletion waits for Yes in a separate, cancelable alert. The row is chosen by
                // list type, again using the most recent id for that table rather than videoPath.
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(VideoDialog.this);
                confirmBuilder.setMessage("Are you sure ,You Want to delete ?");
                confirmBuilder.setCancelable(true);
                confirmBuilder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            // Inside this listener alertDialog is the confirmation and dialog is
                            // still the clip dialog, so each branch dismisses both before
                            // finishing.
                            public void onClick(DialogInterface alertDialog, int id) {


                                if (Constants.videoList.equals("videolist")) {
                                    String topId = "" + dbHelper.getRecentId();
                                    Log.d("id", topId);
                                    dbHelper.deleteRowVideo(topId);
                                    Toast.makeText(VideoDialog.this, "Video deleted successfully", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();

                                    alertDialog.dismiss();
                                    finish();

                                } else if (Constants.videoList.equals("cameraList")) {
                                    String topId = "" + dbHelper.getRecentIdCamera();
                                    Log.d("id", topId);

                                    dbHelper.deleteRowCamera(topId);
                                    Toast.makeText(VideoDialog.this, "Camera Video deleted ", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    alertDialog.dismiss();
                                    finish();

                                } else if (Constants.videoList.equals("audiolist")) {

                                    // Audio rows can be deleted here, though edit has no audio
                                    // branch. If the list type matches none of the three values,
                                    // Yes changes no row and the clip dialog stays open.
                                    String topId = "" + dbHelper.getRecentIdAudio();
                                    Log.d("id", topId);

                                    dbHelper.deleteRowRecording(topId);
                                    Toast.makeText(VideoDialog.this, "Audio deleted ", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    alertDialog.dismiss();
                                    finish();
                                }


                            }
                        });

                confirmBuilder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            // This parameter named dialog shadows the clip dialog, so cancel
                            // closes only the confirmation and the clip dialog stays up.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog confirm = confirmBuilder.create();
                confirm.show();
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPublisherInterstitialAd = new PublisherInterstitialAd(VideoDialog.this);
                mPublisherInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                mPublisherInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mPublisherInterstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                mPublisherInterstitialAd.loadAd(builder.build());

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + videoPath));
                startActivity(Intent.createChooser(sharingIntent, "shared with CapIt"));
            }
        });


        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Once the dialog is showing, ChatHeadService is sent the Finish_VIdeo action, with the
        // action text exactly as written here.
        Intent finishVideo = new Intent(VideoDialog.this, ChatHeadService.class);
        finishVideo.setAction("Finish_VIdeo");
        startService(finishVideo);
    }

    /**
     * Back sends Show_Icon like the close button and then finishes without calling super, so this
     * replaces the default Back handling rather than adding to it.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent showIcon = new Intent(VideoDialog.this, ChatHeadService.class);
        showIcon.setAction("Show_Icon");
        startService(showIcon);

        finish();
    }


}
