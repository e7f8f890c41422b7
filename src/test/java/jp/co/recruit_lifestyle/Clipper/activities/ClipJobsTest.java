/*
 * Robolectric tests that drive VideoDialog and both trimmer activities against the real DbHelper
 * and real copies of a test mp4. Each test starts from a fresh helper and inserts rows as a
 * recording would. It then sets Constants.videoList to choose the table, opens the dialog and
 * clicks its buttons, checking the actions sent to ChatHeadService, the activities started and the
 * rows left. The trimming tests also wait for the trimmer's background work to write a file, give
 * the shadow metadata retriever that file's real duration, and check the row it replaced. open
 * stores the dialog in the clip field, which the click helpers use.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.it.clipper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.recruit_lifestyle.Clipper.Fresh;
import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.co.recruit_lifestyle.Clipper.Fresh.started;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clip dialog and trimming, on a small real mp4 (src/test/data/clip.mp4: 2 s, a key
 * frame each second, just big enough that a 1 s cut stays over 1 KB, as the size column expects).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipJobsTest {
    private Application app;
    private DbHelper db;
    /**
     * Runs the callbacks the app posts to the main thread.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private Dialog clip;

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance, or the helper left by an earlier test would be reused with
        // its old application.
        Fresh.process();
        app = RuntimeEnvironment.getApplication();
        db = DbHelper.getInstance(app);
    }

    /** Clip dialog: thumbnail plays, share offers the file, delete asks (No keeps, Yes drops the newest row), close. */
    @Test
    public void clipDialogPlaysSharesDeletesNewestAndCloses() throws Exception {
        // Inserted second, the newer row is index 0 in the lists the assertions read.
        File older = row(false, "older"), newer = row(false, "newer");
        VideoDialog first = open("videolist", newer);

        // The thumbnail hides the chat-head first, then starts PLayVideo with the clip's path.
        click(R.id.videoView1);
        assertService("Hide_Icon");
        Intent play = started(PLayVideo.class);
        assertEquals(newer.getPath(), play.getStringExtra("video_path"));
        Robolectric.buildActivity(PLayVideo.class, play).setup();

        click(R.id.share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a file URI to the clip.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        assertEquals(newer, new File(stream.getPath()));

        // No must leave both rows and the dialog as they were.
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db.getAllVIdeo().size());
        assertTrue(clip.isShowing());
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        // Yes leaves exactly one row, the older one.
        assertEquals(older.getPath(), only(db.getAllVIdeo()).path);
        assertEquals("Video deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(clip.isShowing());
        assertTrue(first.isFinishing());

        // A second dialog is needed because the first one finished.
        VideoDialog again = open("videolist", older);
        click(R.id.closeDialogImageButton);
        assertService("Show_Icon");
        assertFalse(clip.isShowing());
        assertTrue(again.isFinishing());
    }

    /** Delete acts on the table the list type names: a camera clip's dialog leaves screen recordings alone. */
    @Test
    public void deleteInCameraListDropsNewestCameraRowOnly() throws Exception {
        // Three rows over two tables show that delete touches only the table the list type names.
        File video = row(false, "video"), olderCam = row(true, "cam1"), newerCam = row(true, "cam2");
        open("cameraList", newerCam);
        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertEquals(olderCam.getPath(), only(db.getAllCamera()).path);
        assertEquals(video.getPath(), only(db.getAllVIdeo()).path);
    }

    /** Edit on a screen recording's dialog; Cancel keeps the row; Save stores the trimmed copy. */
    @Test
    public void trimScreenRecordingReplacesNewestRowAndOpensGallery() throws Exception {
        File older = row(false, "older"), newer = row(false, "newer");
        Intent edit = editFromDialog("videolist", newer, TrimmerActivity.class);
        // The edit intent carries the newest row's id, the row that Save replaces.
        assertEquals(db.getAllVIdeo().get(0).id, edit.getStringExtra("id"));

        // Cancel finishes its trimmer, so Save runs on a newly built one with the same intent.
        cancelKeepsRows(Robolectric.buildActivity(TrimmerActivity.class, edit).setup().get(), older, newer);
        // Seconds 1 to 2 give the one-second cut checked as "1 sec".
        File out = trim(Robolectric.buildActivity(TrimmerActivity.class, edit).setup().get(), 1, 2);
        assertTrimmed(db.getAllVIdeo(), older, newer, out, "1 sec");
    }

    /** The same for a camera clip, on its own table. */
    @Test
    public void trimCameraClipReplacesNewestCameraRowAndOpensGallery() throws Exception {
        File older = row(true, "older"), newer = row(true, "newer");
        Intent edit = editFromDialog("cameraList", newer, TrimmerActivityCamera.class);
        // A camera clip's edit button is drawn from editnew_64.
        assertEquals(R.drawable.editnew_64, shadowOf(clip.findViewById(R.id.playVideoImageButton).getBackground()).getCreatedFromResId());
        assertEquals(db.getAllCamera().get(0).id, edit.getStringExtra("id"));

        cancelKeepsRows(Robolectric.buildActivity(TrimmerActivityCamera.class, edit).setup().get(), older, newer);
        File out = trim(Robolectric.buildActivity(TrimmerActivityCamera.class, edit).setup().get(), 0, 1);
        assertTrimmed(db.getAllCamera(), older, newer, out, "1 sec");
    }

    /** Copies the clip under the storage root and adds its row, as a recording does. */
    private File row(boolean camera, String name) throws Exception {
        // Files.copy fails if the target exists, so each name is used once per test.
        File file = new File(Environment.getExternalStorageDirectory(), name + ".mp4");
        Files.copy(new File("src/test/data/clip.mp4").toPath(), file.toPath());
        UserData data = new UserData();
        data.name = name;
        data.path = file.getPath();
        // Fixed values; assertTrimmed checks that the trimmed row no longer holds them and that
        // the older row keeps "2 sec".
        data.size = "0.000";
        data.duration = "2 sec";
        if (camera) {
            db.insertUserDetailCamera(data);
        } else {
            db.insertUserDetailVideo(data);
        }
        return file;
    }

    private VideoDialog open(String list, File video) {
        // Set before the dialog is built, because the dialog reads it when it acts.
        Constants.videoList = list;
        Intent intent = new Intent(app, VideoDialog.class).putExtra("video_path", video.getPath());
        VideoDialog dialog = Robolectric.buildActivity(VideoDialog.class, intent).setup().get();
        clip = ShadowDialog.getLatestDialog();
        // Services are taken in the order they were started, so each assertService checks the next
        // one; opening sends Finish_VIdeo first.
        assertService("Finish_VIdeo");
        return dialog;
    }

    private Intent editFromDialog(String list, File video, Class<?> trimmer) {
        VideoDialog dialog = open(list, video);
        click(R.id.playVideoImageButton);
        // Edit finishes the dialog and passes the clip's path to the trimmer as "videofilename".
        assertTrue(dialog.isFinishing());
        Intent edit = started(trimmer);
        assertEquals(video.getPath(), edit.getStringExtra("videofilename"));
        return edit;
    }

    private void click(int id) {
        clip.findViewById(id).performClick();
    }

    private void answerDelete(int button) {
        click(R.id.removeVideoImgBtn);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure ,You Want to delete ?", shadowOf(question).getMessage().toString());
        question.getButton(button).performClick();
        // Runs what the click posted, such as the toast and closing the dialog.
        main.idle();
    }

    private void cancelKeepsRows(Activity trimmer, File older, File newer) {
        this.<View>find(trimmer, "Cancel", View.FIND_VIEWS_WITH_TEXT).performClick();
        assertService("Show_Icon");
        assertTrue(trimmer.isFinishing());
        // Rows come newest first, so index 0 is still the newer clip after Cancel.
        List<UserData> rows = trimmer instanceof TrimmerActivity ? db.getAllVIdeo() : db.getAllCamera();
        assertEquals(newer.getPath(), rows.get(0).path);
        assertEquals("2 sec", rows.get(0).duration);
        assertEquals(older.getPath(), rows.get(1).path);
    }

    /** Picks start..end seconds, presses Save and runs the app's result handling to its end. */
    private File trim(Activity trimmer, int start, int end) throws Exception {
        // The seek bars are found by content description, only inside R.id.trimmer.
        this.<SeekBar>find(trimmer, "Start", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).setProgress(start);
        this.<SeekBar>find(trimmer, "End", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).setProgress(end);
        // Lets the seek bar listeners' posted work run before Save.
        main.idle();
        File dir = new File(Environment.getExternalStorageDirectory(), "TrimmedVideos");
        this.<View>find(trimmer, "Save", View.FIND_VIEWS_WITH_TEXT).performClick();
        File[] made = dir.listFiles();
        // Save writes the file off the main thread. The loop polls for up to 1000 × 10 ms = 10 s
        // and stops once a file exists and the main looper has work pending, which shows the
        // result was posted back.
        for (int i = 0; i < 1000 && (made.length == 0 || main.isIdle()); i++) {
            Thread.sleep(10);
            made = dir.listFiles();
        }
        File out = only(made);
        // Runs the posted result handling.
        main.idle();
        // Robolectric's retriever does not decode files, so it is given the duration read from the
        // trimmed file's own header.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(out)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis(out));
        // Moving the clock on a second runs delayed work, ending with the trimmer finishing and
        // the gallery opening.
        main.idleFor(Duration.ofSeconds(1));
        assertTrue(trimmer.isFinishing());
        started(MainActivity_all.class);
        return out;
    }

    private void assertTrimmed(List<UserData> rows, File older, File newer, File out, String dur) throws Exception {
        assertTrue(millis(out) < millis(newer));
        assertEquals(out.getAbsolutePath(), rows.get(0).path);
        // The size column holds megabytes: 1,572,864 bytes / 1,048,576 = 1.5, checked to within
        // 0.001.
        assertEquals(out.length() / 1048576f, Float.parseFloat(rows.get(0).size), 0.001f);
        assertEquals(dur, rows.get(0).duration);
        assertEquals(older.getPath(), rows.get(1).path);
        assertEquals("2 sec", rows.get(1).duration);
    }

    private static long millis(File mp4) throws Exception {
        IsoFile iso = new IsoFile(mp4.getPath());
        try {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            // A duration of 60000 at timescale 30000 gives 60000 × 1000 / 30000 = 2000 ms.
            return header.getDuration() * 1000 / header.getTimescale();
        } finally {
            iso.close();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(Activity trimmer, String word, int flag) {
        ArrayList<View> found = new ArrayList<>();
        trimmer.findViewById(R.id.trimmer).findViewsWithText(found, word, flag);
        return (T) only(found);
    }

    private void assertService(String action) {
        // Takes the next recorded service start, in call order.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
    }

    /**
     * Fails unless exactly one element exists, then returns it.
     */
    private static <T> T only(List<T> list) {
        assertEquals(1, list.size());
        return list.get(0);
    }

    private static <T> T only(T[] array) {
        assertEquals(1, array.length);
        return array[0];
    }
}
