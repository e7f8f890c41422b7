/*
 * Runs the app's capture jobs end to end over the Device shadows: screen, microphone and camera
 * recording, screenshots and the Video_Recording screen. Each job is checked by the rows DbHelper
 * stores, the files under the storage root and the screens opened afterwards. Most tests start
 * ChatHeadService with chatHead() and trigger a job with a tagged view or a notification button.
 * The test then plays the host: feed() passes the app's service intents back to the chat-head,
 * opened() starts the activity it asked for, answer() delivers a consent or capture result, and
 * lasts() gives a new file its duration. The fields chat, startId, seen, screen and video carry
 * that state between helpers, and created() relies on seen to report only files written since its
 * last call.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.it.clipper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.recruit_lifestyle.Clipper.Fresh;
import jp.co.recruit_lifestyle.Clipper.GridViewFiles.GridItemView;
import jp.co.recruit_lifestyle.Clipper.service.AudioService;
import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.co.recruit_lifestyle.Clipper.Fresh.idle;
import static jp.co.recruit_lifestyle.Clipper.Fresh.started;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Recorder.class, Device.MediaProvider.class, Device.FrameImage.class})
public class RecordingJobsTest {
    private Application app;
    private File root;
    // The running chat-head; feed, send and shade all go through this controller, so chatHead()
    // must come first.
    private ServiceController<ChatHeadService> chat;
    // Increases with every startCommand so each delivery carries a new start id.
    private int startId;
    // Files created() has already returned, so each call reports only a newer one.
    private final Set<File> seen = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        Fresh.process();
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
    }

    /** Screen recording: menu button 1 stopped by an icon tap, the notification's start by the cap; the 5.1 warning shows twice at most. */
    @Test
    public void screenRecordingStoresRowsAndOpensVideoDialog() throws Exception {
        // With is_first at 1 the first recording shows the warning and the second does not; after
        // both it reads 2.
        app.getSharedPreferences("my_preferences", 0).edit().putInt("is_first", 1).commit();
        chatHead();
        // Tag "1" picks screen recording.
        chat.get().onClick(tagged("1"));
        File first = recordScreen(true, 125000);
        // An icon tap while recording makes the chat-head ask AudioVideo_File_List to stop with
        // startFlag stopTheVideo; that intent is redelivered to the same screen.
        icon().performClick();
        feed();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("stopTheVideo", back.getStringExtra("startFlag"));
        screen.newIntent(back).restart().resume();
        idle(500);
        showsVideoDialog(first);
        feed();
        // After the stop the timer label is hidden and the icon is the app icon again.
        assertEquals(View.GONE, icon().findViewById(R.id.textt).getVisibility());
        assertEquals(R.drawable.app_icon, shadowOf(icon().getBackground()).getCreatedFromResId());

        // The second recording starts from the notification; no warning this time, and
        // idle(300000) reaches the five-minute cap that stops it.
        shade(R.id.start).performClick();
        feed();
        File second = recordScreen(false, 65000);
        idle(300000);
        showsVideoDialog(second);
        feed();
        assertEquals(2, app.getSharedPreferences("my_preferences", 0).getInt("is_first", 0));
        List<UserData> rows = DbHelper.getInstance(app).getAllVIdeo();
        assertEquals(2, rows.size());
        // The recorder shadow writes 3,000,000 bytes, and 3000000 / 1048576 = 2.861 MB; 125000 ms
        // reads as 02:05 and 65000 ms as 01:05. The older row comes second.
        assertRow(rows.get(1), first, "2.861", "02:05 sec");
        assertRow(rows.get(0), second, "2.861", "01:05 sec");
        assertEquals(R.drawable.app_icon, shadowOf(icon().getBackground()).getCreatedFromResId());
    }

    /** Screen recording: refused consent tells the chat-head, which goes back to idle; nothing is stored. */
    @Test
    public void refusedConsentLeavesChatHeadIdle() throws Exception {
        chatHead();
        shade(R.id.start).performClick();
        feed();
        screen = opened(AudioVideo_File_List.class);
        idle(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling consent finishes the screen; once fed, the chat-head is idle, with the app
        // icon, start shown and stop hidden.
        answer(screen.get(), Activity.RESULT_CANCELED, null);
        assertTrue(screen.get().isFinishing());
        feed();
        assertEquals(R.drawable.app_icon, shadowOf(icon().getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, shade(R.id.start).getVisibility());
        assertEquals(View.GONE, shade(R.id.stop).getVisibility());

        // Video_Recording also refuses: it tells ChatHeadService with the action Not_Started, and
        // no row is stored.
        ActivityController<Video_Recording> video = Robolectric.buildActivity(Video_Recording.class).setup();
        idle(1000);
        answer(video.get(), Activity.RESULT_CANCELED, null);
        assertTrue(video.get().isFinishing());
        Intent told = shadowOf(app).getNextStartedService();
        assertEquals("Not_Started", told.getAction());
        assertEquals(0, DbHelper.getInstance(app).getAllVIdeo().size());
    }

    /** Microphone: menu button 2 stopped by an icon tap, the notification's start by the 5-minute cap. */
    @Test
    public void microphoneRecordingStoresRowsAndPlaysThem() throws Exception {
        chatHead();
        // Tag "2" picks the microphone.
        chat.get().onClick(tagged("2"));
        File first = recordMicrophone(125000);
        icon().performClick();
        feed();
        assertPlayed(first);
        shade(R.id.start_audio).performClick();
        // Started from the notification; idle(300000) passes the five-minute limit, so the row
        // reads 05:00.
        File second = recordMicrophone(300000);
        idle(300000);
        feed();
        assertPlayed(second);
        List<UserData> rows = DbHelper.getInstance(app).getAllREcording();
        assertEquals(2, rows.size());
        // The same 3,000,000 bytes kept to two decimals here: 2.86.
        assertRow(rows.get(1), first, "2.86", "02:05 sec");
        assertRow(rows.get(0), second, "2.86", "05:00 sec");
    }

    /** Microphone: stopped at once, or with no folder to write in, a recording saves and plays nothing, and the chat-head goes back to idle. */
    @Test
    public void microphoneRecordingWithNothingRecordedSavesNothing() throws Exception {
        chatHead();
        chat.get().onClick(tagged("2"));
        feed();
        // The recorder has started, so its output file is there.
        File file = created(new File(root, "CapIt/micrecord"), ".mp3");
        // Tapped within the Recorder shadow's 100 ms, stop fails, and the file must be gone
        // afterwards.
        icon().performClick();
        feed();
        assertFalse(file.exists());
        // Replaces the micrecord folder with an empty file of the same name, so the Recorder
        // shadow's prepare finds no folder and fails.
        assertTrue(file.getParentFile().delete());
        Device.write(file.getParentFile(), 0);
        shade(R.id.start_audio).performClick();
        feed();
        idle(1000);
        icon().performClick();
        feed();
        // Neither attempt stores a row or opens a player, and the chat-head shows idle.
        assertEquals(0, DbHelper.getInstance(app).getAllREcording().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, icon().findViewById(R.id.textt).getVisibility());
        assertEquals(View.VISIBLE, shade(R.id.start_audio).getVisibility());
    }

    /** Record_Audio_Activity -> AudioService -> chat-head up and recording from the microphone. */
    @Test
    public void recordAudioScreenStartsMicrophoneThroughAudioService() throws Exception {
        Robolectric.buildActivity(Record_Audio_Activity.class).setup();
        // The activity starts AudioService, which must stop itself; the next started service
        // intent is then run as the chat-head.
        ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(shadowOf(audio.get()).isStoppedBySelf());
        chat = Robolectric.buildService(ChatHeadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, ++startId);
        File file = recordMicrophone(125000);
        icon().performClick();
        feed();
        assertPlayed(file);
        assertRow(DbHelper.getInstance(app).getAllREcording().get(0), file, "2.86", "02:05 sec");
    }

    /** Record_Audio_Activity's playback dialog: the row keeps whole minutes; a second play replaces the first player; the bar seeks; another dialog closes. */
    @Test
    public void recordAudioDialogPlaysSeeksAndCloses() throws Exception {
        // addDataBase reads the duration lasts registered, 125000 ms, and stores "125".
        Record_Audio_Activity screen = Robolectric.buildActivity(Record_Audio_Activity.class).setup().get();
        File file = new File(root, "voice.mp3");
        Device.write(file, 3000000);
        lasts(file, 125000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        screen.voiceStoragePath = file.getPath();
        screen.addDataBase();
        assertEquals("125", DbHelper.getInstance(app).getAllREcording().get(0).duration);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View play = dialog.findViewById(R.id.playVideoImageButton);
        play.performClick();
        MediaPlayer first = screen.mediaPlayer;
        // A second play must release the first player, seen as its END state.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBar);
        // A user move of the bar to 60000 seeks the current player to 60000 ms once the looper
        // runs.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        idle(0);
        assertEquals(60000, screen.mediaPlayer.getCurrentPosition());
        // Dismissing, reopening and dismissing again, then idling, must run whatever those left
        // queued without an error.
        dialog.dismiss();
        screen.openDialog(file.getPath());
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
    }

    /** Camera: two clips from the camera app stored and shown; a cancelled capture stores nothing. */
    @Test
    public void cameraClipsStoredAndCancelledCaptureIgnored() throws Exception {
        chatHead();
        // Three captures through one chat-head; only the two OK answers become rows, newest first.
        File first = recordCamera(Activity.RESULT_OK, 125000);
        File second = recordCamera(Activity.RESULT_OK, 65000);
        recordCamera(Activity.RESULT_CANCELED, 0);
        List<UserData> rows = DbHelper.getInstance(app).getAllCamera();
        assertEquals(2, rows.size());
        assertRow(rows.get(1), first, "2.861", "02:05 sec");
        assertRow(rows.get(0), second, "2.861", "01:05 sec");
    }

    /** Screenshots: two screenshots shown in the gallery's grid; refused and stopped captures write nothing. */
    @Test
    public void screenshotsShowInGallery() throws Exception {
        chatHead();
        File dir = new File(root, "CapIt/screenshot");
        // Each shot: tag "4", consent, one frame drawn into the virtual display; the activity
        // finishes and the folder grows by one file.
        for (int shot = 1; shot <= 2; shot++) {
            ActivityController<ScreenShotActivity> c = startScreenshot();
            answer(c.get(), Activity.RESULT_OK, Device.consent());
            Device.drawFrame(c.get());
            assertTrue(c.get().isFinishing());
            assertEquals(shot, dir.listFiles().length);
        }
        // The FrameImage shadow sizes its plane to the display, so the PNG matches the display's
        // width and height.
        Bitmap png = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, png.getWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, png.getHeight());

        // Refused consent finishes the activity; a granted one followed by Stop_Image_Captiring
        // gets no file from a later frame, so the count stays 2.
        ActivityController<ScreenShotActivity> refused = startScreenshot();
        answer(refused.get(), Activity.RESULT_CANCELED, null);
        assertTrue(refused.get().isFinishing());
        ActivityController<ScreenShotActivity> waiting = startScreenshot();
        answer(waiting.get(), Activity.RESULT_OK, Device.consent());
        send("Stop_Image_Captiring");
        // The stop action opens ScreenShotActivity again, and that instance finishes.
        assertTrue(opened(ScreenShotActivity.class).get().isFinishing());
        Device.drawFrame(waiting.get());
        assertEquals(2, dir.listFiles().length);

        // The gallery's grid lists both files, cell 1 showing the path at index 1 of listFiles.
        MainActivity_all gallery = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        TabLayout tabs = (TabLayout) gallery.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        GridItemView cell = (GridItemView) grid.getAdapter().getView(1, null, grid);
        assertEquals(dir.listFiles()[1].getPath(), ((TextView) cell.findViewById(R.id.text)).getText().toString());
    }

    /** Video_Recording: stopped by its button, by the cap and on coming back after the chat-head set recordFlag; VideoDialog acts on the row. */
    @Test
    public void videoRecordingScreenStoresRows() throws Exception {
        // Stopped by its own button; rows from this screen store "0.0 " as size and whole seconds
        // as duration, 125000 ms giving "125 sec".
        File first = startVideoRecording(125000);
        video.get().findViewById(R.id.button).performClick();
        assertRow(DbHelper.getInstance(app).getAllVIdeo().get(0), first, "0.0 ", "125 sec");
        video.destroy();

        File second = startVideoRecording(65000);
        // The cap ends the second recording at 300000 ms; one more second opens VideoDialog.
        idle(300000);
        idle(1000);
        VideoDialog dialog = showsVideoDialog(second);
        // Deleting through the dialog with OK finishes it and leaves one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.removeVideoImgBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(dialog.isFinishing());
        assertEquals(1, DbHelper.getInstance(app).getAllVIdeo().size());
        video.destroy();

        File third = startVideoRecording(5000);
        // The screen is paused, the chat-head sends Finish_VIdeo, and on resume the recording
        // stops and VideoDialog opens.
        video.pause();
        chatHead();
        send("Finish_VIdeo");
        video.resume();
        idle(1000);
        showsVideoDialog(third);
        // Play in VideoDialog opens TrimmerActivity with the newest row's id.
        ShadowDialog.getLatestDialog().findViewById(R.id.playVideoImageButton).performClick();
        Intent trim = shadowOf(app).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        List<UserData> rows = DbHelper.getInstance(app).getAllVIdeo();
        assertEquals(rows.get(0).id, trim.getStringExtra("id"));
        assertRow(rows.get(0), third, "0.0 ", "5 sec");
        video.destroy();
    }

    // The current screen-recording activity, kept so the stop intent can be redelivered to it.
    private ActivityController<AudioVideo_File_List> screen;

    /** Opens AudioVideo_File_List as the chat-head asked, gives consent and lets the recording run. */
    private File recordScreen(boolean warning, int ms) throws Exception {
        screen = opened(AudioVideo_File_List.class);
        assertEquals("startTheVideo", screen.getIntent().getStringExtra("startFlag"));
        idle(1000);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The warning is expected only when asked for.
        assertEquals(warning, shown != null && shown.isShowing());
        if (warning) {
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Pause, result, resume mirror the activity going behind the consent screen and coming
        // back.
        screen.pause();
        answer(screen.get(), Activity.RESULT_OK, Device.consent());
        screen.resume();
        // After 4 s the countdown view must be hidden; the screen then goes to the background.
        idle(4000);
        assertEquals(View.GONE, screen.get().findViewById(R.id.text_countt).getVisibility());
        screen.pause().stop();
        feed();
        TextView label = (TextView) icon().findViewById(R.id.textt);
        // One second in, the icon label counts down from the five-minute cap: 04:59.
        idle(1000);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("04:59", label.getText().toString());
        File file = created(new File(root, "CapIt/screenrecord"), ".mp4");
        lasts(file, ms);
        return file;
    }

    /** Hands the chat-head the start of a microphone recording and checks what the user sees while it runs. */
    private File recordMicrophone(int ms) throws Exception {
        // The chat-head must first receive the start so the recorder creates its file.
        feed();
        File file = created(new File(root, "CapIt/micrecord"), ".mp3");
        TextView label = (TextView) icon().findViewById(R.id.textt);
        idle(1000);
        assertEquals("04:59", label.getText().toString());
        assertEquals(View.VISIBLE, shade(R.id.stopAudio).getVisibility());
        lasts(file, ms);
        return file;
    }

    private void assertPlayed(File file) {
        ToPlayAudio player = opened(ToPlayAudio.class).get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.videoView2));
        // ToPlayAudio's VideoView is playing exactly this file, and the chat-head is idle again.
        assertEquals(Uri.fromFile(file).toString(), view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        assertEquals(View.GONE, icon().findViewById(R.id.textt).getVisibility());
        assertEquals(View.VISIBLE, shade(R.id.start_audio).getVisibility());
    }

    /** Menu button 3, then the camera app's answer. */
    private File recordCamera(int result, int ms) throws Exception {
        // Tag "3" opens Camera_Recording_Activity, which must ask the camera app for a capture
        // limited to 300 (EXTRA_DURATION_LIMIT counts seconds).
        chat.get().onClick(tagged("3"));
        ActivityController<Camera_Recording_Activity> c = opened(Camera_Recording_Activity.class);
        ShadowActivity.IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.intent.getAction());
        assertEquals(300, asked.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File file = created(new File(root, "CapIt/videorecord"), ".mp4");
        // Only an OK answer gets content and a duration; a cancel returns whatever created()
        // found, and no dialog is expected.
        if (result == Activity.RESULT_OK) {
            Device.write(file, 3000000);
            lasts(file, ms);
        }
        shadowOf(c.get()).receiveResult(asked.intent, result, new Intent());
        idle(1000);
        assertTrue(c.get().isFinishing());
        if (result == Activity.RESULT_OK) {
            showsVideoDialog(file);
        }
        return file;
    }

    private ActivityController<ScreenShotActivity> startScreenshot() {
        // Tag "4"; feed() lets the chat-head ask for ScreenShotActivity.
        chat.get().onClick(tagged("4"));
        feed();
        return opened(ScreenShotActivity.class);
    }

    // The Video_Recording controller of the current run, which the test then pauses, resumes or
    // destroys.
    private ActivityController<Video_Recording> video;

    /** Video_Recording after its one-second count, with consent given; returns the file its ScreenRecorder writes. */
    private File startVideoRecording(int ms) throws Exception {
        // The screen counts one second before asking for consent; pause and resume frame the
        // answer as the host would.
        video = Robolectric.buildActivity(Video_Recording.class).setup();
        idle(1000);
        video.pause();
        answer(video.get(), Activity.RESULT_OK, Device.consent());
        video.resume();
        assertEquals("Stop Recorder", ((TextView) video.get().findViewById(R.id.button)).getText().toString());
        // The file appears in the storage root itself, so the search retries with real sleeps, up
        // to 100 times 50 ms.
        File file = created(root, ".mp4");
        for (int wait = 0; wait < 100 && file == null; wait++) {
            Thread.sleep(50);
            file = created(root, ".mp4");
        }
        lasts(file, ms);
        return file;
    }

    /** The screen the app has just asked for, started as the host would. */
    private <T extends Activity> ActivityController<T> opened(Class<T> type) {
        // Takes the app's next started activity of that type and builds it with that intent.
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    private VideoDialog showsVideoDialog(File file) {
        ActivityController<VideoDialog> dialog = opened(VideoDialog.class);
        // VideoDialog must open next, naming the file's absolute path.
        assertEquals(file.getAbsolutePath(), dialog.getIntent().getStringExtra("video_path"));
        return dialog.get();
    }

    private static void assertRow(UserData row, File file, String size, String duration) {
        assertEquals(file.getName(), row.name);
        assertEquals(file.getAbsolutePath(), row.path);
        assertEquals(size, row.size);
        assertEquals(duration, row.duration);
    }

    private static void answer(Activity activity, int result, Intent data) {
        // Answers the activity's latest startActivityForResult with this result and data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, data);
    }

    /** A view of the chat-head's notification as the shade shows it. */
    private View shade(int id) {
        // Each call inflates a fresh copy of the last foreground notification's views, so a click
        // goes through the current layout.
        return shadowOf(chat.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app)).findViewById(id);
    }

    private void chatHead() {
        // Starts a new ChatHeadService controller, replacing any earlier one in chat.
        chat = Robolectric.buildService(ChatHeadService.class, new Intent(app, ChatHeadService.class)).create().startCommand(0, ++startId);
    }

    /** Hands the chat-head every intent the app sent to it, as the host would. */
    private void feed() {
        Intent i;
        // Drains every started service; intents for other services are dropped.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(ChatHeadService.class.getName())) {
                chat.withIntent(i).startCommand(0, ++startId);
            }
        }
    }

    /** A tap on the notification button that sends this action. */
    private void send(String action) {
        chat.withIntent(new Intent(app, ChatHeadService.class).setAction(action)).startCommand(0, ++startId);
    }

    private View tagged(String tag) {
        // A bare view whose tag the chat-head's onClick reads to pick the job.
        View v = new View(app);
        v.setTag(tag);
        return v;
    }

    /** The chat-head icon in its overlay window. */
    private View icon() {
        // Returns the parent of the first textt label among the windows from Fresh.windows(); null
        // when none shows.
        for (View w : Fresh.windows()) {
            View label = w.findViewById(R.id.textt);
            if (label != null) {
                return (View) label.getParent();
            }
        }
        return null;
    }

    /** What the device's media framework reads from the file: its duration. */
    private void lasts(File file, int ms) {
        // Registered under both the plain path and a file URI source, so either way of asking for
        // the duration returns ms.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
    }

    /** The one file named record-<ms> with the given ending that the host has newly written in dir. */
    private File created(File dir, String ending) {
        File made = null;
        for (File f : dir.listFiles()) {
            // Matches names such as record-1700.mp4, with the ending's dot escaped in the regex;
            // seen.add is false for a file already returned, and assertNull fails if two new files
            // match.
            if (f.getName().matches("record-\\d+\\" + ending) && seen.add(f)) {
                assertNull(made);
                made = f;
            }
        }
        // Null when no new file matched.
        return made;
    }

}
