/*
 * Builds the choose-what-to-create panel and runs its entrance and exit animations. createView
 * inflates the layout, hooks six option views to animateOut, and uses type to decide which options
 * show and which join animViews; animateIn has nothing to animate until that list is filled. On a
 * tap, animateOut shrinks the other views and enlarges the tapped one, then calls the listener
 * callback that matches the tapped id and resetViews hides everything for the next animateIn. The
 * close view calls onClose at once, with no animation.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CreateContractViewHelper {

    /**
     * Views in entrance order; createView appends to this list and no method here removes entries,
     * so calling createView twice on one helper keeps both sets.
     */
    protected List<View> animViews = new ArrayList<>();

    /**
     * Built on construction, so it is tied to the Looper of the thread that creates the helper;
     * animateIn posts its staggered starts here.
     */
    protected Handler handler = new Handler();

    /**
     * Assigned in createView; setTitle does nothing before that.
     */
    protected TextView titleView;

    /**
     * type 8 shows only the two contract options; 10 shows and animates all six; 12 and 13 turn
     * the two contract views into payment or receive application and invoice items under the title
     * 新增 (add). Any other type leaves all six visible, but only the title and the two contract
     * options animate.
     */
    public View createView(Context context, final OnCreateDialogListener l, int type) {

        // Inflated with no parent, so the root's XML layout params only take effect once the
        // caller attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.contract_select_create_layout, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        View contractReceive = view.findViewById(R.id.contract_receive);
        // All six options go to animateOut with the tapped view; the callback is picked later from
        // its id.
        contractReceive.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                animateOut(view, l);
            }
        });

        View contractPayment = view.findViewById(R.id.contract_payment);
        contractPayment.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                animateOut(view, l);
            }
        });

        View recordReceive = view.findViewById(R.id.record_receive);
        recordReceive.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                animateOut(view, l);
            }
        });

        View recordPayment = view.findViewById(R.id.record_payment);
        recordPayment.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                animateOut(view, l);
            }
        });

        View invoiceReceive = view.findViewById(R.id.invoice_receive);
        invoiceReceive.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                animateOut(view, l);
            }
        });

        View invoicePayment = view.findViewById(R.id.invoice_payment);
        invoicePayment.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                animateOut(view, l);
            }
        });

        animViews.add(titleView);
        animViews.add(contractReceive);
        animViews.add(contractPayment);
        if (type == 8) {
            recordReceive.setVisibility(View.GONE);
            recordPayment.setVisibility(View.GONE);
            invoiceReceive.setVisibility(View.GONE);
            invoicePayment.setVisibility(View.GONE);

        } else if (type == 10) {
            animViews.add(recordReceive);
            animViews.add(recordPayment);
            animViews.add(invoiceReceive);
            animViews.add(invoicePayment);

        } else if (type == 12) {
            recordReceive.setVisibility(View.GONE);
            recordPayment.setVisibility(View.GONE);
            invoiceReceive.setVisibility(View.GONE);
            invoicePayment.setVisibility(View.GONE);
            // The cast needs these views to be TextViews in the layout. Taps on them still fire
            // onContractReceive and onContractPayment, because dispatch goes by id, not by text.
            setupItem(context.getResources().getDrawable(R.drawable.record_payment_img), (TextView) contractReceive, context.getString(R.string.contract_apply_payment), Utils.dpToPx(10.0f));
            setupItem(context.getResources().getDrawable(R.drawable.invoice_payment_img), (TextView) contractPayment, context.getString(R.string.contract_payment_invoice1), Utils.dpToPx(10.0f));
            titleView.setText("新增");
        } else if (type == 13) {
            recordReceive.setVisibility(View.GONE);
            recordPayment.setVisibility(View.GONE);
            invoiceReceive.setVisibility(View.GONE);
            invoicePayment.setVisibility(View.GONE);
            setupItem(context.getResources().getDrawable(R.drawable.record_receive_img), (TextView) contractReceive, context.getString(R.string.contract_apply_receive), Utils.dpToPx(10.0f));
            setupItem(context.getResources().getDrawable(R.drawable.invoice_receive_img), (TextView) contractPayment, context.getString(R.string.contract_receive_invoice), Utils.dpToPx(10.0f));
            titleView.setText("新增");
        }

        View close = view.findViewById(R.id.tv_close);
        close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                l.onClose();
            }
        });

        return view;
    }


    /**
     * setCompoundDrawables draws using the drawable's own bounds, so bounds are set first to its
     * minimum size; the icon sits above the text with offset pixels of gap. A null drawable or
     * view leaves the item unchanged.
     */
    public void setupItem(Drawable drawable, TextView contractReceive, String receive, int offset) {
        if (drawable == null || contractReceive == null) {
            return;
        }
        int width = drawable.getMinimumWidth();
        int height = drawable.getMinimumHeight();
        drawable.setBounds(0, 0, width, height);
        contractReceive.setCompoundDrawables(null, drawable, null, null);
        contractReceive.setCompoundDrawablePadding(offset);
        contractReceive.setText(receive);
    }


    /**
     * Shows views 50 ms apart in list order, so three views start at 0, 50 and 100 ms. The title
     * fades in over 400 ms; each other view slides up from 2000 px below over 500 ms with a slight
     * overshoot.
     */
    public void animateIn() {
        int size = animViews.size();
        for (int i = 0; i < size; i++) {
            final View view = animViews.get(i);
            // Hidden first so no view shows in its final place while it waits for its delay.
            view.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1);
                        oa.setDuration(400);
                        oa.start();

                    } else {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", 2000, 0);
                        oa.setDuration(500);
                        oa.setInterpolator(new OvershootInterpolator(0.8f));
                        oa.start();
                    }

                }
            }, i * 50);
        }
    }

    /**
     * Every other view shrinks to half size and fades out while the tapped one grows to 1.5 times
     * its size and fades, each over 100 ms. Only the tapped view's set has a listener; with a null
     * listener nothing is dispatched and resetViews is skipped.
     */
    protected void animateOut(View target, final OnCreateDialogListener l) {
        for (View v : animViews) {
            if (v == target) {
                continue;
            }
            ObjectAnimator oax = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.5f);
            ObjectAnimator oay = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.5f);
            ObjectAnimator oaa = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(oaa).with(oax).with(oay);
            set.setDuration(100);
            set.start();
        }

        ObjectAnimator oax = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f);
        ObjectAnimator oay = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f);
        ObjectAnimator oaa = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(oaa).with(oax).with(oay);
        set.setDuration(100);
        set.start();
        // Added after start(), so it may miss onAnimationStart, which is empty; onAnimationEnd
        // comes on a later frame.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (l == null) {
                    return;
                }
                // An id that is not one of the six options fires no callback, but the views are
                // still reset.
                switch (target.getId()) {
                    case R.id.contract_receive:
                        l.onContractReceive();
                        break;
                    case R.id.contract_payment:
                        l.onContractPayment();
                        break;
                    case R.id.record_receive:
                        l.onRecordReceive();
                        break;
                    case R.id.record_payment:
                        l.onRecordPayment();
                        break;
                    case R.id.invoice_receive:
                        l.onInvoiceReceive();
                        break;
                    case R.id.invoice_payment:
                        l.onInvoicePayment();
                        break;
                }
                resetViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setTitle(String title) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    /**
     * The restore to scale 1 and alpha 1 runs while the view is already INVISIBLE, so it is not
     * seen. translationY is left as it is; animateIn sets it again.
     */
    protected void resetViews() {
        for (View v : animViews) {
            v.animate().scaleX(1).scaleY(1).alpha(1.0f);
            v.setVisibility(View.INVISIBLE);
        }

    }
}
