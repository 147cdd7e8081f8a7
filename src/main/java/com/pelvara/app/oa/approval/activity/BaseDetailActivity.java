/*
 * Shows one approval's details in one of three modes: confirming a new submission, previewing an
 * existing approval, or a dialog mode that offers only retraction. onCreate registers on EventBus,
 * lets a subclass read its intent, binds views, then either loads flow data for a model it already
 * holds (submit mode) or fetches the whole detail by type and id. Loaded data is kept in
 * detailModel, approvalFlows, selectedFlow, emptyMrIds and enabledAndroid, and bindDetail renders
 * it into the header, footer and toolbar menu. Button, menu and popup actions go to one shared
 * BaseApprovalProcess, and EventBus events can change the chosen flow, reload after comments, or
 * close the page. Subclasses hook in through readIntent, initViews, checkBeforeSubmit and
 * onDetailShown.
 */
package com.pelvara.app.oa.approval.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.ApprovalDetailFooterView;
import com.pelvara.app.oa.approval.base.ApprovalDetailHeaderView;
import com.pelvara.app.oa.approval.base.BaseApprovalProcess;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.dialog.RelateControlDialog;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.model.ApprovalReviews;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.view.MorePopWindow;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.upgrade.UpgradeAlertActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 审批详情
 */

