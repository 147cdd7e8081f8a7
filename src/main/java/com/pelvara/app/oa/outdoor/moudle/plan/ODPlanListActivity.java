/*
 * Lists outdoor plans the current user created on one day so one can be picked as an association,
 * or shows a selection passed in, read-only. In edit mode setDate stores the day, updates the
 * header and calls onRefresh, which resets offset, bumps requestGeneration and calls
 * loadPlans(true); scrolling to load more calls loadPlans(false) with offset equal to the item
 * count. Each request captures the generation at send time, and callbacks from an older one are
 * dropped, so a slow response for an earlier day cannot overwrite the list. Commit posts an
 * AssociateEvent with the adapter's selected plan and closes.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.OutdoorPlanAssociateType;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ODPlanListActivity extends BaseOrientationActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.mDateTV)
    TextView mDateTV;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.mSwipeRefreshView)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.top_linear)
    View mDateView;

    @BindView(R.id.mRightDateImg)
    View mRightDateView;

    @BindView(R.id.mLeftDateImg)
    View mLeftDateView;

    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;

    private ODPlanAdapter adapter;
    /**
     * Starts at the current time; the arrows and the picker replace it, and requests use only its
     * day bounds.
     */
    private long currentDate = System.currentTimeMillis();
    /**
     * Number of items already shown, sent as the start of the next page and reset to 0 on refresh.
     */
    private int offset = 0;

    /**
     * In edit mode only the first item's id is preselected; in view mode the whole list is
     * displayed.
     */
    private List<ODPlanModel> selectedPlans;// 编辑模式已选的数据

    /**
     * Bumped by each refresh; responses from an older generation are ignored.
     */
    private int requestGeneration = 0;

    /**
     * True while a reset load is outstanding, so onLoad does not append a page to a list that is
     * about to be replaced.
     */
    private boolean refreshing = false;

    private boolean isEdit = true;

    public static void runActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODPlanListActivity.class);
        context.startActivity(intent);
    }

    /**
     * selectedModel must not be null, since its data is read to build the extra.
     */
    public static void runActivity(Context context, OutdoorPlanAssociateType selectedModel, boolean isEdit) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODPlanListActivity.class);
        intent.putExtra("selectData", (Serializable) ODPlanModel.convertAssociate2(selectedModel.data));
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_plan_list_activity);
        ButterKnife.bind(this);
        // Null when the screen was launched with the one-argument runActivity.
        selectedPlans = (List<ODPlanModel>) getIntent().getSerializableExtra("selectData");
        isEdit = getIntent().getBooleanExtra("isEdit", isEdit);
        initViews();
    }

    private void initViews() {
        initToolbar();
        setTitle(getString(R.string.od_associate_plan));
        mEmptyView.setMessage(R.string.od_none_plan);
        mEmptyView.setImage(R.drawable.empty_outdoor_plan);
        adapter = new ODPlanAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        adapter.setSelectionMode(isEdit);

        if (isEdit) {
            mDateView.setVisibility(View.VISIBLE);
            mSwipeRefreshView.setEnabled(true);
            // 编辑模式
            mSwipeRefreshView.setOnRefreshListener(this);
            mSwipeRefreshView.setOnLoadListener(this);
            if (selectedPlans != null && !selectedPlans.isEmpty()) {
                adapter.setSelectedId(StringUtils.toLong(selectedPlans.get(0).getId()));
            }
            // setDate ends in onRefresh, so this call also sends the first request, with the
            // loading indicator already showing.
            mSwipeRefreshView.showLoading();
            setDate(currentDate);
            mLeftDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calendar.add on DAY_OF_YEAR rolls over month and year ends, so stepping back
                    // from 1 January gives 31 December of the year before; the time of day is
                    // kept.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentDate);
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    long date = calendar.getTimeInMillis();
                    setDate(date);
                }
            });

            mRightDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentDate);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    long date = calendar.getTimeInMillis();
                    setDate(date);
                }
            });

        } else {
            // 查看模式
            mDateView.setVisibility(View.GONE);
            mSwipeRefreshView.setEnabled(false);
            adapter.setData(selectedPlans);
        }

        mDateTV.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only the positive button applies the picked date; the date-changed and negative
                // callbacks do nothing.
                TimePickerDialog dialog = new TimePickerDialog.Builder(ODPlanListActivity.this)
                        .addFlags(7)
                        .setCurrentDate(currentDate)
                        .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int ampm) {

                            }
                        })
                        .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            @Override
                            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int ampm) {
                                // Converts the picked fields to millis; setDate then reloads the
                                // list for that day.
                                long date = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                                setDate(date);
                            }
                        })
                        .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            @Override
                            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int ampm) {
                            }
                        })
                        .build();
                dialog.show();
            }
        });
    }

    // 网络加载数据
    private void loadPlans(final boolean reset) {
        // Taken before sending; the callbacks compare it with the field to detect a newer refresh.
        final int generation = requestGeneration;
        PelvaraRestClient
                .postRequest("outdoorPlan/list")
                .setTag(this).setJsonBody(buildListRequest(offset, 20))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                        super.onSuccess(response);
                        if (generation != requestGeneration) {
                            return;
                        }
                        // A response without data leaves the list unchanged but still updates the
                        // empty view.
                        if (response.data != null) {
                            List<ODPlanModel> items = response.data.items;
                            updateList(items, reset);
                        }
                        updateEmptyView();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        if (generation != requestGeneration) {
                            return;
                        }
                        // On an error during a refresh the list is cleared; during load more the
                        // shown items are kept.
                        updateList((List<ODPlanModel>) null, reset);
                        updateEmptyView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (generation != requestGeneration) {
                            return;
                        }
                        // A stale onFinish returns above without touching the indicators, leaving
                        // them to the newer request. Only a reset load clears refreshing.
                        if (reset) {
                            refreshing = false;
                        }
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        mSwipeRefreshView.setState(2);
                    }
                });
    }

    /**
     * A reset clears the adapter before setting the new page; load more appends. Either way offset
     * becomes the adapter's size, so pages of 20, 20 and 7 leave it at 47.
     */
    private void updateList(List<ODPlanModel> list, boolean reset) {
        // 下拉刷新
        if (reset) {
            adapter.clearData();
            if (list != null) {
                adapter.setData(list);
            }
        } else {
            // 加载更多
            if (list != null) {
                adapter.addData(list);
            }
        }
        adapter.setReferenceTime(currentDate);
        if (adapter.getData() != null) {
            offset = adapter.getData().size();
        }
    }

    /**
     * The empty view shows when the adapter has no items or no list at all.
     */
    private void updateEmptyView() {
        if (adapter.getData() != null) {
            offset = adapter.getData().size();
            if (adapter.getData().size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setDate(long date) {
        currentDate = date;
        // 顶部显示时间
        String formatDate = ODDateUtils.formatMillis(date, ODDateUtils.FORMAT_CHINESE_DATE);
        mDateTV.setText(formatDate);

        // 刷新数据
        onRefresh();
    }

    /**
     * Filters by the current user as creator and by the start and end of currentDate's day, then
     * serializes the paging window to JSON.
     */
    private String buildListRequest(int start, int limit) {
        PlanListRequestModel requestModel = new PlanListRequestModel();
        List<Long> createdByIds = new ArrayList<Long>();
        createdByIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        requestModel.createdByIds = createdByIds;
        requestModel.startTime = ODDateUtils.getDayStartMillis(currentDate);
        requestModel.endTime = ODDateUtils.getDayEndMillis(currentDate);
        requestModel.offset = start;
        requestModel.limit = limit;
        return Convert.toJson(requestModel);
    }

    // 编辑
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_plan_menu, menu);
        MenuItem item = menu.findItem(R.id.commit);
        // The commit item is shown only in edit mode.
        item.setVisible(isEdit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.commit) {
            if (adapter != null) {
                OutdoorPlanAssociateType planAssociateType = new OutdoorPlanAssociateType();
                List<ODPlanModel> selectedData = new ArrayList<ODPlanModel>();
                // At most one plan is sent. With nothing selected, an event with an empty list is
                // still posted and the screen closes.
                if (adapter.getSelectedModel() != null) {
                    selectedData.add(adapter.getSelectedModel());
                }
                planAssociateType.setDataList(ODPlanModel.convertAssociate(selectedData));

                AssociateEvent event = new AssociateEvent(planAssociateType);
                EventBus.getDefault().post(event);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Offset is reset before loadPlans builds its body, and bumping the generation makes
        // callbacks of any request still in flight return early.
        offset = 0;
        requestGeneration++;
        refreshing = true;
        loadPlans(true);
    }

    @Override
    public void onLoad() {
        // Load more is skipped while a refresh is outstanding.
        if (refreshing) {
            return;
        }
        loadPlans(false);
    }
}
