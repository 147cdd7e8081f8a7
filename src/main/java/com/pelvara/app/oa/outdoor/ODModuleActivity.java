/*
 * Shows the outdoor-work home screen: a tracking summary, today's plan statistics, and up to five
 * recent plans and five recent outdoor records, each filled by its own request. onCreate binds the
 * views, registers with EventBus, wires the click handlers, then loadData fires the requests; the
 * trace-count request runs only for field-location admins. Each callback stores its result in a
 * field (openCount/closeCount, planItems, outdoorItems) and rebuilds its own section.
 * ODFieldPermission reports tracking visibility and status through the PermissionCallBack methods,
 * which pick between an admin layout and a personal one. Plan, delete and field-status events
 * re-run the matching loads until onDestroy unregisters.
 */
package com.pelvara.app.oa.outdoor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.CountResponseModel;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.ODPlanTotal;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.model.OutdoorListRequestModel;
import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.FieldStatusEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODFieldPermission;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.app.oa.outdoor.moudle.plan.event.PlanUpdateEvent;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ODModuleActivity extends BaseOrientationActivity implements ODFieldPermission.PermissionCallBack {
    /**
     * Set in onCreate and never reset, so every later focus change logs the time since creation,
     * not only the first draw.
     */
    private long renderStartTime;

    @BindView(R.id.mFabButton)
    FloatingActionButton mFabButton;
    @BindView(R.id.mFieldView)
    View mFieldView;
    @BindView(R.id.mOpenLinear)
    View mOpenLinear;
    @BindView(R.id.mFieldOpenCountTV)
    TextView mFieldOpenCountTV;
    @BindView(R.id.mFieldCloseIV)
    ImageView mFieldCloseIV;
    @BindView(R.id.mFieldCloseCountTV)
    TextView mFieldCloseCountTV;
    @BindView(R.id.admin_field_status)
    ImageView mAdminFieldStatus;
    @BindView(R.id.mPlanAllView)
    View mPlanAllView;
    @BindView(R.id.mPlanAllTV)
    TextView mPlanAllTV;
    @BindView(R.id.mPlanView)
    LinearLayout mPlanView;
    @BindView(R.id.mOutdoorView)
    LinearLayout mOutdoorView;
    @BindView(R.id.mOutdoorAllView)
    View mOutdoorAllView;
    @BindView(R.id.total_count)
    TextView mTotalCountTV;
    @BindView(R.id.complete_count)
    TextView mCompleteCountTV;
    @BindView(R.id.complete_pecent)
    TextView mCompletePecentTV;


    /**
     * Hold the last counts received; before any successful reply both are 0, and the error
     * callback re-shows whatever they hold.
     */
    private int openCount;
    private int closeCount;
    /**
     * Created in loadData, so the mFieldView click and the FieldStatusEvent handler depend on
     * loadData having run first, which onCreate ensures.
     */
    private ODFieldPermission fieldPermission;
    /**
     * Read by refreshPlanView; loadPlanList empties it when a request starts and fills it from the
     * reply.
     */
    private List<ODPlanModel> planItems = new ArrayList<>();
    private List<OutdoorListItem> outdoorItems = new ArrayList<>();

    /**
     * One listener is shared by the four top-level views and dispatches on the clicked view's id;
     * ids not listed fall through and do nothing.
     */
    public OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                //外勤
                case R.id.mFabButton:
                    ODOutDoorEnterActivity.runActivity(ODModuleActivity.this);
                    break;
                //轨迹
                case R.id.mFieldView:
                    fieldPermission.startFieldLocation();
                    break;
                //查看全部计划
                case R.id.mPlanAllView:
                    ODPlanActivity.runActivity(ODModuleActivity.this);
                    break;
                //查看全部外勤
                case R.id.mOutdoorAllView:
                    OutdoorListActivity.runActivity(ODModuleActivity.this);
                    break;
            }
        }
    };

    /**
     * A null context returns without starting anything; the intent carries no extras.
     */
    public static void runActivity(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, ODModuleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        long endTime = System.currentTimeMillis();
        PelvaraLog.error(TAG, "UI渲染时间:" + (endTime - renderStartTime) + "ms");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before setContentView, so the logged render time includes layout inflation and
        // binding.
        renderStartTime = System.currentTimeMillis();
        setContentView(R.layout.od_module_activity);
        ButterKnife.bind(this);
        // Registered before the loads start, so an event arriving while requests are in flight
        // triggers a fresh reload.
        EventBus.getDefault().register(this);
        initViews();
        loadData();
    }

    private void initViews() {
        initToolbar();
        setTitle(getString(R.string.od_title));
        mFabButton.setOnClickListener(mOnSingleClickListener);
        mFieldView.setOnClickListener(mOnSingleClickListener);
        mPlanAllView.setOnClickListener(mOnSingleClickListener);
        mOutdoorAllView.setOnClickListener(mOnSingleClickListener);
    }

    private void loadData() {
        // The activity serves as both the context and the PermissionCallBack that receives
        // visibility and status results.
        fieldPermission = new ODFieldPermission(this, this);
        // showFieldCount, the only method that makes the open/closed count row visible, is called
        // only from this request's callbacks.
        if (Account.getInstance().isFieldLocationAdmin()) {
            loadTraceCount();
        }
        loadPlanList();
        loadOutdoorList();
        loadPlanTotal();
    }

    /**
     * 加载外勤轨迹人数统计
     */
    private void loadTraceCount() {
        final long startTime = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        // The trace count is requested for today's date only, in the compact date format.
        map.put("traceDate", ODDateUtils.formatDate(new Date(), ODDateUtils.FORMAT_DATE_COMPACT));
        ((GetRequest) PelvaraRestClient.getRequest("outdoorTrace/all/total").setTag(this))
                .addParams(map)
                .enqueue(new WbgResponseCallback<WbgResponse<CountResponseModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<CountResponseModel> response) {
                        super.onSuccess(response);
                        long endTime = System.currentTimeMillis();
                        // A null response or null data skips the update, but the count row is
                        // still shown with the previously held values.
                        if (response != null) {
                            CountResponseModel countModel = response.data;
                            if (countModel != null) {
                                openCount = countModel.open;
                                closeCount = countModel.close;
                            }
                        }
                        showFieldCount(openCount, closeCount);
                        PelvaraLog.error(TAG, "外勤轨迹人数加载耗时:" + (endTime - startTime) + "ms");
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        showFieldCount(openCount, closeCount);
                    }
                });
    }

    /**
     * 加载统计计划数据
     */
    private void loadPlanTotal() {
        Map<String, String> map = new HashMap<>();
        long currentTime = System.currentTimeMillis();
        // beginTime is the start of today; endTime is computed from that start, so both bounds
        // fall on the same day and are sent as millisecond strings.
        long todayStart = ODDateUtils.getDayStartMillis(currentTime);
        map.put("beginTime", todayStart + "");
        map.put("endTime", ODDateUtils.getDayEndMillis(todayStart) + "");
        ((GetRequest) PelvaraRestClient.getRequest("outdoorPlan/statistics/total").setTag(this))
                .addParams(map)
                .enqueue(new WbgResponseCallback<WbgResponse<ODPlanTotal>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODPlanTotal> response) {
                        super.onSuccess(response);
                        // showPlanTotal ignores null data, and this callback overrides no onError,
                        // so after a failure the totals keep whatever they showed before.
                        ODPlanTotal total = response.data;
                        showPlanTotal(total);
                    }
                });
    }

    /**
     * 加载计划列表
     */
    private void loadPlanList() {
        // The list is emptied before the request, and the reply replaces its contents. Every reload,
        // whether from onCreate or from an event, starts from an empty list.
        planItems.clear();
        final long startTime = System.currentTimeMillis();
        // buildPlanRequest(0, 5) asks for the first five of today's plans that match the request
        // filters.
        PelvaraRestClient.postRequest("outdoorPlan/list").setTag(this)
                .setJsonBody(buildPlanRequest(0, 5))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                        super.onSuccess(response);
                        long endTime = System.currentTimeMillis();
                        // Cleared again on arrival so that, if two reloads overlap, each reply
                        // replaces the list instead of appending to the other's items.
                        planItems.clear();
                        if (response.data != null) {
                            List<ODPlanModel> items = response.data.items;
                            if (!CollectionUtils.isNullOrEmptyList(items)) {
                                planItems.addAll(items);
                            }
                        }
                        refreshPlanView();
                        PelvaraLog.error(TAG, "外勤计划加载耗时:" + (endTime - startTime) + "ms");
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        // On failure the list is still empty from the clear at request time, so
                        // the rebuild shows the empty row with its new-plan button.
                        refreshPlanView();
                    }
                });
    }

    /**
     * 加载外勤列表
     */
    private void loadOutdoorList() {
        // The list is emptied here for the same reason as in loadPlanList, because each reply
        // replaces its contents.
        outdoorItems.clear();
        final long startTime = System.currentTimeMillis();
        // offset 0 and limit 5 fetch only the first five records, matching the plan section's
        // size.
        OutdoorListRequestModel outdoorListRequestModel = new OutdoorListRequestModel();
        outdoorListRequestModel.type = 0;
        outdoorListRequestModel.offset = 0;
        outdoorListRequestModel.limit = 5;
        PelvaraRestClient.postRequest("outdoor/list").setTag(this)
                .setJsonBody(Convert.toJson(outdoorListRequestModel))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<OutdoorListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<OutdoorListItem>> response) {
                        long endTime = System.currentTimeMillis();
                        WbgListModel<OutdoorListItem> listModel = response.data;
                        // The reply replaces the list; when data is null the list stays empty and
                        // the empty row with the start-outdoor button is shown.
                        outdoorItems.clear();
                        if (listModel != null) {
                            outdoorItems.addAll(listModel.items);
                        }
                        refreshOutdoorView();
                        PelvaraLog.error(TAG, "外勤加载耗时:" + (endTime - startTime) + "ms");
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        refreshOutdoorView();
                    }
                });
    }

    /**
     * 刷新最近计划数据
     */
    private void refreshPlanView() {
        // Each refresh discards the previous rows and rebuilds the section entirely from
        // planItems.
        mPlanView.removeAllViews();
        if (CollectionUtils.isNullOrEmptyList(planItems)) {
            // The empty row's button opens plan creation here, while the outdoor section reuses
            // the same layout with its own colors, text and target.
            View emptyView = LayoutInflater.from(this).inflate(R.layout.od_module_empty_item, null);
            final TextView mAddTV = (TextView) emptyView.findViewById(R.id.mAddTV);
            mAddTV.setBackgroundResource(R.drawable.od_radius_green_hollow);
            mAddTV.setTextColor(getResources().getColor(R.color.color_5DD08C));
            mAddTV.setText("新建计划");
            mPlanView.addView(emptyView);
            mAddTV.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The current time is passed to the new-plan screen as its starting time.
                    ODPlanNewActivity.runActivity(ODModuleActivity.this, System.currentTimeMillis());
                }
            });
        } else {
            // All rows go into a fresh vertical container, which is then added to mPlanView as its
            // single child.
            LinearLayout mPlanContainerView = new LinearLayout(this);
            mPlanContainerView.setOrientation(LinearLayout.VERTICAL);
            mPlanContainerView.removeAllViews();
            for (final ODPlanModel plan : planItems) {
                View view = LayoutInflater.from(this).inflate(R.layout.od_plan_item, null);
                // Each row is bound before it is added to the container, and bindPlanItem reads
                // the container's child count to decide whether to show the row's divider.
                bindPlanItem(plan, view, mPlanContainerView);
                mPlanContainerView.addView(view);
            }
            mPlanView.addView(mPlanContainerView);
        }
    }

    /**
     * 刷新最近外勤数据
     */
    private void refreshOutdoorView() {
        mOutdoorView.removeAllViews();
        // Both null and empty lists show the empty row; otherwise one inflated row is added per
        // record.
        if (CollectionUtils.isNullOrEmptyList(outdoorItems)) {
            View emptyView = LayoutInflater.from(this).inflate(R.layout.od_module_empty_item, null);
            final TextView mAddTV = (TextView) emptyView.findViewById(R.id.mAddTV);
            mAddTV.setBackgroundResource(R.drawable.od_radius_yellow_hollow);
            mAddTV.setTextColor(getResources().getColor(R.color.crm_color_yellow_gct));
            mAddTV.setText("发起外勤");
            mOutdoorView.addView(emptyView);
            mAddTV.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ODOutDoorEnterActivity.runOutdoorActivity(ODModuleActivity.this);
                }
            });
        } else {
            // As in refreshPlanView, rows are bound before being added, so each row's divider
            // depends on how many rows precede it.
            LinearLayout mOutdoorContainerView = new LinearLayout(this);
            mOutdoorContainerView.setOrientation(LinearLayout.VERTICAL);
            for (final OutdoorListItem item : outdoorItems) {
                View view = LayoutInflater.from(this).inflate(R.layout.od_outdoor_item, null);
                bindOutdoorItem(item, view, mOutdoorContainerView);
                mOutdoorContainerView.addView(view);
            }
            mOutdoorView.addView(mOutdoorContainerView);
        }
    }

    /**
     * 显示计划统计数据
     */
    private void showPlanTotal(ODPlanTotal total) {
        // With null totals the three text views keep their previous contents.
        if (total == null) {
            return;
        }
        // The totals arrive as strings and are shown unchanged; a null or empty value falls back
        // to "0", or "0%" for the percentage.
        mTotalCountTV.setText(TextUtils.isEmpty(total.total) ? "0" : total.total);
        mCompleteCountTV.setText(TextUtils.isEmpty(total.finished) ? "0" : total.finished);
        mCompletePecentTV.setText(TextUtils.isEmpty(total.percent) ? "0%" : total.percent);
    }

    /**
     * 填充最近计划项数据
     */
    private void bindPlanItem(final ODPlanModel plan, View convertView, LinearLayout parent) {
        // On an early return the row stays unbound, yet the caller still adds it to the container.
        if (convertView == null || plan == null || parent == null) return;
        RelativeLayout mPlanItemView = (RelativeLayout) convertView.findViewById(R.id.mPlanItemView);
        TextView mTitleTV = (TextView) convertView.findViewById(R.id.mTitleTV);
        TextView mTimeTV = (TextView) convertView.findViewById(R.id.mTimeTV);
        View mStartTV = convertView.findViewById(R.id.mStartTV);
        mTitleTV.setText(plan.getTitle());
        // Overdue plans get color_FF6432 for their time text, all others color_999999.
        mTimeTV.setTextColor(plan.isOverdue() ? getResources().getColor(R.color.color_FF6432) : getResources().getColor(R.color.color_999999));
        // The time range is described relative to the current moment, so the same plan can read
        // differently on each refresh.
        mTimeTV.setText(ODPlanUtils.describeTimeRange(System.currentTimeMillis(), plan.getStartAt(), plan.getEndAt()));
        View mLineView = convertView.findViewById(R.id.mLineView);
        // The container's child count is the number of rows already added: with three plans, row
        // one sees 0 and hides its divider, rows two and three see 1 and 2 and show it.
        mLineView.setVisibility(parent.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        mStartTV.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Starting outdoor work from a plan wraps that one plan in a list, converts it
                // into association data, and attaches it to the plan's RelateModel, or to a new
                // one when the plan has none.
                List<ODPlanModel> list = new ArrayList<>();
                list.add(plan);
                //填充计划组件数据
                RelateModel model = plan.getRelate();
                if (model == null) {
                    model = new RelateModel();
                }
                model.outdoorPlan = ODPlanModel.convertAssociate(list);
                ODOutDoorEnterActivity.runRelateActivity(ODModuleActivity.this, model);
            }
        });
        mPlanItemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Tapping the row itself, rather than its start button, opens the plan detail by
                // id.
                ODPlanDetailActivity.runActivity(ODModuleActivity.this, plan.getId());
            }
        });
    }

    /**
     * 填充最近外勤项数据
     */
    private void bindOutdoorItem(final OutdoorListItem item, View convertView, LinearLayout parent) {
        if (convertView == null || item == null || parent == null) return;
        TextView mTitleTV = (TextView) convertView.findViewById(R.id.tv_title);
        // When titles are hidden the title view is removed from the layout; otherwise it shows the
        // record's title.
        if (OutdoorFieldDelegate.isTitleHidden()) {
            mTitleTV.setVisibility(View.GONE);
        } else {
            mTitleTV.setText(item.title);
        }
        TextView mCreateTV = (TextView) convertView.findViewById(R.id.tv_create_by);
        UserMeta createMeta = item.createdByIdInfo;
        // A missing creator shows an empty name instead of failing.
        mCreateTV.setText(createMeta != null ? createMeta.fullname : "");
        TextView mLocationTV = (TextView) convertView.findViewById(R.id.tv_location_detail);
        // The place gets an "地址 " prefix; an empty or null place leaves the line blank.
        mLocationTV.setText(!TextUtils.isEmpty(item.place) ? ("地址 " + item.place) : "");
        TextView mCreateTimeTV = (TextView) convertView.findViewById(R.id.tv_created_time);
        mCreateTimeTV.setText(DateUtils.formatSmartTime(item.createdAt));
        ImageView mLogoIV = (ImageView) convertView.findViewById(R.id.img_created_logo);
        // A non-empty startToEnd selects the in/out logo; any other record gets the sign-in logo.
        mLogoIV.setImageResource(!TextUtils.isEmpty(item.startToEnd) ? R.drawable.od_ic_outdoor_in_out_logo : R.drawable.od_ic_outdoor_list_sign_logo);
        View mLineView = convertView.findViewById(R.id.mLineView);
        mLineView.setVisibility(parent.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The numeric id is passed to the detail screen as a string.
                OutdoorDetailActivity.runActivity(ODModuleActivity.this, String.valueOf(item.id));
            }
        });
    }

    /**
     * 外勤轨迹页面刷新数据
     */
    private void showFieldCount(int openCount, int closeCount) {
        // The parameters shadow the fields of the same names; callers pass the fields in.
        mOpenLinear.setVisibility(View.VISIBLE);
        // The open count turns grey (color_b3b3b3) when no one has tracking enabled.
        mFieldOpenCountTV.setTextColor(openCount > 0 ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_b3b3b3));
        mFieldOpenCountTV.setText(openCount + "人开启");
        mFieldCloseIV.setImageResource(R.drawable.od_field_closed);
        // The closed-count color depends only on whether the account is an admin, not on the
        // count.
        mFieldCloseCountTV.setTextColor(Account.getInstance().isAdmin() ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_b3b3b3));
        mFieldCloseCountTV.setText(closeCount + "人未开启");
    }

    @Override
    public void showField(boolean isShow) {
        mFieldView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void inFieldList(boolean isInList) {
        // Admins see only a small status icon toggled here; for other users the whole tracking
        // entry is shown or hidden.
        if (Account.getInstance().isFieldLocationAdmin()) {
            mAdminFieldStatus.setVisibility(isInList ? View.VISIBLE : View.GONE);
        } else {
            mFieldView.setVisibility(isInList ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showFieldStatus(boolean isOpen) {
        // For non-admins the count row is hidden and the closed-count icon and text are reused to
        // show the user's own tracking state.
        if (!Account.getInstance().isFieldLocationAdmin()) {
            mOpenLinear.setVisibility(View.GONE);
            mFieldCloseIV.setImageResource(isOpen ? R.drawable.od_point_open : R.drawable.od_field_closed);
            mFieldCloseCountTV.setTextColor(Account.getInstance().isAdmin() ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_b3b3b3));
            mFieldCloseCountTV.setText(isOpen ? R.string.od_field_opened : R.string.od_field_closed);
        } else {
            mAdminFieldStatus.setImageResource(isOpen ? R.drawable.ic_admin_field_open : R.drawable.ic_admin_field_close);
        }
    }

    private String buildPlanRequest(int offset, int limit) {
        PlanListRequestModel model = new PlanListRequestModel();
        // Only plans created by the current user are requested, with the user id converted from
        // string to long.
        List<Long> createdByIds = new ArrayList<>();
        createdByIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        // Start and end of day are each derived from a separate current-time read.
        model.startTime = ODDateUtils.getDayStartMillis(System.currentTimeMillis());
        model.endTime = ODDateUtils.getDayEndMillis(System.currentTimeMillis());
        model.createdByIds = createdByIds;
        model.offset = offset;
        model.limit = limit;
        model.type = 2;
        List<Integer> status = new ArrayList<>();
        status.add(0);
        status.add(2);
        model.status = status;
        return Convert.toJson(model);
    }

    /**
     * Reloads all three plan-related sections but not the trace count, then passes any attached
     * associations to bindOutdoorRelate.
     */
    public void onEventMainThread(PlanUpdateEvent event) {
        if (event != null) {
            loadOutdoorList();
            loadPlanList();
            loadPlanTotal();
            if (event.associates != null && !event.associates.isEmpty()) {
                ODPlanDataUtil.getInstance().bindOutdoorRelate(event.associateIds, event.associates);
            }
        }
    }

    /**
     * A deletion reloads both lists but leaves the plan totals as they are.
     */
    public void onEventMainThread(DeleteEvent event) {
        if (event != null) {
            loadOutdoorList();
            loadPlanList();
        }
    }

    /**
     * The log line is written for every event, including a null one; only non-null events re-query
     * the tracking status.
     */
    public void onEventMainThread(FieldStatusEvent event) {
        PelvaraLog.error(TAG, "轨迹开启标识");
        if (event != null) {
            fieldPermission.queryTraceStatus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event-driven reloads once the activity is gone.
        EventBus.getDefault().unregister(this);
    }

}
