/*
 * A full-screen popup of "create" shortcuts with a title and a close button, animated in and out
 * one view at a time. Showing it through showAtLocation slides the shortcuts up one after another;
 * the close button runs the same steps in reverse and dismisses once they finish. Tapping a
 * shortcut fades the other views, grows the tapped one, and when that animation ends it opens the
 * matching page. Some pages open at once; others first fetch form data from an API controller
 * while the hosting activity shows a loading indicator. The order of mContentViews sets the timing
 * of every sequence.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContractActivity;
import com.pelvara.app.oa.crm.activity.CrmOpportunityActivity;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：平台新建弹窗
 */

public class CrmPlatformCreatePopupWindow extends PopupWindow {

    /**
     * Used to start activities and show toasts after the popup closes, and to reach RootActivity's
     * loading indicator when the context is one.
     */
    private Context mContext;
    /**
     * Created with the no-argument constructor, so it binds to the constructing thread's Looper;
     * the constructor must therefore run on the UI thread, where the posted animation steps then
     * run.
     */
    private Handler mHandler = new Handler();
    /**
     * Title first, then the shortcuts in screen order; the list index sets each view's delay in
     * showAnimation and closeAnimation. tv_close is not in the list, so it never animates.
     */
    private List<View> mContentViews = new ArrayList<>();

