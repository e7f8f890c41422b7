/*
 * Runs a floating chathead that stays on screen over other apps and acts as the control hub for
 * screen recording, microphone recording, camera capture, screenshots and the gallery.
 * onStartCommand does two jobs. An intent with no action builds the overlay once: a full-screen
 * backdrop, the draggable icon handed to FloatingViewManager, and a foreground notification. Every
 * action string, whether it comes from the notification buttons, the fan-out menu or the service
 * itself, runs one branch of a dispatcher. The StartAudio and StartVideo strings, the shared
 * timers and the icon's drawable together hold the recording state that every branch reads and
 * rewrites. Microphone recording runs startRecording, then stopRecording, then addDataBase, which
 * stores the file's details and posts further actions back to this service.
 */
package jp.co.recruit_lifestyle.Clipper.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.it.clipper.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.activities.AudioVideo_File_List;
import jp.co.recruit_lifestyle.Clipper.activities.Camera_Recording_Activity;
import jp.co.recruit_lifestyle.Clipper.activities.DbHelper;
import jp.co.recruit_lifestyle.Clipper.activities.MainActivity_all;
import jp.co.recruit_lifestyle.Clipper.activities.ScreenShotActivity;
import jp.co.recruit_lifestyle.Clipper.activities.ToPlayAudio;
import jp.co.recruit_lifestyle.Clipper.activities.UserData;
import jp.co.recruit_lifestyle.android.floatingview.ConstantsForLib;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;
import jp.co.recruit_lifestyle.android.floatingview.MoveDetector;

/**
 * Chathead service.
 */
public class ChatHeadService extends Service implements FloatingViewListener, View.OnClickListener,MoveDetector {

    /**
     * {@link Log} TAG
     */
    private static final String TAG = "ChatHeadService";
    /**
     * Notification ID for Foreground
     */
    private static final int NOTIFICATION_ID = 9083150;
    /**
     * Scratch reference to the fan-out button being built; each menu opening reassigns it five
     * times, and mainBtnsAr keeps the references that matter.
     */
    ImageView btn;
    /**
     * Hours, minutes and seconds, each padded to two digits; the timers drop the first three
     * characters so only minutes and seconds are shown.
     */
    private static final String FORMAT = "%02d:%02d:%02d";
    private InterstitialAd interstitial;
    private MediaRecorder mAudioRecorder;
    /**
     * Owns the draggable icon's window. A non-null value also marks that the overlay has already
     * been built, which makes a later action-less start return early; removeChatHead clears it.
     */
    private FloatingViewManager mFloatingViewManager;
    private long Audio_MAX_FILE_SIZE = 1000000;
    private DisplayMetrics mMetrics;
    /**
     * The file the current microphone recording writes to, chosen by getOutputFile in
     * startRecording and read back by stopRecording to fill voiceStoragePath.
     */
    private File mOutputFile;
    private RelativeLayout parentlayout;
    /**
     * Active microphone recorder. It is non-null only between startRecording and stopRecording,
     * which lets stopRecording skip the stop and save steps when nothing is recording.
     */
    private MediaRecorder mRecorder;
    /**
     * Elapsed-realtime stamp taken when a recording starts and reset to zero when it stops.
     */
    long mStartTime;
    long dur;
    /**
     * Five-minute cap on a microphone recording: its onFinish stops and saves the recording unless
     * Stop_Audio_recording cancels it first.
     */
    CountDownTimer countDownTimer;
    Context context;
    /**
     * Drives the minutes:seconds countdown on the icon's label; every stop path and
     * Make_Icon_Transparent cancel it.
     */
    CountDownTimer countDownTimerForDuration;
    private int[] amplitudes = new int[100];
    private int i = 0;
    ViewGroup.LayoutParams layoutParams;
    ViewGroup.LayoutParams layoutParamstext;
    boolean iconvalue = true;
    /**
     * The notification's custom layout; createNotification replaces it on every call, so only the
     * latest notification's views are referenced here.
     */
    RemoteViews content_custom;

    /**
     * Idle timer. After 20 seconds (15 after a drag) it closes the menu and either keeps the
     * cancel drawable while recording or shrinks the icon to a see-through drawable. Most handlers
     * cancel it before acting, so an older countdown does not fire over their change.
     */
    CountDownTimer countDownTimerforTansparent;

    //Path of the last recorded audio file
    String voiceStoragePath;

    /**
     * Label inside the chathead layout that shows the recording countdown; it is looked up once,
     * when the overlay is built.
     */
    TextView text;

    /**
     * Row that addDataBase fills for the recordings table before handing it to dbHelper.
     */
    UserData userData;
    DbHelper dbHelper;
    /**
     * Size in bytes of the last saved recording, kept as a float so the division in addDataBase
     * gives a fractional megabyte count.
     */
    float length;
    /**
     * True while a screen or audio recording runs; while it is true, tapping the icon does not
     * start a new idle timer.
     */
    boolean videoAudioStart=false;
    /**
     * Screen-capture state. This class only ever assigns "start" or "stop", and every test uses
     * equals, so any other value counts as neither.
     */
    public String StartVideo="stop";
    /**
     * Sent under the "startFlag" extra to AudioVideo_File_List to ask it to begin a screen
     * capture.
     */
    public String startTheVideo = "startTheVideo";
    /**
     * Sent under the same "startFlag" extra to ask AudioVideo_File_List to end the capture.
     */
    public String stopTheVideo = "stopTheVideo";
    /**
     * Microphone state, using the same "start"/"stop" convention as StartVideo; an icon tap checks
     * it first to decide which stop action to post.
     */
    public String StartAudio="stop";
    /**
     * The chathead icon. Its background drawable also shows the state: app_icon when idle, cancell
     * while recording or while the menu is open, app_trans_new after the idle timer has fired.
     */
    View myView;
    /**
     * Full-screen layer behind the menu; it is shown while the fan-out buttons are open, so a tap
     * anywhere else closes them.
     */
    View backroundView;
    /**
     * Window manager that holds the backdrop and each menu button; the draggable icon itself is
     * added through FloatingViewManager.
     */
    WindowManager windowManager;
    /**
     * Player shared by openDialog and the playback helpers; playLastStoredAudioMusic creates it,
     * and stopAudioPlay releases it and sets it to null.
     */
    MediaPlayer mediaPlayer;

