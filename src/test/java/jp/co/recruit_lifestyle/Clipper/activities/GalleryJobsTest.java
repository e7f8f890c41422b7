/*
 * Drives the gallery activity MainActivity_all through its tabs against rows written straight into
 * DbHelper and files created under the external storage root. It then checks the rows, toasts,
 * dialogs, popups and the intents each tap starts. Rows are inserted in a known order and read
 * back newest first, so row 0 is the last insert. A path from gone() gets a row but no file, which
 * drives the missing-file branch. Every helper that reaches into a row first idles the main looper
 * so the RecyclerView has bound that position. Started activities are taken from the application's
 * queue in order, so each check consumes one.
 */
package jp.co.recruit_lifestyle.Clipper.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.it.clipper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import jp.co.recruit_lifestyle.Clipper.Fresh;
import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.Utils.ViewImage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.co.recruit_lifestyle.Clipper.Fresh.idle;
import static jp.co.recruit_lifestyle.Clipper.Fresh.started;
import static org.robolectric.Shadows.shadowOf;

/** The gallery: the lists over DbHelper's tables and files under the storage root. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GalleryJobsTest {
    /**
     * Toast text expected whenever a row's file is not on disk.
     */
    private static final String GONE = "file either moved or deleted";
    /**
     * Set again before each test; rows are inserted through it before an activity is built, and
     * read back after taps to see what the activity changed.
     */
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        Fresh.process();
        // Taken after Fresh.process() so the helper belongs to the state that call leaves.
        db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The first tab lists screen recordings newest first; play, edit, popup and multi-select delete. */
    @Test
    public void videoListPlaysEditsRenamesSharesAndDeletes() throws Exception {
        // Built with no rows yet, so the empty-state view must show.
        MainActivity_all gallery = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.noAudioVideo).getVisibility());

        // Three real files and one missing path, inserted as a, b, gone, c; newest first, the list
        // shows c, gone, b, a at rows 0 to 3.
        String a = file("CapIt/screenrecord/a.mp4"), b = file("CapIt/screenrecord/b.mp4"), c = file("CapIt/screenrecord/c.mp4");
        String gone = gone("CapIt/screenrecord/gone.mp4");
        for (String p : new String[]{a, b, gone, c}) {
            db.insertUserDetailVideo(data(p, "3", "00:12"));
        }
        // A new activity is built after the inserts, and every later check reads from it.
        gallery = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        RecyclerView rv = (RecyclerView) gallery.findViewById(R.id.recyclerVideo);
        assertEquals(View.GONE, gallery.findViewById(R.id.noAudioVideo).getVisibility());
        assertEquals("c.mp4", text(rv, 0, R.id.tv_name));
        assertEquals("gone.mp4", text(rv, 1, R.id.tv_name));
        assertEquals("00:12", text(rv, 3, R.id.tv_duration));
        // The size column is the stored string "3" plus " MB"; the 64 bytes actually on disk play
        // no part.
        assertEquals("3 MB", text(rv, 3, R.id.tv_size_mb));
        assertRebindAddsNoLoader(rv);

        // Row 1 is the missing file: the tap only toasts, and no activity starts.
        click(rv, 1, R.id.icon_video);
        assertEquals(GONE, ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // Row 2 is b, so the player receives b's path.
        click(rv, 2, R.id.icon_video);
        assertEquals(b, started(PLayVideo.class).getStringExtra("video_path"));
        // Row 3 is a; the id extra must equal index 3 of getAllVIdeo, so that list is newest first
        // as well.
        click(rv, 3, R.id.iv_edit);
        Intent trim = started(TrimmerActivity.class);
        assertEquals(a, trim.getStringExtra("videofilename"));
        assertEquals(db.getAllVIdeo().get(3).id, trim.getStringExtra("id"));

        // b is renamed to Holiday with OK, then a rename of a is cancelled; only the first may
        // reach both the table and the row.
        click(rv, 2, R.id.sp_multi);
        popup(R.id.btn_rename);
        rename("Holiday", DialogInterface.BUTTON_POSITIVE);
        click(rv, 3, R.id.sp_multi);
        popup(R.id.btn_rename);
        rename("Oops", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Holiday", db.getAllVIdeo().get(2).name);
        assertEquals("Holiday", text(rv, 2, R.id.tv_name));
        assertEquals("a.mp4", db.getAllVIdeo().get(3).name);

        // Share on row 0 sends c through a chooser as video.
        click(rv, 0, R.id.sp_multi);
        popup(R.id.btn_share);
        assertShared(c, "video/*");

        // Deleting the missing-file row with OK leaves 3 rows, and b (now Holiday) moves up to row
        // 1.
        click(rv, 1, R.id.sp_multi);
        popup(R.id.btn_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, db.getAllVIdeo().size());
        assertEquals("Holiday", text(rv, 1, R.id.tv_name));

        // A long press starts multi-select on c, a tap adds a at row 2, and the toolbar's delete
        // item removes both after OK, leaving only Holiday.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        find(gallery.getWindow().getDecorView(), v -> v instanceof ActionMenuItemView
                && ((ActionMenuItemView) v).getItemData().getItemId() == R.id.menu_item_delete_crime).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        List<UserData> left = db.getAllVIdeo();
        assertEquals(1, left.size());
        assertEquals("Holiday", left.get(0).name);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** The audio tab; a row's dialog plays, pauses, shares, deletes and edits; the popup renames, deletes, shares. */
    @Test
    public void audioListPlaysPausesSharesDeletesAndEdits() throws Exception {
        // Same order as the video test, so rows read c, gone, b, a.
        String a = file("CapIt/micrecord/a.3gp"), b = file("CapIt/micrecord/b.3gp"), c = file("CapIt/micrecord/c.3gp");
        String gone = gone("CapIt/micrecord/gone.3gp");
        for (String p : new String[]{a, b, gone, c}) {
            db.insertUserDetailREcording(data(p, "1", "120"));
        }
        // Only c gets a length, 120000 ms, so only c can play; the progress checks below fit a
        // percentage of it, 30000 of 120000 ms giving 25.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MainActivity_all gallery = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        RecyclerView rv = tab(gallery, 1);
        assertEquals("c.3gp", text(rv, 0, R.id.tv_name_audio));
        // The stored "120" is shown with "  Sec", two spaces included.
        assertEquals("120  Sec", text(rv, 0, R.id.tv_durationAudio));
        assertEquals("1 MB", text(rv, 0, R.id.tv_size_audio));

        // Row 1 is the missing file, so opening its dialog only toasts.
        click(rv, 1, R.id.layout1);
        assertEquals(GONE, ShadowToast.getTextOfLatestToast());
        click(rv, 0, R.id.layout1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBar);
        ImageView pause = (ImageView) dialog.findViewById(R.id.pause);
        dialog.findViewById(R.id.playVideoImageButton).performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        // Thirty seconds of play: 30000 / 120000 = 25.
        idle(30000);
        assertEquals(25, bar.getProgress());
        // Pause swaps the icon to play and freezes the bar, so another 30 s still leaves 25.
        pause.performClick();
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(pause.getBackground()).getCreatedFromResId());
        idle(30000);
        assertEquals(25, bar.getProgress());
        // Play again restores the pause icon, and 30 s more must pass 40.
        pause.performClick();
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(pause.getBackground()).getCreatedFromResId());
        idle(30000);
        assertTrue(bar.getProgress() > 40);
        dialog.findViewById(R.id.share).performClick();
        assertShared(c, "audio/*");
        // Remove closes the dialog and deletes c, so the missing-file row becomes row 0.
        dialog.findViewById(R.id.removeAudioImagebutton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, db.getAllREcording().size());
        assertEquals("gone.3gp", text(rv, 0, R.id.tv_name_audio));

        // Rows are now gone, b, a: b is renamed to Talk, and a's rename is cancelled.
        click(rv, 1, R.id.sp_multi_audio);
        popup(R.id.btn_rename);
        rename("Talk", DialogInterface.BUTTON_POSITIVE);
        click(rv, 2, R.id.sp_multi_audio);
        popup(R.id.btn_rename);
        rename("Oops", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Talk", text(rv, 1, R.id.tv_name_audio));
        assertEquals("Talk", db.getAllREcording().get(1).name);
        assertEquals("a.3gp", db.getAllREcording().get(2).name);
        click(rv, 2, R.id.sp_multi_audio);
        popup(R.id.btn_share);
        assertShared(a, "audio/*");
        // Delete on the missing-file row only toasts; delete on a then removes it, leaving gone
        // and Talk.
        click(rv, 0, R.id.sp_multi_audio);
        popup(R.id.btn_delete);
        assertEquals(GONE, ShadowToast.getTextOfLatestToast());
        click(rv, 2, R.id.sp_multi_audio);
        popup(R.id.btn_delete);
        assertEquals(2, db.getAllREcording().size());
        // After a layout pass the list holds exactly the two remaining children.
        layout();
        assertEquals(2, rv.getChildCount());

        // Row 1 is b; the dialog's edit passes b's path and finishes the gallery.
        click(rv, 1, R.id.layout1);
        ShadowDialog.getLatestDialog().findViewById(R.id.editBtnn).performClick();
        Intent edit = started(EditAudioActivity.class);
        assertEquals(b, edit.getStringExtra("videofilename"));
        assertTrue(gallery.isFinishing());
    }

    /** The audio tab: a recording the player can't read leaves the dialog usable; a closed dialog stops polling its player. */
    @Test
    public void audioDialogSurvivesUnplayableFileAndStopsPollingWhenClosed() throws Exception {
        // good is inserted first, so newest first puts bad at row 0 and good at row 1.
        String good = file("CapIt/micrecord/good.3gp"), bad = file("CapIt/micrecord/bad.3gp");
        db.insertUserDetailREcording(data(good, "1", "120"));
        db.insertUserDetailREcording(data(bad, "1", "120"));
        // The player shadow throws on bad's source; the dialog must still take play, pause and
        // close without a crash.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unsupported"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(120000, 0));
        RecyclerView rv = tab(Robolectric.buildActivity(MainActivity_all.class).setup().get(), 1);
        click(rv, 0, R.id.layout1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.playVideoImageButton).performClick();
        idle(1000);
        dialog.findViewById(R.id.pause).performClick();
        dialog.findViewById(R.id.closeDialogImageButton).performClick();

        // good is played and closed at once; a second later the main looper must hold no scheduled
        // task, so the closed dialog left no progress updates queued.
        click(rv, 1, R.id.layout1);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.playVideoImageButton).performClick();
        dialog.findViewById(R.id.closeDialogImageButton).performClick();
        idle(1000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** The camera tab; the thumbnail plays the clip, edit trims it, the popup renames, shares, deletes. */
    @Test
    public void cameraListPlaysTrimsRenamesSharesAndDeletes() throws Exception {
        // Inserted a, gone, b, so rows read b, gone, a.
        String a = file("CapIt/videorecord/a.mp4"), b = file("CapIt/videorecord/b.mp4");
        String gone = gone("CapIt/videorecord/gone.mp4");
        for (String p : new String[]{a, gone, b}) {
            db.insertUserDetailCamera(data(p, "2", "00:05"));
        }
        MainActivity_all gallery = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        RecyclerView rv = tab(gallery, 2);
        assertEquals("cameraList", Constants.videoList);
        assertEquals("b.mp4", text(rv, 0, R.id.tv_name));
        assertEquals("00:05", text(rv, 0, R.id.tv_duration));
        assertEquals("2 MB", text(rv, 0, R.id.tv_size_mb));
        assertRebindAddsNoLoader(rv);

        // Delete on the missing file only toasts, and the adapter still holds 3 rows.
        click(rv, 1, R.id.sp_multi);
        popup(R.id.btn_delete);
        assertEquals(GONE, ShadowToast.getTextOfLatestToast());
        assertEquals(3, rv.getAdapter().getItemCount());
        click(rv, 1, R.id.icon_video);
        assertEquals(GONE, ShadowToast.getTextOfLatestToast());
        click(rv, 2, R.id.icon_video);
        assertEquals(a, started(PLayVideo.class).getStringExtra("video_path"));
        // Row 0 is b; camera clips are trimmed in TrimmerActivityCamera, with the id at index 0 of
        // getAllCamera.
        click(rv, 0, R.id.iv_edit);
        Intent trim = started(TrimmerActivityCamera.class);
        assertEquals(b, trim.getStringExtra("videofilename"));
        assertEquals(db.getAllCamera().get(0).id, trim.getStringExtra("id"));

        // b is renamed to Park, and a's rename is cancelled.
        click(rv, 0, R.id.sp_multi);
        popup(R.id.btn_rename);
        rename("Park", DialogInterface.BUTTON_POSITIVE);
        click(rv, 2, R.id.sp_multi);
        popup(R.id.btn_rename);
        rename("Oops", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Park", text(rv, 0, R.id.tv_name));
        assertEquals("Park", db.getAllCamera().get(0).name);
        assertEquals("a.mp4", db.getAllCamera().get(2).name);
        click(rv, 2, R.id.sp_multi);
        popup(R.id.btn_share);
        assertShared(a, "video/*");
        // Deleting row 0 removes Park, so gone.mp4 becomes row 0 of the two left.
        click(rv, 0, R.id.sp_multi);
        popup(R.id.btn_delete);
        assertEquals(2, db.getAllCamera().size());
        assertEquals("gone.mp4", text(rv, 0, R.id.tv_name));
    }

    /** The screenshots tab: one cell per PNG in CapIt/screenshot; a tap shows that image full screen. */
    @Test
    public void screenshotGridShowsEachPngAndOpensItFullScreen() throws Exception {
        // Two PNGs of different sides tell the cells apart; notes.txt must not get a cell.
        String red = png("CapIt/screenshot/red.png", 30, Color.RED);
        String blue = png("CapIt/screenshot/blue.png", 40, Color.BLUE);
        file("CapIt/screenshot/notes.txt");
        MainActivity_all gallery = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        ((TabLayout) gallery.findViewById(R.id.tabs)).getTabAt(3).select();
        layout();
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        assertEquals(2, grid.getChildCount());
        // The grid's order is not asserted, so the loop matches each cell's path to its bitmap
        // width and records where blue sits.
        int blueAt = -1;
        for (int i = 0; i < 2; i++) {
            View cell = grid.getChildAt(i);
            String path = ((TextView) cell.findViewById(R.id.text)).getText().toString();
            Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.img)).getDrawable()).getBitmap();
            assertEquals(path.equals(red) ? 30 : 40, shown.getWidth());
            blueAt = path.equals(blue) ? i : blueAt;
        }
        // Clicking blue passes its path and its grid position to ViewImage2.
        grid.performItemClick(grid.getChildAt(blueAt), blueAt, blueAt);
        Intent view = started(ViewImage2.class);
        assertEquals(blue, view.getStringExtra("filepath"));
        assertEquals(blueAt, view.getIntExtra("position", -1));

        ViewImage2 full = Robolectric.buildActivity(ViewImage2.class, view).setup().get();
        ImageView image = (ImageView) full.findViewById(R.id.full_image_view);
        // Sleeps real time as well as idling the looper, up to 40 rounds, until the full-size view
        // has a drawable.
        for (int wait = 0; image.getDrawable() == null && wait < 40; wait++) {
            Thread.sleep(50);
            idle(250);
        }
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** The options menu's About Us opens the page the code names. */
    @Test
    public void aboutUsFromOptionsMenuLoadsThePage() {
        MainActivity_all gallery = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        layout();
        // The toolbar is found by type; its first menu item must be About Us.
        Menu menu = ((Toolbar) find(gallery.getWindow().getDecorView(), v -> v instanceof Toolbar)).getMenu();
        assertEquals("About Us", menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        AboutUs about = Robolectric.buildActivity(AboutUs.class, started(AboutUs.class)).setup().get();
        WebView web = (WebView) about.findViewById(R.id.webview);
        // The WebView in AboutUs must have loaded exactly the address asserted.
        assertEquals("http://www.app-maker.example/capit/about.php", shadowOf(web).getLastLoadedUrl());
    }

    /** The audio dialog's edit opens EditAudioActivity, which opens the gallery after one second and closes. */
    @Test
    public void editAudioReturnsToGalleryAfterOneSecond() throws Exception {
        db.insertUserDetailREcording(data(file("CapIt/micrecord/a.3gp"), "1", "5"));
        db.insertUserDetailREcording(data(file("CapIt/micrecord/b.3gp"), "1", "5"));
        MainActivity_all gallery = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        RecyclerView rv = tab(gallery, 1);
        click(rv, 1, R.id.layout1);
        ShadowDialog.getLatestDialog().findViewById(R.id.editBtnn).performClick();
        Intent intent = started(EditAudioActivity.class);
        // The clock is read before building the edit screen, so the wait below ends 999 ms after
        // it opened: if building took 20 ms, idle gets 979.
        long opened = SystemClock.uptimeMillis();
        EditAudioActivity edit = Robolectric.buildActivity(EditAudioActivity.class, intent).setup().get();
        idle(opened + 999 - SystemClock.uptimeMillis());
        // Nothing has started at 999 ms; one more millisecond starts the gallery and finishes the
        // edit screen.
        assertNull(next());
        idle(1);
        started(MainActivity_all.class);
        assertTrue(edit.isFinishing());
    }

    /**
     * A row as the activities store it: the name is the path's last segment, and size and duration
     * are kept as the given strings.
     */
    private static UserData data(String path, String size, String duration) {
        UserData u = new UserData();
        u.path = path;
        u.name = new File(path).getName();
        u.size = size;
        u.duration = duration;
        return u;
    }

    /** A path under the storage root with no file there. */
    private static String gone(String name) {
        // Only builds the path; nothing is created, so a row pointing here hits the missing-file
        // branch.
        return new File(Environment.getExternalStorageDirectory(), name).getPath();
    }

    /**
     * Creates the parent folders and writes 64 zero bytes; the returned path is the same one
     * gone() builds.
     */
    private static String file(String name) throws Exception {
        File f = new File(gone(name));
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[64]);
        out.close();
        return f.getPath();
    }

    /**
     * file() first makes the folders and a placeholder, which the PNG then overwrites; the
     * square's side is the width later checked.
     */
    private static String png(String name, int size, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File f = new File(file(name));
        FileOutputStream out = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /**
     * Tabs 1 and 2 both show their rows in the view with id list; the layout pass lets the
     * selected tab bind its rows.
     */
    private static RecyclerView tab(MainActivity_all gallery, int i) {
        ((TabLayout) gallery.findViewById(R.id.tabs)).getTabAt(i).select();
        layout();
        return (RecyclerView) gallery.findViewById(R.id.list);
    }

    /**
     * Idles first, because findViewHolderForAdapterPosition returns null for a row not yet laid
     * out.
     */
    private static String text(RecyclerView rv, int row, int id) {
        layout();
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView rv, int row, int id) {
        layout();
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
    }

    /**
     * Acts on the popup shown last, so it must follow the row click that opened it.
     */
    private static void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * Types into the first EditText of the newest dialog and presses the given button; the layout
     * pass lets the list show the result.
     */
    private static void rename(String name, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name);
        dialog.getButton(button).performClick();
        layout();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        layout();
    }

    private static void assertShared(String path, String type) {
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        assertEquals(Uri.parse("file:///" + path), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The first view under root, depth first, that the test accepts. */
    private static View find(View root, Predicate<View> test) {
        // Preorder: the root is tested before its children, and null comes back when nothing
        // matches.
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Binding the rows again makes no new image loader; each Picasso instance runs a dispatcher thread. */
    private static void assertRebindAddsNoLoader(RecyclerView rv) {
        // Counts threads named Picasso-Dispatcher before and after a full rebind; equal counts
        // show the adapter built no loader per bind.
        long loaders = loaders();
        rv.getAdapter().notifyDataSetChanged();
        layout();
        assertEquals(loaders, loaders());
    }

    private static long loaders() {
        // Counts live threads by name across the whole JVM, so a dispatcher left from earlier work
        // is counted on both sides alike.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    private static Intent next() {
        // Takes the next started activity off the application's queue; null when nothing was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void layout() {
        // Runs every main-looper task already due.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
