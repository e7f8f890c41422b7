package jp.co.recruit_lifestyle.Clipper;

import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import jp.co.recruit_lifestyle.Clipper.activities.DbHelper;

/**
 * Test helpers: a fresh app process for each test (the app keeps its database helper in a static
 * field) and the overlay windows that the host holds.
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
}
