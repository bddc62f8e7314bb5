/*
 * Lets a view be dragged around the screen by touch while still answering taps. On down it records
 * the offset between finger and view, on move it repositions the view by that offset clamped
 * inside the display, and on up it calls performClick only when the finger stayed within the
 * threshold on both axes. The navigation bar height is measured once at construction and reused
 * for every move.
 */
package com.priveza.custom;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class CustomTouchListener implements View.OnTouchListener {
    private final Activity mContext;
    private int navigationBarHeight;
    /**
     * Pixel travel below which a down-up pair counts as a tap: 9 pixels clicks, 10 does not,
     * because the comparison is strict.
     */
    private static final int CLICK_ACTION_THRESHOLD = 10;
    private float dX, dY;
    private float initialX, initialY;

    public CustomTouchListener(Activity context) {
        this.mContext = context;

        // The field is set only when the real display is taller than the visible frame; otherwise
        // it stays 0 and the bottom clamp adds no margin.
        if (hasNavigationBar()) {
            navigationBarHeight = getNavigationBarHeight();
        }
    }

    /**
     * Full display height minus visible frame height, e.g. 2400 - 2280 = 120 pixels taken by
     * system bars.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        Rect rect = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int usableHeight = rect.height();
        return realHeight - usableHeight;
    }

    private boolean hasNavigationBar() {
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        Rect rect = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int usableHeight = rect.height();
        return realHeight > usableHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offset from finger to view origin, added back on each move so the view keeps its
                // grip point instead of jumping its corner under the finger.
                dX = v.getX() - event.getRawX();
                dY = v.getY() - event.getRawY();
                initialX = event.getRawX();
                initialY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                float endX = event.getRawX();
                float endY = event.getRawY();
                // Because this listener returns true on down, the view's own click handling never
                // runs, so a tap has to be triggered here by hand.
                if (Math.abs(endX - initialX) < CLICK_ACTION_THRESHOLD && Math.abs(endY - initialY) < CLICK_ACTION_THRESHOLD) {
                    v.performClick();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX() + dX;
                float newY = event.getRawY() + dY;

                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                int viewWidth = v.getWidth();
                int viewHeight = v.getHeight();

                if (newX < 0) {
                    newX = 0;
                }
                if (newX + viewWidth > screenWidth) {
                    newX = screenWidth - viewWidth;
                }
                if (newY < 0) {
                    newY = 0;
                }
                if (newY + viewHeight > screenHeight) {
                    // The bottom clamp also subtracts half the bar height, e.g. screen 2280, view
                    // 200, bar 120 gives 2280 - 200 - 60 = 2020.
                    newY = screenHeight - viewHeight - navigationBarHeight / 2f;
                }

                // Zero duration moves the view at once through its x and y properties.
                v.animate().x(newX).y(newY).setDuration(0).start();
                break;

            default:
                // Other actions, such as cancel, are not consumed.
                return false;
        }

        return true;
    }
}
