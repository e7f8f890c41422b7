/*
 * Stand-in for the floating-view library the app was built with (not served): the callback told
 * when the floating icon is dropped on the trash.
 */
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {
    void onFinishFloatingView();
}
