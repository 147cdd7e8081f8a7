/*
 * Detects the soft keyboard opening and closing by checking the height of the window's visible
 * frame on every global layout of the activity's content view. The first non-zero height becomes
 * the keyboard-closed baseline. Each later change is reported to the listener as shown, with the
 * height lost, or as hidden when the height returns to the baseline. The constructor registers the
 * listener, and unregisterLayoutListener removes it.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardChangeManager implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardChangeListener {

        void onKeyboardChange(boolean isShowKeyboard, int keyboardHeight);
    }

    /**
     * 屏幕可视区域的高度
     */
    private int lastHeight;
    /**
     * 初始的屏幕高度
     */
    private int initialHeight;

    private KeyboardChangeListener listener;


    private View contentView;

    public void setKeyboardChangeListener(KeyboardChangeListener listener) {
        this.listener = listener;
    }

    public KeyboardChangeManager(Activity mActivity) {
        contentView = findContentView(mActivity);
        if (contentView != null) {
            registerLayoutListener();
        }
    }


    private View findContentView(Activity mActivity) {
        return mActivity.findViewById(android.R.id.content);
    }

    private void registerLayoutListener() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int tempHeight = r.height();
        // A zero-height frame is skipped so it can never become the baseline.
        if (tempHeight == 0) {
            return;
        }
        boolean isChange = false;
        int heightDiff = 0;
        boolean isShowKeyboard = false;
        if (lastHeight == 0) {
            //第一次设置
            lastHeight = tempHeight;
            initialHeight = tempHeight;
            isChange = false;
        } else if (lastHeight != tempHeight) {
            //可视高度变化
            lastHeight = tempHeight;
            isChange = true;
        }
        if (isChange) {
            if (initialHeight == tempHeight) { //关闭软键盘
                isShowKeyboard = false;
                heightDiff = 0;
            } else {//打开软键盘
                isShowKeyboard = true;
                // With a baseline of 1920 and a visible height of 1100, this reports shown with
                // 820; a return to 1920 reports hidden with 0.
                heightDiff = initialHeight - tempHeight;
            }
            if (listener != null) {
                listener.onKeyboardChange(isShowKeyboard, heightDiff);
            }
        }

    }

    public void unregisterLayoutListener(){
        // Removal happens only from API 16, where removeOnGlobalLayoutListener exists; on older
        // versions the listener stays registered.
        if (contentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
