/*
 * Records microphone audio to voiceStoragePath, saves it as a database row, and plays it back in a
 * dialog with a seek bar. Creating the activity sets Constants.videoList and starts AudioService
 * with a "Start_Audio" extra. Recording runs initializeMediaRecord, then startAudioRecording, then
 * stopAudioRecording, which calls addDataBase, which opens the playback dialog. The dialog
 * buttons, the seek bar callbacks and the dismiss listener all share mediaPlayer, handler and
 * runnable. The runnable updates the bar once a second, and both places that drop the player first
 * remove it from the handler.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.it.clipper.R;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.service.AudioService;

public class Record_Audio_Activity extends Activity implements SeekBar.OnSeekBarChangeListener
        , MediaPlayer.OnSeekCompleteListener {
    /**
     * Created with the activity on the main thread, so the progress runnable runs there and may
     * touch the seek bar.
     */
    final Handler handler = new Handler();
    /**
     * The recorder's output file. The same path is later read for the database row, for playback
     * and for sharing, so it must be set before initializeMediaRecord.
     */
    String voiceStoragePath;
    private Button matchButton;
    private MediaRecorder mediaRecorder;
    private Button recordingButton, stopButton, playButton;
    MediaPlayer mediaPlayer;
    UserData userData;
    DbHelper dbHelper;


    /**
     * dur is the recording length in milliseconds; length is the file size in KB.
     */
    long dur, length;
    static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    /**
     * One Random shared by all instances. generateVoiceFilename picks each letter from LETTERS
     * with it.
     */
    static Random rnd = new Random();

    /**
     * Replaced by each openDialog call. It reads mediaPlayer, so it must be removed from the
     * handler before the player is released.
     */
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record__audio_);
        Constants.videoList = "audioList";
        hasSDCard();

        dbHelper = DbHelper.getInstance(getApplicationContext());

        Intent i = new Intent(Record_Audio_Activity.this, AudioService.class).putExtra("Start_Audio", "Start_Audio");
        startService(i);
    }


    /**
     * Reads the recorded file's size and duration and stores them with its name and path as a new
     * database row, then opens the playback dialog for that file.
     */
    public void addDataBase() {
        userData = new UserData();


        try {
            File file = new File(voiceStoragePath);

            length = file.length();
            // Integer division by 1024 turns bytes into whole KB: 5000 bytes gives 4, and anything
            // under 1024 bytes gives 0.
            length = length / 1024;
            System.out.println("File Path : " + file.getPath() + ", File size : " +
                    length + " KB");
        } catch (Exception e) {
            System.out.println("File not found : " + e.getMessage() + e);
        }


        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(voiceStoragePath);
        String time = metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.v("time", time);
        // The metadata duration is a string of milliseconds, such as "125000".
        dur = Long.parseLong(time);

        // Whole seconds are kept: 125000 ms gives "125".
        String seconds=String.valueOf((dur / 1000));

        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The name is the last path segment, so /sdcard/rec/abc.3gp gives "abc.3gp".
        userData.name = Uri.parse(voiceStoragePath).getLastPathSegment();
        userData.path = voiceStoragePath;
        userData.size = String.valueOf(length);
        userData.duration = seconds;
        Log.d("data", userData.name + "  " + voiceStoragePath + "   " + length + "KB  " + seconds + "milliseconds");
        dbHelper.insertUserDetailREcording(userData);

        openDialog(voiceStoragePath);
    }

    /**
     * Builds a title-less dialog for playing the file at path. The seek bar reports to this
     * activity's listener methods, and the progress runnable is recreated for this dialog's bar.
     */
    public void openDialog(final String path) {
        final Dialog dialog = new Dialog(Record_Audio_Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.audio_dialog);
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        final ImageButton removeAudioImagebutton = (ImageButton) dialog.findViewById(R.id.removeAudioImagebutton);
        final ImageButton closeDialogImageButton = (ImageButton) dialog.findViewById(R.id.closeDialogImageButton);
        final ImageButton playVideoImageButton = (ImageButton) dialog.findViewById(R.id.playVideoImageButton);

        runnable = new Runnable() {
            @Override
            public void run() {

                // Progress and max are both in milliseconds, so a user drag maps straight to
                // mediaPlayer.seekTo.
                int mCurrentPosition = mediaPlayer.getCurrentPosition();

                int mDuration = mediaPlayer.getDuration();

                seekBar.setProgress(mCurrentPosition);

                seekBar.setMax(mDuration);

                // Reposts itself every second until handler.removeCallbacks drops it.
                handler.postDelayed(this, 1000);


            }
        };

        playVideoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh player; mediaPlayerPlaying then releases it if playback did not
                // actually begin.
                playLastStoredAudioMusic(path, seekBar);
                mediaPlayerPlaying();
            }
        });
        closeDialogImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        removeAudioImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a share chooser for the recording as an audio stream, using a file URI of
                // voiceStoragePath.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("audio/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + voiceStoragePath));
                Record_Audio_Activity.this.startActivity(Intent.createChooser(sharingIntent, "Share video File"));

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // The tick is removed first so it cannot read a player that is being released.
                handler.removeCallbacks(runnable);

                if (mediaPlayer != null) {
                    // Only a playing player is stopped. Both branches reset and release it, and
                    // the null lets the seek bar callbacks see that no player is left.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    } else {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                }
            }
        });

        dialog.show();
    }


    /**
     * Returns len random lowercase letters; for len 5, five letters each picked from the 26 in
     * LETTERS.
     */
    private String generateVoiceFilename(int len) {

        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(LETTERS.charAt(rnd.nextInt(LETTERS.length())));
        }

        return sb.toString();
    }

    /**
     * Needs initializeMediaRecord to have run first. prepare must come before start. If prepare or
     * start throws an IOException, the stack trace is printed and the buttons still switch to the
     * recording state.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void startAudioRecording() {

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordingButton.setBackgroundResource(R.drawable.record_grey);

        } catch (IOException e) {
            e.printStackTrace();
        }
        recordingButton.setEnabled(false);
        stopButton.setEnabled(true);
    }

    /**
     * The recorder is stopped and released before addDataBase reads the file's size and duration.
     * addDataBase runs even when no recorder was active.
     */
    private void stopAudioRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            stopButton.setBackgroundResource(R.drawable.pausegrey);
            recordingButton.setBackgroundResource(R.drawable.audio_white);
        }
        stopButton.setEnabled(false);
        playButton.setEnabled(true);
        addDataBase();
    }

    /**
     * Creates, prepares and starts a new player for path. The first progress tick runs one second
     * later. When playback completes, the player and the bar rewind to 0, but the tick keeps
     * running.
     */
    private void playLastStoredAudioMusic(final String path, final SeekBar seekBar) {
        // A player from an earlier tap is stopped and released, with its progress tick.
        stopAudioPlay();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.seekTo(0);
                seekBar.setProgress(0);
            }
        });


        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // prepare is synchronous, so start runs only after the file has been loaded.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.start();

        handler.postDelayed(runnable, 1000);

        // The record and play buttons are set only where a layout gives them.
        if (recordingButton != null) {
            recordingButton.setEnabled(true);
            playButton.setEnabled(false);
        }

    }

    /**
     * Removes the tick before releasing so the runnable never calls a released player. Safe to
     * call when no player exists.
     */
    private void stopAudioPlay() {

        handler.removeCallbacks(runnable);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only logs whether external storage is mounted; nothing depends on the result.
     */
    private void hasSDCard() {
        boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            System.out.println("There is SDCard");
        } else {
            System.out.println("There is no SDCard");
        }
    }

    /**
     * Called right after playback starts and needs mediaPlayer to be non-null. If the player is
     * not playing, it is released and the tick is cancelled.
     */
    private void mediaPlayerPlaying() {
        if (!mediaPlayer.isPlaying()) {
            stopAudioPlay();
        }
    }

    /**
     * MediaRecorder needs this order: audio source, then output format, then encoder, then output
     * file, all before prepare.
     */
    private void initializeMediaRecord() {
        mediaRecorder = new MediaRecorder();

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(voiceStoragePath);
    }


    /**
     * Only user changes seek the player. The runnable's setProgress calls arrive with fromUser
     * false, so they do not seek back. Any exception is swallowed.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

        try {
            // With no player the bar goes back to the start.
            if (mediaPlayer == null) {
                if (mediaPlayer == null) {
                    Toast.makeText(getApplicationContext(), "Media is not running", Toast.LENGTH_SHORT).show();
                    seek.setProgress(0);

                }
            } else if (fromUser) {
                // this is when actually seekbar has been seeked to a new position
                mediaPlayer.seekTo(progress);

            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
        // Stops the once-a-second update so it does not move the thumb while the user drags it.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // Seeks to where the drag ended, then resumes updates, when there is a player.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo(seek.getProgress());
        // Updates resume one second after the seek.
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

}
