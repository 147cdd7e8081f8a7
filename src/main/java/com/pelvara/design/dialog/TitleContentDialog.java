/*
 * Shows a dialog with an optional title, a caller-supplied content view and one or two buttons,
 * and animates a dimmed backdrop and a scaling panel in and out. The dialog's whole window content
 * is an inner RelativeLayout, and the public setters forward to it. show() posts the appear
 * animation after super.show(). dismiss() starts the disappear animation, whose listener calls
 * dismissNow() once the frames end. AnimRunnable is a frame loop posted on that view which writes
 * the scale and alpha fields that drawChild reads, while a global layout listener moves the panel
 * when the soft keyboard opens or closes.
 */
package com.pelvara.design.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.design.utils.ShareUtils;
import com.pelvara.lib.design.R;

/**
 * 简单的定制的带 标题,内容, 按钮的
 */
public class TitleContentDialog extends Dialog {

    /**
     * Checked for isFinishing before showing, animating and hiding the keyboard, and cast-free
     * source of the window used to hide the soft input.
     */
    private Activity activity;
    /**
     * Holds all visible state; every public setter of the dialog forwards here.
     */
    private CustomTitleContentDialogView dialogView;

    public TitleContentDialog(Activity context) {
        this(context, false);
    }

    /**
     * The no-title feature and fullscreen flag are applied before setContentView, because Android
     * requires window features to be requested before content is added.
     */
    public TitleContentDialog(Activity context, boolean isHideStatusBar) {
        super(context, R.style.CustomDialogTheme);
        if (isHideStatusBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity = context;
        dialogView = new CustomTitleContentDialogView(context);
        // Calls Dialog's two-argument setContentView, which this class does not override, so the
        // inner layout becomes the window content rather than being placed inside the content
        // area.
        setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#show()
     */
    public void show() {
        // Skips showing entirely while the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        super.show();

        // The Handler binds to the calling thread's looper; posting with 0 delay runs the
        // animation after show() returns, so the finishing check is repeated inside the runnable.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!activity.isFinishing()) {
                    // startShowAnimation also refreshes the buttons, so setters called before
                    // show() take effect here.
                    dialogView.startShowAnimation();
                }
            }
        }, 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#dismiss()
     */
    public void dismiss() {
        // Instead of closing at once, this plays the dismiss animation and closes through
        // dismissNow when it ends. While the activity is finishing, it closes at once.
        if (activity.isFinishing()) {
            dismissNow();
            return;
        }
        dialogView.startDismissAnimation(new OnDialogDismissListener() {
            @Override
            public void onDismiss() {
                dismissNow();
            }
        });
    }

    /**
     * Skips the call if the dialog is not showing. Otherwise it hides the soft keyboard before
     * closing, unless the activity is finishing.
     */
    public void dismissNow() {
        // Calling super.dismiss() below bypasses this class's dismiss(), so closing from the
        // animation listener does not start the dismiss animation again.
        if (isShowing()) {
            if (!activity.isFinishing()) {
                ShareUtils.hideSoftInput(activity);
            }
            super.dismiss();
        }
    }

    public void setDialogTitle(String title) {
        dialogView.setTitleText(title);
    }

