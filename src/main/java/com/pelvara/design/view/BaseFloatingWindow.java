/*
 * Shows a view as a draggable overlay window through the WindowManager. attachView must run first:
 * it stores the view, makes this object its touch listener, forwards its clicks, and builds the
 * layout params. show and hide then add or remove the view, guarded by isShowing. During a touch,
 * onTouch records the down point and uses move events to reposition the window through
 * updatePosition, keeping the grabbed point under the finger. On release, a travel above five
 * pixels consumes the event, so a drag does not also count as a click.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Utils;

public abstract class BaseFloatingWindow implements View.OnTouchListener {

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;

    private float downX;
    private float downY;

    private float rawX;
    private float rawY;

    private float downRawX;
    private float downRawY;

    private float downLocalX;
    private float downLocalY;

    private float moveLocalX;
    private float moveLocalY;

    private boolean isShowing;
    private int statusBarHeight;

    private FloatWindowClickListener clickListener;

    public BaseFloatingWindow(Context context) {
        this.context = context.getApplicationContext();
        // Read once here; every raw Y in onTouch is shifted up by this height before it becomes a
        // window y.
        statusBarHeight = Utils.getStatusBarHeight(this.context);
    }

    /**
     * prepares the floating window, call show() to display it
     * @param view floatingView
     */
    public void attachView(View view, int initX, int initY) {
        if (view == null)
            return;

        this.floatView = view;
        // Measuring with unspecified specs lets the view report its natural size before it is
        // attached to any window.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        floatView.setOnTouchListener(this);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // TYPE_PHONE is a system-alert window type that needs the overlay permission; from KITKAT
        // the toast type is used instead. From O apps may add neither, only the overlay type, which
        // needs the overlay permission again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // START|TOP gravity makes x and y offsets from the top-left corner, which is what
        // updatePosition writes into them.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = initX;
        layoutParams.y = initY;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downX and downY stay fixed for the whole gesture as the grab offset inside the
                // view, and downLocal is the baseline for the move threshold.
                downX = downLocalX = event.getX();
                downY = downLocalY = event.getY();
                rawX = downRawX = event.getRawX();
                rawY = downRawY = event.getRawY() - statusBarHeight;
                break;
            case MotionEvent.ACTION_MOVE:
                moveLocalX = event.getX();
                moveLocalY = event.getY();
                rawX = event.getRawX();
                rawY = event.getRawY() - statusBarHeight;
                // The window moves only when the finger is more than 3 pixels from the down point
                // on both axes at once, measured in view-local coordinates.
                if (Math.abs(downLocalX - moveLocalX) > 3 && Math.abs(downLocalY - moveLocalY) > 3) {
                    PelvaraLog.error("BaseFloatingWindow", "移动");
                    updatePosition();
                }
                break;
            // Compares the release point with the down point in screen coordinates: with down at
            // raw (200, 500) and up at (203, 520), Y differs by 20, so the event is consumed.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // consume the event after a drag so no click is fired
                if (Math.abs(downRawX - event.getRawX()) > 5 || Math.abs(downRawY - (event.getRawY() - statusBarHeight)) > 5)
                    return true;
                break;
        }
        // Returning false lets the view's own click handling run, which is how a tap reaches
        // onClick.
        return false;
    }

    private void updatePosition() {
        // Subtracting the grab offset keeps the touched point under the finger: with down at local
        // (20, 30), a move to raw (260, 560) and a 60-pixel status bar, rawY is 500, so x becomes
        // 240 and y becomes 470.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        if (floatView != null && windowManager != null)
            windowManager.updateViewLayout(floatView, layoutParams);
    }

    public void show() {
        PelvaraLog.error("BaseFloatingWindow", "开启悬浮窗");
        // attachView must have run, and isShowing stops a second addView of the same view.
        if (!isShowing && windowManager != null && floatView != null && layoutParams != null) {
            windowManager.addView(floatView, layoutParams);
            isShowing = true;
        }
    }

    public void hide() {
        PelvaraLog.error("BaseFloatingWindow", "关闭悬浮窗");
        if (isShowing && windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
            isShowing = false;
        }
    }

    public void setClickListener(final FloatWindowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface FloatWindowClickListener {
        void onClick(View v);
    }
}
