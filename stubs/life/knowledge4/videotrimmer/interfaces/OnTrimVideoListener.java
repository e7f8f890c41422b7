/*
 * Stand-in for the video trimmer library the app was built with (not served): the callbacks of
 * K4LVideoTrimmer. getResult is called on the trimmer's background thread.
 */
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void getResult(Uri uri);

    void cancelAction();
}
