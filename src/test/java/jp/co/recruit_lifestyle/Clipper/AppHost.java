/*
 * Robolectric test that writes the app's first screens to PNG files instead of asserting. It
 * builds MainActivity_all, takes the service intent the activity issued, drives ChatHeadService
 * with it and idles the main looper so posted work runs. It then draws the activity's decor view
 * into a bitmap and draws each visible overlay window from the shadow window manager over the same
 * bitmap at its LayoutParams x and y. Native graphics mode makes the drawing produce real pixels.
 */
package jp.co.recruit_lifestyle.Clipper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.recruit_lifestyle.Clipper.activities.MainActivity_all;
import jp.co.recruit_lifestyle.Clipper.service.ChatHeadService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README: mvn -B test -Dtest=AppHost): Android's part only. It
 * launches MainActivity_all, starts the service that the activity asks for, and writes pictures of
 * the gallery and of the chat-head overlay to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        MainActivity_all activity = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        // Under Robolectric, startService is recorded rather than run, so the test creates the
        // service itself from that intent.
        Intent asked = shadowOf(activity).getNextStartedService();
        // Flags 0 and start id 1 for the one onStartCommand.
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, asked).create().startCommand(0, 1).get();
        // Runs work posted to the main looper during creation, such as adding overlay views.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        save(screen, new File(dir, "gallery.png"));

        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The list also holds the activity's own decor view, which is skipped below.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            if (view == decor || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            // The shadow window manager does not lay overlays out, so each one is measured and
            // laid out here at its own size.
            view.measure(spec(lp.width, screen.getWidth()), spec(lp.height, screen.getHeight()));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            canvas.save();
            // Moves to the window's position; save and restore undo each offset before the next
            // view.
            canvas.translate(lp.x, lp.y);
            view.draw(canvas);
            canvas.restore();
        }
        // The overlays are drawn over the gallery picture, which gallery.png already holds
        // unchanged.
        save(screen, new File(dir, "overlay.png"));
        System.out.println("Pictures written to " + dir.getAbsolutePath());
    }

    /**
     * A width of 120 gives EXACTLY 120; MATCH_PARENT on a 1080-pixel screen gives EXACTLY 1080,
     * and WRAP_CONTENT gives AT_MOST 1080.
     */
    private static int spec(int size, int screen) {
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(screen, size == WindowManager.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /**
     * Android ignores the quality argument for PNG, which is lossless.
     */
    private static void save(Bitmap bitmap, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
