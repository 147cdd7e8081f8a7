/*
 * Shows a full-screen popup of creation actions for one customer: two titles and ten action
 * buttons, kept in display order in mContentViews. showAtLocation hides them, then brings them in
 * one by one. The close button plays the same sequence in reverse and then dismisses. A tap on an
 * action button runs performClick, which animates the tap, dismisses, restores the views and opens
 * the matching create screen with the customer attached. setCustomer must be called first, and
 * setOperationList supplies the permission codes that four of the actions check.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateRouteManager;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.outdoor.OutdoorModule;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailAddPopupWindow extends PopupWindow {

    /**
     * First group, in layout order: a title and five action buttons that are not permission-gated.
     */
    @BindView(R.id.tv_create_title)
    View tvCreateTitle;
    @BindView(R.id.view_add_comment)
    View btnAddComment;
    @BindView(R.id.view_add_report)
    View btnAddReport;
    @BindView(R.id.view_add_task)
    View btnAddTask;
    @BindView(R.id.view_add_outside)
    View btnAddOutdoor;
    @BindView(R.id.view_add_schedule)
    View btnAddSchedule;

    /**
     * Second group: a title and five buttons, four of which check mOperationList before opening
     * anything.
     */
    @BindView(R.id.tv_fast_add_title)
    View tvFaskAddTitle;
    @BindView(R.id.view_add_opportunity)
    View btnAddOpportunity;
    @BindView(R.id.view_add_contact)
    View btnAddContact;
    @BindView(R.id.view_add_contract)
    View btnAddContract;
    @BindView(R.id.view_add_deal)
    View btnAddDeal;
    @BindView(R.id.view_add_outdoor_plan)
    View btnAddOutdoorPlan;

    @BindView(R.id.tv_close)
    View btnClose;

    /**
     * Stays null until setCustomer is called, and performClick ignores every tap while it is null.
     */
    private CustomerModel mCustomer;
    /**
     * Holds the twelve animated views in display order; the list index sets each view's stagger
     * delay, and the two titles are told apart by id.
     */
    private List<View> mContentViews = new ArrayList<>();
    private View mContentView;
    private Context mContext;

    /**
     * Permission codes such as "CONTACT_CREATE"; when the list is empty, every gated action shows
     * a toast instead.
     */
    private List<String> mOperationList = new ArrayList<>();

    public CustomerDetailAddPopupWindow(final Context context) {
        super();
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_customer_detail_add_comment, null);
        // Fills the @BindView fields from the inflated layout; every following line dereferences
        // them, so this must run first.
        ButterKnife.bind(this, mContentView);
        mContentViews.add(tvCreateTitle);
        mContentViews.add(btnAddComment);
        mContentViews.add(btnAddReport);
        mContentViews.add(btnAddTask);
        mContentViews.add(btnAddOutdoor);
        mContentViews.add(btnAddSchedule);
        mContentViews.add(tvFaskAddTitle);
        mContentViews.add(btnAddOpportunity);
        mContentViews.add(btnAddContact);
        mContentViews.add(btnAddContract);
        mContentViews.add(btnAddDeal);
        mContentViews.add(btnAddOutdoorPlan);
        // mListener is declared below, but field initializers run before the constructor body, so
        // it is already non-null here.
        btnAddComment.setOnClickListener(mListener);
        btnAddReport.setOnClickListener(mListener);
        btnAddTask.setOnClickListener(mListener);
        btnAddOutdoor.setOnClickListener(mListener);
        btnAddSchedule.setOnClickListener(mListener);
        btnAddOpportunity.setOnClickListener(mListener);
        btnAddContact.setOnClickListener(mListener);
        btnAddContract.setOnClickListener(mListener);
        btnAddDeal.setOnClickListener(mListener);
        btnAddOutdoorPlan.setOnClickListener(mListener);
        // The close button is not in mContentViews, so it is never animated and never reaches
        // performClick.
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });
        setContentView(mContentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key input, and the non-null background lets PopupWindow
        // handle outside touches.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Shared by all ten action buttons; the OnSingleClickListener base filters repeated taps
     * before they reach performClick.
     */
    private View.OnClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            performClick(v);
        }
    };

    public void setCustomer(CustomerModel customer) {
        mCustomer = customer;
    }

    /**
     * Copies the given codes; null or an empty list leaves mOperationList empty, which denies all
     * gated actions.
     */
    public void setOperationList(List<String> opeartionList) {
        mOperationList.clear();
        if (ArrayUtils.isNotEmpty(opeartionList)) {
            mOperationList.addAll(opeartionList);
        }
    }

    /**
     * Only this show method plays the entry animation; other PopupWindow show calls display the
     * views without it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Each view is hidden at once and revealed after i × 50 ms. With 12 views, the last starts at
     * 550 ms and settles at 950 ms, since each animation runs 400 ms.
     */
    private void showAnimation() {
        int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mContentViews.get(i);
            child.setVisibility(View.INVISIBLE);
            // Staggered entry: titles fade in, buttons slide up
            App.runDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    // Titles fade from alpha 0 to 1, while buttons rise from 600 dp below their
                    // place with an overshoot of tension 1.
                    if (child.getId() == R.id.tv_create_title || child.getId() == R.id.tv_fast_add_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", 0f, 1.0f);
                        animator.setDuration(400);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", Utils.dpToPx(600.0F), 0f);
                        animator.setDuration(400);
                        animator.setInterpolator(new OvershootInterpolator(1));
                        animator.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * Plays the exits in reverse order with a delay of (size − i − 1) × 30 ms. With 12 views, the
     * last view leaves at 0 ms and the first at 330 ms, finishing at 430 ms. The dismiss call is
     * scheduled at 12 × 30 + 200 = 560 ms, after every exit ends.
     */
    private void closeAnimation() {
        int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mContentViews.get(i);
            App.runDelayed(new Runnable() {
                @Override
                public void run() {
                    // Forces the view visible so that its exit is drawn even if its entry runnable
                    // has not yet revealed it.
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_create_title || child.getId() == R.id.tv_fast_add_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0f);
                        animator.setDuration(100);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0f, Utils.dpToPx(600.0F));
                        animator.setDuration(100);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, (size - i - 1) * 30);
        }
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mContentViews.size() * 30 + 200);
    }

    /**
     * Runs the tap animation and then launches the action. Other views shrink to half size and
     * fade out in 100 ms. The tapped view doubles in size and fades. The whole content view fades
     * out once the tapped view's scaleY animation ends.
     */
    private void performClick(final View clickView) {
        // Without a customer there is nothing to attach, so the tap produces neither animation nor
        // navigation.
        if (null == mCustomer) return;
        for (View view : mContentViews) {
            if (view != clickView) {
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.5f);
                ObjectAnimator animatorA = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animatorA).with(animatorX).with(animatorY);
                animatorSet.setDuration(100);
                animatorSet.start();
            }
        }
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(clickView, "scaleX", 1.0f, 2f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(clickView, "scaleY", 1.0f, 2f);
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(clickView, "alpha", 1.0f, 0f);
        ObjectAnimator animatorDismiss = ObjectAnimator.ofFloat(mContentView, "alpha", 1.0f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorA).with(animatorX).with(animatorY);
        animatorSet.play(animatorDismiss).after(animatorY);
        // The duration is set on the AnimatorSet, so it applies to every child animation. The
        // content fade therefore starts at about 150 ms and ends at about 300 ms.
        animatorSet.setDuration(150);
        animatorSet.start();
        // onAnimationEnd fires once the whole set, including the content fade, has finished.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores scale, alpha and visibility of the twelve views and the content alpha,
                // so the next show starts from a normal state rather than from the faded end
                // state.
                reset();
                dismiss();
                mContentView.setAlpha(1.0f);
                // Dispatches on the tapped view's id. Each case builds what its destination needs
                // from mCustomer and uses mContext to start it.
                switch (clickView.getId()) {
                    case R.id.view_add_comment:
                        // Passes the customer's id and name, with a constant 1, to the
                        // follow-record screen.
                        mContext.startActivity(CreateFollowRecordActivity.buildIntent(mContext, mCustomer.getId(), mCustomer.getName(), 1));
                        break;
                    // Wraps the customer in a list, converts it with the list form of
                    // convertAssociate, and stores it under the "customer" key for template
                    // selection.
                    case R.id.view_add_report:
                        List<CustomerModel> customerModels = new ArrayList<CustomerModel>();
                        customerModels.add(mCustomer);
                        RelateModel relateModel = new RelateModel();
                        relateModel.setData("customer", CustomerModel
                                .convertAssociate(customerModels));
                        AssociateRouteManager.openTemplateSelect(mContext, relateModel);
                        break;
                    // Uses the single-object form of convertAssociate and starts the timed
                    // statistics event before opening the task screen.
                    case R.id.view_add_task:
                        List<AssociateData> associateDatas = new ArrayList<AssociateData>();
                        associateDatas.add(CustomerModel.convertAssociate(mCustomer));
                        RelateModel relateModel1 = new RelateModel();
                        relateModel1.setData("customer", associateDatas);
                        PelvaraAgent.trackTimedEvent("M10549");
                        AssociateRouteManager.openTask(mContext, relateModel1);
                        break;
                    // Assigns the converted list to the customer field directly instead of going
                    // through setData.
                    case R.id.view_add_outside:
                        customerModels = new ArrayList<CustomerModel>();
                        customerModels.add(mCustomer);
                        relateModel = new RelateModel();
                        relateModel.customer = CustomerModel
                                .convertAssociate(customerModels);
                        OutdoorModule.startRelate(mContext, relateModel);
                        break;
                    // Opens the schedule screen with the current time and the customer under
                    // "customer".
                    case R.id.view_add_schedule:
                        customerModels = new ArrayList<CustomerModel>();
                        customerModels.add(mCustomer);
                        associateDatas = CustomerModel.convertAssociate(customerModels);
                        relateModel = new RelateModel();
                        relateModel.setData("customer", associateDatas);
                        AssociateRouteManager.openSchedule(mContext, System.currentTimeMillis(), relateModel);
                        break;
                    // Gated: the screen opens only when "OPPORTUNITY_CREATE" is in mOperationList;
                    // otherwise a no-permission toast is shown.
                    case R.id.view_add_opportunity:
                        if (mOperationList.contains("OPPORTUNITY_CREATE")) {
                            CrmPageUtils.openOpportunity(mContext, mCustomer);
                        } else {
                            Toast.makeText(mContext, R.string.crm_no_permission_create_opportunity, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.view_add_contact:
                        if (mOperationList.contains("CONTACT_CREATE")) {
                            CrmPageUtils.openContact(mContext, mCustomer.getId());
                        } else {
                            Toast.makeText(mContext, R.string.crm_no_permission_create_contact, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.view_add_contract:
                        if (mOperationList.contains("CONTRACT_CREATE")) {
                            CrmPageUtils.openContractFromCustomer(mContext, mCustomer);
                        } else {
                            Toast.makeText(mContext, R.string.crm_no_permission_create_contract, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Not gated. Opens a new outdoor plan at the current time with the customer
                    // set on the relate model.
                    case R.id.view_add_outdoor_plan:
                        customerModels = new ArrayList<CustomerModel>();
                        customerModels.add(mCustomer);
                        relateModel = new RelateModel();
                        relateModel.customer = CustomerModel.convertAssociate(customerModels);
                        ODPlanNewActivity.runActivity(mContext, System.currentTimeMillis(), relateModel);
                        break;
                    // Gated on "APPROVAL_CREATE" and opens a CRM approval of type "DEAL" for this
                    // customer.
                    case R.id.view_add_deal:
                        if (mOperationList.contains("APPROVAL_CREATE")) {
                            mContext.startActivity(CreateCrmApprovalActivity.buildIntent(mContext, mCustomer, "DEAL"));
                        } else {
                            Toast.makeText(mContext, R.string.crm_no_permission_create_crm_approval,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

        });

    }

    /**
     * Uses ViewPropertyAnimator with its default duration to ease each view back to full scale and
     * alpha. Visibility is set at once.
     */
    private void reset() {
        for (View view : mContentViews) {
            view.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
            view.setVisibility(View.VISIBLE);
        }

    }
}