    /**
     * Overrides only the one-argument setContentView: the caller's view goes into the content area
     * instead of replacing the dialog layout.
     */
    public void setContentView(View view) {
        dialogView.setContent(view);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        dialogView.setConfirmButton(text, listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        dialogView.setCancelButton(text, listener);
    }

    /**
     * 动画状态
     */
    private static enum AnimState {
        SHOWING,//出现中
        DISMISSING,//消失中
        NORMAL,//正常状态(显示中)
        /**
         * NONE is also the state reset() returns to after any animation ends or is cancelled.
         */
        NONE//初始状态
    }

    private class CustomTitleContentDialogView extends RelativeLayout {
        /**
         * Multiplier applied around the view centre in drawChild; the field default of 0 keeps the
         * panel invisible until the first frame runs.
         */
        private float scale;
        /**
         * Backdrop dim on a 0–255 scale; the animation moves it between 0 and 150.
         */
        private int alpha = 0;

        private AnimRunnable animRunnable;
        /**
         * Replaced on each dismiss() call and invoked once when the dismiss frames end.
         */
        private OnDialogDismissListener dismissListener;

        /**
         * The activity's android.R.id.content view, whose tree observer carries keyboardListener.
         */
        private View keyboardContentView;
        private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

        /**
         * The inflated panel that is centred, scaled, and shifted up when the keyboard is visible.
         */
        private View contentRoot;
        /**
         * 标题
         */
        private TextView titleView;
        private LinearLayout contentLayout;//内容布局

        //两个按钮布局一个按钮的布局
        private LinearLayout doubleButtonLayout;// 确定取消
        private LinearLayout singleButtonLayout;//单个确定或者取消

        //单个确定button
        private String confirmText;
        /**
         * A null listener makes updateButtons treat this button as absent, whatever text is set.
         */
        private View.OnClickListener confirmListener;
        //单个取消button
        private String cancelText;
        private View.OnClickListener cancelListener;


        public CustomTitleContentDialogView(Context context) {
            super(context);
            init();
        }

        private void init() {
            setWillNotDraw(false);
            animRunnable = new AnimRunnable();

            //初始化视图
            removeAllViews();
            // Inflated with no parent, then sized to 75% of the shorter screen side; for a
            // 1080×1920 screen the panel is 810 px wide.
            contentRoot = inflate(getContext(), R.layout.titlecontent_dialog, null);
            int screenWidth = (int) ShareUtils.getScreenWidth(getContext());
            int screenHeight = (int) ShareUtils.getScreenHeight(getContext());
            float screenMinParam = screenWidth > screenHeight ? screenHeight : screenWidth;
            float width = screenMinParam * 0.75f;
            LayoutParams params = new LayoutParams((int) width, LayoutParams.WRAP_CONTENT);
            // -1 is the value RelativeLayout uses for TRUE, so the panel is centred in the
            // full-window layout.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            addView(contentRoot, params);

            titleView = (TextView) contentRoot.findViewById(R.id.tv_dialog_title);
            contentLayout = (LinearLayout) contentRoot.findViewById(R.id.ll_dialog_content);
            doubleButtonLayout = (LinearLayout) contentRoot.findViewById(R.id.ll_dialog_btn_double);
            singleButtonLayout = (LinearLayout) contentRoot.findViewById(R.id.ll_dialog_btn_single);

            //观察键盘的弹出和收起
            observeKeyboard();
        }

        /**
         * 观察键盘是否弹出,放置底部按钮不可见
         */
        private void observeKeyboard() {

            // The cast holds because the dialog constructor only accepts an Activity.
            final View contentView = ((Activity) this.getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
            keyboardContentView = contentView;
            // Registered while attached to the window, removed on detach.
            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                // Starts false, so layouts with no keyboard return early until a change is
                // detected.
                private boolean keyboardVisible;

                @Override
                public void onGlobalLayout() {

                    Rect r = new Rect();

                    contentView.getWindowVisibleDisplayFrame(r);
                    int statusH = ShareUtils.getStatusBarHeight(CustomTitleContentDialogView.this.getContext());
                    int screenH = contentView.getRootView().getHeight();
                    boolean lastKeyboardVisible = keyboardVisible;
                    // The keyboard counts as visible when root height minus visible frame height
                    // minus status bar exceeds 100 px; e.g. 1920 − 1100 − 60 = 760, so visible.
                    keyboardVisible = screenH - (r.bottom - r.top) - statusH > 100;
                    //键盘状态没有发生改变
                    if (keyboardVisible == lastKeyboardVisible) {
                        // Only a change of keyboard state moves the panel, so ordinary layout
                        // passes leave the margin alone.
                        return;
                    }
                    try {

                        // Any exception from the cast or measurement is swallowed and the margin
                        // is left unchanged.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentRoot.getLayoutParams();
                        if (keyboardVisible) {
                            int[] local = new int[2];
                            contentRoot.getLocationInWindow(local);
                            int rootTop = local[1];
                            int localTop = doubleButtonLayout.getTop();
                            // Top margin becomes the button row's offset inside the panel minus
                            // the panel's window y; a panel at y 700 with its row at 400 gets
                            // −300.
                            lp.topMargin = -rootTop + localTop;
                        } else {
                            lp.topMargin = 0;
                        }
                        contentRoot.setLayoutParams(lp);
                    } catch (Exception e) {

                    }
                }
            };
        }

        /**
         * 设置标题
         */
        public void setTitleText(String text) {
            // A null or empty title hides the title view, so no blank gap remains.
            if (TextUtils.isEmpty(text)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(text);
            }
        }

        /**
         * 设置内容
         */
        public void setContent(View view) {
            // Only one content view is kept; each call replaces the previous one.
            contentLayout.removeAllViews();
            LayoutParams layoutParams;
            try {
                // LayoutParams here is RelativeLayout's; a null or differently typed params object
                // throws, and the catch falls back to new match-parent params.
                layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
            } catch (Exception e) {
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            contentLayout.addView(view, layoutParams);
        }

        /**
         * 设置确定按钮
         */
        public void setConfirmButton(String text, View.OnClickListener listener) {
            confirmText = text;
            confirmListener = listener;
            updateButtons();
        }

        /**
         * 设置取消按钮
         */
        public void setCancelButton(String text, View.OnClickListener listener) {
            cancelText = text;
            cancelListener = listener;
            updateButtons();
        }

        /**
         * 根据数据更新按钮
         */
        private void updateButtons() {
            //两个都有
            if (confirmListener != null && cancelListener != null) {
                Button confirmBtn = (Button) doubleButtonLayout.findViewById(R.id.btn_dialog_confirm);
                Button cancelBtn = (Button) doubleButtonLayout.findViewById(R.id.btn_dialog_cancel);
                confirmBtn.setText(confirmText);
                confirmBtn.setOnClickListener(confirmListener);
                cancelBtn.setText(cancelText);
                cancelBtn.setOnClickListener(cancelListener);
                doubleButtonLayout.setVisibility(View.VISIBLE);
                singleButtonLayout.setVisibility(View.GONE);
                return;
            }
            //有一个
            if (confirmListener != null || cancelListener != null) {
                Button dialogBtn = (Button) singleButtonLayout.findViewById(R.id.btn_dialog);
                dialogBtn.setText(confirmText != null ? confirmText : cancelText);
                dialogBtn.setOnClickListener(confirmListener != null ? confirmListener : cancelListener);
                doubleButtonLayout.setVisibility(View.GONE);
                singleButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Every child is drawn scaled by the current scale around the view centre, after a black
         * fill at the current alpha.
         */
        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            canvas.save();
            canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
            canvas.drawARGB(alpha, 0, 0, 0);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return result;
        }

        /**
         * 出现的动画
         */
        public void startShowAnimation() {
            // Buttons are rebuilt right before appearing so texts and listeners set after
            // construction are shown.
            updateButtons();
            animRunnable.transitionTo(AnimState.SHOWING);
        }

        /**
         * 隐藏的动画
         */
        public void startDismissAnimation(OnDialogDismissListener listener) {
            // The listener is stored before the transition since the last dismiss frame reads it.
            dismissListener = listener;
            animRunnable.transitionTo(AnimState.DISMISSING);
        }

        @Override
        protected void onAttachedToWindow() {
            // State is read before reset() sets it to NONE; transitionTo then restarts SHOWING or
            // DISMISSING from frame 0, while NORMAL and NONE match no branch and leave the state
            // NONE.
            AnimState state = animRunnable.getState();
            animRunnable.reset();
            // 还原之前的状态
            animRunnable.transitionTo(state);
            keyboardContentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Removes queued frames so the loop stops once the view leaves the window.
            animRunnable.reset();
            keyboardContentView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
            super.onDetachedFromWindow();
        }

        /**
         * 动画可执行对象
         */
        private class AnimRunnable implements Runnable {
            /**
             * pendingState holds a dismiss requested while the appear animation is still running.
             */
            private AnimState currentState = AnimState.NONE;
            private AnimState pendingState = AnimState.NONE;
            private int elapsedFrames;
            /**
             * Frames are counted from 0 to 12, one run each, with runs posted 16 ms apart.
             */
            private int totalFrames = 12;

            /**
             * Three independent checks: NONE to SHOWING starts appearing, SHOWING to NORMAL
             * settles, and a DISMISSING request is deferred while SHOWING but otherwise restarts
             * dismissing from frame 0; a SHOWING request in any other state does nothing.
             */
            void transitionTo(AnimState state) {

                if (currentState == AnimState.NONE && state == AnimState.SHOWING) {
                    reset();
                    currentState = AnimState.SHOWING;
                    // Clears any dismiss left pending from an earlier cycle, since reset() does
                    // not touch it.
                    pendingState = AnimState.NONE;
                    post(this);
                }

                if (currentState == AnimState.SHOWING && state == AnimState.NORMAL) {
                    reset();
                    currentState = AnimState.NORMAL;
                    post(this);
                }

                // A dismiss during appearing waits; the run loop starts it when the appear frames
                // finish.
                if (currentState == AnimState.SHOWING && state == AnimState.DISMISSING) {
                    pendingState = AnimState.DISMISSING;
                } else if (state == AnimState.DISMISSING) {
                    reset();
                    currentState = AnimState.DISMISSING;
                    post(this);
                }
            }

            AnimState getState() {
                return currentState;
            }

            void reset() {
                // removeCallbacks cancels any queued frame of this runnable; pendingState is left
                // as it is.
                removeCallbacks(this);
                currentState = AnimState.NONE;
                elapsedFrames = 0;
            }

            @Override
            public void run() {

                if (currentState == AnimState.SHOWING) {
                    // Alpha rises to 150; scale grows 0 to 1.1 in the first half and falls back to
                    // 1 in the second: frame 3 gives delta 0.25, scale 0.55, alpha 37, and frame 9
                    // gives scale 1.05, alpha 112.
                    float delta = (float) elapsedFrames / totalFrames;
                    alpha = (int) (150 * delta);
                    float p1 = 0.5f;
                    float p1Delta = Math.min(1f, delta / p1);
                    float p2Delta = Math.min(1f, Math.max(0f, (delta - p1) / (1 - p1)));
                    if (p1Delta < 1) {
                        scale = 1.1f * p1Delta;
                    } else {
                        scale = 1 + (1.1f - 1) * (1 - p2Delta);
                    }
                }

                if (currentState == AnimState.DISMISSING) {
                    // Alpha falls from 150; scale jumps to 1.1 at frame 0 and drops to 1 at
                    // mid-point, then to 0: frame 3 gives scale 1.05, alpha 112, and frame 9 gives
                    // scale 0.5, alpha 37.
                    float delta = (float) elapsedFrames / totalFrames;
                    alpha = (int) (150 * (1 - delta));
                    float p1 = 0.5f;
                    float p1Delta = Math.min(1f, delta / p1);
                    float p2Delta = Math.min(1f, Math.max(0f, (delta - p1) / (1 - p1)));
                    if (p1Delta < 1) {
                        scale = 1 + (1.1f - 1) * (1 - p1Delta);
                    } else {
                        scale = 1 - p2Delta;
                    }
                }

                if (currentState == AnimState.NORMAL) {
                    alpha = 150;
                    scale = 1;
                }

                if (currentState == AnimState.NONE) {
                    alpha = 0;
                    scale = 0;
                }

                if (currentState != AnimState.NORMAL) {
                    // Once the last frame is drawn, the state hands off; before that, the counter
                    // just advances.
                    if (elapsedFrames >= totalFrames) {
                        if (currentState == AnimState.SHOWING) {
                            if (pendingState == AnimState.NONE) {
                                // transitionTo(NORMAL) posts one more run, which draws alpha 150
                                // and scale 1 and then stops.
                                transitionTo(AnimState.NORMAL);
                            } else {
                                // reset() moves the state to NONE first; otherwise SHOWING plus
                                // DISMISSING would only be deferred again instead of starting.
                                reset();
                                transitionTo(AnimState.DISMISSING);
                            }
                        } else if (currentState == AnimState.DISMISSING) {
                            // State becomes NONE before the listener runs, so the detach caused by
                            // dismissNow finds nothing running.
                            reset();
                            if (dismissListener != null) {
                                dismissListener.onDismiss();
                            }
                        }
                    } else {
                        elapsedFrames++;
                    }
                }

                // Only SHOWING and DISMISSING keep scheduling frames; NORMAL and NONE stop the
                // loop.
                if (currentState != AnimState.NORMAL && currentState != AnimState.NONE) {
                    postDelayed(this, 16);
                }
                // Redraws with the new scale and alpha on every run, including the final one.
                invalidate();

            }
        }
    }

    private interface OnDialogDismissListener {
        void onDismiss();
    }
}
