/*
 * Records a video through the system camera app and saves its details to the local database.
 * onCreate points the capture intent at a new file and allows up to 300 seconds at quality 1.
 * mediaFile is the shared state: getOutputMediaFile sets it, and onActivityResult, addDataBase and
 * the share button read it. On RESULT_OK the activity broadcasts the path, waits one second, then
 * addDataBase stores the size and duration through DbHelper and signals ChatHeadService, and
 * VideoDialog opens with the path. Any other result finishes the activity. openDialog builds a
 * separate preview dialog with play, close, remove and share buttons.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.it.clipper.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;

public class Camera_Recording_Activity extends Activity {

    /**
     * The file URI form of mediaFile, handed to the capture app as EXTRA_OUTPUT so the recording
     * is written to that path.
     */
    private Uri fileUri;
    /**
     * Set once by getOutputMediaFile in onCreate. The capture app writes to this path, and
     * everything after the capture reads the recording through this same field.
     */
    File mediaFile;
    public final static int MEDIA_TYPE_VIDEO = 2;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    public static TextView output;
    UserData userData;
    DbHelper dbHelper;
    private MediaController mediaControls;
    private VideoView myVideoView;
    private ProgressDialog progressDialog;
    /**
     * Size of the recording in KB, set in addDataBase and divided once more there to get the
     * megabyte text stored in the database.
     */
    Float  length;
    private int position = 0;
    long dur;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera__recording_);
        Constants.videoList = "cameraList";
        dbHelper = DbHelper.getInstance(getApplicationContext());
        // get the button from the layout
        Button button = (Button) findViewById(R.id.recording);

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // output must be assigned before getOutputMediaFileUri runs, because getOutputMediaFile
        // writes to it when the directory cannot be created.
        output = (TextView) findViewById(R.id.output);

        // create new file in external media dir
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);

        // set the video image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // set the maximum time limit for recording
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);

        //quality of your video being recorded 0 being Low quality and 1 being high quality
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        // The result comes back to onActivityResult under request code 200, after the camera app
        // has written to fileUri.
        startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
    }

    /** Create a file Uri for saving an video */
    private Uri getOutputMediaFileUri(int type){
        // getOutputMediaFile returns null for any type other than MEDIA_TYPE_VIDEO, so callers
        // pass that type.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an video */
    private  File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraVideo");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // A failed mkdirs is only reported on screen, in a toast and in the log. Execution
            // continues, and the file path is still built below.
            if (! mediaStorageDir.mkdirs()){
                output.setText("Failed to create directory MyC   ameraVideo.");
                Toast.makeText(this, "Failed to create directory MyCameraVideo.", Toast.LENGTH_LONG).show();
                Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
            }
        }
        {

            Date date = new Date();

            String VIDEO_STORAGE = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date.getTime());

            // Only type 2 produces a file. Every other type returns null.
            if (type == MEDIA_TYPE_VIDEO) {
                // The recording goes under <external storage root>/CapIt/videorecord, not in the
                // Pictures/MyCameraVideo directory handled above. This step makes sure that parent
                // directory exists.
                mediaFile = new File(
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/CapIt/videorecord/");

                if (!mediaFile.exists()) {
                    mediaFile.mkdirs();
                }
                // The name is "record-" plus the current epoch milliseconds plus ".mp4". The file
                // itself is not created here; the capture app creates it.
                mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CapIt/videorecord/" + '/' + "record-" + System.currentTimeMillis() + ".mp4");

            } else {
                return null;
            }

            return mediaFile;
        }
    }

    /** Receiving activity result method will be called after closing the camera*/
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {

        // Results for other request codes are ignored.
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {

            // Any result other than RESULT_OK, including a cancel, ends the activity and resets
            // the shared Constants.VIDEO_STATUS_DIALOG to "NotStarted".
            if (resultCode != RESULT_OK) {
                finish();
                Constants.VIDEO_STATUS_DIALOG = "NotStarted";
            } else if(resultCode == RESULT_OK) {

                // The recorded path is broadcast before the one-second wait and the database
                // insert.
                Constants.sendBroadcast(this,new String[]{mediaFile.getAbsolutePath()});
                Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread, so the posted runnable already runs
                // there, and runOnUiThread executes its body right away. The only effect is a
                // one-second pause before the file is read.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Camera_Recording_Activity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                addDataBase();

                                Intent intent = new Intent(Camera_Recording_Activity.this,VideoDialog.class);
                                // NEW_TASK together with CLEAR_TASK starts VideoDialog in a fresh
                                // task with the task's existing activities cleared, and then this
                                // activity finishes.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP|
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("video_path",mediaFile.getAbsoluteFile().toString());
                                startActivity(intent);
                                finish();
                            }

                        });
                    }
                }, 1000);


            } else if (resultCode == RESULT_CANCELED) {
                // User cancelled the video capture
                output.setText("User cancelled the video capture.");
                Toast.makeText(this, "User cancelled the video capture.", Toast.LENGTH_LONG).show();
            } else {
                // Video capture failed, advise user
                output.setText("Video capture failed.");
                Toast.makeText(this, "Video capture failed.", Toast.LENGTH_LONG).show();
            }
        }
    }
   

    /**
     * Builds a UserData for mediaFile with its file name, absolute path, size in megabytes as text
     * and duration as "0m:ss sec". It inserts that row into the camera recording table, then
     * starts ChatHeadService with the "Make_Icon_Transparent" action.
     */
    public void addDataBase() {
        userData = new UserData();
        try {
            // File.length() returns 0 for a missing file, so length becomes 0.0 instead of an
            // exception being thrown.
            length = (float) mediaFile.length();
            length = length / 1024;

            System.out.println("File Path : " + mediaFile.getPath() + ", File size : " + length + " KB");
        } catch (Exception e) {
            System.out.println("File not found : " + e.getMessage() + e);
        }


        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.fromFile(mediaFile));
        // Duration comes back as a millisecond string. If the file has no duration metadata, time
        // is null and parseLong below throws.
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long timeInMillisec = Long.parseLong( time );
        // The last path segment is the file name, such as "record-<millis>.mp4".
        userData.name =Uri.parse(mediaFile.getAbsolutePath()).getLastPathSegment();
        userData.path = mediaFile.getAbsolutePath();
        // length is already in KB, so one more division gives megabytes; 2600 KB becomes
        // "2.5390625 ", stored as "2.539", and a short value such as "1.0 " is kept whole.
        String toPutinDb = length / 1024+" ";
        toPutinDb = toPutinDb.substring(0, Math.min(5, toPutinDb.length()));

        userData.size = toPutinDb;
        // Example: 125000 ms gives seconds (125000 % 60000) / 1000 = 5 and minutes 2, and the
        // padding below turns that into "02:05 sec".
        String seconds = String.valueOf((timeInMillisec % 60000) / 1000);
        String minutes = String.valueOf((timeInMillisec / 60000));
        // A single-digit seconds value gets a leading zero, so 5 becomes "05".
        if(seconds.length()==1)
            userData.duration = "0" + minutes + ":" + "0" + seconds+" sec";
        else
            userData.duration = "0" + minutes + ":" + seconds+" sec";
        Log.v("minutes", minutes);
        Log.d("data",userData.name+"  "+mediaFile.getAbsoluteFile().toString()+"   "+length+"KB  "+seconds+"milliseconds");

        // The row goes into the cameraRecording table, and SQLite assigns its _id.
        dbHelper.insertUserDetailCamera(userData);

        Intent i = new Intent(this, ChatHeadService.class);
        i.setAction("Make_Icon_Transparent");
        startService(i);
    }


    /**
     * Builds a new dialog on each call. mediaControls is created once and kept for later calls.
     * Play dismisses the dialog, opens PLayVideo with videoPath and finishes this activity. Close
     * only dismisses. Remove deletes a row and dismisses. Share offers the recording through a
     * chooser.
     */
    public void openDialog(final String videoPath) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view);
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);

        if(mediaControls == null) {
            mediaControls = new MediaController(this);
        }

        myVideoView = (VideoView) dialog.findViewById(R.id.videoView1);
        final ImageButton removeVideoImgBtn = (ImageButton) dialog.findViewById(R.id.removeVideoImgBtn);
        final ImageButton closeDialogImageButton = (ImageButton) dialog.findViewById(R.id.closeDialogImageButton);
        final ImageButton playVideoImageButton = (ImageButton) dialog.findViewById(R.id.playVideoImageButton);
        final ImageButton share = (ImageButton) dialog.findViewById(R.id.share);
        playVideoImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Camera_Recording_Activity.this, PLayVideo.class);
                intent.putExtra("video_path", videoPath);
                startActivity(intent);
                finish();
            }
        });
        closeDialogImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        removeVideoImgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // This needs userData to have been set by addDataBase first; otherwise userData is
                // null here.
                dbHelper.deleteRowVideo(userData.name.toString());
                dialog.dismiss();

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                // The shared stream is built from mediaFile, not from the videoPath argument.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + mediaFile.getAbsoluteFile()));
                startActivity(Intent.createChooser(sharingIntent, "Share video File"));
            }
        });

        dialog.show();
    }
}
