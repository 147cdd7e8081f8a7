/*
 * Shows a popup holding a grid of create actions and animates it in and out. Each cell is a
 * PlusData entry that PlusAdapter renders through ViewHolder. A tap reaches onItemClick, which
 * either shows a feature-disabled dialog or hands the click to the entry's own listener. dismiss()
 * is overridden so an ordinary close animates, while dismissWithoutAnimation closes at once.
 * showWithAnimation reads view heights, so SelectCreatePopupWindowLayoutListener starts it from a
 * global-layout callback.
 */
package com.pelvara.app.oa.core.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.lanritor.module.FeatureDisableDialog;

import java.util.ArrayList;

public class SelectCreatePopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Package-private so the create listeners and the adapter can launch screens and inflate rows
     * from it; it is still read after the window closes.
     */
    Context context;

    View anchorView;
    /**
     * Its dismiss fade ending is what actually closes the window.
     */
    private View backgroundView;
    /**
     * Backs both the adapter count and onItemClick, so a grid position indexes straight into this
     * list.
     */
    private ArrayList<PlusData> plusItems;
    private GridView gridView;

    /**
     * Mirrors Animator.AnimatorListener. showListener and dismissListener receive only the grid
     * animator's events, not the background fade or the per-cell animations.
     */
    public interface AnimatorListener {
        void onStart(Animator animation);

        void onEnd(Animator animation);

        void onCancel(Animator animation);

        void onRepeat(Animator animation);
    }

    private AnimatorListener showListener;
    private AnimatorListener dismissListener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlusData item = plusItems.get(position);
        // A disabled entry never runs its action; FeatureDisableDialog is shown instead and the
        // popup stays open.
        if (item.disabled) {
            new FeatureDisableDialog(context).show();
        } else {
            item.action.onClick(view);
        }
    }

    @Override
    public void onClick(View v) {
        dismissWithAnimation();
    }

    private class PlusData {
        public String text;
        public View.OnClickListener action;
        public int iconRes;
        public boolean disabled;
    }

    /**
     * Fades the background in over 300 ms and slides the grid down from one grid height above over
     * 300 ms, while each cell drops with an overshoot. If this ran before layout, the heights
     * would be 0 and nothing would move.
     */
    final void showWithAnimation() {
        ObjectAnimator backgroundViewAnim
                = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f);
        backgroundViewAnim.setDuration(300);
        ObjectAnimator gridViewAnim
                = ObjectAnimator.ofFloat(gridView, "translationY", -gridView.getHeight(), 0f);
        gridViewAnim.setDuration(300);
        backgroundViewAnim.start();
        gridViewAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (showListener != null) {
                    showListener.onStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (showListener != null) {
                    showListener.onEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (showListener != null) {
                    showListener.onCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (showListener != null) {
                    showListener.onRepeat(animation);
                }
            }
        });
        // Only the grid animator carries showListener, so its end can come while later cells are
        // still moving: cell 1 ends at 350 ms against the grid's 300 ms.
        gridViewAnim.start();
        // Counts only the cells the GridView has laid out, not every entry in plusItems.
        int childCount = gridView.getChildCount();
        // Cell i waits 50 × (i + 1) ms, so with six cells the last one starts at 300 ms and lands
        // at 550 ms.
        long startDelay = 50;
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        final int gridHeight = gridView.getHeight();
        for (int i = 0; i < childCount; i++) {
            final View view = gridView.getChildAt(i);
            final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -gridHeight, 0f);
            animator.setDuration(250);
            animator.setStartDelay(startDelay);
            animator.setInterpolator(overshootInterpolator);
            animator.addListener(new Animator.AnimatorListener() {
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
            animator.start();
            startDelay += 50;
        }
    }


    /**
     * Sends every plain dismiss() call, including calls made by PopupWindow itself, through the
     * exit animation.
     */
    @Override
    public void dismiss() {
        dismissWithAnimation();
    }

    // Closes the window right away, skipping the exit animation.
    void dismissWithoutAnimation() {
        // super is required, because calling dismiss() would reach the override and start the
        // animation instead.
        super.dismiss();
    }

    /**
     * Fades the background from 1 to 0 and slides the grid up by its height, both over 200 ms.
     */
    public void dismissWithAnimation() {
        ObjectAnimator backgroundViewAnim
                = ObjectAnimator.ofFloat(backgroundView, "alpha", 1f, 0f);
        backgroundViewAnim.setDuration(200);
        backgroundViewAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A plain dismiss() here would reach the override and start the exit animation
                // again instead of closing.
                SelectCreatePopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator gridViewAnim
                = ObjectAnimator.ofFloat(gridView, "translationY", 0f, -gridView.getHeight());
        gridViewAnim.setDuration(200);
        backgroundViewAnim.start();
        // dismissListener follows the grid's slide; its onEnd is not tied to the moment the window
        // closes, which follows the background animator.
        gridViewAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (dismissListener != null) {
                    dismissListener.onStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissListener != null) {
                    dismissListener.onEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (dismissListener != null) {
                    dismissListener.onCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (dismissListener != null) {
                    dismissListener.onRepeat(animation);
                }
            }


        });
        gridViewAnim.start();
    }

    /**
     * An inner, not static, class so that bind can read the enclosing window's plusItems.
     * ButterKnife fills both views from the row in the constructor.
     */
    public class ViewHolder {
        @BindView(R.id.iv_image)
        ImageView iv_image;
        @BindView(R.id.tv_text)
        TextView tv_text;

        public ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }

        /**
         * Looks up the entry on every call, so a recycled row always shows the entry for its
         * current position.
         */
        public void bind(int position) {
            PlusData item = plusItems.get(position);
            iv_image.setImageResource(item.iconRes);
            tv_text.setText(item.text);
        }
    }

    /**
     * Reads entries through owner rather than the enclosing instance, so owner must be set before
     * the grid asks for a count or views.
     */
    private class PlusAdapter extends BaseAdapter {
        SelectCreatePopupWindow owner;

        @Override
        public Object getItem(int position) {
            return getPlusData(position);
        }

        @Override
        public int getCount() {
            return owner.plusItems.size();
        }

        public PlusData getPlusData(int position) {
            return owner.plusItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated and tagged with a holder; recycled rows reuse the holder
            // in their tag.
            if (convertView == null) {
                convertView = View.inflate(owner.context, R.layout.pop_windown_work_item, null);
                convertView.setTag(owner.new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.bind(position);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


    }
}
