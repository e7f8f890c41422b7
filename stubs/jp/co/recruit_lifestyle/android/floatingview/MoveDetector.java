/*
 * Stand-in for the floating-view library the app was built with (not served): the callback told
 * when a drag of the floating icon begins.
 */
package jp.co.recruit_lifestyle.android.floatingview;

public interface MoveDetector {
    void onDragStart();
}
