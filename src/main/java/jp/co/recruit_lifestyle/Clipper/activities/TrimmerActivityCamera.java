/*
 * Lets the user trim a camera recording and then saves the trimmed copy into the camera table. It
 * follows the same flow as the video trimmer, with its own layout. onCreate takes the clip path
 * and row id from the Intent, sets up the TrimmedVideos folder and loads the clip into the
 * trimmer. A finished trim waits one second, calls upDateDb to write path, size and duration
 * through updateTableVideoCamera, then opens MainActivity_all and finishes. Cancelling asks
 * ChatHeadService to show the floating icon and closes the screen.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;

import com.it.clipper.R;

import java.io.File;
import java.io.IOException;

import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivityCamera extends AppCompatActivity {
    private K4LVideoTrimmer trimmer;
    private MediaController mediaControls;
    File file;
    int minutes;
    int seconds;
    String time;
    float length;
    private ProgressDialog progress;
    private ImageView myVideoView;
    DbHelper dbHelper;
    UserData userData;
    String path;
    String pathForTrim;
    /**
     * Camera row id as text; VideoDialog fills it from dbHelper.getRecentIdCamera when the shared
     * list type is cameraList.
     */
    String id ;
    String size;
    String dur;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer_camera);
        dbHelper = DbHelper.getInstance(getApplicationContext());
        trimmer = (K4LVideoTrimmer) findViewById(R.id.trimmer);
        //size max of trimmer
        trimmer.setMaxDuration(180);
        //current id of video path
        id = getIntent().getStringExtra("id");
        // The path arrives under "videofilename" and is parsed into a Uri for the trimmer view.
        pathForTrim = getIntent().getStringExtra("videofilename");

        //create new folder TrimmedVideos
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/TrimmedVideos/");
        // Only the final TrimmedVideos level is created. The trimmer's destination is the same
        // folder, so its output file lands there.
        if (!dir.exists())
            dir.mkdir();
        trimmer.setDestinationPath(Environment.getExternalStorageDirectory().getAbsolutePath()+"/TrimmedVideos/");
        //set video to videoTrimmer
        if (trimmer != null) {
            trimmer.setVideoURI(Uri.parse(pathForTrim));

        }

        trimmer.setOnTrimVideoListener(new OnTrimVideoListener() {

            @Override
            public void getResult(final Uri uri) {
                //after video trimmed

                TrimmerActivityCamera.this.runOnUiThread(new Runnable() {
                    public void run() {


                        // The result work runs on the UI thread because Toast, ProgressDialog and
                        // the Handler need a looper thread. The Handler made here posts back to
                        // the main thread.
                        Toast.makeText(TrimmerActivityCamera.this, "Trimmed : " + uri.getPath(), Toast.LENGTH_LONG).show();


                        progress = new ProgressDialog(TrimmerActivityCamera.this);
                        progress.setMessage("Preparing");
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.setIndeterminate(true);
                        progress.setProgress(0);
                        progress.show();
                        // The database write and navigation wait one second. upDateDb runs before
                        // startActivity, so the camera row holds the trimmed file when the list
                        // screen opens.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TrimmerActivityCamera.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        //update video path to the new trimmed video
                                        upDateDb(uri.getPath());
                                        //after video trimmed navigate to video list
                                        Intent i = new Intent(TrimmerActivityCamera.this, MainActivity_all.class);
                                        startActivity(i);
                                        progress.dismiss();

                                        // Finishing removes this screen, so Back from
                                        // MainActivity_all skips it.
                                        finish();
                                    }
                                });

                            }
                        }, 1000);


                    }
                });

            }

            @Override
            public void cancelAction() {
                //video trimmer cancel to show floating icon
                Intent showIcon = new Intent(TrimmerActivityCamera.this, ChatHeadService.class);
                // Sends the Show_Icon action to ChatHeadService, as VideoDialog's close button
                // does, then ends this screen.
                showIcon.setAction("Show_Icon");
                startService(showIcon);
                finish();
            }
        });

    }

    /**
     * Reads the trimmed file's byte count and metadata duration, turns them into text and stores
     * both in fields. It then passes the path, size and duration for row id to
     * updateTableVideoCamera.
     */
    public void upDateDb(String path) {
        File file = new File(path);
        length = file.getAbsoluteFile().length();

        System.out.println("File Path : " + file.getPath() + ", File size : " + length + " KB");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();


        retriever.setDataSource(this, Uri.fromFile(file));

        String time =

                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Duration text is milliseconds; dividing by 1000 drops the remainder, so 9999 ms is saved
        // as "9 sec".
        long timeInMillisec = Long.parseLong(time);
        long duration = timeInMillisec / 1000;


        // Size in megabytes is cut to at most its first five characters. For example, 10,000,000 bytes
        // gives 9.536743, text "9.536743 ", saved as "9.536".
        String toPutinDb = length / 1024 / 1024 + " ";
        toPutinDb = toPutinDb.substring(0, Math.min(5, toPutinDb.length()));

        size = toPutinDb;
        dur = String.valueOf(duration) + " sec";

        dbHelper.updateTableVideoCamera(id, path, size , dur);
    }
}
