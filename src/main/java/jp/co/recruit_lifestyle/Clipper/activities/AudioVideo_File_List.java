/*
 * Records the screen, with microphone audio, to a new MP4 in the CapIt/screenrecord folder. It
 * then saves the file's details to the database and opens VideoDialog on the file. onCreate names
 * the output file and, after a one-second delay, reads the "startFlag" extra. That extra either
 * starts recording through initRecorder and shareScreen or closes the activity. shareScreen asks
 * for capture consent, and onActivityResult shows a countdown, builds the projection and virtual
 * display, starts the recorder and arms a five-minute limit. The limit timer, onResume or the
 * projection callback ends the recording, and ChatHeadService is kept in step through action
 * intents and its static recordFlag.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.it.clipper.R;

import java.io.File;
import java.io.IOException;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.Utils.ScreenRecorder;
import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;
import jp.co.recruit_lifestyle.android.floatingview.ConstantsForLib;

public class AudioVideo_File_List extends Activity {
    /**
     * Lookup from display rotation constants to degree values used for the recorder's orientation
     * hint.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Request code sent with the capture consent intent in shareScreen.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Screen size in pixels, filled in by onCreate and reused for the virtual display, the video
     * size and the bit rate. Being static, it is overwritten by each new instance.
     */
    private static int DISPLAY_WIDTH;
    private static int DISPLAY_HEIGHT;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0,
                90);
        ORIENTATIONS.append(Surface.ROTATION_90,
                0);
        ORIENTATIONS.append(Surface.ROTATION_180,
                270);
        ORIENTATIONS.append(Surface.ROTATION_270,
                180);
    }

    Intent captureIntent;
    CountDownTimer countDownTimer,countDownTimerForstarting;  // variable to record how long to record
    Animation zoomOutAnimation;  //variable to zoom in and zoom out the count number at start of screen recording
    /**
     * Set by addDataBase to File.length(), the file size in bytes, which is divided by 1024 twice
     * to get megabytes.
     */
    float length;   //variable taking length of the recorded video
    long dur;
    /**
     * After onCreate this points at the timestamped recording file that initRecorder writes,
     * addDataBase measures and VideoDialog receives.
     */
    File file;
    int seconds;
    int minutes;
    private int position = 0;
    int flag=0;
    String path;
    boolean mBound=false;
    private VideoView myVideoView;
    UserData userData;
    DbHelper dbHelper;
    SharedPreferences reader;
    SharedPreferences.Editor editor;
    Button start, stop;
    ChatHeadService chatHeadService;
    String startFlag="";
    private ProgressDialog progressDialog;
    String videoStatus="start";
    private MediaController mediaControls;  //for play,pause and stop kind of button for video
    private static final String MY_PREFERENCES = "my_preferences"; //taking file name
    DisplayMetrics displayMetrics;
    /**
     * Set to true once shareScreen launches the consent screen; onResume uses it to pick its stop
     * branch, and the five-minute timer clears it.
     */
    private boolean isFromRecorderAlert=false;
    public boolean valueTOCheck=false;      //for checking whether the alert is shown on lolipop or not
    private static final int REQUEST_CODE2 = 2,REQUEST_PERMISSIONS = 10;
    private static final String FORMAT = "%02d:%02d:%02d";
    private int count=0;
    private MediaProjectionManager mMediaProjectionManager;
    private TextView text_count,text_count_forshow;
    private static final String TAG = "MainActivity";
    private ToggleButton mToggleButton;
    /**
     * Created once in onCreate and set to null after release, so the null checks below don't stop
     * a released recorder again.
     */
    private MediaRecorder mMediaRecorder;
    private MediaProjectionManager mProjectionManager;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionCallback mMediaProjectionCallback;
    private int mScreenDensity;
    private ScreenRecorder mRecorder;
    private Button mButton;
    /**
     * Non-null only from the delayed start in onActivityResult until the projection is stopped;
     * onResume's first branch needs it to stop a recording.
     */
    private MediaProjection mMediaProjection;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_video__file__list);
        text_count = (TextView) findViewById(R.id.text_countt);
        // The "is_first" integer in these preferences counts how many times the Android 5.1
        // warning dialog has been shown.
        reader = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);//reading the file from where to take count of alert for lolipop
        editor = reader.edit();
        displayMetrics = new DisplayMetrics();  //class for dense all pixels on screen
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DISPLAY_WIDTH = displayMetrics.widthPixels;   //taking value of width of the screen and storing into a variable
        DISPLAY_HEIGHT = displayMetrics.heightPixels;   //taking value of heightof the screen and storing into a variable
        text_count_forshow = (TextView) findViewById(R.id.text_count_forshow);      //text view to show the timer after starting of service
        chatHeadService=new ChatHeadService();
        Constants.comingfromstart="true";    //assigning value to check whether the button was pressed of start or load from dialog
        Constants.videoList = "videolist";      //showinf image if video open from outside
        zoomOutAnimation=AnimationUtils.loadAnimation(this, R.anim.zoom_out);   //animation for zoom out of the count value at start of screen recording


        // Creates the recording folder, with any missing parents, before a file inside it is
        // named.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/CapIt/screenrecord/");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Each creation of the activity names a new file from the current time in milliseconds, as
        // record-<millis>.mp4, so earlier recordings are not overwritten.
        path=Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/CapIt/screenrecord/"+"/record-"
                +System.currentTimeMillis()
                +".mp4";
        file = new File(path);
        // A fresh recorder in its initial state; initRecorder must configure and prepare it before
        // createVirtualDisplay asks for its surface.
        mMediaRecorder = new MediaRecorder();
        dbHelper= DbHelper.getInstance(getApplicationContext());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;     //dpi of the screen

        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);     //media projection manager

        mToggleButton = (ToggleButton) findViewById(R.id.toggle);

        // The one-second timer defers reading the start flag and starting capture until after
        // onCreate has returned.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                startFlag=getIntent().getStringExtra("startFlag");
                // Only "startTheVideo" leads to recording and only "stopTheVideo" closes the
                // activity; any other value leaves it open and idle.
                if (startFlag.equals("startTheVideo")) {
                    count=reader.getInt("is_first", 0);
                    // Shows the warning at most twice on 5.1 or newer. A stored count of 0 shows
                    // it and saves 1, a count of 1 shows it and saves 2, and from 2 on recording
                    // starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1&&count<2){    //check version 5.1
                        editor=reader.edit();
                        count++;
                        editor.putInt("is_first", count);
                        editor.commit();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AudioVideo_File_List.this);
                        valueTOCheck=true;
                        alertDialogBuilder.setTitle("Cap It");

                        alertDialogBuilder.setIcon(R.drawable.app_icon);

                        alertDialogBuilder
                                .setMessage("Please do not select ‘Don’t show again’ checkbox on next screen as it will crash the ‘System UI’ which is a bug of Android 5.1\n\n\nIn case you already did please try to reinstall this app.")
                                .setCancelable(false)
                                .setPositiveButton("OK, I UNDERSTAND", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The dialog can't be cancelled, so recording starts only
                                        // after this button is tapped.
                                        initRecorder();
                                        shareScreen();
                                        ConstantsForLib.flagShowTrash = true;   //assigning value true to show trash icon
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }else {
                        // initRecorder must come before shareScreen, because createVirtualDisplay
                        // takes the prepared recorder's surface.
                        initRecorder();
                        shareScreen();
                        ConstantsForLib.flagShowTrash = true;//assigning value true to show trash icon
                    }
                }else if (startFlag.equals("stopTheVideo")){   //if video stops from edit text
                    finish();
                }
            }

        }.start();
        // MediaProjection needs Lollipop; older versions only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } else {
            Toast.makeText(getApplicationContext(), "Android version not compatible with screen casting", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onResume() {     //on resume function  to stop recording of video and call function to display dialog for name and boolean value to declare whether on press of home button
        super.onResume();
        // The service's static flag is set to true by the five-minute timer and reset to false
        // when consent is refused.
        boolean serviceFlag = ChatHeadService.recordFlag;
        // If no consent screen was launched from here, a live recorder and projection mean the
        // user has come back during a recording, so it is stopped and saved.
        if (isFromRecorderAlert == false) {
            if (mMediaRecorder!=null) {
                if (mMediaProjection != null){
                    // The recorder is stopped before it is released; nulling both fields makes
                    // later checks skip them.
                    mMediaRecorder.stop();
                    mMediaProjection.stop();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    mMediaProjection = null;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    Constants.sendBroadcast(AudioVideo_File_List.this, new String[]{file.getAbsolutePath()}); //to scan file to save in gallery

                    Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
                    // Waits half a second after stopping. It then saves the file's record, opens
                    // VideoDialog with the path in a cleared new task and finishes this activity.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addDataBase();    //function to add data to database
                                    Intent intent = new Intent(AudioVideo_File_List.this, VideoDialog.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("video_path", file.getAbsoluteFile().toString());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }, 500);
                }
            }
        }else {
            // On this branch a stop also needs the service's recordFlag to be true; with it false,
            // resuming leaves the recorder untouched.
            if (serviceFlag==true){
                if (mMediaRecorder!=null) {
                    mMediaRecorder.stop();
                    // reset returns the recorder to its idle state before release frees it.
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    Log.v(TAG, "Stopping Recording");
                    // Releases the virtual display and then the projection through
                    // destroyMediaProjection.
                    stopScreenSharing();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    Constants.sendBroadcast(AudioVideo_File_List.this, new String[]{file.getAbsolutePath()});

                    Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addDataBase();
                                    Intent intent = new Intent(AudioVideo_File_List.this, VideoDialog.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("video_path", file.getAbsoluteFile().toString());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }, 500);
                }
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Any result other than RESULT_OK ends the activity, marks the video status as not
        // started, hides the trash icon, sends "Not_Started" to the service and clears recordFlag.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            Constants.VIDEO_STATUS_DIALOG = "NotStarted";
            ConstantsForLib.flagShowTrash = false;
            Intent intent = new Intent(this, ChatHeadService.class);
            intent.setAction("Not_Started");
            startService(intent);
            ChatHeadService.recordFlag = false;
            return;
        }else {
            // Four-second countdown that ticks each second. Each tick shows the whole seconds
            // left, so it reads 3 first because millisUntilFinished starts just under 4000.
            countDownTimerForstarting = new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                    text_count.setText("" + millisUntilFinished / 1000);
                    // Clearing first lets each tick restart the zoom animation from its beginning.
                    text_count.clearAnimation();
                    text_count.startAnimation(zoomOutAnimation);
                }

                public void onFinish() {
                    text_count.setVisibility(View.GONE);
                    Intent intent = new Intent(AudioVideo_File_List.this, ChatHeadService.class);
                    intent.setAction("Show_Timer");
                    startService(intent);

                    mMediaProjectionCallback = new MediaProjectionCallback();
                    // Builds the projection from the consent result code and data, held final for
                    // this delayed use; the registered callback lets a system stop reach
                    // MediaProjectionCallback.
                    mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                    mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                    // The virtual display must be mirroring the screen into the recorder's surface
                    // before start is called.
                    mVirtualDisplay = createVirtualDisplay();
                    mMediaRecorder.start();
                    // Hard limit of 1000 * 60 * 5 = 300000 ms, five minutes; when it runs out, the
                    // recording is stopped and saved the same way onResume does it.
                    countDownTimer = new CountDownTimer(1000 * 60 * 5, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (mMediaRecorder != null) {
                                mMediaRecorder.stop();
                                mMediaRecorder.release();
                                mMediaRecorder = null;
                                // Recorder first, then display and projection, so the recorder is
                                // finished before its input surface loses its source.
                                stopScreenSharing();
                                flag = 1;
                                Intent intent = new Intent(AudioVideo_File_List.this, ChatHeadService.class);
                                intent.setAction("Hide_Timer");
                                startService(intent);
                                Toast.makeText(AudioVideo_File_List.this, "Please wait", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                addDataBase();
                                                isFromRecorderAlert = false;
                                                // Resets isFromRecorderAlert and sets the service
                                                // flag before opening VideoDialog.
                                                ChatHeadService.recordFlag = true;
                                                Intent intent = new Intent(AudioVideo_File_List.this, VideoDialog.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.putExtra("video_path", file.getAbsoluteFile().toString());
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    }
                                }, 500);
                           }
                        }
                    };
                    countDownTimer.start();
                    // Sends this task to the back so the screen shows other apps while the
                    // recording runs.
                    moveTaskToBack(true);
                }

            }.start();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onToggleScreenShare(View view) {
        // A checked toggle starts recording the same way onCreate does; an unchecked toggle stops
        // and resets the recorder and ends screen sharing.
        if (((ToggleButton) view).isChecked()) {
            initRecorder();
            shareScreen();
        } else {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            Log.v(TAG, "Stopping Recording");
            stopScreenSharing();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareScreen() {
        // With no projection yet, the consent screen is requested and recording resumes in
        // onActivityResult; the flags tell onResume that this happened.
        if (mMediaProjection == null) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
            isFromRecorderAlert = true;
            flag=1;
            return;
        }
        // Reached only when a projection already exists, so recording can begin at once.
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
        mButton.setText("Stop Recorder");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {
        // Mirrors the default display at the stored width, height and density onto the recorder's
        // input surface. getSurface only works after prepare with a SURFACE video source.
        return mMediaProjection.createVirtualDisplay("AudioVideoFile",
                DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null
                /*Handler*/);
    }

    private void initRecorder() {
        // MediaRecorder needs the sources before the output format, the format before the file and
        // encoders, and prepare last; another order throws IllegalStateException.
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(file.getPath());
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The bit rate equals the pixel count; for example, a 1080 × 1920 screen gives 2073600
            // bits per second.
            mMediaRecorder.setVideoEncodingBitRate(DISPLAY_WIDTH * DISPLAY_HEIGHT);
            mMediaRecorder.setVideoFrameRate(30);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mMediaRecorder.setOrientationHint(orientation);
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void stopScreenSharing() {
        // The projection is only torn down when a virtual display exists; releasing the display
        // stops the mirroring into the recorder surface.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            destroyMediaProjection();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any projection still held when the activity is destroyed.
        destroyMediaProjection();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void destroyMediaProjection() {
        // The null check makes repeat calls harmless, and unregistering before stop keeps this
        // stop from reaching MediaProjectionCallback.onStop.
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i(TAG, "MediaProjection Stopped");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both of the first two results are granted; for example, 0 + -1 = -1 takes the
                // else branch.
                if ((grantResults.length > 0) && (grantResults[0] + grantResults[1]) == PackageManager.PERMISSION_GRANTED) {
                    onToggleScreenShare(mToggleButton);
                } else {
                    // On refusal the toggle is unchecked. An indefinite snackbar offers ENABLE,
                    // which opens this app's system settings page outside the history and recents.
                    mToggleButton.setChecked(false);
                    Snackbar.make(findViewById(android.R.id.content), "",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }).show();
                }
                return;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (mToggleButton.isChecked()) {
                mToggleButton.setChecked(false);
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                Log.v(TAG, "Recording Stopped");
            }
            // Clearing the field first means destroyMediaProjection does not stop this
            // already-stopped projection again.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    /**
     * Builds a UserData record for the finished file with its name, path, size and duration, and
     * inserts it through dbHelper. It then tells ChatHeadService to make its icon transparent and
     * hide its timer. It must run after the recorder has stopped, because it reads the duration
     * from the file's metadata.
     */
    public void addDataBase() {
        userData = new UserData();
        try {

            //specify the path of file
            length = file.getAbsoluteFile().length();
            System.out.println("File Path : " + file.getPath() + ", File size : " + length +" KB");

        } catch (Exception e) {
            System.out.println("File not found : " + e.getMessage() + e);
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.fromFile(file));
        // The duration comes back as a string of milliseconds, which is parsed to a long below.
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long timeInMillisec = Long.parseLong(time);
        // The name is the last path segment, such as record-<millis>.mp4.
        userData.name = Uri.parse(file.getAbsolutePath()).getLastPathSegment();
        userData.path = file.getAbsolutePath();
        // Bytes to MB, cut to at most 5 characters: 3000000 bytes gives "2.861", and 3145728
        // bytes gives "3.0 ", kept whole.
        String toPutinDb= length/1024/1024+" ";
        toPutinDb = toPutinDb.substring(0, Math.min(5, toPutinDb.length()));
        userData.size = toPutinDb;

        // For example, 75500 ms gives seconds 75500 % 3600000 % 60000 / 1000 = 15 and minutes
        // 75500 / 60000 = 1, so "01:15 sec"; 65000 ms gives the single digit 5, padded to "01:05
        // sec".
        String seconds = String.valueOf((timeInMillisec % (1000 * 60 * 60) % (1000 * 60) / 1000));
        // Whole minutes with no hour cutoff; recordings end within five minutes, so this is one
        // digit and the leading "0" makes it two.
        String minutes = String.valueOf((timeInMillisec / (1000 * 60)));

        if (seconds.length() == 1) {
            userData.duration = "0"+minutes + ":0" + seconds+" sec";
        } else {
            userData.duration = "0"+minutes + ":" + seconds+" sec";
        }
        Log.v("minutes", minutes);
        Log.d("data", userData.name+"  "+file.getAbsolutePath()+"   "+length+"KB  "+ seconds + "milliseconds");
        dbHelper.insertUserDetailVideo(userData);  //inserting data in database

        // The two service actions go out as separate intents, one to make the floating icon
        // transparent and one to hide the timer.
        Intent intent = new Intent(AudioVideo_File_List.this,ChatHeadService.class);
        intent.setAction("Make_Icon_Transparent");
        startService(intent);

        Intent intentToHideTimer = new Intent(AudioVideo_File_List.this,ChatHeadService.class);
        intentToHideTimer.setAction("Hide_Timer");
        startService(intentToHideTimer);

    }
}
