package jp.co.recruit_lifestyle.Clipper.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.it.clipper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import jp.co.recruit_lifestyle.Clipper.Fresh;
import jp.co.recruit_lifestyle.Clipper.Utils.Constants;
import jp.co.recruit_lifestyle.Clipper.activities.MainActivity_all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadJobsTest {

    @Before
    public void setUp() throws Exception {
        Fresh.process();
    }

    /** The launcher brings up the chat-head once, with its foreground notification. */
    @Test
    public void launchShowsChatHeadOverlayAndNotificationOnce() {
        MainActivity_all activity = Robolectric.buildActivity(MainActivity_all.class).setup().get();
        Intent asked = shadowOf(activity).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), asked.getComponent().getClassName());
        assertNull(asked.getAction());

        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class, asked).create().startCommand(0, 1);
        ChatHeadService service = controller.get();
        int windows = Fresh.windows().size();
        assertTrue(Fresh.windows().contains(service.backroundView));
        assertEquals(View.GONE, service.backroundView.getVisibility());
        assertTrue(Fresh.windows().contains(service.myView.getRootView()));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());

        controller.withIntent(new Intent(activity, ChatHeadService.class)).startCommand(0, 2);
        assertEquals(windows, Fresh.windows().size());
    }

    /** Killed during a recording, the service asks for a restart with no intent, and that restart brings the chat-head back. */
    @Test
    public void restartAfterKillBringsChatHeadBack() {
        startChatHead();
        Intent timer = new Intent(service, ChatHeadService.class).setAction("Show_Timer");
        assertEquals(Service.START_STICKY, service.onStartCommand(timer, 0, ++startId));
        ChatHeadService restarted = Robolectric.buildService(ChatHeadService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(Fresh.windows().contains(restarted.myView.getRootView()));
    }

    private ServiceController<ChatHeadService> controller;
    private ChatHeadService service;
    private int startId = 1;

    /** The chat-head as the launcher brings it up (an intent with no action). */
    private void startChatHead() {
        controller = Robolectric.buildService(ChatHeadService.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatHeadService.class)).create().startCommand(0, startId);
        service = controller.get();
        idle(Duration.ZERO);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        service.myView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger put down on the icon and lifted where it was. */
    private void tapIcon() {
        touch(MotionEvent.ACTION_DOWN, 30, 170);
        touch(MotionEvent.ACTION_UP, 30, 170);
        idle(Duration.ZERO);
    }

    /** A finger put down on the icon, moved to (toX, toY) and lifted there. */
    private void drag(float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, 30, 170);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle(Duration.ZERO);
    }

    /** Taps a button of the current notification and hands the service the intent it sends. */
    private void pressInNotification(int id) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        n.contentView.apply(service, new FrameLayout(service)).findViewById(id).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        controller.withIntent(sent).startCommand(0, ++startId);
        idle(Duration.ZERO);
    }

    /** The menu windows, in the order the code adds them. */
    private List<View> menu() {
        List<View> w = Fresh.windows();
        return w.subList(3, w.size());
    }

    /** Checks the five menu windows: their images and their places from the icon's (x, y). */
    private void assertMenu(int x, int y, int[][] dpOffsets) {
        int[] images = {R.drawable.video, R.drawable.audio, R.drawable.camera, R.drawable.screenshot_clr, R.drawable.gallerybox};
        List<View> menu = menu();
        assertEquals(5, menu.size());
        float density = service.getResources().getDisplayMetrics().density;
        for (int i = 0; i < 5; i++) {
            assertEquals(images[i], res(((ImageView) menu.get(i)).getDrawable()));
            assertEquals(x + (int) (dpOffsets[i][0] * density), params(menu.get(i)).x);
            assertEquals(y + (int) (dpOffsets[i][1] * density), params(menu.get(i)).y);
        }
    }

    /** A tap fans the menu out from the icon at its start place (left half, near the top). */
    @Test
    public void tapOpensMenuBackdropClosesItAndIdleShrinksIcon() {
        startChatHead();
        WindowManager.LayoutParams icon = params(service.myView.getRootView());
        tapIcon();
        assertMenu(icon.x, icon.y, new int[][]{{125, -15}, {120, 27}, {98, 66}, {62, 88}, {22, 100}});
        assertEquals(View.VISIBLE, service.backroundView.getVisibility());
        assertEquals(R.drawable.cancell, res(service.myView.getBackground()));

        service.backroundView.performClick();
        idle(Duration.ZERO);
        assertTrue(menu().isEmpty());
        assertEquals(View.GONE, service.backroundView.getVisibility());
        assertEquals(R.drawable.app_icon, res(service.myView.getBackground()));

        idle(Duration.ofSeconds(20));
        assertEquals(R.drawable.app_trans_new, res(service.myView.getBackground()));
        assertEquals(Constants.pxFromDp(service, 42), service.myView.getLayoutParams().width);
    }

    /** On the right half near the top: the menu fans out to the icon's left; a second tap closes it. */
    @Test
    public void menuOfIconOnRightHalfFansLeftAndIconTapClosesIt() {
        startChatHead();
        drag(250, 100);
        WindowManager.LayoutParams icon = params(service.myView.getRootView());
        assertTrue(icon.x > 160 && icon.y < 200);
        tapIcon();
        assertMenu(icon.x, icon.y, new int[][]{{-135, -15}, {-125, 27}, {-105, 67}, {-67, 90}, {-22, 107}});

        tapIcon();
        assertTrue(menu().isEmpty());
        assertEquals(View.GONE, service.backroundView.getVisibility());
        assertEquals(R.drawable.app_icon, res(service.myView.getBackground()));
    }

    /** A drag moves the icon and closes the menu; idle 15 s shrinks it; a drop on the trash ends the chat-head. */
    @Test
    public void dragMovesIconAndDropOnTrashStopsService() {
        startChatHead();
        tapIcon();
        drag(250, 100);
        assertTrue(menu().isEmpty());
        assertEquals(15 + 220, params(service.myView.getRootView()).x);
        assertFalse(shadowOf(service).isStoppedBySelf());
        idle(Duration.ofSeconds(14));
        assertEquals(R.drawable.app_icon, res(service.myView.getBackground()));
        idle(Duration.ofSeconds(1));
        assertEquals(R.drawable.app_trans_new, res(service.myView.getBackground()));

        drag(160, 422);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        idle(Duration.ZERO);
        assertEquals(Collections.emptyList(), Fresh.windows());
    }

    /** While a screen recording runs: trash and Close_App only warn; once stopped, Close_App with the menu open ends the service and leaves no window. */
    @Test
    public void closeRefusedWhileRecordingAndDoneWhenIdle() {
        startChatHead();
        pressInNotification(R.id.start);
        drag(160, 422);
        assertEquals("Media Player running", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        pressInNotification(R.id.closeApp);
        assertEquals("Media Player running", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(service).isStoppedBySelf());

        pressInNotification(R.id.stop);
        tapIcon();
        assertEquals(5, menu().size());
        pressInNotification(R.id.closeApp);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        idle(Duration.ZERO);
        assertEquals(Collections.emptyList(), Fresh.windows());
    }

    /** The fifth menu button and the notification's Gallery button open the gallery. */
    @Test
    public void galleryButtonsOpenGallery() {
        startChatHead();
        tapIcon();
        menu().get(4).performClick();
        idle(Duration.ZERO);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_all.class.getName(), opened.getComponent().getClassName());
        assertTrue(menu().isEmpty());

        pressInNotification(R.id.gallery);
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_all.class.getName(), opened.getComponent().getClassName());
        MainActivity_all gallery = Robolectric.buildActivity(MainActivity_all.class, opened).setup().get();
        assertEquals(4, ((TabLayout) gallery.findViewById(R.id.tabs)).getTabCount());
    }
}