    public CrmPlatformCreatePopupWindow(Context context) {
        mContext = context;
        // Inflated with a null root, so the layout's root size is ignored; the popup sets
        // MATCH_PARENT for both dimensions below.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_platform_create, null);
        View tvTitle = contentView.findViewById(R.id.tv_title);
        View tvCreateCustomer = contentView.findViewById(R.id.tv_create_customer);
        // Each shortcut passes itself to performClick, which picks the action by view id only
        // after the click animation ends.
        tvCreateCustomer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                performClick(view);
            }
        });
        View tvCreateContact = contentView.findViewById(R.id.tv_create_contact);
        tvCreateContact.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                performClick(view);
            }
        });
        View tvCreateOpportunity = contentView.findViewById(R.id.tv_create_opportunity);
        tvCreateOpportunity.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                performClick(view);
            }
        });
        View tvCreateContract = contentView.findViewById(R.id.tv_create_contract);
        tvCreateContract.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                performClick(view);
            }
        });
        View tvCreateDeal = contentView.findViewById(R.id.tv_create_deal);
        tvCreateDeal.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                performClick(view);
            }
        });
        View tvCreateRefund = contentView.findViewById(R.id.tv_create_contract_refund);
        tvCreateRefund.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                performClick(view);
            }
        });
        // The add order is the animation order: the title enters first and leaves last.
        mContentViews.add(tvTitle);
        mContentViews.add(tvCreateCustomer);
        mContentViews.add(tvCreateContact);
        mContentViews.add(tvCreateOpportunity);
        mContentViews.add(tvCreateContract);
        mContentViews.add(tvCreateDeal);
        mContentViews.add(tvCreateRefund);
        contentView.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                closeAnimation();
            }
        });
        // MATCH_PARENT makes the popup cover the whole window. Focusable lets it receive the back
        // key. A non-null background is what lets a PopupWindow close on an outside touch or back
        // press on older Android releases.
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The super call attaches the content first, so the views exist on screen before their
        // entry animations are posted.
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * 出现动画
     */
    private void showAnimation() {
        // Each view is hidden at once and revealed on its turn. With 7 views the delays are 0, 50,
        // …, 300 ms, so the last one starts 300 ms after the title.
        for (int i = 0, size = mContentViews.size(); i < size; i++) {
            final View child = mContentViews.get(i);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    // The title fades in over 400 ms. Each shortcut rises from 400dp below its
                    // place with an overshoot, over 400 ms.
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(child, "alpha", 0.0f, 1.0f);
                        fadeIn.setDuration(400);
                        fadeIn.start();
                    } else {
                        ObjectAnimator moveIn = ObjectAnimator.ofFloat(child, "translationY", Utils.dpToPx(400f), 0f);
                        moveIn.setDuration(400);
                        moveIn.setInterpolator(new OvershootInterpolator());
                        moveIn.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * 关闭动画
     */
    private void closeAnimation() {
        // The delays run in reverse: with 7 views the last shortcut leaves at 0 ms and the title
        // at 180 ms. The title fades out in 100 ms and the shortcuts drop 400dp in 200 ms.
        final int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mContentViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(child, "alpha", 1f, 0f);
                        fadeOut.setDuration(100);
                        fadeOut.start();
                    } else {
                        ObjectAnimator moveOut = ObjectAnimator.ofFloat(child, "translationY", 0, Utils.dpToPx(400f));
                        moveOut.setDuration(200);
                        moveOut.setInterpolator(new OvershootInterpolator());
                        moveOut.start();
                    }
                }
            }, (size - 1 - i) * 30);
        }
        // Dismissal waits 7 × 30 + 200 = 410 ms. The last slide, started at 150 ms, ends at 350
        // ms, so every view has left before the window goes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mContentViews.size() * 30 + 200);
    }

    /**
     * 点击动画
     */
    private void performClick(final View clickView) {
        // Every view except the tapped one shrinks to half size and fades out over 100 ms,
        // including the title.
        for (View view : mContentViews) {
            if (view != clickView) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f);
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                AnimatorSet set = new AnimatorSet();
                set.play(fadeOut).with(scaleX).with(scaleY);
                set.setDuration(100);
                set.start();
            }
        }
        // The tapped view doubles in size while fading out, also over 100 ms, so it ends together
        // with the others.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0f);
        final AnimatorSet set = new AnimatorSet();
        set.play(fadeOut).with(scaleX).with(scaleY);
        set.setDuration(100);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Customer, deal and refund open a page directly. Contact, opportunity and
                // contract start a request that opens its page later from the callback.
                switch (clickView.getId()) {
                    case R.id.tv_create_customer:
                        CrmPageUtils.openNewCustomer(mContext);
                        break;
                    case R.id.tv_create_contact:
                        createContact();
                        break;
                    case R.id.tv_create_opportunity:
                        createOpportunity();
                        break;
                    case R.id.tv_create_contract:
                        createContract();
                        break;
                    case R.id.tv_create_deal:
                        // Deal and refund both use CreateCrmApprovalActivity and differ only in
                        // the type string passed to buildIntent.
                        mContext.startActivity(CreateCrmApprovalActivity.buildIntent(mContext, "DEAL"));
                        break;
                    case R.id.tv_create_contract_refund:
                        mContext.startActivity(CreateCrmApprovalActivity.buildIntent(mContext, "REFUND"));
                        break;
                }
                // reset restores scale and alpha and hides every view, so the next showAnimation
                // starts from the normal state. dismiss follows at once, so any pending request
                // finishes after the popup has closed and works through mContext only.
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

    /**
     * 重置动画
     */
    private void reset() {
        // The animate() call restores scale and alpha over its default duration while the view is
        // already invisible. translationY is left alone because performClick never changes it.
        for (View view : mContentViews) {
            view.animate().scaleX(1f).scaleY(1f).alpha(1f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 创建联系人
     */
    private void createContact() {
        // The loading indicator stays up until either callback runs; both hide it before doing
        // anything else.
        showLoading();
        ContactApiController.getCreatePreInfo(mContext, 0, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                // The callback returns the creation form's custom fields at index 0 and its field
                // rules at index 1, both JSON Strings.
                String customFields = (String) result[0];
                String fieldRules = (String) result[1];
                Intent intent = CrmContactActivity.getIntent(mContext, customFields, fieldRules);
                mContext.startActivity(intent);
            }

            @Override
            public void onError(String error) {
                // On failure the callback's error text is shown as a short toast and no page
                // opens.
                dismissLoading();
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 创建商机
     */
    private void createOpportunity() {
        showLoading();
        OpportunityApiController.fetchCreatePreModel(mContext, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                // The result arrives as Object and is cast to the PreModel that
                // CrmOpportunityActivity takes.
                PreModel model = (PreModel) object;
                Intent intent = CrmOpportunityActivity.getIntent(mContext, model);
                mContext.startActivity(intent);
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 创建合同
     */
    private void createContract() {
        showLoading();
        ContractApiController.getCreateContractInfo(mContext, 0, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                // The result is a map. isCreate equal to 1 means creation is allowed, and
                // customFieldView and fieldRule are passed on. Any other value shows the map's
                // message instead of opening the page.
                HashMap map = (HashMap) object;
                int isCreate = (int) map.get("isCreate");
                if (isCreate == 1) { // 可以新建
                    String list = (String) map.get("customFieldView");
                    String fieldRule = (String) map.get("fieldRule");
                    mContext.startActivity(CrmContractActivity.buildIntent(mContext, list, fieldRule));
                } else { // 不能新建
                    String message = (String) map.get("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * If the context is not a RootActivity, no indicator is shown, but the request still runs.
     */
    private void showLoading() {
        if (mContext instanceof RootActivity) {
            ((RootActivity) mContext).showLoading();
        }
    }

    /**
     * Mirrors showLoading, with the same RootActivity check.
     */
    private void dismissLoading() {
        if (mContext instanceof RootActivity) {
            ((RootActivity) mContext).dismissLoading();
        }
    }
}
