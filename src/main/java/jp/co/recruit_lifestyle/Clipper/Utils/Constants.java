package jp.co.recruit_lifestyle.Clipper.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Values shared between the service and the screens: the screen size the service measured, which
 * list the clip dialog acts on, and how the last capture ended.
 */
public class Constants {
    public static int screenWidth;
    public static int screenHight;
    public static String comingfromstart = "";
    /**
     * "videolist", "cameraList" or "audiolist"; compared with equals, so it is never null.
     */
    public static String videoList = "";
    public static String VIDEO_STATUS_DIALOG = "";

    /**
     * dp to pixels for this device's display density.
     */
    public static int pxFromDp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Tells the media scanner about new files so that they show in the device's gallery.
     */
    public static void sendBroadcast(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