    /**
     * True while the fan-out menu is closed; it becomes false once the buttons are added and
     * returns to true in createHideItemAnimator.
     */
    private boolean isHide = true;

    /**
     * Menu buttons currently in the window, in the order video, audio, camera, screenshot,
     * gallery; cleared before each new fan-out so that a later removal only touches the latest
     * set.
     */
    private ArrayList<ImageView> mainBtnsAr = new ArrayList<ImageView>();

    /**
     * Static, so it can be read without a service reference; the camera menu entry sets it to
     * false.
     */
    public static boolean recordFlagVideo = false;

    /**
     * Set to false in the Start_Audio branch and to true when the recording is stopped through
     * Stop_Audio_recording.
     */
    public static boolean recordFlagAudio = false;

    /**
     * Set to false when any capture begins and back to true on the reset paths Stop_Recording,
     * Not_Started and Finish_VIdeo; stopRecording also sets it to false.
     */
    public static boolean recordFlag= false;

    InterstitialAd mInterstitialAd;

    /**
     * Every call, with or without an action, first stores the screen size in Constants and starts
     * a fresh 20-second idle timer in place of the last one. A non-null action then selects one
     * branch, and a null action builds the overlay. START_STICKY asks the system to recreate the
     * service after it is killed with a null intent, which builds the overlay again.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Singleton database helper; addDataBase depends on it being set here before any recording
        // is saved.
        dbHelper = DbHelper.getInstance(this);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Screen size in pixels, stored in shared Constants and refreshed on every command so it
        // matches the display at that moment.
        Constants.screenWidth = metrics.widthPixels;
        Constants.screenHight = metrics.heightPixels;

        // This timer is created before the action dispatch, so every command, even Hide_Timer,
        // starts a new 20-second countdown; the branches that begin work cancel it right away.
        if (countDownTimerforTansparent != null) {
            countDownTimerforTansparent.cancel();
        }
        countDownTimerforTansparent = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                // While recording, the icon keeps the cancel drawable so it stays visible as the
                // stop control; when idle it shrinks to 42 dp and turns see-through.
                if (StartAudio.equals("start") || StartVideo.equals("start")) {
                    myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
                } else {
                    FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(Constants.pxFromDp(getApplicationContext(), 42), Constants.pxFromDp(getApplicationContext(), 42));
                    myView.setLayoutParams(parms);
                    myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_trans_new));
                }
                createHideItemAnimator();
                iconvalue = false;
            }

        }.start();

        // Each action string below must match, character for character, the one set in
        // createNotification or in the intents this service sends itself, including spellings such
        // as Stop_Image_Captiring and Finish_VIdeo.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            // Screen capture branch. AudioVideo_File_List receives StartVideo="start" and
            // startTheVideo and does the capture itself; this service only updates the state, the
            // icon and the notification.
            if (action.equals("Start_Recording")) {
                videoAudioStart=true;
                if (countDownTimerforTansparent != null) {
                    countDownTimerforTansparent.cancel();
                }
                // Screen capture needs Lollipop (API 21) or later; on older devices the only
                // effect is a toast, and no state changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    StartVideo="start";
                    ConstantsForLib.flagShowTrash =true;
                    // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so the result
                    // of the tapped button can be seen.
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);
                    Toast.makeText(getApplicationContext(), "Start Recording", Toast.LENGTH_SHORT).show();
                    Intent intentVideo = new Intent();
                    NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancelling first and then calling startForeground with the same id swaps in
                    // a fresh layout while the service stays in the foreground.
                    nManager.cancel(NOTIFICATION_ID);
                    startForeground(NOTIFICATION_ID, createNotification("Screen_Recorder"));
                    intentVideo.setClass(this, AudioVideo_File_List.class);
                    intentVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentVideo.putExtra("StartVideo",StartVideo);
                    intentVideo.putExtra("startFlag",startTheVideo);
                    startActivity(intentVideo);
                    recordFlag=false;
                    createHideItemAnimator();
                    myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
                } else {
                    Toast.makeText(getApplicationContext(), "Android version not compatible with screen casting", Toast.LENGTH_SHORT).show();
                }
            }
            else if (action.equals("Show_Timer")) {
                // Shows "00:00" until the first tick replaces it.
                setupTextView("00:00");
                // Counts down five minutes in one-second ticks. With 299000 ms left, the parts are
                // 0 h, 4 min and 59 s, giving "00:04:59", and substring(3) drops the hour part to
                // show "04:59".
                countDownTimerForDuration = new CountDownTimer(300000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        String hms = String.format(FORMAT, TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                        text.setText(hms.substring(3));
                    }
                    public void onFinish() {
                    }
                }.start();
            } else if (action.equals("Hide_Timer")) {
                // Only hides the label; the duration timer is cancelled by the branches that end a
                // recording.
                text.setVisibility(View.GONE);
            } else if (action.equals("Stop_Recording")){
                // Reached from the notification stop button or from tapping the icon during a
                // screen capture. It resets both state strings and passes the stop to
                // AudioVideo_File_List through stopTheVideo.
                videoAudioStart=false;
                ConstantsForLib.flagShowTrash =false;
                StartVideo="stop";
                StartAudio="stop";
                StartVideo="stop";
                final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);
                Intent intentVideo=new Intent(this, AudioVideo_File_List.class);
                intentVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentVideo.putExtra("StartVideo", StartVideo);
                intentVideo.putExtra("startFlag", stopTheVideo);
                NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                nManager.cancel(NOTIFICATION_ID);
                // Reset_Recorder brings back the idle button set: start, audio and gallery.
                startForeground(NOTIFICATION_ID, createNotification("Reset_Recorder"));
                recordFlag = true;
                intentVideo.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentVideo);
                // The null check covers a stop that arrives before any Show_Timer or audio
                // recording has created this timer.
                if(countDownTimerForDuration!=null){
                    countDownTimerForDuration.cancel();
                }
            }
            else if (action.equals("Gallery")) {
                // Opens MainActivity_all in a new task, closes any open menu and restores the idle
                // icon.
                if (countDownTimerforTansparent != null) {
                    countDownTimerforTansparent.cancel();
                }
                final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);

                Toast.makeText(getApplicationContext(), "Gallery", Toast.LENGTH_SHORT).show();
                Intent intentGallery=new Intent();
                intentGallery.setClass(this, MainActivity_all.class);
                intentGallery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentGallery);
                createHideItemAnimator();
                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
            } else if (action.equals("Start_Audio")) {

                // Reached from the notification or from the audio menu button. Unlike screen
                // capture, this service records the microphone itself.
                if (countDownTimerforTansparent != null) {
                    countDownTimerforTansparent.cancel();
                }

                videoAudioStart=true;
                ConstantsForLib.flagShowTrash =true;
                StartAudio="start";
                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
                final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);
                // Shows the same toast twice in a row, so the message stays on screen for about
                // two toast durations.
                for (int i1=0; i1<2; i1++) {
                    Toast.makeText(this, "Audio recording ON", Toast.LENGTH_SHORT).show();
                }

                recordFlagAudio = false;

                NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancel(NOTIFICATION_ID);
                startForeground(NOTIFICATION_ID, createNotification("Audio_Recording"));
                // startRecording also shows the label and starts the five-minute display
                // countdown.
                startRecording();

                // Hard five-minute limit. If no stop arrives first, onFinish does the same
                // teardown as Stop_Audio_recording, except that it leaves videoAudioStart and
                // recordFlagAudio unchanged.
                countDownTimer = new CountDownTimer(300000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        StartAudio = "stop";
                        StartVideo = "stop";
                        myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nManager.cancel(NOTIFICATION_ID);
                        startForeground(NOTIFICATION_ID, createNotification("Audio_Recording_Stop"));
                        stopRecording(true);
                        ConstantsForLib.flagShowTrash =false;
                        if (countDownTimerForDuration != null) {
                            countDownTimerForDuration.cancel();
                        }
                    }
                }.start();

                recordFlag=false;
                createHideItemAnimator();

            } else if (action.equals("Stop_Audio_recording")) {
                // Reached from the notification stop button or from tapping the icon while
                // StartAudio is "start".
                videoAudioStart=false;
                ConstantsForLib.flagShowTrash =false;
                StartAudio="stop";
                StartVideo="stop";
                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                recordFlagAudio = true;
                // Cancelling the five-minute cap first keeps its onFinish from stopping the same
                // recording a second time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);

                NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancel(NOTIFICATION_ID);
                startForeground(NOTIFICATION_ID, createNotification("Audio_Recording_Stop"));
                // stopRecording saves the file details to the database and opens ToPlayAudio with
                // the file's path.
                stopRecording(true);
                if(countDownTimerForDuration!=null){
                    countDownTimerForDuration.cancel();
                }
            } else if(action.equals("Not_Started")){
                // Puts both state strings, the icon and the notification back to idle without
                // touching the timers or launching any activity.
                StartAudio="stop";
                StartVideo="stop";
                NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancel(NOTIFICATION_ID);
                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                startForeground(NOTIFICATION_ID, createNotification("Reset_Recorder"));
                recordFlag=true;
            }  else if(action.equals("Finish_VIdeo")){
                // Same reset as Not_Started: state strings, icon and notification return to idle.
                NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                StartAudio="stop";
                StartVideo="stop";
                nManager.cancel(NOTIFICATION_ID);
                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                startForeground(NOTIFICATION_ID, createNotification("Reset_Recorder"));
                recordFlag=true;
            }  else if(action.equals("Close_App")){
                // Refuses to stop the service while either recording runs. Because this class only
                // assigns "start" or "stop", the inner test in the else branch holds whenever the
                // outer test fails, so an idle service stops itself.
                if (StartAudio.equals("start") || StartVideo.equals("start")) {
                    Toast.makeText(this, "Media Player running", Toast.LENGTH_SHORT).show();
                    final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);
                }
                else {
                    if(StartAudio.equals("stop")||StartVideo.equals("stop")) {
                        final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        sendBroadcast(it);
                        stopSelf();
                    }
                }
            } else if(action.equals("Stop_Image_Captiring")){
                // Passes the stop to ScreenShotActivity through the "stopcapturing" extra, and
                // that activity ends the capture.
                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);
                Intent intentScreenShot=new Intent(this, ScreenShotActivity.class);
                intentScreenShot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentScreenShot.putExtra("stopcapturing","stop");
                startActivity(intentScreenShot);

            } else if(action.equals("Start_Image_Captiring")){
                // Reached from the screenshot menu button. ScreenShotActivity performs the
                // capture, and, like screen recording, it requires API 21.
                if (countDownTimerforTansparent != null) {
                    countDownTimerforTansparent.cancel();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                    final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendBroadcast(it);
                    Intent intentScreenShot = new Intent(this,ScreenShotActivity.class);
                    intentScreenShot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentScreenShot);
                } else {
                    Toast.makeText(getApplicationContext(), "Android version not compatible with screen casting", Toast.LENGTH_SHORT).show();
                }
            }
            else if (action.equals("Make_Icon_Transparent")){

                // Posted by addDataBase after a recording is saved. It hides the label, stops the
                // display countdown and restarts the idle timer, which on this path shrinks the
                // icon to 45 dp rather than 42.
                text.setVisibility(View.GONE);
                if(countDownTimerForDuration!=null){
                    countDownTimerForDuration.cancel();
                }
                countDownTimerforTansparent.cancel();
                countDownTimerforTansparent = new CountDownTimer(20000, 1000) {
                    @Override
                    public void onTick(long l) {
                    }
                    @Override
                    public void onFinish() {
                        if (StartAudio.equals("start") || StartVideo.equals("start")) {
                            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
                        } else {
                            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(Constants.pxFromDp(getApplicationContext(), 45), Constants.pxFromDp(getApplicationContext(), 45));
                            myView.setLayoutParams(parms);
                            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_trans_new));
                        }
                        createHideItemAnimator();
                    }
                }.start();
            }

        }
        else {
            // A second action-less start must not add another overlay, so an existing manager ends
            // the call here.
            if (mFloatingViewManager != null) {
                return START_STICKY;
            }
            final DisplayMetrics metrics1 = new DisplayMetrics();
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics1);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Full-screen, non-focusable, translucent layer. FLAG_NOT_TOUCH_MODAL lets touches
            // outside it reach other windows, and TYPE_PRIORITY_PHONE puts it above ordinary app
            // windows.
            WindowManager.LayoutParams paramsbackground = new WindowManager.LayoutParams();
            mMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(mMetrics);
            paramsbackground.width = WindowManager.LayoutParams.MATCH_PARENT;
            paramsbackground.height = WindowManager.LayoutParams.MATCH_PARENT;
            paramsbackground.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            paramsbackground.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            paramsbackground.format = PixelFormat.TRANSLUCENT;
            paramsbackground.gravity = Gravity.CENTER;
            // Starts hidden; an icon tap shows it when the menu opens.
            backroundView = View.inflate(getApplicationContext(), R.layout.backround_forwindow, null);
            backroundView.setVisibility(View.GONE);
            // Tapping the backdrop closes the menu and restores the idle drawable.
            backroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createHideItemAnimator();
                    myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                }
            });
            windowManager.addView(backroundView, paramsbackground);
            // The chathead layout; its textt label becomes the recording countdown shown on the
            // icon.
            myView = inflater.inflate(R.layout.widget_chathead, null);
            text = (TextView) myView.findViewById(R.id.textt);
            // A tap first restores the 47 dp size and cancels the idle timer. It then stops
            // whichever recording is running by posting the matching stop action to this service,
            // and only when both state strings are "stop" does it open or close the menu.
            myView.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(Constants.pxFromDp(getApplicationContext(), 47), Constants.pxFromDp(getApplicationContext(), 47));
                    myView.setLayoutParams(parms);
                    if (countDownTimerforTansparent != null) {
                        countDownTimerforTansparent.cancel();
                    }
                    // A fresh idle timer starts only when the menu is closed and nothing is
                    // recording, so an open menu or a recording keeps the icon at full size.
                    if (isHide) {
                        if (!videoAudioStart) {
                            countDownTimerforTansparent = new CountDownTimer(20000, 1000) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    if (StartAudio.equals("start") || StartVideo.equals("start")) {
                                        myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
                                    } else {
                                        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(Constants.pxFromDp(getApplicationContext(), 42), Constants.pxFromDp(getApplicationContext(), 42));
                                        myView.setLayoutParams(parms);
                                        myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_trans_new));
                                    }
                                    createHideItemAnimator();
                                    iconvalue = false;
                                }
                            }.start();
                        }
                    }
                    // Audio is checked before video; if both are "start", only the audio stop is
                    // posted.
                    if (StartAudio.equals("start")) {
                        Intent stopIntent = new Intent(ChatHeadService.this, ChatHeadService.class);
                        stopIntent.setAction("Stop_Audio_recording");
                        startService(stopIntent);
                    } else if (StartVideo.equals("start")) {
                        Intent stopIntent = new Intent(ChatHeadService.this, ChatHeadService.class);
                        stopIntent.setAction("Stop_Recording");
                        startService(stopIntent);
                    }
                    else if(StartAudio.equals("stop")&&StartVideo.equals("stop")){
                        Log.d(TAG, getString(R.string.chathead_click_message));
                        backroundView.setVisibility(View.VISIBLE);
                        // The icon's position on screen, in pixels, decides which way the five
                        // buttons fan out.
                        int[] locationScreen = new int[2];
                        myView.getLocationOnScreen(locationScreen);
                        int xAxis = locationScreen[0];
                        int yAxis = locationScreen[1];
                        if (isHide) {
                            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
                            // Drops the references to buttons from an earlier fan-out; with isHide
                            // true, createHideItemAnimator has already taken them out of the
                            // window.
                            mainBtnsAr.clear();
                            // Buttons 1 to 5 carry their number as a string tag, which onClick
                            // parses to pick the action.
                            for (int i = 1; i <= 5; i++) {
                                btn = new ImageView(getApplicationContext());
                                btn.setTag(i + "");
                                btn.setOnClickListener(ChatHeadService.this);
                                layoutParams = new ViewGroup.LayoutParams(Constants.pxFromDp(getApplicationContext(), 300), Constants.pxFromDp(getApplicationContext(), 300));
                                btn.setLayoutParams(layoutParams);
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                params.dimAmount = 0;
                                mMetrics = new DisplayMetrics();
                                windowManager.getDefaultDisplay().getMetrics(mMetrics);
                                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                                // Same window flags as the backdrop, so each button can be tapped
                                // without taking focus from the app underneath.
                                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                                params.format = PixelFormat.TRANSLUCENT;
                                // Top-left gravity makes params.x and params.y offsets from the
                                // screen's top-left corner, the same frame getLocationOnScreen
                                // reports.
                                params.gravity = Gravity.LEFT | Gravity.TOP;
                                // Four cases, split by screen half and by whether the icon is more
                                // or less than 200 px from the top. On the left the buttons sit to
                                // the icon's right, and on the right they sit to its left. If
                                // xAxis equals exactly half the width, or yAxis equals exactly
                                // 200, none of the four cases matches, and the bottom check below
                                // or the default position of 0 applies.
                                if (xAxis < metrics1.widthPixels / 2 && yAxis > 200) {
                                    switch (i) {
                                        case 1:
                                            // Offsets are in dp. On the left side the five buttons
                                            // step right by 30, 85, 115, 85 and 30 and vertically
                                            // by -90, -65, -10, +43 and +72, forming a half circle
                                            // around the icon's right edge.
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 30);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 90);
                                            btn.setImageResource(R.drawable.video);
                                            break;

                                        case 2:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 85);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 65);
                                            btn.setImageResource(R.drawable.audio);
                                            break;

                                        case 3:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 115);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 10);
                                            btn.setImageResource(R.drawable.camera);
                                            break;

                                        case 4:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 85);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 43);
                                            btn.setImageResource(R.drawable.screenshot_clr);
                                            break;

                                        case 5:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 30);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 72);
                                            btn.setImageResource(R.drawable.gallerybox);
                                            break;
                                    }
                                } else if (
                                        xAxis > metrics1.widthPixels / 2 && yAxis > 200) {
                                    switch (i) {
                                        case 1:
                                            // Mirror of the left-side arc, with x offsets of -10,
                                            // -70, -100, -70 and -10 and the same vertical steps.
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 10);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 90);
                                            btn.setImageResource(R.drawable.video);
                                            break;

                                        case 2:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 70);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 65);
                                            btn.setImageResource(R.drawable.audio);
                                            break;

                                        case 3:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 100);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 10);
                                            btn.setImageResource(R.drawable.camera);
                                            break;

                                        case 4:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 70);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 43);
                                            btn.setImageResource(R.drawable.screenshot_clr);
                                            break;

                                        case 5:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 10);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 72);
                                            btn.setImageResource(R.drawable.gallerybox);
                                            break;
                                    }
                                } else if (xAxis < metrics1.widthPixels / 2 && yAxis < 200) {
                                    switch (i) {
                                        case 1:

                                            // Near the top, the arc turns downward instead: x
                                            // offsets of 125, 120, 98, 62 and 22 paired with y
                                            // offsets rising from -15 to +100.
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 125);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 15);
                                            btn.setImageResource(R.drawable.video);
                                            break;

                                        case 2:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 120);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 27);
                                            btn.setImageResource(R.drawable.audio);
                                            break;

                                        case 3:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 98);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 66);
                                            btn.setImageResource(R.drawable.camera);
                                            break;

                                        case 4:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 62);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 88);
                                            btn.setImageResource(R.drawable.screenshot_clr);
                                            break;

                                        case 5:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 22);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 100);
                                            btn.setImageResource(R.drawable.gallerybox);
                                            break;
                                    }
                                } else if (xAxis > metrics1.widthPixels / 2 && yAxis < 200) {
                                    switch (i) {
                                        case 1:
                                            // Top-right mirror of the downward arc, with x offsets
                                            // from -135 to -22 and y offsets from -15 to +107.
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 135);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 15);
                                            btn.setImageResource(R.drawable.video);
                                            break;

                                        case 2:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 125);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 27);
                                            btn.setImageResource(R.drawable.audio);
                                            break;

                                        case 3:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 105);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 67);
                                            btn.setImageResource(R.drawable.camera);
                                            break;

                                        case 4:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 67);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 90);
                                            btn.setImageResource(R.drawable.screenshot_clr);
                                            break;

                                        case 5:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 22);
                                            params.y = yAxis + Constants.pxFromDp(getApplicationContext(), 107);
                                            btn.setImageResource(R.drawable.gallerybox);
                                            break;
                                    }
                                }
                                // A separate test that runs after the cases above. When the icon
                                // is within 250 px of the bottom, it overrides their result and
                                // fans the buttons upward, with y offsets from -145 to -17. For
                                // example, on a 1920 px tall screen any yAxis above 1670 takes
                                // this path.
                                if (xAxis > metrics1.widthPixels / 2 && yAxis > metrics1.heightPixels - 250) {
                                    switch (i) {
                                        case 1:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 5);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 145);
                                            btn.setImageResource(R.drawable.video);
                                            break;

                                        case 2:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 50);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 125);
                                            btn.setImageResource(R.drawable.audio);
                                            break;

                                        case 3:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 83);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 95);
                                            btn.setImageResource(R.drawable.camera);
                                            break;

                                        case 4:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 105);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 60);
                                            btn.setImageResource(R.drawable.screenshot_clr);
                                            break;

                                        case 5:
                                            params.x = xAxis - Constants.pxFromDp(getApplicationContext(), 120);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 17);
                                            btn.setImageResource(R.drawable.gallerybox);
                                            break;
                                    }
                                } else if (xAxis < metrics1.widthPixels / 2 && yAxis > metrics1.heightPixels - 250) {
                                    switch (i) {
                                        case 1:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 17);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 145);
                                            btn.setImageResource(R.drawable.video);
                                            break;

                                        case 2:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 57);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 125);
                                            btn.setImageResource(R.drawable.audio);
                                            break;

                                        case 3:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 90);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 95);
                                            btn.setImageResource(R.drawable.camera);
                                            break;

                                        case 4:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 115);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 60);
                                            btn.setImageResource(R.drawable.screenshot_clr);
                                            break;

                                        case 5:
                                            params.x = xAxis + Constants.pxFromDp(getApplicationContext(), 125);
                                            params.y = yAxis - Constants.pxFromDp(getApplicationContext(), 17);
                                            btn.setImageResource(R.drawable.gallerybox);
                                            break;
                                    }
                                }

                                // Each button is a separate window, which is why
                                // createHideItemAnimator removes them one at a time.
                                windowManager.addView(btn, params);
                                mainBtnsAr.add(btn);
                                // Set inside the loop but read only after it, so the menu counts
                                // as open once the first button has been added.
                                isHide = false;
                            }
                        } else {
                            // Tapping while the menu is open closes it and restores the idle icon.
                            if (!isHide) {
                                createHideItemAnimator();
                                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
                            }
                        }
                    }

                }
            });
            // Receives this service three times. The service implements both FloatingViewListener
            // and MoveDetector, whose callbacks are onFinishFloatingView and onDragStart below.
            mFloatingViewManager = new FloatingViewManager(this, this, this);
            mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
            mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);
            final FloatingViewManager.Options options = new FloatingViewManager.Options();
            // A 15 dp margin scaled by screen density, for example 45 px at density 3.
            options.overMargin = (int) (15 * metrics1.density);
            mFloatingViewManager.addViewToWindow(myView, options);
            // An empty recorder string leaves the layout's default button visibility in place.
            startForeground(NOTIFICATION_ID, createNotification(""));
        }
        return START_STICKY;
    }

    /**
     * Removes the floating icon's windows, the menu buttons and the backdrop through removeChatHead
     * before the service ends.
     */
    @Override
    public void onDestroy() {
        removeChatHead();
        super.onDestroy();
    }

