package jp.co.recruit_lifestyle.Clipper.service;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.it.clipper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import jp.co.recruit_lifestyle.Clipper.Fresh;
import jp.co.recruit_lifestyle.Clipper.activities.MainActivity_all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadJobsTest {

    @Before
    public void setUp() throws Exception {
        Fresh.process();
    }

    /** J1: the launcher brings up the chat-head once, with its foreground notification. */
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
}
