/*
 * Shows one day's field traces in a pull-to-refresh list that is filled from the
 * "outdoorTrace/all" GET endpoint. The day can come from the fragment arguments, from setDate
 * called by the page adapter, or from a DateChangeEvent on EventBus, and each real change of day
 * resets paging and reloads. offset, isRefresh and isLoadMore are shared state. resetPaging sets
 * up a fresh load, onLoad switches pageType 0 to appending, and the response callback adds the
 * item count to offset and then appends to or replaces the adapter data. EventBus registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.event.DateChangeEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.ODFieldMapActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllFieldChildFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    private static final String TAG = "AllFieldChildFragment";


    /**
     * This is the day being shown. While it is null, loadData sends no request.
     */
    private Date date;
    private AllFieldAdapter adapter;
    /**
     * offset counts the items loaded so far for the current day. Only pageType 0 sends it to the
     * server.
     */
    private int offset = 0;
    /**
     * These two flags decide whether a successful response appends to the list or replaces it.
     */
    private boolean isLoadMore = false;
    private boolean isRefresh = true;
    private CustomSwipeRefreshView refreshView;
    /**
     * A pageType of 0 turns on offset/limit paging in buildParams.
     */
    private int pageType;
    private EmptyView emptyView;

    /**
     * The page type and the date in millis are stored under the keys that onCreate reads back.
     */
    public static AllFieldChildFragment newInstance(int pageType, long date) {
        PelvaraLog.debug("AllFieldChildFragment", "date:" + ODDateUtils.dateFromMillis(date));
        AllFieldChildFragment fragment = new AllFieldChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key", pageType);
        bundle.putLong("field_date", date);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the date here means the view built later can load data without waiting for
        // setDate or an event.
        date = ODDateUtils.dateFromMillis(getArguments().getLong("field_date"));
        pageType = getArguments().getInt("bundle_key");
        // Registering here lets EventBus deliver DateChangeEvent to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Days are compared in the compact date format, so a new time on the same day does not reload.
     * For example, a stored date at 09:00 and a new value at 15:30 on the same day format to equal
     * strings, and nothing happens.
     */
    public void setDate(long date) {
        PelvaraLog.debug(TAG, "setDate" + ODDateUtils.dateFromMillis(date));
        if (this.date == null) {
            this.date = ODDateUtils.dateFromMillis(date);
            resetPaging();
            loadData(this.date);
        } else {
            String formatDate = ODDateUtils.formatMillis(date, ODDateUtils.FORMAT_DATE_COMPACT);
            String oldDate = ODDateUtils.formatDate(this.date, ODDateUtils.FORMAT_DATE_COMPACT);
            if (!formatDate.equals(oldDate)) {
                this.date = ODDateUtils.dateFromMillis(date);
                resetPaging();
                loadData(this.date);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PelvaraLog.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.od_all_field_child_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Resetting here makes a recreated view start at offset 0 in replace mode.
        resetPaging();
        refreshView = (CustomSwipeRefreshView) view.findViewById(R.id.mSwipeRefreshView);
        refreshView.setOnLoadListener(this);
        refreshView.setOnRefreshListener(this);
        emptyView = (EmptyView) view.findViewById(R.id.mEmptyView);
        emptyView.setMessage("暂无轨迹");
        emptyView.setImage(R.drawable.empty_od_field);
        // The empty view starts hidden. updateEmptyView shows it after a request completes with no
        // data.
        emptyView.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new AllFieldAdapter(getActivity());
        // The RecyclerView gets the wrapper adapter, but data is set and read through the inner
        // adapter.
        HeaderAndFooterRecyclerViewAdapter mWrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(mWrapperAdapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FieldInfo fieldInfo = adapter.getItem(position);
                if (fieldInfo != null) {
                    ODFieldMapActivity.runActivity(getActivity(), fieldInfo);
                }

            }
        });
    }

    /**
     * A null date returns before any request is made, so onFinish does not run and the refresh
     * indicators are left as they are.
     */
    private void loadData(Date date) {
        if (date == null) {
            return;
        }
        Map<String, String> body = buildParams(pageType, date);
        // The activity is set as the request tag.
        GetRequest request = (GetRequest) PelvaraRestClient.getRequest("outdoorTrace/all").setTag(getActivity());
        request.addParams(body).enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<FieldInfo>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<FieldInfo>> response) {
                super.onSuccess(response);
                if (response != null && response.data != null) {
                    List<FieldInfo> fieldInfos = response.data.items;
                    if (fieldInfos != null) {
                        // The offset grows by the number of items received. For example, a first
                        // page of 20 items gives offset 20, and the next onLoad sends offset=20.
                        offset += fieldInfos.size();
                    }
                    // Appending happens only in load-more mode and replacing only in refresh mode.
                    // If neither flag is set, the list stays as it is.
                    if (isLoadMore) {
                        adapter.addData(fieldInfos);
                    } else if (isRefresh) {
                        adapter.setData(fieldInfos);
                    }
                }
                // The empty view follows the adapter's whole list, not just the latest page. It is
                // updated after both success and error.
                if (adapter != null) {
                    updateEmptyView(adapter.getData());
                }
            }

            @Override
            public void onError(String code, String errorMsg) {
                super.onError(code, errorMsg);
                if (adapter != null) {
                    updateEmptyView(adapter.getData());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish stops both the load-more and the pull-to-refresh indicators.
                refreshView.dissmissLoading();
                refreshView.setRefreshing(false);
                refreshView.setState(2);
            }
        });
    }

    /**
     * The day is sent as traceDate in the compact format. For pageType 0 with offset 40, the
     * request carries traceDate, offset "40" and limit "20". Other page types send only traceDate.
     */
    private Map<String, String> buildParams(int pageType, Date date) {
        String formatDate = ODDateUtils.formatDate(date, ODDateUtils.FORMAT_DATE_COMPACT);
        Map<String, String> param = new HashMap<>();
        param.put("traceDate", formatDate);
        if (pageType == 0) {
            param.put("offset", String.valueOf(offset));
            param.put("limit", String.valueOf(20));
        }
        return param;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DateChangeEvent evt) {
        PelvaraLog.debug(TAG, "onEventMainThread:" + evt.getDate());
        if (evt.getDate() != null) {
            Date date = evt.getDate();
            if (this.date == null) {
                this.date = date;
                isRefresh = true;
                isLoadMore = false;
                resetPaging();
                loadData(this.date);
            } else {
                String oldDate = ODDateUtils.formatDate(date, ODDateUtils.FORMAT_DATE);
                String formatDate = ODDateUtils.formatDate(this.date, ODDateUtils.FORMAT_DATE);
                if (!oldDate.equals(formatDate)) {
                    this.date = date;
                    isRefresh = true;
                    isLoadMore = false;
                    resetPaging();
                    loadData(this.date);
                }
            }
        }
    }

    @Override
    public void onLoad() {
        // For pageType 0 the offset is kept, so the next request continues after the items already
        // loaded. Other types are not paged, so the whole day is fetched again and replaces the list.
        if (pageType != 0) {
            resetPaging();
        } else {
            isRefresh = false;
            isLoadMore = true;
        }
        loadData(date);
    }

    /**
     * Pull-to-refresh always starts again from offset 0 and replaces the list.
     */
    @Override
    public void onRefresh() {
        resetPaging();
        loadData(this.date);
    }

    private void resetPaging() {
        isRefresh = true;
        isLoadMore = false;
        offset = 0;
    }

    /**
     * Null and empty lists are treated the same way, and both show the empty view.
     */
    private void updateEmptyView(List<FieldInfo> data) {
        if (data == null || data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
