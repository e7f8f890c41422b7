package jp.co.recruit_lifestyle.Clipper;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import jp.co.recruit_lifestyle.Clipper.activities.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh app process for each test (the app keeps its database helper in a static
 * field), the overlay windows that the host holds, the activities the app starts and the main
 * thread's clock.
 */
public final class Fresh {
    private Fresh() {
    }

    /** Drops the database helper of an earlier test, as a new process would not have it. */
    public static void process() throws Exception {
        Field helper = DbHelper.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** The windows the host's window manager holds now. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The next activity the app asked to start, checked to be of the given type. */
    public static Intent started(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets ms pass on the main thread, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
