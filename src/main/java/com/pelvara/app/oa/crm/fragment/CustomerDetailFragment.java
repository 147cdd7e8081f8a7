/*
 * Shows one customer's detail page: it reads a customer id and a mode from the fragment arguments,
 * then loads the customer detail, a paged feed of follow-up records and a Tourc availability flag
 * through the API controllers. It binds the results to the toolbar title, the row of entry
 * buttons, the score view and a comment list. Operation strings returned by the server, such as
 * CUSTOMER_ACCESS, CUSTOMER_EDIT, COMMENT_CREATE, COMMENT_ACCESS and COMMENT_ENTER, decide what
 * each tap may do. Mode 0 makes the floating button open an add-record popup, and mode 1 makes it
 * acquire the customer from the open sea. EventBus events from other screens trigger reloads, and
 * most handlers act only while the fragment's user-visible hint is true. A single AudioPlayer is
 * shared by the list adapter and the playback bar at the bottom of the page.
 */
package com.pelvara.app.oa.crm.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.BusinessDetailActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.activity.CustomerApprovalListActivity;
import com.pelvara.app.oa.crm.activity.CustomerContractsListActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailListActivity;
import com.pelvara.app.oa.crm.activity.CustomerLocationActivity;
import com.pelvara.app.oa.crm.activity.CustomerOpportunityListActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.JointPeopleActivity;
import com.pelvara.app.oa.crm.activity.ShowSpecialContactActivity;
import com.pelvara.app.oa.crm.activity.TourcActivity;
import com.pelvara.app.oa.crm.adapter.CommentAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnJointFollowUpPeopleChangedEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerDetailModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPrincipal;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.CustomerDetailAddPopupWindow;
import com.pelvara.app.oa.crm.view.CustomerDetailPopupWindow;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情
 */
