/*
 * Lists the follow-up comments for one CRM record in a paged, pull-to-refresh RecyclerView.
 * Fragment arguments pick a record kind and id. refreshComments clears the list and onLoad appends
 * to it, both through loadNextPage, which calls one of three API loaders using the current list
 * size as offset and a page size of 20. The shared loading flag lets only one request run at a
 * time, and each loader callback clears it. Permission strings returned with each page drive the
 * empty-view text and whether tapping an item opens a detail screen. EventBus events trigger a
 * full reload.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.adapter.CommentAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContractOperationEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.app.BaseLazyFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentFragment extends BaseLazyFragment implements SwipeRefreshLayout.OnRefreshListener, CommentAdapter.OnRecyclerViewItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.custom_swipe_refresh_view)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.recyclerView_contract_comment)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    View mEmptyView;

    /**
     * Backing list handed to CommentAdapter; loaders append to it in place, so its size doubles as
     * the paging offset.
     */
    private List<CrmCommentModel> comments = new ArrayList<>();
    /**
     * Operation codes from the latest non-empty permission list. An empty or null list on a later
     * page keeps the previous codes.
     */
    private List<String> permissions = new ArrayList<>();

    private View rootView;
    /**
     * Set when a request is issued and cleared in that request's callback; onLoad and
     * refreshComments check it to avoid overlapping requests.
     */
    private boolean loading;

    private int type;
    private long typeId;
    private Activity activity;
    private UserMeta customerOwner;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Returning the cached view means the EventBus registration and binding below run once per
        // fragment instance, matching the single unregister in onDestroy.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_contract_comment, container, false);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this, rootView);
        activity = getActivity();
        CommentAdapter commentAdapter = new CommentAdapter(comments, getActivity());
        commentAdapter.setItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The wrapper holds the comment adapter, which keeps reading the shared comments list.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(commentAdapter));
        mRefreshView.setOnLoadListener(this);
        mRefreshView.setOnRefreshListener(this);

        // type selects both the styling below and the loader in loadNextPage. A value outside the
        // three handled kinds leaves typeId at 0, and loadNextPage then issues no request.
        type = getArguments().getInt("type_comment");

        if (type == EventType.CUSTOMER) {
            typeId = getArguments().getLong("type_id", 0);
            // The owner is read only for customer records and is used in the empty-view text; it
            // may be null, which updateEmptyView handles.
            customerOwner = (UserMeta) getArguments().getSerializable("customerOwnerIdInfo");
            rootView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
            commentAdapter.setBackgroundStyle(1);
        } else if (type == EventType.CONTACT) {
            typeId = getArguments().getLong("type_id", 0);
            rootView.setBackgroundColor(getResources().getColor(R.color.color_white));
            commentAdapter.setBackgroundStyle(2);
        } else if (type == EventType.OPPORTUNITY) {
            typeId = getArguments().getLong("type_id", 0);
            rootView.setBackgroundColor(getResources().getColor(R.color.color_white));
            commentAdapter.setBackgroundStyle(2);
        }
        return rootView;
    }

    /**
     * Goes through refreshComments, so the first load starts from an empty list at offset 0.
     */
    @Override
    protected void loadData() {
        refreshComments();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps the record kind to a loader: customers use loadCustomerComments, contacts the
     * opportunity feed and opportunities the contract feed.
     */
    private void loadNextPage() {
        if (type == EventType.CUSTOMER) {
            loadCustomerComments();
        } else if (type == EventType.CONTACT) {
            loadOpportunityComments();
        } else if (type == EventType.OPPORTUNITY) {
            loadContractComments();
        }
    }

    private void loadContractComments() {
        // The offset is comments.size() with a page size of 20; after two full pages the next
        // request starts at offset 40.
        ContractApiController.getContractFollowupFeed(activity, typeId, comments.size(), 20, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // The result is an array whose first element is the page of comments and whose
                // second is the permission list.
                Object[] objects = (Object[]) object;
                List<CrmCommentModel> list = (List<CrmCommentModel>) objects[0];
                // A non-empty page is appended and state 1 set. State 2 is set only when an empty
                // page arrives after rows were already loaded. An empty first page leaves the
                // state unchanged.
                if (ArrayUtils.isNotEmpty(list)) {
                    comments.addAll(list);
                    mRefreshView.setState(1);
                } else if (comments.size() > 0 && list.isEmpty()) {
                    mRefreshView.setState(2);
                }

                List<String> tempList = (List<String>) objects[1];
                if (ArrayUtils.isNotEmpty(tempList)) {
                    permissions.clear();
                    permissions.addAll(tempList);
                }
                // Posted even when the permission list is empty or null, so receivers get the
                // server value as is.
                EventBus.getDefault().post(new OnContractOperationEvent(tempList));
                // Each loader finishes in this order: update the empty view, stop the spinner,
                // then clear loading so the next request can start.
                updateEmptyView();
                mRefreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onFail(String error) {
                // On failure the rows already loaded stay, state 1 is set, the error text is shown
                // and loading is cleared.
                mRefreshView.setState(1);
                App.showToast(error);
                mRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    private void loadCustomerComments() {
        // Same flow as loadContractComments against getContactFollowupFeed; both post
        // OnContractOperationEvent.
        ContractApiController.getContactFollowupFeed(activity, typeId, comments.size(), 20, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Object[] objects = (Object[]) object;
                List<CrmCommentModel> list = (List<CrmCommentModel>) objects[0];
                if (ArrayUtils.isNotEmpty(list)) {
                    comments.addAll(list);
                    mRefreshView.setState(1);
                } else if (comments.size() > 0 && list.isEmpty()) {
                    mRefreshView.setState(2);
                }

                List<String> tempList = (List<String>) objects[1];
                if (ArrayUtils.isNotEmpty(tempList)) {
                    permissions.clear();
                    permissions.addAll(tempList);
                }
                EventBus.getDefault().post(new OnContractOperationEvent(tempList));
                updateEmptyView();
                mRefreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onFail(String error) {
                mRefreshView.setState(1);
                App.showToast(error);
                mRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    private void loadOpportunityComments() {
        OpportunityApiController.fetchFollowupFeed(activity, typeId, comments.size(), 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // This feed returns a map, with comments under opportunityCommentList and
                // permissions under operations. Unlike the other two loaders, it posts no
                // operation event.
                Map<String, Object> map = (HashMap<String, Object>) object;
                List<CrmCommentModel> list = (List<CrmCommentModel>) map.get("opportunityCommentList");
                if (ArrayUtils.isNotEmpty(list)) {
                    comments.addAll(list);
                    mRefreshView.setState(1);
                } else if (comments.size() > 0 && list.isEmpty()) {
                    mRefreshView.setState(2);
                }

                List<String> tempList = (List<String>) map.get("operations");
                if (ArrayUtils.isNotEmpty(tempList)) {
                    permissions.clear();
                    permissions.addAll(tempList);
                }
                updateEmptyView();
                mRefreshView.setRefreshing(false);
                loading = false;

            }

            @Override
            public void onFailed(String error) {
                mRefreshView.setState(1);
                App.showToast(error);
                mRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }


    /**
     * With no rows the empty view is shown and its text depends on permissions. COMMENT_ACCESS
     * with COMMENT_CREATE adds a hint, and COMMENT_ACCESS alone clears the hint. Without access,
     * only customer records get the no-permission message naming the owner; other kinds keep
     * whatever text the view already had.
     */
    private void updateEmptyView() {
        if (comments.isEmpty()) {
            ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView emptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            TextView emptyHint = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
            mEmptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.crm_empty_follow);
            if (permissions.contains("COMMENT_ACCESS")){
                if (permissions.contains("COMMENT_CREATE")){
                    emptyTitle.setText("还没有跟进记录哦");
                    emptyHint.setText("点击右下方的按钮添加跟进吧");
                }else {
                    emptyTitle.setText("还没有跟进记录哦");
                    emptyHint.setText("");
                }
            }else if (type == EventType.CUSTOMER){
                emptyTitle.setText("您无权查看和编辑这个合同的跟进记录");
                // The owner's full name fills %s, or an empty string when no owner was passed.
                emptyHint.setText(String.format("请联系合同的负责人%s授权",customerOwner != null ? customerOwner.fullname : ""));
            }


        } else {
            mEmptyView.setVisibility(View.GONE);

        }
    }


    /**
     * Taps do nothing unless COMMENT_ENTER is in permissions. The adapter reports the position as
     * a string, which is parsed back into an index into comments.
     */
    @Override
    public void onItemClick(View view, String position) {
        if (!permissions.contains("COMMENT_ENTER")){
            return;
        }
        int pos = StringUtils.toInt(position);
        CrmCommentModel commentModel = comments.get(pos);
        int subType = commentModel.getSubType();
        // Routes by subType: 13 opens the schedule by subId, 15 opens the approval by associateId,
        // and 1, 2 and 4 open the follow-record detail. Any other value is ignored.
        if (subType == 13) {
            ScheduleDetailActivity.navScheduleDetailActivity(activity, String.valueOf(commentModel.getSubId()));
        } else if (subType == 15) {
            String approvalType = "";
            // approvalType comes from the JSON content; if parsing fails it stays empty and the
            // approval screen still opens.
            try {
                JSONObject jsonObject = new JSONObject(commentModel.getContent());
                approvalType = jsonObject.optString("approvalType");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApprovalDetailActivity.navApprovalDetailActivity(activity, commentModel.getAssociateId(), approvalType);
        }else if (subType == 2) {
            Intent followRecordDetailIntent = FollowRecordDetailActivity.getIntent(activity, commentModel);
            activity.startActivity(followRecordDetailIntent);
        }else if (subType == 1) {
            activity.startActivity(FollowRecordDetailActivity.getIntent(activity, commentModel));
        }else if (subType == 4) {
            Intent followRecordDetailIntent = FollowRecordDetailActivity.getIntent(activity, commentModel);
            activity.startActivity(followRecordDetailIntent);
        }
    }

    public void onEvent(OnCreateEvent event) {
        // && binds tighter than ||, so this reloads for contract comments on a customer list or
        // for opportunity comments on a contact list.
        if (event.type == EventType.CONTRACT_COMMENT && type == EventType.CUSTOMER || event.type == EventType.OPPORTUNITY_COMMENT && type == EventType.CONTACT) {
            refreshComments();
        }
    }

    /**
     * EventBus delivers to onEvent methods by parameter type; any comment change or associate
     * status change forces a full reload.
     */
    public void onEvent(OnCrmCommentChangeEvent event) {
        refreshComments();
    }

    public void onEvent(AssociateStatusEvent event) {
        refreshComments();
    }

    /**
     * Paging request from the refresh view; ignored while a request is in flight.
     */
    @Override
    public void onLoad() {
        if (loading) {
            return;
        }
        loading = true;
        loadNextPage();
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    /**
     * Skipped entirely while loading, so a pull during a page load leaves it to the pending
     * callback to stop the spinner. Otherwise the rows are cleared first, so the offset restarts
     * at 0.
     */
    private void refreshComments() {
        if (loading) {
            return;
        }
        comments.clear();
        mRefreshView.setState(1);
        mRefreshView.setRefreshing(true);
        loading = true;
        loadNextPage();
    }
}
