/*
 * Lets the user trim one video and then stores the trimmed copy against an existing database row.
 * onCreate reads the source path and the row id from the launching Intent, prepares the
 * TrimmedVideos output folder and gives both to the trimmer view. When the trimmer reports a
 * result, the listener shows the output path and waits one second. It then calls upDateDb to write
 * the new path, size and duration into the row, opens MainActivity_all and finishes. Cancelling
 * instead sends ChatHeadService the Show_Icon action and closes the activity.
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

public class TrimmerActivity extends AppCompatActivity {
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
     * Row id received as a string extra; upDateDb passes it unchanged to updateTableVideoPath, so
     * it picks the row whose path is replaced.
     */
    String id ;
    String size;
    String dur;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimmer_activity);
        dbHelper = DbHelper.getInstance(getApplicationContext());
        trimmer = (K4LVideoTrimmer) findViewById(R.id.trimmer);
        //size max of trimmer
        trimmer.setMaxDuration(180);
        //current id of video path
        id = getIntent().getStringExtra("id");
        // Both extras are sent by VideoDialog's edit button, which passes the clip path and the id
        // it got from dbHelper.getRecentId.
        pathForTrim = getIntent().getStringExtra("videofilename");

        //create new folder TrimmedVideos
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/TrimmedVideos/");
        // mkdir creates only the last folder level. The trimmer is then given the same folder, so
        // trimmed output is written there.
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

                TrimmerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {


                        // This runs on the UI thread, which the Toast, the dialog and the Handler
                        // below need. The Handler built here is tied to the main looper, so its
                        // delayed task also runs there.
                        Toast.makeText(TrimmerActivity.this, "Trimmed : " + uri.getPath(), Toast.LENGTH_LONG).show();


                        progress = new ProgressDialog(TrimmerActivity.this);
                        progress.setMessage("Preparing");
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.setIndeterminate(true);
                        progress.setProgress(0);
                        progress.show();
                        // After one second the row is updated and only then is the list opened, so
                        // the row already holds the trimmed file's details when MainActivity_all
                        // starts.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TrimmerActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        //update video path to the new trimmed video
                                        upDateDb(uri.getPath());
                                        //after video trimmed navigate to video list
                                        Intent i = new Intent(TrimmerActivity.this, MainActivity_all.class);
                                        startActivity(i);
                                        progress.dismiss();

                                        // finish keeps the trimmer off the back stack, so Back
                                        // from the list does not return to it.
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
                Intent showIcon = new Intent(TrimmerActivity.this, ChatHeadService.class);
                // Sends ChatHeadService the Show_Icon action before this screen closes, the same
                // action VideoDialog sends on close and Back.
                showIcon.setAction("Show_Icon");
                startService(showIcon);
                finish();
            }
        });

    }

    /**
     * Takes the trimmed file's byte size and its duration from the media metadata and formats both
     * as text. It keeps them in the size and dur fields and writes them, with the path, into row
     * id.
     */
    public void upDateDb(String path) {
        File file = new File(path);
        // length() is the size in bytes, widened to float; a file that does not exist gives 0.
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

        // The metadata duration is in milliseconds, and integer division truncates it. For
        // example, 65400 ms becomes 65 and is stored as "65 sec".
        long timeInMillisec = Long.parseLong(time);
        long duration = timeInMillisec / 1000;


        // Bytes become megabytes and the text is cut to at most five characters. For example,
        // 2,500,000 bytes gives 2.3841858, the text "2.3841858 ", and "2.384" is stored.
        String toPutinDb = length / 1024 / 1024 + " ";
        toPutinDb = toPutinDb.substring(0, Math.min(5, toPutinDb.length()));

        size = toPutinDb;
        dur = String.valueOf(duration) + " sec";

        dbHelper.updateTableVideoPath(id, path, size , dur);
    }
}