    /**
     * Started service only. Returning null means clients cannot bind, so LocalBinder below is not
     * handed out from here.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Listener callback from the floating view library. It applies the same rule as Close_App:
     * during a recording it only shows a toast, and otherwise it stops the service.
     */
    @Override
    public void onFinishFloatingView() {
        if (StartAudio.equals("start") || StartVideo.equals("start")) {
            Toast.makeText(this, "Media Player running", Toast.LENGTH_SHORT).show();
            final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(it);
        }
        else {
            if(StartAudio.equals("stop")||StartVideo.equals("stop")) {
                final Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);
                stopSelf();
            }
        }
    }

    /**
     * The null check and reset make a second call do nothing, and clearing the field lets a later
     * action-less start build the overlay again.
     */
    private void removeChatHead() {
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            createHideItemAnimator();
            windowManager.removeView(backroundView);
            mFloatingViewManager = null;
        }
    }

    /**
     * Builds a fresh custom layout on every call and shows or hides its buttons according to the
     * recorder mode. Screen_Recorder leaves only stop, Audio_Recording shows stopAudio, and
     * Reset_Recorder and Audio_Recording_Stop bring back the start and gallery buttons. Any other
     * value, including the empty string, keeps the layout's own defaults. Callers cancel the old
     * notification and pass the result to startForeground.
     */
    public Notification createNotification(String recorder)
    {
        content_custom = new RemoteViews(getPackageName(), R.layout.custom_notification);
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon).setContent(content_custom);
        localBuilder.setWhen(System.currentTimeMillis());
        localBuilder.setAutoCancel(true);
        localBuilder.setSmallIcon(R.drawable.videonew);
        localBuilder.setCustomBigContentView(content_custom);
        final Bitmap icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.app_icon);
        localBuilder.setLargeIcon(icon);
        // Every notification button sends one of these intents back to this service, where
        // onStartCommand dispatches it by action.
        Intent intentStartVideo = new Intent(this, ChatHeadService.class);
        Intent intentStopVideo = new Intent(this, ChatHeadService.class);
        Intent intentGallery = new Intent(this, ChatHeadService.class);
        Intent intentStartAudio = new Intent(this, ChatHeadService.class);
        Intent intentStopAudio = new Intent(this, ChatHeadService.class);
        Intent intentCloseApp = new Intent(this, ChatHeadService.class);
        Intent intentStopImageCapturing = new Intent(this, ChatHeadService.class);
        intentStartVideo.setAction("Start_Recording");
        if (recorder.equals("Screen_Recorder")) {
            content_custom.setViewVisibility(R.id.stop, View.VISIBLE);
            content_custom.setViewVisibility(R.id.gallery, View.GONE);
            content_custom.setViewVisibility(R.id.start_audio, View.GONE);
            content_custom.setViewVisibility(R.id.start, View.GONE);
        }
        intentStopVideo.setAction("Stop_Recording");
        if(recorder.equals("Reset_Recorder")){
            content_custom.setViewVisibility(R.id.stop, View.GONE);
            content_custom.setViewVisibility(R.id.gallery, View.VISIBLE);
            content_custom.setViewVisibility(R.id.start_audio, View.VISIBLE);
            content_custom.setViewVisibility(R.id.stopImageCapturing, View.GONE);
            content_custom.setViewVisibility(R.id.start, View.VISIBLE);
        }
        if(recorder.equals("stop_capturing")){
            content_custom.setViewVisibility(R.id.gallery, View.GONE);
            content_custom.setViewVisibility(R.id.start, View.GONE);
            content_custom.setViewVisibility(R.id.stopAudio, View.GONE);
            content_custom.setViewVisibility(R.id.closeApp, View.VISIBLE);
            content_custom.setViewVisibility(R.id.start_audio, View.GONE);
            content_custom.setViewVisibility(R.id.stopImageCapturing, View.VISIBLE);
        }

        if(recorder.equals("Audio_Recording")){
            content_custom.setViewVisibility(R.id.gallery, View.GONE);
            content_custom.setViewVisibility(R.id.start, View.GONE);
            content_custom.setViewVisibility(R.id.stopAudio, View.VISIBLE);
            content_custom.setViewVisibility(R.id.start_audio, View.GONE);
        }
        if(recorder.equals("Audio_Recording_Stop")){
            content_custom.setViewVisibility(R.id.gallery, View.VISIBLE);
            content_custom.setViewVisibility(R.id.start, View.VISIBLE);
            content_custom.setViewVisibility(R.id.stopAudio, View.GONE);
            content_custom.setViewVisibility(R.id.start_audio, View.VISIBLE);
        }
        intentGallery.setAction("Gallery");
        intentStartAudio.setAction("Start_Audio");
        intentStopAudio.setAction("Stop_Audio_recording");
        intentCloseApp.setAction("Close_App");
        intentStopImageCapturing.setAction("Stop_Image_Captiring");
        // Five of these pending intents share request code 3. They stay distinct because
        // PendingIntent matching also compares the intent's action, and FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing match.
        PendingIntent pendingIntentStartVideo = PendingIntent.getService(getApplicationContext(), 1, intentStartVideo, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentStopVideo = PendingIntent.getService(getApplicationContext(), 2, intentStopVideo, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentGallery = PendingIntent.getService(getApplicationContext(), 3, intentGallery, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentStartAudio = PendingIntent.getService(getApplicationContext(), 3, intentStartAudio, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentStopAudio = PendingIntent.getService(getApplicationContext(), 3, intentStopAudio, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentCloseApp = PendingIntent.getService(getApplicationContext(), 3, intentCloseApp, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentStopImageCapturing= PendingIntent.getService(getApplicationContext(), 3, intentStopImageCapturing, PendingIntent.FLAG_UPDATE_CURRENT);
        content_custom.setOnClickPendingIntent(R.id.start, pendingIntentStartVideo);
        content_custom.setOnClickPendingIntent(R.id.stop, pendingIntentStopVideo);
        content_custom.setOnClickPendingIntent(R.id.gallery, pendingIntentGallery);
        content_custom.setOnClickPendingIntent(R.id.start_audio, pendingIntentStartAudio);
        content_custom.setOnClickPendingIntent(R.id.stopAudio, pendingIntentStopAudio);
        content_custom.setOnClickPendingIntent(R.id.closeApp, pendingIntentCloseApp);
        content_custom.setOnClickPendingIntent(R.id.stopImageCapturing, pendingIntentStopImageCapturing);
        return localBuilder.build();
    }

    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Runs no animation. It removes each menu button's window, ignores any error from a removal,
     * hides the backdrop and marks the menu closed. Callers also invoke it when no menu is open,
     * in which case the list is empty and only the backdrop and flag change.
     */
    private void createHideItemAnimator() {
        for (int i = 0; i < mainBtnsAr.size(); i++) {
            try {
                windowManager.removeView(mainBtnsAr.get(i));
            } catch (Exception e) {
            }
        }
        backroundView.setVisibility(View.GONE);
        isHide = true;
    }

    /**
     * Handles the five fan-out buttons by parsing the tag set when they were built: 1 screen
     * capture, 2 microphone, 3 camera, 4 screenshot, 5 gallery.
     */
    @Override
    public void onClick(final View v) {
        int position = Integer.parseInt(v.getTag().toString());
        if (position == 1) {
            // KITKAT or lower means below API 21, the same limit as the Lollipop check in
            // Start_Recording.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                Toast.makeText(this, "Android version not compatible with screen casting", Toast.LENGTH_SHORT).show();
            } else {
                if (countDownTimerforTansparent != null) {
                    countDownTimerforTansparent.cancel();
                }
                StartVideo = "start";
                Intent i=new Intent();
                recordFlag = false;
                i.setClass(this, AudioVideo_File_List.class);
                i.putExtra("StartVideo",StartVideo);
                i.putExtra("startFlag",startTheVideo);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nManager.cancel(NOTIFICATION_ID);
                startForeground(NOTIFICATION_ID, createNotification("Screen_Recorder"));
                startActivity(i);
                createHideItemAnimator();
                myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
            }
        } else if (position == 2) {
            if (countDownTimerforTansparent != null) {
                countDownTimerforTansparent.cancel();
            }
            // Set here as well as in the Start_Audio branch that the self-sent intent reaches,
            // because startService is delivered later and the icon should see the running state at
            // once.
            StartAudio = "start";
            Intent intentStartAudio = new Intent(this, ChatHeadService.class);
            intentStartAudio.setAction("Start_Audio");
            startService(intentStartAudio);
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancel(NOTIFICATION_ID);
            // Handling Start_Audio rebuilds the notification again, so this one is replaced once
            // that intent arrives.
            startForeground(NOTIFICATION_ID, createNotification("Audio_Recording"));
            recordFlag = false;
            createHideItemAnimator();
            // The Start_Audio branch later switches the icon to the cancel drawable, replacing
            // this idle one.
            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
        } else if (position == 3) {
            if (countDownTimerforTansparent != null) {
                countDownTimerforTansparent.cancel();
            }
            Intent intentCamera = new Intent();
            intentCamera.setClass(this, Camera_Recording_Activity.class);
            // Clears any existing task for the camera activity before it starts fresh in a new
            // one.
            intentCamera.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            recordFlagVideo = false;
            startActivity(intentCamera);
            Toast.makeText(getApplicationContext(),"In Progress : ",Toast.LENGTH_SHORT).show();
            createHideItemAnimator();
            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
        }
        else if(position == 4){
            if (countDownTimerforTansparent != null) {
                countDownTimerforTansparent.cancel();
            }
            // Hands off to the Start_Image_Captiring branch, which holds the API check and
            // launches ScreenShotActivity.
            Intent intentStartImageCapturing = new Intent(this, ChatHeadService.class);
            intentStartImageCapturing.setAction("Start_Image_Captiring");
            startService(intentStartImageCapturing);
            createHideItemAnimator();
            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
        }
        else if (position == 5) {
            // Same effect as the Gallery action, but without the toast or cancelling the idle
            // timer.
            Intent intentGallery=new Intent();
            intentGallery.setClass(this, MainActivity_all.class);
            intentGallery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentGallery);
            createHideItemAnimator();
            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
        }


    }

    /**
     * Called when a drag begins. It restores the 47 dp size and closes an open menu, and when idle
     * it starts a shorter 15-second idle timer. During a recording the cancel drawable stays and
     * no timer starts.
     */
    @Override
    public void onDragStart() {
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(Constants.pxFromDp(getApplicationContext(), 47), Constants.pxFromDp(getApplicationContext(), 47));
        myView.setLayoutParams(parms);
        if (countDownTimerforTansparent != null) {
            countDownTimerforTansparent.cancel();
        }
        if (mainBtnsAr.size() != 0) {
            createHideItemAnimator();
        }
        if (StartAudio.equals("start") || StartVideo.equals("start")) {
            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
        } else {
            myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon));
            countDownTimerforTansparent = new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long l) {
                }
                @Override
                public void onFinish() {
                    if (StartAudio.equals("start") || StartVideo.equals("start")) {
                        myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancell));
                    } else {
                        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(Constants.pxFromDp(getApplicationContext(), 42), Constants.pxFromDp(getApplicationContext(), 42));
                        myView.setLayoutParams(parms);
                        myView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_trans_new));
                    }
                    createHideItemAnimator();
                    iconvalue = false;
                }
            }.start();
        }
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: source, output format, encoder
     * settings, output file, then prepare and start. On Jelly Bean and later it uses HE-AAC at 48
     * kbit/s, otherwise AAC at 64 kbit/s, both sampled at 16 kHz into an MPEG-4 container.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            mRecorder.setAudioEncodingBitRate(48000);
        } else {
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(64000);
        }
        mRecorder.setAudioSamplingRate(16000);

        mOutputFile = getOutputFile();
        mRecorder.setOutputFile(mOutputFile.getAbsolutePath());

        // If prepare throws, the exception is dropped and the label is not shown; the countdown
        // below starts either way, and the stop that follows drops the recorder.
        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = SystemClock.elapsedRealtime();
            setupTextView("00:00");
        } catch (final IOException e) {
            // ignore exception

        }
        // Same minutes:seconds countdown as Show_Timer; with 65000 ms left it shows "01:05".
        countDownTimerForDuration = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                String hms = String.format(FORMAT, TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                text.setText(hms.substring(3));
            }
            public void onFinish() {
                if(countDownTimerForDuration!=null){
                    countDownTimerForDuration.cancel();
                }
            }
        }.start();
    }

    /**
     * Stops and releases the recorder only when one exists, then records the path and saves the
     * file's details. ToPlayAudio then opens, carrying whatever voiceStoragePath holds, unless the
     * stop failed because nothing was recorded.
     */
    protected void stopRecording(boolean saveFile) {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any sound was captured, or the recorder never started: the
                // unfinished file is dropped, and neither a row nor the player follows.
                mRecorder.release();
                mRecorder = null;
                mOutputFile.delete();
                text.setVisibility(View.GONE);
                return;
            }
            mRecorder.release();
            // Setting the field to null makes a second stop skip the recorder calls.
            mRecorder = null;
            mStartTime = 0;
            voiceStoragePath = mOutputFile.getAbsolutePath();
            addDataBase();
        }

        Intent i=new Intent();
        recordFlag = false;
        i.setClass(this, ToPlayAudio.class);
        i.putExtra("video_path", voiceStoragePath);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    /**
     * Puts recordings under CapIt/micrecord on external storage, creating the folders if they are
     * missing. Each file is named record- followed by the current epoch milliseconds and
     * .mp3.
     */
    private File getOutputFile() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS",
                Locale.US);
        final File mFileParent = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/CapIt/" + "micrecord" + "/");
        if (!mFileParent.exists()) {
            mFileParent.mkdirs();
        }
        final File mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/CapIt/"+"micrecord"+"/"+
                "record-" + System.currentTimeMillis() + ".mp3");
        return mFile;
    }
    /**
     * Reads the saved file's size and duration, formats them into a UserData row, inserts the row
     * through dbHelper and then posts Make_Icon_Transparent and Hide_Timer back to the service.
     * voiceStoragePath must point to a finished file, because the metadata retriever opens it.
     */
    public void addDataBase(){
        Toast.makeText(this,"Please wait",Toast.LENGTH_SHORT).show();
        userData = new UserData();
        try {
            File file = new File(voiceStoragePath);
            // File.length returns 0 for a missing file rather than throwing, so the catch covers
            // only other failures.
            length = file.length();
            System.out.println("File Path : " + file.getPath() + ", File size : " + length + " KB");
        } catch (Exception e) {
            System.out.println("File not found : " + e.getMessage() + e);
        }
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(voiceStoragePath);
        String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Example: 125000 ms gives seconds "5" and minutes "2", so the single-digit branch
        // produces "02:05 sec".
        long timeInmillisec = Long.parseLong( time );
        String seconds = String.valueOf((timeInmillisec % 60000)/1000);
        String minutes =    String.valueOf(timeInmillisec / 60000);
        if (seconds.length()==1){
            userData.duration = "0"+minutes+":0"+seconds+" sec";
        }else{
            userData.duration = "0"+minutes+":"+seconds+" sec";
        }
        Log.v("minutes",minutes);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        userData.name = Uri.parse(voiceStoragePath).getLastPathSegment();
        userData.path = voiceStoragePath;
        // Bytes to megabytes, cut to four characters. For example, 3000000 bytes is about
        // 2.861023, shown as "2.86", and 2621440 bytes is 2.5, shown as "2.5 ". The added space
        // ensures at least four characters, because a float's text always has a digit, a point and
        // a digit.
        userData.size = (length / 1024/1024+" ").substring(0, 4);
        Log.d("data", userData.name + "  " + voiceStoragePath + "   " + length + "KB  " + seconds + "milliseconds");
        dbHelper.insertUserDetailREcording(userData);
        // These self-sent intents arrive later through onStartCommand, after this method has
        // returned.
        Intent intent = new Intent(this, ChatHeadService.class);
        intent.setAction("Make_Icon_Transparent");
        startService(intent);

        text.setVisibility(View.GONE);
        Intent intentToHideTimer = new Intent(this, ChatHeadService.class);
        intentToHideTimer.setAction("Hide_Timer");
        startService(intentToHideTimer);
    }

    /**
     * Builds a playback dialog for the audio at path. Play resets mediaPlayer and prepares it
     * asynchronously, then starts playback and a thread that copies the position into the seek bar
     * until the end. Dragging the bar seeks, share sends the file through a chooser, and close
     * stops playback and dismisses the dialog. mediaPlayer must already exist before play or seek
     * is used.
     */
    public void openDialog(final String path) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.audio_dialog);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        ImageButton removeAudioImagebutton = (ImageButton) dialog.findViewById(R.id.removeAudioImagebutton);
        ImageButton closeDialogImageButton = (ImageButton) dialog.findViewById(R.id.closeDialogImageButton);
        ImageButton playVideoImageButton = (ImageButton) dialog.findViewById(R.id.playVideoImageButton);
        ImageButton share = (ImageButton) dialog.findViewById(R.id.share);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playVideoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    mediaPlayer.reset();
                    Uri myUri = Uri.parse(path);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(ChatHeadService.this,myUri);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // The listener is attached after prepareAsync, and the seek bar's maximum is taken
                // from the duration only once preparation completes.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        seekBar.setMax(mediaPlayer.getDuration());
                        mediaPlayer.start();
                        Runnable mUpdateTimeTask = new Runnable() {
                            public void run() {
                                // Polls without pausing until the position reaches the duration,
                                // setting the bar's progress from this background thread.
                                while (mp!=null&&mp.getCurrentPosition()<mp.getDuration()){
                                    seekBar.setProgress(mp.getCurrentPosition());
                                }
                            }
                        };
                        new Thread(mUpdateTimeTask).start();
                    }
                });
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("audio/*");
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///" + path));
                startActivity(Intent.createChooser(sharingIntent, "Share video File").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        closeDialogImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback if a player exists; the dialog is dismissed on both paths.
                if (mediaPlayer!=null){
                    mediaPlayer.stop();
                }
                else if (mediaPlayer==null){
                    dialog.dismiss();
                }

                dialog.dismiss();

            }
        });
        dialog.show();
        // The dialog is not cancellable, so only the close button dismisses it.
        dialog.setCancelable(false);
    }

    /**
     * Creates a new player, loads the file at path and prepares it synchronously before starting; a failure in
     * setDataSource or prepare is only printed.
     */
    private void playLastStoredAudioMusic(String path) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
    }

    /**
     * Releases the player once it is no longer playing; mediaPlayer must be non-null when this is
     * called.
     */
    private void mediaPlayerPlaying() {
        if (!mediaPlayer.isPlaying()) {
            stopAudioPlay();
        }
    }

    /**
     * Stops, releases and sets the shared player to null, so a later call does nothing.
     */
    private void stopAudioPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Shows the countdown label with the given text in a fixed colour; the timers then overwrite
     * the text on each tick.
     */
    private void setupTextView(String label) {
        text.setVisibility(View.VISIBLE);
        text.setText(label);
        text.setTextColor(Color.parseColor("#E84C3D"));
    }

    public class NotiFicationReciever extends BroadcastReceiver {
        public static final String ACTION_REFRESH_SUBWAY_ALARM = "com.x.ACTION_REFRESH_SUBWAY_ALARM";
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    /**
     * Would give a binder holder the running service instance, but onBind returns null, so this
     * binder is not handed out there.
     */
    public class LocalBinder extends Binder {
        public ChatHeadService getService() {
            return ChatHeadService.this;
        }
    }
    /**
     * Shows the interstitial only after it has finished loading; interstitial must be assigned
     * before this is called.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
