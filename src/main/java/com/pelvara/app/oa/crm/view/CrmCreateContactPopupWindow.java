/*
 * Shows a full-screen popup with a title and three contact-related options, animates them in and
 * out, and reports the selection through OnSelectCallback. Every animation operates on the views
 * in mContentViews. showAtLocation reveals them in turn. The close view runs closeAnimation, which
 * removes them in reverse order and dismisses the window later. A tapped option runs performClick,
 * which animates all views and, when the tapped view's animation ends, calls the matching
 * callback, resets the views and dismisses. Delayed steps go through a single Handler created on
 * the constructing thread.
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

import java.util.ArrayList;
import java.util.List;

public class CrmCreateContactPopupWindow extends PopupWindow {

    /**
     * Bound to the looper of the constructing thread, so staggered reveals, exits and the deferred
     * dismiss run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Public, so code outside this class can change which views the animations touch. Its order
     * sets the stagger: title first, then the three options.
     */
    public List<View> mContentViews = new ArrayList<>();

    public CrmCreateContactPopupWindow(Context context, final OnSelectCallback callback) {
        // Inflated without a parent since the popup hosts the tree through setContentView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_add_contact, null);
        View tvTitle = contentView.findViewById(R.id.tv_title);
        View takePictures = contentView.findViewById(R.id.tv_take_card);
        takePictures.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                performClick(v, callback);
            }
        });
        View tvAddContact = contentView.findViewById(R.id.tv_add_contact);
        tvAddContact.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);

            }
        });
        View tvImportFromContact = contentView.findViewById(R.id.tv_import_contact);
        tvImportFromContact.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View clickView) {
                performClick(clickView, callback);
            }
        });
        // Four entries, so reveals happen at 0, 50, 100 and 150 ms and exits at 90, 60, 30 and 0
        // ms.
        mContentViews.add(tvTitle);
        mContentViews.add(takePictures);
        mContentViews.add(tvAddContact);
        mContentViews.add(tvImportFromContact);
        contentView.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View clickView) {
                closeAnimation();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Filling the parent window gives the options room to slide across most of the screen.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Older platform versions need a non-null background before a PopupWindow handles outside
        // touches and the back key. This empty BitmapDrawable draws nothing.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Calls super first so the views are attached before showAnimation hides and animates them.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Hides each view at once, then reveals it after 50*i ms. The title fades in over 400 ms, and
     * each option rises with an overshoot, so the fourth view settles at about 550 ms.
     */
    private void showAnimation() {
        int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mContentViews.get(i);
            view.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                        objectAnimator.setDuration(400);
                        objectAnimator.start();
                    } else {
                        // The distance is in raw pixels, not dp: each option starts 1000 px below
                        // its place, so the on-screen offset depends on display density.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 1000, 0);
                        objectAnimator.setDuration(400);
                        objectAnimator.setInterpolator(new OvershootInterpolator());
                        objectAnimator.start();
                    }
                }
            }, 50 * i);
        }
    }

    /**
     * With four views, exits start at 90, 60, 30 and 0 ms for the title and then the options in
     * list order, each lasting 100 ms. Dismiss is posted at 4*30+200 = 320 ms, after the title
     * ends at 190 ms.
     */
    private void closeAnimation() {
        int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mContentViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Makes the view visible in case reset hid it, so its exit animation can be
                    // seen.
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
                        objectAnimator.setDuration(100);
                        objectAnimator.start();
                    } else {
                        // Each option leaves by moving 1600 px down, further than the 1000 px it
                        // entered from.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, 1600);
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
        }, mContentViews.size() * 30 + 200);
    }

    /**
     * Every other view shrinks to half size and fades while the tapped view doubles and fades, all
     * over 100 ms. Only the tapped view's set has a listener, so the callback runs once.
     */
    private void performClick(final View clickView, final OnSelectCallback callback) {

        // 其他view执行动画
        for (View otherView : mContentViews) {
            if (otherView != clickView) {
                ObjectAnimator otherAnimatorScaleX = ObjectAnimator.ofFloat(otherView, "scaleX", 1f, 0.5f);
                ObjectAnimator otherAnimatorScaleY = ObjectAnimator.ofFloat(otherView, "scaleY", 1f, 0.5f);
                ObjectAnimator otherAnimatorAlpha = ObjectAnimator.ofFloat(otherView, "alpha", 1f, 0);
                AnimatorSet otherAnimatorSet = new AnimatorSet();
                otherAnimatorSet.play(otherAnimatorAlpha).with(otherAnimatorScaleX).with(otherAnimatorScaleY);
                otherAnimatorSet.setDuration(100);
                otherAnimatorSet.start();
            }
        }
        // 当前的view执行动画
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorAlpha).with(animatorScaleX).with(animatorScaleY);
        animatorSet.setDuration(100);
        animatorSet.start();

        // Added right after start, but the 100 ms set ends on a later frame, so the end event
        // still arrives.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A null callback returns here, so neither reset nor dismiss runs, and the window
                // stays open with faded views.
                if (callback == null) {
                    return;
                }
                int id = clickView.getId();
                // The tapped view's id selects one of the three callback methods. Any other id
                // does nothing and still goes on to reset and dismiss.
                switch (id) {
                    case R.id.tv_take_card:
                        callback.onTakeCard();
                        break;
                    case R.id.tv_add_contact:
                        callback.onCreateContactByUser();
                        break;
                    case R.id.tv_import_contact:
                        callback.onImportContact();
                        break;
                    default:
                        break;
                }
                // Restores the views for the next showAnimation, then closes the window.
                reset();
                dismiss();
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
        // Hides each view while its scale and alpha animate back to 1 at the default duration, so
        // a later show starts from normal size and opacity.
        for (View view : mContentViews) {
            view.animate().scaleX(1).scaleY(1).alpha(1);
            view.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Each method is called from the tapped option's animation-end listener, before reset and
     * dismiss.
     */
    public interface OnSelectCallback {
        void onTakeCard();

        void onCreateContactByUser();

        void onImportContact();
    }
}
