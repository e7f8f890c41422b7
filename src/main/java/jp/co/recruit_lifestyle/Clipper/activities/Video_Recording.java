/*
 * Records the screen to an mp4 file after a one-second countdown, then stores details of the file
 * in the database through DbHelper. onCreate's timer calls startScreenRecording, which opens the
 * system screen-capture prompt. onActivityResult then starts a ScreenRecorder, starts a
 * five-minute timer and sends the task to the background. Recording stops when that timer
 * finishes, when onResume finds a running recorder (with ChatHeadService.recordFlag also set after
 * the prompt), or on a second startScreenRecording call. The timer and onResume stops call
 * addDataBase after a one-second delay and open VideoDialog with the file path. The shared state
 * is mRecorder (non-null while recording), file (set in onActivityResult and read by addDataBase)
 * and isFromRecorderAlert, which picks the onResume branch.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.it.clipper.R;

import java.io.File;
import java.io.IOException;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.Utils.ScreenRecorder;
import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;

public class Video_Recording extends Activity implements View.OnClickListener {

    /**
     * initRecorder looks keys up as display rotation plus 90, and a key with no entry reads as 0.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    /**
     * Passed to startActivityForResult for the capture prompt; onActivityResult acts on resultCode
     * alone and never compares requestCode.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE2 = 2;
    private static final String FORMAT = "%02d:%02d:%02d";
    /**
     * Pixel size given to both ScreenRecorder and the MediaRecorder setup: 720 wide by 1280 high,
     * portrait.
     */
    private static final int DISPLAY_WIDTH = 720;
    private static final int DISPLAY_HEIGHT = 1280;
    MediaController mediaControls;
    Animation scaleAnimation;
    CountDownTimer countDownTimer;
    UserData userData;
    DbHelper dbHelper;
    /**
     * Output mp4 chosen in onActivityResult; it must be set before addDataBase or any delayed save
     * task runs, since they all dereference it.
     */
    File file;
    long dur;
    int seconds,minutes;
    float length;
    ChatHeadService chatHeadService;

    private Button mButton;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaRecorder mMediaRecorder;
    /**
     * Non-null while a screen recording runs; every stop path quits it and sets it to null, so a
     * later stop path finds null and does not save the same file again.
     */
    private ScreenRecorder mRecorder;
    private ProgressDialog progressDialog;
    private VideoView myVideoView;
    private int position = 0;
    private TextView text_count;
    /**
     * Set to 1 once the timer or startScreenRecording has stopped a recording.
     */
    int flag=0;
    boolean mBound = false;
    Intent captureIntent;
    String videoStatus="start";
    /**
     * True from the moment the capture prompt opens until a timer-driven save; onResume uses it to
     * decide whether ChatHeadService.recordFlag must also be set before it stops the recording.
     */
    private boolean isFromRecorderAlert=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video__recording);

        mMediaRecorder = new MediaRecorder();
        mButton = (Button) findViewById(R.id.button);

        dbHelper = DbHelper.getInstance(getApplicationContext());
        text_count = (TextView) findViewById(R.id.text_count);

        videoStatus = getIntent().getStringExtra("StartVideo");

        Constants.videoList = "videolist";
        chatHeadService = new ChatHeadService();

        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
        // The timer's onFinish runs later on the main thread, after the rest of onCreate, so
        // mMediaProjectionManager is already assigned when startScreenRecording reads it; with
        // 1000 ms for both total and interval, at most one number is shown.
        new CountDownTimer(1000, 1000){
            @Override
            public void onTick(long l) {
                text_count.setText((l/1000)+"");
                text_count.clearAnimation();
                text_count.startAnimation(scaleAnimation);
            }

            @Override
            public void onFinish() {
                startScreenRecording();
                text_count.setVisibility(View.GONE);
            }
        }.start();

        // Below Lollipop the manager stays null, and startScreenRecording checks the version again
        // before touching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        } else {
            Toast.makeText(getApplicationContext(), "Android version not compatible with screen casting", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // recordFlag is static and shared with ChatHeadService; this class sets it true after a
        // timer save and false on denial and in onDestroy.
        boolean serviceFlag = ChatHeadService.recordFlag;
        // onActivityResult runs before onResume, so on return from the prompt this flag is already
        // true and the fresh recording is stopped here only if recordFlag is set.
        if(!isFromRecorderAlert) {
            if (mRecorder != null) {
                mRecorder.quit();
                mRecorder = null;
                if (countDownTimer != null)
                    countDownTimer.cancel();

                // Hands the finished file's path to Constants.sendBroadcast before the row is
                // saved.
                Constants.sendBroadcast(this, new String[]{file.getAbsolutePath()});

                // A Handler created here is bound to the main looper, so runOnUiThread runs its
                // body at once; the save and VideoDialog launch happen one second after quit.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addDataBase();
                                Toast.makeText(Video_Recording.this, "Recording Saved in database", Toast.LENGTH_SHORT).show();

                                // NEW_TASK with CLEAR_TASK starts VideoDialog in a fresh task that
                                // replaces this one, and finish() closes this activity as well.
                                Intent intent = new Intent(Video_Recording.this, VideoDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("video_path", file.getAbsoluteFile().toString());
                                startActivity(intent);

                                finish();
                            }
                        });
                    }
                }, 1000);
            }
        } else {
            // Same stop-and-save sequence as the branch above, taken only when the service flag is
            // set.
            if(serviceFlag && mRecorder!=null) {
                mRecorder.quit();
                mRecorder = null;
                if (countDownTimer != null)
                    countDownTimer.cancel();

                Constants.sendBroadcast(this, new String[]{file.getAbsolutePath()});

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addDataBase();
                                Toast.makeText(Video_Recording.this, "Recording Saved in database", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(Video_Recording.this, VideoDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("video_path", file.getAbsoluteFile().toString());
                                startActivity(intent);

                                finish();
                            }
                        });
                    }
                }, 1000);
            }
        }


    }

    /**
     * Builds one UserData row from the current file and inserts it; the file must already be
     * finished, because the duration is read from its metadata.
     */
    public void addDataBase(){

    userData=new UserData();

         //get file length
        try {
            // File.length gives bytes, and 0 for a missing file.
            length = file.getAbsoluteFile().length();
            System.out.println("File Path : " + file.getPath() + ", File size : " + length + " KB");
        } catch (Exception e) {
            System.out.println("File not found : " + e.getMessage() + e);
        }
    //duration
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(this, Uri.fromFile(file));
    // The duration comes back as a decimal string of milliseconds; if it is null, Long.parseLong
    // below throws NumberFormatException.
    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    long timeInMillisec = Long.parseLong(time );
        // The last path segment is the bare file name, for example record-<millis>.mp4.
        userData.name = Uri.parse(file.getAbsolutePath()).getLastPathSegment();
        userData.path = file.getAbsolutePath();

        // Float division turns bytes into megabytes: 3,500,000 bytes gives about 3.33786, and
        // cutting to five characters keeps "3.337"; 0.5 MB stays "0.5 ".
        String toPutinDb = length / 1024 / 1024 + " ";
         toPutinDb = toPutinDb.substring(0, Math.min(5, toPutinDb.length()));
        userData.size = toPutinDb;

        // Integer division drops the remainder, so 12,345 ms becomes "12 sec".
        userData.duration=String.valueOf((timeInMillisec/1000))+" sec";

        Log.d("data", userData.name + "  " + file.getAbsolutePath() + "   " + length + "KB  " + seconds + "milliseconds");

         // Each call inserts a new row, so saving one file twice stores it twice.
         dbHelper.insertUserDetailVideo(userData);

    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On denial or cancel, the activity finishes, ChatHeadService is started with action
        // "Not_Started", and the shared flag is cleared.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            Constants.VIDEO_STATUS_DIALOG = "NotStarted";
            Intent intent =new Intent(this, ChatHeadService.class);
            intent.setAction("Not_Started");
            startService(intent);
            ChatHeadService.recordFlag=false;
        }
        else
        {
            // If no projection comes back, nothing starts and the activity stays open.
            MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                Log.e("@@", "media projection is null");
            }
            else
            {
                // The name carries the current time in milliseconds, so each recording gets its
                // own file in the external storage root.
                file = new File(Environment.getExternalStorageDirectory() + "/record-"+System.currentTimeMillis()+".mp4");
                mRecorder  = new ScreenRecorder(DISPLAY_WIDTH, DISPLAY_HEIGHT, 6000000, 1, mediaProjection, file.getAbsolutePath());
                mRecorder.start();
                Toast.makeText(this, "Recording Started", Toast.LENGTH_SHORT).show();
                // Caps a recording at 300,000 ms (five minutes); each tick shows the whole seconds
                // left, for example 299.
                countDownTimer =new CountDownTimer(300000, 1000) {
                    @Override
                    public void onTick(long l) {
                        text_count.setText((l/1000)+"");
                    }

                    @Override
                    public void onFinish() {

                        // Another path may have stopped and nulled the recorder already, in which
                        // case the timer does nothing.
                        if(mRecorder!=null) {

                            mRecorder.quit();

                            mRecorder = null;
                            flag=1;

                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            addDataBase();
                                            // Resets the prompt flag and sets the shared
                                            // recordFlag to true before VideoDialog opens.
                                            isFromRecorderAlert=false;
                                            ChatHeadService.recordFlag=true;
                                            Toast.makeText(Video_Recording.this, "Recording Saved in database", Toast.LENGTH_SHORT).show();

                                            Intent intent = new Intent(Video_Recording.this, VideoDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("video_path", file.getAbsoluteFile().toString());
                                            startActivity(intent);

                                            finish();
                                        }
                                    });
                                }
                            },1000);


                        }
                    }
                };

                countDownTimer.start();
                mButton.setText("Stop Recorder");

                // Sends the whole task behind other apps while ScreenRecorder and the timer keep
                // running.
                moveTaskToBack(true);//Recording in background
            }
        }

    }

    /**
     * Finishes on the first press; onDestroy then quits any running recorder, and no row is saved
     * for it.
     */
    @Override
    public void onBackPressed() {

        Log.d("CDA", "onBackPressed Called");
        Toast.makeText(this, "Please Press back again", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Acts as a toggle through startScreenRecording: it starts a recording when idle, and stops
     * and saves one that is running.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {

        startScreenRecording();
    }

    /**
     * Cancelling the timer here keeps its onFinish from touching a destroyed activity; clearing
     * recordFlag and quitting the recorder end any recording without a database row.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatHeadService.recordFlag=false;
        if (mRecorder != null) {
            mRecorder.quit();

            mRecorder = null;

        }
        if (countDownTimer != null)
            countDownTimer.cancel();
        mMediaRecorder.release();
    }

    /**
     * With a running recorder it stops it and saves a row without opening VideoDialog; otherwise
     * it opens the capture prompt, whose answer arrives in onActivityResult.
     */
    public void startScreenRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (mRecorder != null) {
                mRecorder.quit();
                mRecorder = null;
                addDataBase();
                flag=1;
            } else {
                captureIntent=mMediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(captureIntent, REQUEST_CODE);

                // Set after the prompt is launched, so the onResume that follows the prompt takes
                // the recordFlag branch.
                isFromRecorderAlert=true;
            }
        }
        else {
            Toast.makeText(getApplicationContext(), "Android version not compatible with screen casting", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The setter order follows MediaRecorder's state machine: sources, then output format, then
     * file, size and encoders, and prepare last; calls out of order throw IllegalStateException.
     */
    private void initRecorder() {
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/video.mp4");
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setVideoEncodingBitRate(512*1000);
            mMediaRecorder.setVideoFrameRate(30);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // getRotation returns 0 to 3, so the key is 90 to 93, and SparseIntArray.get returns 0
            // for an absent key.
            int orientation = ORIENTATIONS.get(rotation + 90);
            mMediaRecorder.setOrientationHint(orientation);
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