public class CustomerDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CommentAdapter.OnRecyclerViewItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Host activity, cast in onAttach, so the fragment can only be attached to an
     * AppCompatActivity. It serves as the Context for every API call, dialog and started screen.
     */
    private AppCompatActivity activity;
    /**
     * Read from the "customerId" argument. A value of 0, or a missing value (which defaults to
     * -1), closes the page before any view is initialised.
     */
    private long customerId;
    /**
     * Read from the "mode" argument with a default of 0. The code gives 0 the add-record behaviour
     * and 1 the acquire-from-open-sea behaviour, and ignores any other value when the floating
     * button is tapped.
     */
    private int mode;
    /**
     * Set to false when the detail request is denied while this page is an off-screen page of
     * CustomerDetailListActivity. setUserVisibleHint then closes the page once the user swipes to
     * it.
     */
    private boolean accessAllowed = true;
    /**
     * Lightweight model that starts with only the id and is filled from each accepted detail
     * response. This is the object handed to the contacts, contracts, Tourc, approval and
     * opportunity screens.
     */
    private CustomerModel customer;
    /**
     * Stays null until the first detail response that carries CUSTOMER_ACCESS, and is replaced on
     * each later accepted response. Most tap handlers check it for null before reading operations.
     */
    private CustomerDetailModel customerDetail;
    /**
     * Final list handed to CommentAdapter by reference. It is only cleared and appended to, never
     * reassigned, so the adapter always reads the current contents.
     */
    private final List<CrmCommentModel> comments = new ArrayList<>();
    /**
     * Operation strings from the comment feed's "operations" array, replaced on every successful
     * fetch. updateEmptyView and the access check in fetchComments read them.
     */
    private final List<String> permissions = new ArrayList<>();

    private CommentAdapter adapter;
    /**
     * Distance the floating buttons slide down while the list scrolls. It starts at 32dp plus the
     * FAB height, so a 56dp FAB gives 88dp in pixels, and grows by 16dp plus the FAB height once
     * the second open-sea button appears, giving 160dp.
     */
    private int floatBtnOffset;
    /**
     * Cached so that a later onCreateView returns the same hierarchy. The bindings, adapter and
     * loaded data then survive the view being detached and re-requested.
     */
    private View rootView;
    /**
     * Built lazily on the first location tap that finds no position, and reused afterwards.
     */
    private MaterialDialog locationDialog;
    private AudioPlayer audioPlayer;
    /**
     * Comment most recently opened from the list. refreshSelectedComment updates its counters in
     * place when comments change elsewhere.
     */
    private CrmCommentModel selectedComment;

    /**
     * Views bound by ButterKnife in onCreateView; they are null until that first inflation.
     */
    @BindView(R.id.custom_swipe_refresh_view)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_customer_name)
    TextView mTitle;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    View mEmptyView;
    @BindView(R.id.fab)
    FloatingActionButton mFloatBtn;
    @BindView(R.id.fab_add_opensea_comment)
    FloatingActionButton mBtnAddOpenseaComment;
    @BindView(R.id.cover_layout)
    View mCoverLayout;
    /**
     * Anchor row under which the more popup drops down.
     */
    @BindView(R.id.ll_buttons)
    LinearLayout layoutButtons;

    @BindView(R.id.ll_customer_contacts)
    View layoutContacts;
    @BindView(R.id.iv_customer_contacts)
    ImageView ivContacts;

    @BindView(R.id.ll_customer_joint)
    View layoutJoint;
    @BindView(R.id.iv_customer_joint)
    ImageView ivJoint;

    @BindView(R.id.ll_business)
    View layoutBusiness;
    @BindView(R.id.iv_business)
    ImageView ivBusiness;

    @BindView(R.id.iv_tourc)
    ImageView ivTourc;

    @BindView(R.id.ll_contract)
    View layoutContract;
    @BindView(R.id.iv_contract)
    ImageView ivContract;

    @BindView(R.id.ll_more)
    View layoutMore;
    @BindView(R.id.iv_more)
    ImageView ivMore;

    /**
     * Score entry, visible only when loadTourcState reports access.
     */
    @BindView(R.id.layout_deal_index)
    View mLayoutDealIndex;

    @BindView(R.id.tv_deal_index)
    TextView mTvDealIndex;

    @BindView(R.id.rl_tourc)
    View layoutTourc;

    @BindView(R.id.rl_customer_detail)
    RelativeLayout layoutCustomerDetail;

    @BindView(R.id.btnDetail)
    View mDetailBtn;

    /**
     * Playback bar shown while a recording loads or plays. initAudioPlayer makes it consume every
     * touch.
     */
    @BindView(R.id.layout_seekbar)
    View mLayoutSeekBar;

    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;

    @BindView(R.id.tv_record_time)
    TextView mTvRecordTime;

    @BindView(R.id.iv_record_operation)
    ImageView mIvRecordOperation;

    @BindView(R.id.iv_record_close)
    ImageView mIvRecordClose;

    /**
     * Label of the more button, switched between "更多" and "收起" as the popup opens and closes.
     */
    @BindView(R.id.tv_more)
    TextView tvMore;

    Drawable upIcon;
    Drawable moreIcon;

    /**
     * Receives the customer and its operation list after each accepted detail load, and is shown
     * from the floating button in mode 0.
     */
    private CustomerDetailAddPopupWindow addPopup;
    private CustomerDetailPopupWindow morePopup;

    /**
     * Set on the first detail callback that succeeds, even when access was denied there. It is
     * read from outside through isCustomerLoaded.
     */
    private boolean customerLoaded;
    /**
     * Set only when a comment fetch returns without error.
     */
    private boolean commentsLoaded;
    /**
     * Set only when the Tourc request succeeds; a failure leaves it false.
     */
    private boolean tourcLoaded;

    /**
     * Server message from a denied detail request, shown when a deferred denial finally closes the
     * page.
     */
    private String accessDeniedMessage;

    @Override
    public void onAttach(Context context) {
        // The cast throws if the host is not an AppCompatActivity, so the field is non-null for
        // every later callback.
        activity = (AppCompatActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, not just while the view exists. Events can therefore
        // arrive while the view is detached. With this EventBus, onEvent methods run on the
        // posting thread and onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view skips binding and initialisation, so the setup below runs at
        // most once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        // Inflating with a null parent means the root's layout_ attributes are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_customer_detail, null);
        ButterKnife.bind(this, rootView);

        // Arguments must be set, or this throws. A missing id falls to -1 and a missing mode to 0.
        Bundle args = getArguments();
        customerId = args.getLong("customerId", -1);
        mode = args.getInt("mode", 0);

        // The view is still returned after finish so the fragment call completes. initViews never
        // runs in this case, so the listeners, popups and adapter stay unset.
        if (customerId == 0 || customerId == -1) {
            activity.finish();
            return rootView;
        }

        customer = new CustomerModel();
        customer.setId(customerId);

        // The toolbar becomes the action bar with an empty title, because the customer name is
        // shown in mTitle instead.
        activity.setSupportActionBar(mToolbar);
        activity.setTitle("");

        initViews();

        // Because && binds tighter than ||, data loads here when the host is
        // CustomerDetailActivity, or when it is CustomerDetailListActivity and the repository
        // marks this id as current. Other pages of the list host stay unloaded, and the public
        // load methods together with the loaded flags let them be loaded later.
        if (activity instanceof CustomerDetailListActivity && CustomerRepository.getInstance().isCurrentCustomerId(customerId)
                || activity instanceof CustomerDetailActivity) {
            loadCustomerDetail();
            refreshComments();
            loadTourcState();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guide is posted so that the FAB has been laid out before it is highlighted. isAdded
        // guards against the fragment leaving before the runnable runs. The guide is shown only in
        // mode 0.
        if (mFloatBtn != null && mode == 0) {
            mFloatBtn.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showAddRecordGuide();
                    }
                }
            });
        }
        // Passes a newly created player to the adapter, so the list and the seek bar share one
        // instance. A page closed for want of a customer id has no adapter and gets none.
        if (audioPlayer == null && adapter != null) {
            initAudioPlayer();
            adapter.setAudioPlayer(audioPlayer);
        }
    }

    /**
     * Order matters: initAudioPlayer must run before initRecyclerView so that the adapter receives
     * the player, and the popups are built last.
     */
    private void initViews() {
        mTitle.setOnClickListener(clickListener);
        mFloatBtn.setOnClickListener(clickListener);
        mBtnAddOpenseaComment.setOnClickListener(clickListener);
        mDetailBtn.setOnClickListener(clickListener);

        layoutContacts.setOnClickListener(clickListener);
        ivContacts.setOnClickListener(clickListener);
        layoutJoint.setOnClickListener(clickListener);
        ivJoint.setOnClickListener(clickListener);
        layoutBusiness.setOnClickListener(clickListener);
        ivBusiness.setOnClickListener(clickListener);
        layoutTourc.setOnClickListener(clickListener);
        ivTourc.setOnClickListener(clickListener);
        layoutContract.setOnClickListener(clickListener);
        ivContract.setOnClickListener(clickListener);
        layoutMore.setOnClickListener(clickListener);
        ivMore.setOnClickListener(clickListener);
        mIvRecordClose.setOnClickListener(clickListener);
        mIvRecordOperation.setOnClickListener(clickListener);
        mLayoutDealIndex.setOnClickListener(clickListener);

        moreIcon = getResources().getDrawable(R.drawable.icon_customer_detail_more);
        // Both icons are given a 30dp square bounds.
        moreIcon.setBounds(0, 0, Utils.dpToPx(30f), Utils.dpToPx(30f));
        upIcon = getResources().getDrawable(R.drawable.icon_customer_detail_up);
        upIcon.setBounds(0, 0, Utils.dpToPx(30f), Utils.dpToPx(30f));

        initToolbar();
        initFloatButton();
        initAudioPlayer();
        initRecyclerView();
        initPopups();
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        // The action bar shows the up arrow, and the navigation tap finishes the activity unless
        // it is already finishing.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (activity.isFinishing()) return;
                activity.finish();
            }
        });
    }

    /**
     * 初始化添加按钮，公海富数据添加特殊逻辑
     */
    private void initFloatButton() {
        // Mode 1 shows the acquire icon on the same button; every other mode shows the plus icon.
        if (mode == 1) {
            mFloatBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.acquire_customer_from_customerdetail));
        } else {
            mFloatBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_white_24dp));
        }

        // Posted because the FAB's measured height is still 0 before the first layout pass.
        mFloatBtn.post(new Runnable() {
            @Override
            public void run() {
                floatBtnOffset = Utils.dpToPx(32f) + mFloatBtn.getMeasuredHeight();
            }
        });
    }

    /**
     * 初始化评论列表
     */
    private void initRecyclerView() {
        // Any non-idle scroll state, dragging or settling, slides both floating buttons down by
        // floatBtnOffset over 200ms, and returning to idle slides them back. This keeps them from
        // covering the list while it moves.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ViewCompat.animate(mFloatBtn).translationY(0).setDuration(200);
                    ViewCompat.animate(mBtnAddOpenseaComment).translationY(0).setDuration(200);
                } else {
                    ViewCompat.animate(mFloatBtn).translationY(floatBtnOffset).setDuration(200);
                    ViewCompat.animate(mBtnAddOpenseaComment).translationY(floatBtnOffset).setDuration(200);
                }
            }
        });

        mRefreshView.setOnLoadListener(this);
        mRefreshView.setOnRefreshListener(this);

        // The adapter reads the shared comments list and reports taps through onItemClick with the
        // item index as a string. It is wrapped in HeaderAndFooterRecyclerViewAdapter for the
        // refresh view's footer.
        adapter = new CommentAdapter(comments, activity);
        adapter.setItemClickListener(this);
        adapter.setAudioPlayer(audioPlayer);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * 初始化添加记录和更多Popup
     */
    private void initPopups() {
        addPopup = new CustomerDetailAddPopupWindow(activity);
        morePopup = new CustomerDetailPopupWindow(activity,
                new CustomerDetailPopupWindow.OnClickCallback() {
                    @Override
                    public void onClickLocation() {
                        // Ignored until a detail response has arrived, because the handler below
                        // reads customerDetail.operations.
                        if (!customerLoaded) {
                            return;
                        }
                        PelvaraAgent.trackEvent("M10583");
                        // CUSTOMER_EDIT decides whether the location screen or the dialog may let
                        // the user change the mark.
                        boolean hasOperation = customerDetail.operations.contains("CUSTOMER_EDIT");
                        PoiData poiData = customer.getPoiData();
                        // With a saved position, the location screen opens in view mode with
                        // request code 4139. The dialog's mark action uses the same request code.
                        if (poiData != null) {
                            activity.startActivityForResult(CustomerLocationActivity.buildIntent(activity, "客户标记位置", "", poiData, false, hasOperation), 4139);
                        } else {
                            // The dialog is built once with the edit flag of the first call. Later
                            // taps reuse it, so its wording and buttons follow the rights seen at
                            // first use.
                            if (locationDialog == null) {
                                showLocationDialog(hasOperation);
                            }
                            if (!locationDialog.isShowing()) {
                                locationDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onClickCrmApproval() {
                        // The approval list is opened with type "DEAL"; the refund entry below
                        // opens the same screen with "REFUND".
                        activity.startActivity(CustomerApprovalListActivity.buildIntent(activity, customer, "DEAL"));
                    }

                    @Override
                    public void onClickOpportunity() {
                        PelvaraAgent.trackEvent("M10245");
                        Intent intent = new Intent(activity, CustomerOpportunityListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("customerModel", customer);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onClickContractRefund() {
                        activity.startActivity(CustomerApprovalListActivity.buildIntent(activity, customer, "REFUND"));
                    }
                });
        // Calls the hidden touch-modal setter with false, so touches outside the popup are passed
        // to the window behind instead of being swallowed. The cover and toolbar listeners then
        // dismiss the popup on those touches.
        setPopupTouchModal(morePopup, false);
        // Dismissal undoes everything the more button did: it restores the icon and label, lets
        // the ViewPager swipe again, and fades the cover out. isAdded is checked before the pager
        // is touched.
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_more_selector));
                tvMore.setText("更多");
                if (activity instanceof CustomerDetailListActivity && isAdded()) {
                    ((CustomerDetailListActivity) activity).mViewPager.setScrollble(true);
                }
                hideCover();
            }
        });
        // The first ACTION_DOWN on the cover or the toolbar while the popup is open only dismisses
        // it and consumes the touch. Other touches pass through unchanged.
        mCoverLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && morePopup.isShowing()) {
                    morePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        mToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && morePopup.isShowing()) {
                    morePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The cover is made visible before fading in, so it blocks the page during the 200ms
     * animation.
     */
    private void showCover() {
        mCoverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 0f, 1f);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * The cover becomes GONE only when the fade ends, so it keeps catching touches until then. A
     * cancelled animation leaves it visible.
     */
    private void hideCover() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 1f, 0f);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * With edit rights the dialog asks whether to mark a position, and confirming opens the
     * location screen in edit mode with no starting position. Without them it only states that no
     * position is marked and has a single confirm button.
     */
    private void showLocationDialog(final boolean edit) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content(edit ? "客户暂未标记位置，是否标记？" : "客户暂未标记位置")
                .positiveText(getString(R.string.confirm)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (edit) {
                            activity.startActivityForResult(CustomerLocationActivity.buildIntent(activity, "客户标记位置", "", null, true, true), 4139);
                        }
                        if (locationDialog.isShowing()) {
                            locationDialog.dismiss();
                        }
                    }
                });
        if (edit) {
            builder.negativeText(getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                }
            });
        }
        locationDialog = builder.build();
    }

    /**
     * The player is tied to mSeekBar. Its listener keeps the bottom bar and the list in step:
     * every play-state change calls notifyDataSetChanged so that list items can redraw their own
     * play state.
     */
    private void initAudioPlayer() {
        audioPlayer = new AudioPlayer(activity, mSeekBar);
        audioPlayer.setListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onLoadStart() {
                mLayoutSeekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayStart() {
                mIvRecordOperation.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_pause_small));
                if (mLayoutSeekBar.getVisibility() == View.GONE) {
                    mLayoutSeekBar.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPlayError() {
                mLayoutSeekBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPlayPause() {
                mIvRecordOperation.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play_small));
                adapter.notifyDataSetChanged();
            }

            // On completion the bar hides and the seek bar and time reset to 0, so the next
            // recording starts from a clean display.
            @Override
            public void onPlayComplete() {
                mLayoutSeekBar.setVisibility(View.GONE);
                mSeekBar.setProgress(0);
                mTvRecordTime.setText(TimeUtils.formatDuration(0));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProgressUpdate(int seconds) {
                mTvRecordTime.setText(TimeUtils.formatDuration(seconds));
            }

            @Override
            public void onPlayStop() {
            }
        });
        // Consuming every touch on the bar stops taps from reaching the list underneath it.
        mLayoutSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Written by loadCustomerDetail when a denial is deferred, and read in setUserVisibleHint.
     */
    public void setAccessAllowed(boolean accessAllowed) {
        this.accessAllowed = accessAllowed;
    }

    public boolean isAccessAllowed() {
        return accessAllowed;
    }

    /**
     * 添加跟进记录按钮指引
     */
    private void showAddRecordGuide() {
        // Highlights the FAB, shifted up by 28dp, and then the detail button, under the guide key
        // passed to the builder.
        new UserGuideWindow.Builder(activity, "first_time_add_follow_recode")
                .addWithOffset(mFloatBtn, 0, -Utils.dpToPx(28f), getResources().getString(R.string.guide_for_crm_add_follow_record))
                .add(mDetailBtn, 1, activity.getString(R.string.guide_for_crm_customer_edit))
                .build().show();
    }

    private void showAcquireGuide() {
        new UserGuideWindow.Builder(activity, "first_time_acquire_customer")
                .addWithOffset(mFloatBtn, 0, -Utils.dpToPx(28f), getResources().getString(R.string.guide_for_acquire_customer))
                .build().show();
    }

    /**
     * 刷新没有评论时的空视图
     */
    private void updateEmptyView() {
        // With no comments, the empty view picks one of three texts. With COMMENT_ACCESS and
        // COMMENT_CREATE it prompts the user to add a record. With COMMENT_ACCESS only it gives
        // just the title. Without COMMENT_ACCESS it asks the user to contact the owner, whose full
        // name is used when known and an empty string otherwise.
        if (comments.isEmpty()) {
            ImageView image = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView title = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            TextView hint = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);

            mEmptyView.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.crm_empty_follow);

            if (permissions.contains("COMMENT_ACCESS")) {
                if (permissions.contains("COMMENT_CREATE")) {
                    title.setText("还没有跟进记录哦");
                    hint.setText("点击右下方的按钮添加跟进吧");
                } else {
                    title.setText("还没有跟进记录哦");
                    hint.setText("");
                }
            } else {
                title.setText("您无权查看和编辑这个客户的跟进记录");
                hint.setText(String.format("请联系客户的负责人%s授权", (customer != null && customer.getOwnerInfo() != null) ? customer.getOwnerInfo().fullname : ""));
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置touch模式
     */
    public void setPopupTouchModal(PopupWindow popupWindow, boolean value) {
        try {
            if (popupWindow == null) {
                return;
            }

            Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);

            method.invoke(popupWindow, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCustomerLoaded() {
        return customerLoaded;
    }

    public boolean isCommentsLoaded() {
        return commentsLoaded;
    }

    public boolean isTourcLoaded() {
        return tourcLoaded;
    }

    /**
     * 获取顾客详情
     */
    public void loadCustomerDetail() {
        // The callback delivers the model in args[0] and an error message in args[1]. A response
        // is accepted only when the operations contain CUSTOMER_ACCESS; any other response,
        // including a null model, counts as denial.
        CustomerApiController.getCustomerDetail(activity, customerId, new CustomerApiController.CustomerApiCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... args) {
                CustomerDetailModel model = (CustomerDetailModel) args[0];
                String errorMsg = (String) args[1];

                // The detail's name, owner, position, open-sea id and operations are copied onto
                // the shared customer model, so screens opened later receive current values.
                if (customer != null && model != null && model.operations != null && model.operations.contains("CUSTOMER_ACCESS")) {
                    customerDetail = model;

                    customer.setOwnerInfo(customerDetail.ownerInfo);
                    customer.setName(customerDetail.name);
                    customer.setPoiData(customerDetail.poiData);
                    customer.setOpenseaId(customerDetail.openseaId);
                    // The operation list is cleared and refilled in place, keeping the same list
                    // object across reloads.
                    if (customer.getOperations() == null) {
                        customer.setOperations(new ArrayList<String>());
                    }
                    customer.getOperations().clear();
                    customer.getOperations().addAll(model.operations);

                    // The title is reset to 20sp on every load, then shrunk to 14sp after layout
                    // if the name wraps onto more than one line. The listener removes itself
                    // first, so the check runs once per load.
                    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTitle.setText(customerDetail.name);
                    mTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (mTitle.getLineCount() > 1) {
                                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }
                        }
                    });
                    // The score is cast to int, which truncates it; for example 87.9 shows as
                    // "87".
                    mTvDealIndex.setText(String.valueOf((int) model.customerScore));

                    addPopup.setCustomer(customer);
                    addPopup.setOperationList(customer.getOperations());

                    // In mode 1 with COMMENT_CREATE, the second button is shown. The visibility
                    // check means the offset grows only the first time, even though this runs on
                    // every reload.
                    if (mode == 1 && model.operations.contains("COMMENT_CREATE")) {
                        if (mBtnAddOpenseaComment.getVisibility() != View.VISIBLE) {
                            mBtnAddOpenseaComment.setVisibility(View.VISIBLE);

                            floatBtnOffset += Utils.dpToPx(16f) + mFloatBtn.getMeasuredHeight();
                        }
                    } else {
                        mBtnAddOpenseaComment.setVisibility(View.GONE);
                    }
                } else {
                    // If the page is an off-screen page of the list host, the denial is stored and
                    // acted on when the page becomes visible. Otherwise the message is shown and
                    // the page closes at once.
                    accessDeniedMessage = errorMsg;
                    if (activity instanceof CustomerDetailListActivity && !getUserVisibleHint()) {
                        setAccessAllowed(false);
                    } else {
                        Toast.makeText(activity, accessDeniedMessage, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }
                // Set after both accepted and denied responses, so it means a reply arrived, not
                // that access was granted.
                customerLoaded = true;
                // In mode 1, the acquire guide is posted after every detail response, guarded by
                // isAdded.
                if (mode == 1) {
                    mFloatBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                showAcquireGuide();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isAccessAllowed()) {
                App.showToast(accessDeniedMessage != null ? accessDeniedMessage : "没有权限");
                activity.finish();
            }
        } else {
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        }
    }

    /**
     * 获取评论列表
     */
    public void fetchComments() {
        // The page offset equals the number of comments already loaded, with 20 per page. For
        // example, 40 loaded items request offset 40, which returns items 41 to 60.
        // refreshComments clears the list first, so a refresh starts at offset 0.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(comments.size()));
        params.put("limit", String.valueOf(20));
        PelvaraRestClient.get(activity, String.format("crm/comment/feed/customer/%s", customerId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String throwable) {
                // On error only a toast is shown, and the list, permissions and loaded flag are
                // left as they were.
                if (error != null) {
                    App.showToast(error);
                } else {
                    // Items are parsed into local lists and applied only after the loop. If a
                    // JSONException is thrown part-way through, the items parsed before it are
                    // still applied.
                    final List<CrmCommentModel> commentModels = new ArrayList<>();
                    final List<String> newPermissions = new ArrayList<>();
                    try {
                        JSONArray itemArray = object.optJSONArray("items");
                        if (itemArray != null) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject commentObj = itemArray.getJSONObject(i);
                                CrmCommentModel model = new CrmCommentModel();
                                model.setId(commentObj.optLong("id"));
                                model.setCustomerId(commentObj.optLong("customerId"));
                                model.setCreatedById(commentObj.optLong("createdById"));
                                model.setContent(commentObj.optString("content"));
                                model.setCreatedAt(commentObj.optLong("createdAt"));
                                model.setSubType(commentObj.optInt("subType"));
                                model.setOwnerId(commentObj.optLong("ownerId"));
                                model.setSenderName(commentObj.optString("senderName"));
                                model.setAvatarUrl(commentObj.optString("avatarUrl"));
                                model.setAttachment(commentObj.optString("attachment"));
                                model.setSubId(commentObj.optLong("subId"));
                                model.setAssociateId(commentObj.optString("associateId"));
                                model.setReplyCount(commentObj.optInt("replyCount"));
                                model.setLikeCount(commentObj.optInt("likeCount"));
                                model.setIsLike(commentObj.optInt("isLike"));
                                model.setStatus(commentObj.optInt("status"));
                                JSONObject createdByInfoObj = commentObj.optJSONObject("createdByIdInfo");
                                if (createdByInfoObj != null) {
                                    // 评论创建者信息
                                    model.setCreatedByIdInfo(Convert.fromJson(createdByInfoObj.toString(), UserMeta.class));
                                }
                                JSONArray attachmentArray = commentObj.optJSONArray("newAttachments");
                                if (attachmentArray != null) {
                                    // 附件
                                    List<CommonFileModel> attachments = (List<CommonFileModel>) Convert.fromJson(attachmentArray.toString(), new TypeToken<List<CommonFileModel>>() {
                                    }.getType());
                                    model.setNewAttachments(attachments);
                                }
                                commentModels.add(model);
                            }
                        }

                        JSONArray operations = object.optJSONArray("operations");
                        if (operations != null) {
                            for (int i = 0; i < operations.length(); i++) {
                                newPermissions.add(operations.optString(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The permissions are replaced, not merged, so they always reflect the latest
                    // page's operations.
                    permissions.clear();
                    permissions.addAll(newPermissions);

                    // Without COMMENT_ACCESS, any shown comments are cleared. A non-empty page is
                    // appended. State 2 is set only when a later page comes back empty while items
                    // are already shown; an empty first page leaves the state that refreshComments
                    // set.
                    if (!permissions.contains("COMMENT_ACCESS")) {
                        comments.clear();
                        mRefreshView.setState(1);
                    } else if (!commentModels.isEmpty()) {
                        comments.addAll(commentModels);
                        mRefreshView.setState(1);
                    } else if (comments.size() > 0 && commentModels.isEmpty()) {
                        mRefreshView.setState(2);
                    }

                    updateEmptyView();
                    commentsLoaded = true;
                }

                // This runs after both error and success, so the pull spinner always stops and
                // refreshComments can start another reload.
                mRefreshView.setRefreshing(false);
                refreshing = false;
            }
        });
    }

    /**
     * 从公海拾取客户
     */
    private void acquireFromOpensea() {
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        OpenSeaApiController.acquireCustomer(activity, customerId, customer.getOpenseaId(), new CrmApiCallback() {
            @Override
            public void onSuccess(Object... object) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                if (customer != null) {
                    Toast.makeText(activity, "你已成为[" + customer.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_SHORT).show();
                }
                // After a short delay, the list host posts the event with false and moves to the
                // next page. Any other host posts it with true and closes.
                if (activity instanceof CustomerDetailListActivity) {
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(false));
                            ((CustomerDetailListActivity) activity).toNextPage();
                        }
                    });
                } else {
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                            activity.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                App.showToast(errorMsg);
            }
        });
    }

    /**
     * 更新标记位置信息
     *
     * @param poiData
     */
    public void updateCustomerLocation(final PoiData poiData) {
        CustomerApiController.updateCustomerLocation(activity, customer, poiData, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                Toast.makeText(activity, "客户位置信息更新成功", Toast.LENGTH_SHORT).show();
                if (customer != null) {
                    customer.setPoiData(poiData);
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据Tourc状态显示或隐藏相关入口
     */
    public void loadTourcState() {
        // object[0] is an Integer, and only the value 1 enables the Tourc and score entries and
        // the popup's place holder. A failed request hides them the same way a refusal does, but
        // leaves tourcLoaded false.
        TourcApiController.getTourcPackage(activity, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... object) {
                tourcLoaded = true;
                boolean canAccess = ((Integer) object[0]) == 1;
                if (canAccess) {
                    morePopup.showPlaceHolder();
                    layoutTourc.setVisibility(View.VISIBLE);
                    mLayoutDealIndex.setVisibility(View.VISIBLE);
                } else {
                    morePopup.hidePlaceHolder();
                    layoutTourc.setVisibility(View.GONE);
                    mLayoutDealIndex.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                morePopup.hidePlaceHolder();
                layoutTourc.setVisibility(View.GONE);
                mLayoutDealIndex.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches fresh counters for the last opened comment and copies the reply count, like count
     * and like flag onto that same object at its index. If the object is no longer in the list, or
     * nothing was selected, the whole feed reloads instead.
     */
    public void refreshSelectedComment() {
        if (selectedComment != null) {
            FollowupApiController.getCommentDetail(activity, selectedComment.getId(), new CrmApiCallback() {

                @Override
                public void onSuccess(Object... object) {
                    int i = comments.indexOf(selectedComment);
                    if (i >= 0) {
                        final CrmCommentModel detailsModel = (CrmCommentModel) object[0];
                        selectedComment.setReplyCount(detailsModel.getReplyCount());
                        selectedComment.setLikeCount(detailsModel.getLikeCount());
                        selectedComment.setIsLike(detailsModel.getIsLike());
                        // Removing and re-adding at the same index keeps the order, then
                        // setState(1) is applied to the refresh view.
                        comments.remove(i);
                        comments.add(i, selectedComment);
                        mRefreshView.setState(1);
                    } else {
                        refreshComments();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    Toast.makeText(CustomerDetailFragment.this.activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            refreshComments();
        }
    }

    //公共联系人变化
    public void onEventMainThread(OnContactListChangedEvent event) {
        if (getUserVisibleHint()) {
            loadCustomerDetail();
        }
    }

    //商机变化
    public void onEvent(OnOpportunityChangedEvent event) {
        if (getUserVisibleHint()) {
            loadCustomerDetail();
        }
    }

    //评论变化
    public void onEvent(OnCrmCommentChangeEvent event) {
        if (getUserVisibleHint()) {
            refreshSelectedComment();
        }
    }

    //创建数据
    public void onEvent(OnCreateEvent event) {
        if (getUserVisibleHint()) {
            // Only create events of types 5, 6 and 7 reload the comments; every other type is
            // ignored.
            if (event.type == 5 || event.type == 6 || event.type == 7) {
                refreshComments();
            }
        }
    }

    //删除数据
    public void onEvent(OnDeleteEvent event) {
        if (getUserVisibleHint()) {
            // Types 3 and 4 both reload the detail and the comments.
            if (event.type == 3) {
                loadCustomerDetail();
                refreshComments();
            } else if (event.type == 4) {
                loadCustomerDetail();
                refreshComments();
            }
        }
    }

    //项目管理-任务
    public void onEvent(OnTaskChangedEvent event) {
        if (getUserVisibleHint()) {
            refreshComments();
        }
    }

    public void onEvent(CommentAndLikeActionEvent event) {
        if (getUserVisibleHint())
            refreshComments();
    }

    //联合负责人
    public void onEvent(OnJointFollowUpPeopleChangedEvent event) {
        // This handler has no visibility check. It filters by customer id instead, so each page of
        // a list host ignores events for other customers.
        CustomerPrincipal principal = event.mPrincipal;
        if (customer == null || principal.customerId != customerId) {
            return;
        }
        if (customerDetail == null) {
            return;
        }
        // The count is the principals plus one for an owner. For example, 2 principals and an
        // owner give 3, and a null list with no owner gives 0.
        int count = principal.principals == null ? 0 : principal.principals.size();
        count = principal.ownerInfo == null ? count : count + 1;
        customerDetail.jointCount = count;
    }

    //负责人变更
    public void onEvent(OnOwnerChangedEvent event) {
        // Any owner change closes the visible page, without checking which customer changed.
        if (getUserVisibleHint()) {
            activity.finish();
        }
    }

    //关联状态变化
    public void onEvent(AssociateStatusEvent event) {
        if (getUserVisibleHint()) {
            // Only statuses 101, 103, 106 and 107 reload the comments.
            if (event.status == 103 || event.status == 101
                    || event.status == 106 || event.status == 107) {
                refreshComments();
            }
        }
    }

    public void onEvent(OnUpdateEvent event) {
        if (getUserVisibleHint()) {
            // Only update type 4 reloads the detail.
            if (event.type == 4) {
                loadCustomerDetail();
            }
        }
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        if (getUserVisibleHint()) {
            loadCustomerDetail();
        }
    }

    //替换客户
    public void onEvent(final ReplaceCustomerEvent event) {
        // Renaming requires CUSTOMER_EDIT. After the server succeeds and a short delay, the local
        // name is set and OnMyCustomerChangedEvent is posted, which this fragment also receives,
        // reloading its detail when visible.
        if (getUserVisibleHint()) {
            if (!customerDetail.operations.contains("CUSTOMER_EDIT") || customer == null) {
                return;
            }
            CustomerApiController.renameCustomer(activity, customerId, event.model.companyName, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    Toast.makeText(activity, "客户名称更新成功", Toast.LENGTH_SHORT).show();
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            customer.setName(event.model.companyName);
                            OnMyCustomerChangedEvent changedEvent = new OnMyCustomerChangedEvent();
                            changedEvent.customerModel = customer;
                            EventBus.getDefault().post(changedEvent);
                        }
                    });
                }

                @Override
                public void onError(String s) {
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //客户评分变更
    public void onEvent(OnCustomerScoreChanged event) {
        // No visibility check, so every page showing this customer id updates its score text,
        // truncated to int.
        if (customer.getId() == event.customerId) {
            mTvDealIndex.setText(String.valueOf((int) event.customerScore));
        }
    }

    /**
     * Each entry's layout and icon share a case, so tapping either one does the same thing.
     */
    private final OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_customer_name:
                    CrmPageUtils.openCustomerList(activity, customerId);
                    break;
                case R.id.ll_customer_contacts:
                case R.id.iv_customer_contacts:
                    PelvaraAgent.trackEvent("M10244");
                    activity.startActivity(ShowSpecialContactActivity.getIntent(activity, customer));
                    break;
                case R.id.ll_customer_joint:
                case R.id.iv_customer_joint:
                    PelvaraAgent.trackEvent("M10247");
                    activity.startActivity(JointPeopleActivity.getIntent(activity, customerId));
                    break;
                case R.id.ll_business:
                case R.id.iv_business:
                    PelvaraAgent.trackEvent("M10568");
                    // The business search receives the trimmed title text and CHANGE_NAME when the
                    // detail grants CUSTOMER_EDIT, otherwise CAN_DO_NOTHING.
                    activity.startActivity(BusinessSearchActivity.buildIntent(activity, true, String.valueOf(mTitle.getText()).trim(), customerDetail != null && customerDetail.operations != null && customerDetail.operations.contains("CUSTOMER_EDIT") ? BusinessDetailActivity.CHANGE_NAME : BusinessDetailActivity.CAN_DO_NOTHING));
                    break;
                case R.id.rl_tourc:
                case R.id.iv_tourc:
                    activity.startActivity(TourcActivity.buildIntent(activity, customer, 1));
                    break;
                case R.id.ll_contract:
                case R.id.iv_contract:
                    PelvaraAgent.trackEvent("M10246");
                    Intent intent = new Intent(activity, CustomerContractsListActivity.class);
                    intent.putExtra("customer", customer);
                    activity.startActivity(intent);
                    break;
                case R.id.ll_more:
                case R.id.iv_more:
                    // Opening the popup swaps the icon and label, stops the list host's pager from
                    // swiping and fades the cover in. Tapping again dismisses the popup, and the
                    // dismiss listener undoes all of that.
                    if (!morePopup.isShowing()) {
                        ivMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_up_selector));
                        morePopup.showAsDropDown(layoutButtons);
                        if (activity instanceof CustomerDetailListActivity && isAdded()) {
                            ((CustomerDetailListActivity) activity).mViewPager.setScrollble(false);
                        }
                        tvMore.setText("收起");
                        showCover();
                    } else {
                        morePopup.dismiss();
                    }
                    break;
                // Mode 1 acquires the customer. Mode 0 opens the add popup only with
                // COMMENT_CREATE and otherwise shows a no-permission toast.
                case R.id.fab:
                    if (mode == 1) {
                        acquireFromOpensea();
                    } else if (mode == 0) {
                        if (customerDetail != null && customerDetail.operations != null && customerDetail.operations.contains("COMMENT_CREATE")) {
                            addPopup.showAtLocation(layoutCustomerDetail, Gravity.BOTTOM, 0, 0);
                        } else {
                            Toast.makeText(activity, R.string.crm_no_permission_create_comment, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.fab_add_opensea_comment:
                    if (customerDetail != null && customerDetail.operations != null && customerDetail.operations.contains("COMMENT_CREATE")) {
                        // The open-sea record screen gets the customer id, name and a trailing 1.
                        activity.startActivity(CreateFollowRecordActivity.buildIntent(activity, customer.getId(), customer.getName(), 1));
                    } else {
                        Toast.makeText(activity, R.string.crm_no_permission_create_comment, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnDetail:
                    CrmPageUtils.openCustomerList(activity, customerId);
                    break;
                case R.id.layout_deal_index:
                    activity.startActivity(TourcActivity.buildIntent(activity, customer, 1));
                    break;
                case R.id.iv_record_operation:
                    // A playing recording pauses and a loading one starts. Otherwise nothing
                    // changes, but the list is redrawn in every case.
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    } else if (audioPlayer.isLoading()) {
                        audioPlayer.start();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.iv_record_close:
                    audioPlayer.stop();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(View itemView, String data) {
        if (customerDetail != null && customerDetail.operations != null && customerDetail.operations.contains("COMMENT_ENTER")) {

            final int i = StringUtils.toInt(data);

            if (i < 0 || i >= ArrayUtils.sizeOf(comments)) {
                return;
            }

            selectedComment = comments.get(i);

            // The customer id and name are written onto the comment before it is handed to the
            // detail screens.
            if (customer != null) {
                selectedComment.setCustomerId(customer.getId());
                selectedComment.setCustomerName(customer.getName());
            }

            int subType = selectedComment.getSubType();
            // subType decides the target: 10 opens the outdoor route, 11 a report, 12 a task, 13 a
            // schedule, 14 a project, 15 an approval, and 0 to 4 the follow record detail. Any
            // other value does nothing.
            if (subType == 10) {
                new Router.Builder().setContext(activity).setUrl("gct://outdoor/detail")
                        .setId(String.valueOf(selectedComment.getSubId()))
                        .open();
            } else if (subType == 11) {
                ReportDetailActivity.runActivity(activity, String.valueOf(selectedComment.getSubId()));
            } else if (subType == 12) {
                new Router.Builder().setContext(activity).setUrl("gct://task/detail")
                        .setId(Long.toString(selectedComment.getSubId()))
                        .open();
            } else if (subType == 13) {
                ScheduleDetailActivity.navScheduleDetailActivity(activity, String.valueOf(selectedComment.getSubId()));
            } else if (subType == 14) {
                new Router.Builder().setContext(activity).setUrl("gct://project/detail")
                        .addParam("projectId", String.valueOf(selectedComment.getSubId()))
                        .open();
            } else if (subType == 15) {
                // For subType 15 the content is parsed as JSON holding approvalType and id. A
                // parse failure leaves both empty, and only "reimburse" goes to the reimbursement
                // screen.
                String approvalType = "";
                String id = "";
                try {
                    JSONObject jsonObject = new JSONObject(selectedComment.getContent());
                    approvalType = jsonObject.optString("approvalType");
                    id = jsonObject.optString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ("reimburse".equals(approvalType)) {
                    ReimburseDetailActivity.navReimburseDetailActivity(activity, id, approvalType);
                } else {
                    ApprovalDetailActivity.navApprovalDetailActivity(activity, id, approvalType);
                }
            } else if (subType == 0 || subType == 2 || subType == 1 || subType == 3
                    || subType == 4) {
                PelvaraAgent.trackEvent("M10243");
                Intent intent = FollowRecordDetailActivity.getIntent(activity, selectedComment);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Guards full reloads against overlapping. It is set in refreshComments and cleared at the end
     * of every fetch response. onLoad calls fetchComments directly and is not guarded by it.
     */
    private boolean refreshing;

    @Override
    public void onPause() {
        // Leaving the screen pauses playback, and onDestroyView releases the player.
        super.onPause();
        if (audioPlayer != null)
            audioPlayer.pause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        fetchComments();
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    /**
     * The list is cleared before the fetch so that the offset becomes 0. A second call while a
     * reload is in flight is dropped.
     */
    private void refreshComments() {
        if (!refreshing) {
            comments.clear();
            mRefreshView.setState(1);
            refreshing = true;
            fetchComments();
        }
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed immediately so that it does not outlive the view it is anchored
        // to.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismissImmediately();
        }
        // Releasing and nulling the player is what lets onResume build a replacement when the
        // cached view is shown again.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroyView();
    }
}
