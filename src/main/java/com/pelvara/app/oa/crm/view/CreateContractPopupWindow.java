/*
 * Presents a full-screen popup with a title and two contract-creation options, animates them in
 * and out, and reports the chosen option through OnSelectCallback. Every animation works on the
 * views held in mViews. showAtLocation hides those views and brings them in one after another. The
 * close view runs closeAnimation, which sends them out in reverse order and then dismisses the
 * window. Tapping an option runs performClick; its end listener invokes the callback and then
 * reset. All delayed steps are posted to one Handler created with the window, so they run on the
 * thread that built it.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CreateContractPopupWindow extends PopupWindow {

    /**
     * Bound to the looper of the constructing thread, so the staggered steps and the deferred
     * dismiss all run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the animated views in stagger order, with the title first. Index i sets the show delay
     * to 50*i ms and the close delay to 30*(size-i-1) ms, so the title appears first and leaves
     * last.
     */
    private List<View> mViews = new ArrayList<>();

    public CreateContractPopupWindow(Context context, final OnSelectCallback callback) {
        // Inflated without a parent because the PopupWindow hosts the view itself through
        // setContentView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_create_contract, null);
        View titleView = contentView.findViewById(R.id.tv_title);
        View createCrmContractView = contentView.findViewById(R.id.tv_create_crm_contract);
        createCrmContractView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View clickView) {
                performClick(clickView, callback);
            }
        });
        View createProjectContract = contentView.findViewById(R.id.tv_create_project_contract);
        createProjectContract.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View clickView) {
                performClick(clickView, callback);
            }
        });

        // The order of these adds sets the animation order. Any view added here joins every show,
        // close and click animation, and only a view whose id is tv_title fades rather than
        // slides.
        mViews.add(titleView);
        mViews.add(createCrmContractView);
        mViews.add(createProjectContract);
        contentView.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View clickView) {
                closeAnimation();
            }
        });
        setContentView(contentView);
        // MATCH_PARENT in both directions makes the popup fill the window it is shown over, so the
        // slide distances below stay inside it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // On older platform versions a PopupWindow reacts to outside touches and the back key only
        // when it has a background. A BitmapDrawable with no bitmap draws nothing.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The window is shown first so that the views are attached before showAnimation hides and
     * animates them.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Each view is hidden at once and then revealed after 50*i ms, so three views appear at 0, 50
     * and 100 ms. The title fades in over 400 ms. Each option slides up from 500 dp below its
     * place with an overshoot, so the last one settles at about 500 ms.
     */
    private void showAnimation() {
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mViews.get(i);
            view.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                "alpha", 0, 1);
                        objectAnimator.setDuration(400);
                        objectAnimator.start();
                    } else {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                "translationY",
                                Utils.dpToPx(500f), 0);
                        objectAnimator.setDuration(400);
                        objectAnimator.setInterpolator(new OvershootInterpolator());
                        objectAnimator.start();
                    }
                }
            }, 50 * i);
        }
    }

    /**
     * Views leave in reverse order. With three views, the second option starts at 0 ms, the first
     * option at 30 ms and the title at 60 ms, each taking 100 ms. Dismiss is posted at size*30+200
     * = 290 ms, after the last animation ends at 160 ms.
     */
    private void closeAnimation() {
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // reset may have left the view invisible, so it is made visible here for its
                    // exit animation to be seen.
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                "alpha", 1, 0);
                        objectAnimator.setDuration(100);
                        objectAnimator.start();
                    } else {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
                                "translationY", 0,
                                Utils.dpToPx(500f));
                        objectAnimator.setDuration(100);
                        objectAnimator.setInterpolator(new OvershootInterpolator());
                        objectAnimator.start();
                    }
                }
            }, 30 * (size - i - 1));
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mViews.size() * 30 + 200);
    }

    /**
     * All other views shrink to half size and fade out while the tapped view doubles in size and
     * fades, each over 100 ms. Only the tapped view's set carries a listener, so the callback runs
     * once, about 100 ms after the tap.
     */
    private void performClick(final View clickView, final OnSelectCallback callback) {

        // 其他view执行动画
        for (View otherView : mViews) {
            if (otherView != clickView) {
                ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(otherView, "scaleX", 1f, 0.5f);
                ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(otherView, "scaleY", 1f, 0.5f);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(otherView, "alpha", 1f, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animatorAlpha).with(animatorScaleX)
                        .with(animatorScaleY);
                animatorSet.setDuration(100);
                animatorSet.start();
            }
        }
        // 当前的view执行动画
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorAlpha).with(animatorScaleX)
                .with(animatorScaleY);
        animatorSet.setDuration(100);
        animatorSet.start();

        // The listener is attached right after start, but the 100 ms set ends on a later frame, so
        // onAnimationEnd still reaches it.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // With a null callback the method returns here before reset, so the views stay
                // shrunk and faded.
                if (callback == null) {
                    return;
                }
                int id = clickView.getId();
                // The tapped view's id picks the callback method. Any other id calls nothing but
                // still reaches reset.
                switch (id) {
                    case R.id.tv_create_crm_contract:
                        callback.onCreateCrmContract();
                        break;
                    case R.id.tv_create_project_contract:
                        callback.onCreateProjectContract();
                        break;
                }
                reset();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    // 复原
    private void reset() {
        // Scale and alpha return to 1 through the view's property animator at its default duration
        // while the view is hidden, so the next showAnimation starts from normal size and full
        // opacity.
        for (View view : mViews) {
            view.animate().scaleX(1).scaleY(1).alpha(1);
            view.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Each method is called from onAnimationEnd of the tapped option's set, just before reset
     * runs.
     */
    public interface OnSelectCallback {
        void onCreateCrmContract();

        void onCreateProjectContract();
    }
}
