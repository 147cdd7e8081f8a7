/*
 * Entry screen that offers the batch stock-out action with an intro animation. onCreate hides the
 * title and the action, then waits for the first layout pass. After a further 300 ms it calls
 * animateViews, which brings the two views back in a staggered way. Tapping the action opens
 * BatchCreateActivity and closes this screen; the close text just closes it.
 */
package com.pelvara.app.oa.zcgl;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;

/**
 * 此页面的动画：
 * 进入动画：标题渐入，按钮上浮，带回弹效果
 */
public class BatchEnterActivity extends BaseOrientationActivity implements View.OnClickListener{

    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.mCloseText)
    TextView mFabClose;
    @BindView(R.id.llBatchCreate)
    View llBatchCreate;

    public static void toBatchEnter(Context context) {
        context.startActivity(new Intent(context, BatchEnterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_batch_enter);
        ButterKnife.bind(this);

        mFabClose.setOnClickListener(this);
        llBatchCreate.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps their space in the layout, so their positions are final
        // when the animation runs.
        mTitle.setVisibility(View.INVISIBLE);
        llBatchCreate.setVisibility(View.INVISIBLE);

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override

            public void onGlobalLayout() {
                // The listener removes itself on the first callback so the animation runs only
                // once. removeOnGlobalLayoutListener exists only from Jelly Bean, so older
                // versions use the older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateViews(new View[]{mTitle, llBatchCreate});
                    }
                }, 300L);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBatchCreate:
                BatchCreateActivity.toBatchCreate(this);
                // Finishes this screen so that backing out of the batch form does not return here.
                finish();
                break;
            case R.id.mCloseText:
                finish();
                break;
        }
    }

    private void animateViews(final View[] views) {
        mTitle.setVisibility(View.VISIBLE);
        llBatchCreate.setVisibility(View.VISIBLE);
        // Each view is hidden and then shown i * 50 ms later with its animation: the title at 0
        // ms, the action at 50 ms.
        for (int i = 0; i < views.length; i++) {
            final View view = views[i];
            // Stops at the first view that is not visible. The two views passed here were just
            // made visible, so both proceed.
            if (view.getVisibility() != View.VISIBLE) {
                break;
            }
            view.setVisibility(View.INVISIBLE);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.title) {
                        // The title fades from transparent to opaque over 300 ms. Other views
                        // slide up from 2000 px below with an overshoot of tension 1.2.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
                        animator.setDuration(300L);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{2000.0F, 0.0F});
                        animator.setDuration(300L);
                        animator.setInterpolator(new OvershootInterpolator(1.2F));
                        animator.start();
                    }
                }
            }, 0 + i * 50);
        }
    }
}