public class BaseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys and mode values. The base readIntent reads none of them, so filling
     * approvalType, approvalId, detailType or detailModel is left to a subclass override.
     */
    public static final String INTENT_APPROVAL_ID = "id";
    public static final String INTENT_APPROVAL_TYPE = "type";
    public static final String INTENT_DETAIL_TYPE = "_intent_detail_type";
    /**
     * In bindDetail, SUBMIT shows the flow picker and hides the footer, PREVIEW shows the footer
     * actions, and DIALOG shows only the retract footer.
     */
    public static final int DETAIL_TYPE_SUBMIT = 1;
    public static final int DETAIL_TYPE_PREVIEW = 2;
    public static final int DETAIL_TYPE_DIALOG = 3;

    protected View loadingView;
    protected EmptyView emptyView;
    protected ApprovalDetailHeaderView headerView;
    protected ApprovalDetailFooterView footerView;
    protected View bottomBarShadow;
    protected Dialog tipDialog;
    protected LinearLayout formContainer;
    protected IForm form;

    /**
     * Changed by the refresh methods: refreshWithTypeAndId forces PREVIEW unless the mode is
     * already PREVIEW or DIALOG, and refreshWithDetail forces SUBMIT.
     */
    protected int detailType = DETAIL_TYPE_SUBMIT;
    /**
     * Comes from the reviews response and is only passed on to the status view's showSelectedFlow.
     */
    protected List<String> emptyMrIds;
    protected List<ApprovalFlow> approvalFlows;
    /**
     * Set by the default pick in refreshWithDetail or by an ApprovalFlowEvent. While it is null,
     * checkFlowSelected shows the select-flow tip. It is handed to selectFlowAndSubmit as it
     * stands.
     */
    protected ApprovalFlow selectedFlow;
    /**
     * Extra values handed unchanged to approve, reject, depute and acceptDepute.
     */
    protected Map<String, Object> params;
    protected BaseApprovalProcess approvalProcess = new BaseApprovalProcess(this);
    protected ApprovalDetailModel detailModel;
    protected String approvalType;//接口类型
    protected String approvalId;
    /**
     * Defaults to false and changes only when the enabled endpoint returns a non-empty value,
     * which is true only for "1". When it is true, an empty flow list does not raise the no-flow
     * tip.
     */
    protected boolean enabledAndroid;//enabled 接口返回的安卓端启用标记

    /**
     * Created during field initialisation, so it posts to the thread that builds the activity; it
     * is used only for the delayed finish after an upgrade alert.
     */
    private Handler handler = new Handler();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_detail_layout);
        // de.greenrobot EventBus throws if the same subscriber registers twice, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        initToolbar();
        // readIntent must run before initViews, which picks the title from detailType, and before
        // the branch below, which reads detailModel, approvalType and approvalId.
        readIntent();
        initViews();
        // With a model already in hand in submit mode, only the enabled flag and the flows are
        // fetched, and binding waits until both arrive. Otherwise the full detail is fetched,
        // which switches the page to preview mode.
        if (detailType == DETAIL_TYPE_SUBMIT && detailModel != null) {
            refreshWithDetail(detailModel, new Callback<Void>() {
                @Override
                public void onResult(Void obj) {
                    // Preprocessing happens before binding, matching what refreshWithTypeAndId
                    // does with a freshly fetched model.
                    DataPreprocessUtil.prepareApprovalDetail(detailModel);
                    bindDetail();
                }
            });
        } else {
            refreshWithTypeAndId(approvalType, approvalId);
        }
    }

    /**
     * Hook that does nothing here; fields keep their defaults unless a subclass sets them.
     */
    protected void readIntent() {

    }

    @Override
    protected void onDestroy() {
        // form stays null unless something assigns it, so the release is guarded.
        if (form != null) {
            form.onDestroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. In submit mode the current model is then passed to
        // finishEdit.
        super.onBackPressed();
        if (DETAIL_TYPE_SUBMIT == detailType) {
            approvalProcess.finishEdit(detailModel);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before any model is loaded, false is returned so the item falls through to default
        // handling.
        if (detailModel == null) return false;
        switch (item.getItemId()) {
            case R.id.submit:
                // The base checkBeforeSubmit always returns true; subclasses can veto a submit by
                // overriding it.
                if (checkBeforeSubmit()) {
                    approvalProcess.selectFlowAndSubmit(detailModel, selectedFlow,enabledAndroid);
                }
                break;
            case R.id.re_edit:
                approvalProcess.reedit(detailModel);
                break;
            case R.id.edit:
                approvalProcess.openEditPage(detailModel);
                break;
            case R.id.hasten:
                approvalProcess.hasten(detailModel);
                break;
        }
        return true;
    }

    /**
     * Time of the last accepted tap in onClick, used for the one-second debounce.
     */
    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Taps within 1000 ms of the last accepted one are dropped. Example: a tap at t=5000 is
        // accepted, one at 5600 is ignored, and one at 6000 is accepted because 6000-5000 is not
        // below 1000.
        if (System.currentTimeMillis() - lastClickTime < 1000) return;
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.positive_btn://审批 / 重新编辑
                // The positive and negative buttons have two roles. An owner who is not also the
                // operator gets re-edit checks and delete; anyone else gets approve and reject.
                if (detailModel.currentUserIsOwner() && !detailModel.currentUserIsOperater()) {
                    checkOptions(detailModel);
                } else {
                    showApproveDialog();
                }
                break;
            case R.id.negative_btn://拒绝 / 删除
                if (detailModel.currentUserIsOwner() && !detailModel.currentUserIsOperater()) {
                    approvalProcess.confirmDelete(detailModel);
                } else {
                    approvalProcess.reject(detailModel, params);
                }
                break;
            case R.id.delete_btn://删除
                approvalProcess.confirmDelete(detailModel);
                break;
            case R.id.depute_btn://指派
                showDeputeDialog();
                break;
            case R.id.comment_btn://评论
                ApprovalCommentActivity.toApprovalComment(this, detailModel.type, detailModel.id);
                break;
            case R.id.copy_btn://复制
                approvalProcess.copy(detailModel);
                break;
            case R.id.more_btn://更多
                showMorePopWindow();
                break;
            case R.id.retract_btn://撤回
                approvalProcess.retract(this, detailModel);
                break;
        }
    }

    /**
     * The window is dimmed while the popup is open. Copy, comment and dismiss each restore full
     * opacity, so no path leaves the page dimmed.
     */
    private void showMorePopWindow() {
        MorePopWindow morePopWindow = new MorePopWindow(this);
        morePopWindow.setOnCopyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalProcess.copy(detailModel);
                setWindowAlpha(1.0f);
            }
        });
        morePopWindow.setOnCommentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWindowAlpha(1.0f);
                ApprovalCommentActivity.toApprovalComment(BaseDetailActivity.this, detailModel.type, detailModel.id);
            }
        });
        morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // Dim before showing so the popup opens over the dimmed page.
        setWindowAlpha(0.4f);
        morePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Alpha applies to the whole activity window, not only to the content view.
     */
    private void setWindowAlpha(float v) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = v;
        getWindow().setAttributes(lp);
    }

    /**
     * Any comment or like event reloads by type and id, which also moves a submit-mode page into
     * preview mode.
     */
    public void onEventMainThread(CommentAndLikeActionEvent event) {
        if (event != null) {
            refreshWithTypeAndId(approvalType, approvalId);
        }
    }


    private void showApproveDialog() {
        // A two-choice list appears only when the form has an asset control and the current user
        // is the last approver. Choice 0 approves normally, and choice 1 approves with the extra
        // flag set to true; in every other case a plain approve runs.
        if (detailModel.containAssetControl() && detailModel.isLastApprover()) {
            new MaterialDialog.Builder(this)
                    .items(new CharSequence[]{"批准", "批准并出库"})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    approvalProcess.approve(detailModel, params, false);
                                    break;
                                case 1:
                                    approvalProcess.approve(detailModel, params, true);
                                    break;
                            }
                        }
                    })
                    .build()
                    .show();
        } else {
            approvalProcess.approve(detailModel, params, false);
        }
    }

    private void showDeputeDialog() {
        // A non-empty approverList leads straight to depute. An empty or null list shows a two-way
        // choice between depute and acceptDepute, and each path logs its own analytics event
        // first.
        if (!CollectionUtils.isNullOrEmptyList(detailModel.approverList)) {
            PelvaraAgent.trackEvent("M10066");
            approvalProcess.depute(detailModel, params);
        } else {
            new MaterialDialog.Builder(this)
                    .items(new CharSequence[]{getString(R.string.depute_other), getString(R.string.depute_next)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    PelvaraAgent.trackEvent("M10066");
                                    approvalProcess.depute(detailModel, params);
                                    break;
                                case 1:
                                    PelvaraAgent.trackEvent("M10070");
                                    approvalProcess.acceptDepute(detailModel, params);
                                    break;
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Public entry point for continuing after the relate checks; it reloads flows, which puts the
     * page into submit mode.
     */
    public void nextCheck() {
        refreshDetailAndFlow();
    }

    /**
     * Only the first category's relate control is checked. A required type counts as met when
     * detailModel.relate holds non-empty data for it, and the dialog shows only the unmet types.
     * Example: one=[A,B], two=[C], with data only for A, leaves [B] and [C] for the dialog; if
     * every type is met, nextCheck runs instead.
     */
    private void checkRelateControl() {
        RelateControlModel relateControlModel = detailModel.categories.get(0).getRelateControl();
        if (relateControlModel == null) {
            nextCheck();
        } else {
            // The lists are copied so the iterator removals below do not change the model's own
            // relate-control lists.
            final List<RelateControlModel.Type> typeList1 = new ArrayList<>();
            typeList1.addAll(relateControlModel.getOne());
            final List<RelateControlModel.Type> typeList2 = new ArrayList<>();
            typeList2.addAll(relateControlModel.getTwo());
            if (typeList1.isEmpty() && typeList2.isEmpty()) {
                nextCheck();
            } else {
                final RelateModel relate = detailModel.relate;
                // With no relate data at all, every listed type is still unmet, so both full lists
                // go to the dialog.
                if (relate == null || relate.isEmpty()) {
                    showRelateDialog(typeList1, typeList2);
                } else {
                    for (Iterator<RelateControlModel.Type> iterator = typeList1.iterator(); iterator.hasNext(); ) {
                        List<AssociateData> list = relate.getData(iterator.next().type);
                        if (list != null && !list.isEmpty()) {
                            iterator.remove();
                        }
                    }
                    for (Iterator<RelateControlModel.Type> iterator = typeList2.iterator(); iterator.hasNext(); ) {
                        List<AssociateData> list = relate.getData(iterator.next().type);
                        if (list != null && !list.isEmpty()) {
                            iterator.remove();
                        }
                    }
                    if (typeList1.isEmpty() && typeList2.isEmpty()) {
                        nextCheck();
                    } else {
                        showRelateDialog(typeList1, typeList2);
                    }
                }
            }
        }
    }

    /**
     * Choosing to relate opens the edit page to add the links; choosing not to continues to
     * nextCheck.
     */
    private void showRelateDialog(List<RelateControlModel.Type> typeList1, List<RelateControlModel.Type> typeList2) {
        RelateControlDialog.showRelateConfirm(this, typeList1, typeList2, new RelateControlDialog.RelateListener() {
            @Override
            public void onRelateClicked() {
                approvalProcess.openEditPage(detailModel);
            }

            @Override
            public void onNoRelateClicked() {
                nextCheck();
            }
        });
    }

    /**
     * Returns silently when there is no first category. Otherwise a progress dialog stays up while
     * the server is asked about options/{categoryId}. On success the relate-control check runs
     * next.
     */
    private void checkOptions(ApprovalDetailModel detailModel) {
        if (detailModel == null || detailModel.categories == null || detailModel.categories.isEmpty() || detailModel.categories.get(0) == null) return;
        showDialog();
        PelvaraRestClient.getRequest(String.format("options/%s", detailModel.categories.get(0).getId()))
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> result) {
                dismissDialog();
                checkRelateControl();
            }

            @Override
            public void onError(String code, String reason) {
                dismissDialog();
                // Only these four error codes show the server's reason in a dialog whose button
                // also closes the page. Any other error just dismisses the progress dialog.
                if ("30513".equals(code) || "30512".equals(code) || "30511".equals(code) || "30510".equals(code)) {
                    new MaterialDialog.Builder(BaseDetailActivity.this)
                            .content(reason)
                            .positiveText("知道了")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
    }

    @Override
    protected boolean shouldShowToolbarShadow() {
        return false;
    }

    /**
     * Stores the chosen list and flow, runs the tip check again, and redraws the status view. The
     * status view reads detailModel.type, so a model must already be loaded.
     */
    public void onEvent(ApprovalFlowEvent event) {
        if (event == null) return;
        approvalFlows = event.approvalFlowList;
        selectedFlow = event.approvalFlow;
        checkFlowSelected(approvalFlows, selectedFlow);
        headerView.getApprovalDetailStatusView().showSelectedFlow(emptyMrIds,enabledAndroid, event.approvalFlowList, event.approvalFlow, detailModel.type);
    }

    public void onEvent(StatusEvent event) {
        // Only events marked as close-detail events finish the page; other status events are
        // ignored here.
        if (event != null && event.isCloseDetailPageEvent()) {
            finish();
        }
    }

    /**
     * 用于检查版本信息event
     */
    public void onEvent(UpgradeAlertActivity.UpgradeAlertEvent event) {
        // Finishes the page 50 ms after the event rather than at once, through the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 50);
    }

    /**
     * Fetches "{type}/{id}" (for example type "leave" and id "42" give "leave/42"). The result is
     * preprocessed, stored and bound. A retracted approval viewed by someone other than its owner
     * shows a toast and finishes.
     */
    public void refreshWithTypeAndId(String type, final String id) {
        // Dialog mode is kept; any other mode becomes preview.
        if (detailType != DETAIL_TYPE_PREVIEW && detailType != DETAIL_TYPE_DIALOG) {
            detailType = DETAIL_TYPE_PREVIEW;
        }
        showLoading();
        PelvaraRestClient.getRequest(String.format("%s/%s", type, id))
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> result) {
                super.onSuccess(result);
                // A response with no data binds nothing but still hides the loading view.
                if (result != null && result.data != null) {
                    DataPreprocessUtil.prepareApprovalDetail(result.data);
                    detailModel = result.data;
                    if (detailModel.isRetract() && !detailModel.currentUserIsOwner()) {
                        App.showToast("审批单已被撤回");
                        finish();
                    }
                    bindDetail();
                }
                hideLoading();
            }

            @Override
            public void onError(String code, String reason) {
                super.onError(code, reason);
                App.showToast(reason);
                // Two specific error codes close the page. For every error the reason is toasted,
                // then the empty view with tap-to-retry is shown.
                if ("30620".equals(code) || "30621".equals(code)) {
                    finish();
                }
                showEmptyView();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Two chained requests: "{type}/enabled" sets enabledAndroid, then "{type}/reviews/{id}" fills
     * approvalFlows and emptyMrIds. The callback runs only after the reviews request succeeds, so
     * callers can rely on both being current.
     */
    public void refreshWithDetail(final ApprovalDetailModel detailModel, final Callback<Void> callback) {
        // Whatever mode the page was in, it switches to submit.
        if (detailType != DETAIL_TYPE_SUBMIT) {
            detailType = DETAIL_TYPE_SUBMIT;
        }
        //获取审批是否启用接口
        PelvaraRestClient.get(this, String.format("%s/enabled",detailModel.type)
                , null,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onObject(String result, JSONObject jsonObject)  {
                        String enabled = JSONUtils.getString(jsonObject,"enabledAndroid");
                        // An empty or missing value keeps the previous enabledAndroid instead of
                        // resetting it to false.
                        if(!TextUtils.isEmpty(enabled)) {
                            enabledAndroid = "1".equals(enabled);
                        }
                        PelvaraRestClient.getRequest(String.format("%s/reviews/%s", detailModel.type, detailModel.getId()))
                                .setTag(BaseDetailActivity.this).enqueue(new WbgResponseCallback<WbgResponse<ApprovalReviews>>() {
                            @Override
                            public void onSuccess(WbgResponse<ApprovalReviews> result) {
                                super.onSuccess(result);
                                approvalFlows = result.data.items;
                                emptyMrIds = result.data.emptyMRIds;
                                // The first flow is picked by default only when it is a system
                                // flow and marked normal. Otherwise selectedFlow keeps its earlier
                                // value, because it is not cleared here.
                                if (!CollectionUtils.isNullOrEmptyList(approvalFlows)) {
                                    ApprovalFlow flowItem = approvalFlows.get(0);//默认选中系统节点中第一条
                                    if (flowItem.isSystemFlow() && flowItem.isNormal) {
                                        selectedFlow = flowItem;
                                    }
                                }
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Replaces the model and redraws the status view, footer and menu without any network call.
     */
    public void refreshWithNewDetail(ApprovalDetailModel detailModel) {
        if (detailModel == null) showEmptyView();
        this.detailModel = detailModel;
        headerView.getApprovalDetailStatusView().initWithDetailAndApprovalReviews(detailModel);
        footerView.showWithDetail(detailModel, this);
        invalidateOptionsMenu();
    }

    public IForm getForm() {
        return form;
    }

    /**
     * Subclasses that override this must still find these views, because the loading, binding and
     * tip code uses them without null checks.
     */
    protected void initViews() {
        loadingView = findViewById(R.id.loading_view);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        headerView = (ApprovalDetailHeaderView) findViewById(R.id.header_view);
        footerView = (ApprovalDetailFooterView) findViewById(R.id.footer_view);
        bottomBarShadow = findViewById(R.id.bottom_bar_shadow);
        formContainer = (LinearLayout) findViewById(R.id.form_container);
        // Posted so it runs after layout, when the toolbar height and the footer's measured height
        // are known. The footer height counts only if the footer is visible at that moment.
        footerView.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(BaseDetailActivity.this, toolbar.getHeight(), footerView.getVisibility() == View.VISIBLE ?footerView.getMeasuredHeight():0);
            }
        });
        // This title depends on the mode set by readIntent, and bindDetail later replaces it with
        // the model's own title.
        setTitle(detailType == DETAIL_TYPE_SUBMIT ? "确认审批申请" : "");
    }

    /**
     * In submit mode it shows the chosen flow, hides the footer and shadow, and may show the
     * no-flow or holiday tips. In the other modes it shows review status, with footer actions in
     * preview or only retract in dialog mode. After that the subclass hook runs and the menu is
     * rebuilt.
     */
    private void bindDetail() {
        if (detailModel == null) {
            showEmptyView();
        }


        setTitle(detailModel.getTitle());

        headerView.showWithDetail(detailModel);

        if (detailType == DETAIL_TYPE_SUBMIT) {

            headerView.getApprovalDetailStatusView().showSelectedFlow(emptyMrIds,enabledAndroid,approvalFlows, selectedFlow, detailModel.type);
            footerView.setVisibility(View.GONE);
            bottomBarShadow.setVisibility(View.GONE);
            checkFlowSelected(approvalFlows, selectedFlow);
            showHolidayTip(detailModel);

        } else {
            headerView.getApprovalDetailStatusView().initWithDetailAndApprovalReviews(detailModel);

            if (detailType == DETAIL_TYPE_PREVIEW) {
                footerView.showWithDetail(detailModel, this);
            } else {
                footerView.showRetract(detailModel, this);
            }

        }
        onDetailShown();
        invalidateOptionsMenu();
    }

    /**
     * Tapping the empty view hides it again, shows the header and retries the load by type and id.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerView.setVisibility(View.VISIBLE);
                refreshWithTypeAndId(approvalType, approvalId);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Gate for the submit menu item; the base version always passes.
     */
    protected boolean checkBeforeSubmit() {
        return true;
    }

    /**
     * Hides every content area while a request runs, so stale data is not shown under the spinner.
     */
    private void showLoading() {
        headerView.setVisibility(View.GONE);
        formContainer.setVisibility(View.GONE);

        footerView.setVisibility(View.GONE);
        bottomBarShadow.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * The footer and its shadow are shown only for the owner, for the operator while the approval
     * is processing, or when the first category allows comments. Otherwise this method leaves them
     * as they were.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        formContainer.setVisibility(View.VISIBLE);
        if (detailModel != null && (
                detailModel.currentUserIsOwner()
                        || (detailModel.isProcessing() && detailModel.currentUserIsOperater())
                        || (detailModel.categories != null && !detailModel.categories.isEmpty() && detailModel.categories.get(0) != null && detailModel.categories.get(0).isCommentAble()))) {
            footerView.setVisibility(View.VISIBLE);
            bottomBarShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holiday periods take priority, and rest periods are listed only when there are no holiday
     * periods. Each non-null period adds a line "start~end". If every period is null, the tip
     * still appears with only its heading line.
     */
    private void showHolidayTip(ApprovalDetailModel detailModel) {
        StringBuilder stringBuilder = new StringBuilder();
        if (detailModel.containFestivalPeriods != null && detailModel.containFestivalPeriods.size() > 0) {
            stringBuilder.append("请注意，以下时间区间包含了节假日:\n");
            for (TimeValuePair item : detailModel.containFestivalPeriods) {
                if (item == null) continue;
                stringBuilder.append(DateUtils.formatDateTimeMillis(item.getStart()));
                stringBuilder.append("~");
                stringBuilder.append(DateUtils.formatDateTimeMillis(item.getEnd()));
                stringBuilder.append("\n");
            }
        } else if (detailModel.containRestPeriods != null && detailModel.containRestPeriods.size() > 0) {
            stringBuilder.append("请注意，以下时间区间包含了0点或中午12点:\n");
            for (TimeValuePair item : detailModel.containRestPeriods) {
                if (item == null) continue;
                stringBuilder.append(DateUtils.formatDateTimeMillis(item.getStart()));
                stringBuilder.append("~");
                stringBuilder.append(DateUtils.formatDateTimeMillis(item.getEnd()));
                stringBuilder.append("\n");
            }
        }
        // An empty builder means neither list had entries, so no tip dialog is shown.
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            showTip(stringBuilder.toString());
        }
    }

    /**
     * Hook called at the end of every bindDetail, after the views are filled and before the menu
     * is rebuilt.
     */
    protected void onDetailShown() {
        //to be override
    }

    /**
     * Reloads the enabled flag and flows for the current model, then redraws the chosen flow and
     * sizes the form. The form must already be set, because setCalculateMinHeight is called on it
     * without a null check.
     */
    protected void refreshDetailAndFlow() {
        refreshWithDetail(detailModel, new Callback<Void>() {
            @Override
            public void onResult(Void obj) {
                headerView.getApprovalDetailStatusView().showSelectedFlow(emptyMrIds,enabledAndroid,approvalFlows, selectedFlow, detailModel.type);
                // The minimum height is the form container's height plus the footer's. It is read
                // before the footer is hidden on the next lines, so the footer's measured height
                // is still included.
                form.setCalculateMinHeight(formContainer.getMeasuredHeight() + footerView.getMeasuredHeight());
                // Tells listeners on the bus that the element heights have changed.
                EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
                footerView.setVisibility(View.GONE);
                bottomBarShadow.setVisibility(View.GONE);
                invalidateOptionsMenu();
                checkFlowSelected(approvalFlows, selectedFlow);
            }
        });
    }

    /**
     * The no-flow tip shows only when the list is empty and enabledAndroid is false. Otherwise a
     * null selection shows the select-flow tip. Example: an empty list with enabledAndroid true
     * reaches the else branch, and with no selection it shows the select-flow tip.
     */
    private void checkFlowSelected(final List<ApprovalFlow> approvalFlows, final ApprovalFlow selectedFlow) {
        if (CollectionUtils.isNullOrEmptyList(approvalFlows) && !enabledAndroid) {
            showTip(getString(R.string.approval_none_flow));
        } else {
            if (selectedFlow == null) {
                showTip(getString(R.string.approval_select_flow));
            }
        }
    }

    /**
     * One dialog is reused. Later calls replace its text even while it is open, and it is shown
     * only when the activity is not finishing and the dialog is not already showing.
     */
    private void showTip(String content) {
        if (tipDialog == null) {
            tipDialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .content(content)
                    .positiveText("确定").build();
        } else {
            ((MaterialDialog) tipDialog).setContent(content);
        }
        if (!isFinishing() && !tipDialog.isShowing()) {
            tipDialog.show();
        }
    }

}
