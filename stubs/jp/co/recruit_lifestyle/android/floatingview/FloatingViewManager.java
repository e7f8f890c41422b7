/*
 * Stand-in for the floating-view library the app was built with (not served): puts the app's view
 * in an overlay window the user can drag. A touch that moves further than the touch slop is a drag
 * (MoveDetector.onDragStart, trash shown at the bottom centre, icon follows the finger); any other
 * touch is left to the view, so its click listener still fires. Releasing over the trash calls
 * FloatingViewListener.onFinishFloatingView.
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class FloatingViewManager implements View.OnTouchListener {

    public static class Options {
        /** Distance in px between the icon and the screen's left edge at start. */
        public int overMargin;
    }

    private final Context context;
    private final FloatingViewListener listener;
    private final MoveDetector moveDetector;
    private final WindowManager windowManager;
    private final ArrayList<View> windows = new ArrayList<View>();
    private final int touchSlop;
    private int fixedTrashRes;
    private int actionTrashRes;
    private FrameLayout iconWindow;
    private WindowManager.LayoutParams iconParams;
    private ImageView trash;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    public FloatingViewManager(Context context, FloatingViewListener listener, MoveDetector moveDetector) {
        this.context = context;
        this.listener = listener;
        this.moveDetector = moveDetector;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashRes = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashRes = resId;
    }

    public void addViewToWindow(View view, Options options) {
        DisplayMetrics dm = displayMetrics();
        // The trash window goes first so the icon window lies above it.
        Rect r = trashRect();
        trash = new ImageView(context);
        trash.setImageResource(fixedTrashRes);
        trash.setScaleType(ImageView.ScaleType.FIT_CENTER);
        trash.setVisibility(View.GONE);
        WindowManager.LayoutParams tp = params(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        tp.width = r.width();
        tp.height = r.height();
        tp.x = r.left;
        tp.y = r.top;
        windowManager.addView(trash, tp);
        windows.add(trash);

        iconWindow = new FrameLayout(context);
        iconWindow.addView(view);
        iconParams = params(0);
        iconParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        iconParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        iconParams.x = options.overMargin;
        iconParams.y = dm.heightPixels / 3;
        windowManager.addView(iconWindow, iconParams);
        windows.add(iconWindow);
        view.setOnTouchListener(this);
    }

    public void removeAllViewToWindow() {
        for (View v : windows) {
            windowManager.removeViewImmediate(v);
        }
        windows.clear();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = iconParams.x;
                startY = iconParams.y;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.hypot(dx, dy) <= touchSlop) {
                        return false;
                    }
                    dragging = true;
                    // The view stops treating this touch as a press, so no click follows the drag.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                    moveDetector.onDragStart();
                    trash.setVisibility(View.VISIBLE);
                }
                iconParams.x = startX + (int) dx;
                iconParams.y = startY + (int) dy;
                windowManager.updateViewLayout(iconWindow, iconParams);
                trash.setImageResource(overTrash(event) ? actionTrashRes : fixedTrashRes);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                trash.setVisibility(View.GONE);
                trash.setImageResource(fixedTrashRes);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && overTrash(event)) {
                    listener.onFinishFloatingView();
                }
                return true;
        }
        return false;
    }

    private boolean overTrash(MotionEvent event) {
        return trashRect().contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** The trash window's place on screen: 64 dp square, centred, 16 dp above the bottom edge. */
    private Rect trashRect() {
        DisplayMetrics dm = displayMetrics();
        int size = (int) (64 * dm.density);
        int left = (dm.widthPixels - size) / 2;
        int top = dm.heightPixels - size - (int) (16 * dm.density);
        return new Rect(left, top, left + size, top + size);
    }

    private DisplayMetrics displayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    private WindowManager.LayoutParams params(int extraFlags) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | extraFlags;
        p.format = PixelFormat.TRANSLUCENT;
        p.gravity = Gravity.TOP | Gravity.LEFT;
        return p;
    }
}
