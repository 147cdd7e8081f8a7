/*
 * Shows a full-screen chooser over a blurred snapshot of the calling activity, offering an audio
 * call or a video call. onCreate binds the views, stretches the window and sets up the blurred
 * background. show then slides the two options in one after the other. Each option hands the
 * activity to ChannelManager with a call type and closes the dialog. The context must be a
 * BaseActivity, because it is cast and kept for the capture, the blur and starting the call.
 */
package com.pelvara.app.oa.agora.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

import jp.wasabeef.blurry.Blurry;

public class CreateDialog extends Dialog {

    @BindView(R.id.layout_create_audio)
    LinearLayout layout_createAudio;
    @BindView(R.id.layout_create_video)
    LinearLayout layout_createVideo;
    @BindView(R.id.background)
    ImageView background;

    private BaseActivity activity;

    public CreateDialog(@NonNull Context context) {
        super(context, R.style.Theme_Agora_Dialog);
        // Throws ClassCastException if the context is not a BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_create_dialog_fragment);
        // Binding has to follow setContentView so that the annotated fields and click handlers
        // find their views in the inflated layout.
        ButterKnife.bind(this);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Matching the parent in both directions lets the blurred backdrop cover the whole screen
        // instead of only the content's size.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        Bitmap screen = Utils.captureContent(activity);
        // A null or recycled capture leaves the background as laid out. Otherwise the sharp
        // snapshot appears at once, and the blurred copy (radius 25, downsampled by 8) is computed
        // asynchronously and faded over it in 300 ms.
        if (screen != null && !screen.isRecycled()) {
            background.setImageBitmap(screen);
            Blurry.with(activity).async().animate(300).radius(25).sampling(8).from(screen).into(background);
        }
    }

    @Override
    public void show() {
        // The first time the dialog is shown, super.show() runs onCreate, so the bound views exist
        // before they are animated below.
        super.show();
        // Start delays of 200 ms and 300 ms make the video option trail the audio option by 100
        // ms.
        animateIn(layout_createAudio, 200);
        animateIn(layout_createVideo, 300);
    }

    private void animateIn(final View view, long delay) {
        // The view is hidden during its start delay so it does not flash at its final place before
        // the animation moves it down.
        view.setVisibility(View.INVISIBLE);
        // Translation runs from 500 px below its place to 0 over 300 ms. The overshoot
        // interpolator carries it slightly past 0 before it settles.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(500f, 0f);
        valueAnimator.setTarget(view);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setTranslationY(value);
                // Alpha follows the animated fraction, so the view fades in as it rises.
                view.setAlpha(animation.getAnimatedFraction());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setStartDelay(delay);
        valueAnimator.start();
    }

    @OnClick(R.id.layout_create_audio)
    public void createAudio(View view) {
        // Passes call type 0. The video handler below passes 2.
        ChannelManager.getInstance().startCall(activity, 0);
        dismiss();
    }

    @OnClick(R.id.layout_create_video)
    public void createVideo(View view) {
        ChannelManager.getInstance().startCall(activity, 2);
        dismiss();
    }

    @OnClick(R.id.iv_close)
    public void onTvCloseClicked(View view) {
        dismiss();
    }

}
