/*
 * Shows a paged list of FieldInfo rows fetched from the "outdoorTrace/all/notrace" endpoint for
 * one selected day. The day comes from the "field_date" argument at creation and can later change
 * through updateDate or a DateChangeEvent from EventBus; either path reloads only when the
 * calendar day differs. Pull-to-refresh resets offset to zero and replaces the adapter's rows,
 * while load-more keeps offset and appends, and offset is set to the adapter's item count after
 * each page. The empty view and the swipe list swap visibility based on that count.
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
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.event.DateChangeEvent;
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

/**
 * Desc:外勤全部  未外勤
 */
public class AllNoneFieldFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    private static final String TAG = "AllNoneFieldFragment";
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private AllFieldAdapter adapter;
    private EmptyView emptyView;
    /**
     * The day whose list is shown; only its calendar date matters, since day changes are compared
     * as FORMAT_DATE strings.
     */
    private Date date;
    /**
     * Start row sent with the next request: reset to 0 on refresh and set to the adapter count
     * after each page, e.g. 20 after a first full page and 40 after the second.
     */
    private int offset = 0;

    /**
     * onCreate reads field_date from the arguments set here, so the fragment needs them; keyIndex
     * is stored under bundle_key but this class does not read it.
     */
    public static AllNoneFieldFragment newInstance(int keyIndex, long timeStamp) {
        AllNoneFieldFragment fragmentAll = new AllNoneFieldFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key", keyIndex);
        args.putLong("field_date", timeStamp);
        fragmentAll.setArguments(args);
        return fragmentAll;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The initial day is set before any view exists, so the first onRefresh from onCreateView
        // already has a date to request.
        date = ODDateUtils.dateFromMillis(getArguments().getLong("field_date"));
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Two timestamps on the same day cause no reload, because both are formatted with FORMAT_DATE
     * before comparing; a different day replaces date and refreshes from offset 0.
     */
    public void updateDate(long date) {
        PelvaraLog.error(TAG, "date:" + ODDateUtils.dateFromMillis(date));
        if (this.date == null) {
            this.date = ODDateUtils.dateFromMillis(date);
            onRefresh();
        } else {
            String dateStr1 = ODDateUtils.formatMillis(date, ODDateUtils.FORMAT_DATE);
            String dateStr2 = ODDateUtils.formatDate(this.date, ODDateUtils.FORMAT_DATE);
            if (!dateStr1.equals(dateStr2)) {
                this.date = ODDateUtils.dateFromMillis(date);
                onRefresh();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Views are built before onRefresh, because the response callbacks use swipeRefreshView,
        // emptyView and adapter.
        View inflate = inflater.inflate(R.layout.od_all_none_field_fragment, container, false);
        initViews(inflate);
        onRefresh();
        return inflate;
    }

    private void initViews(View inflate) {
        swipeRefreshView = (CustomSwipeRefreshView) inflate.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) inflate.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        emptyView = (EmptyView) inflate.findViewById(R.id.mEmptyView);
        emptyView.setImage(R.drawable.empty_od_field);
        emptyView.setMessage("暂无数据");
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        adapter = new AllFieldAdapter(getActivity());
        // Rows still go through adapter; the wrapper only adds header and footer support around
        // it.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }


    /**
     * Requests one page of 20 rows for the given day at the current offset; a null date sends no
     * request.
     */
    private void loadData(final boolean isRefresh, Date date) {
        if (date == null) {
            return;
        }
        // The request uses the compact format, while day comparisons elsewhere use FORMAT_DATE.
        String dateStr = ODDateUtils.formatDate(date, ODDateUtils.FORMAT_DATE_COMPACT);
        Map<String, String> params = new HashMap<>();
        params.put("traceDate", dateStr);
        params.put("limit", String.valueOf(20));
        params.put("offset", String.valueOf(offset));
        ((GetRequest) PelvaraRestClient.getRequest("outdoorTrace/all/notrace").setTag(this)).addParams(params)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<FieldInfo>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<FieldInfo>> response) {
                super.onSuccess(response);
                if (response != null && response.data != null) {
                    WbgListModel<FieldInfo> wbgListModel = response.data;
                    List<FieldInfo> items = wbgListModel.items;
                    showItems(isRefresh, items);
                }
                // Runs even when the response or its data is null, so the empty view reflects the
                // rows the adapter already holds.
                updateEmptyView();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                updateEmptyView();
            }

            // Runs after success or error, ending both the pull-refresh and the load-more
            // indicators.
            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshView.dissmissLoading();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(2);
            }
        });
    }

    /**
     * A refresh replaces the rows and a load appends them; the adapter is created here if
     * initViews has not set one.
     */
    private void showItems(boolean isRefresh, List<FieldInfo> items) {
        if (adapter == null) {
            adapter = new AllFieldAdapter(getActivity());
            recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        }
        if (isRefresh) {
            adapter.clear();
            adapter.setData(items);
        } else {
            adapter.addData(items);
        }
        // The next onLoad then starts after the rows already shown.
        offset = adapter.getItemCount();
        // The empty view and the list are shown exclusively: with zero rows only emptyView is
        // visible.
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        swipeRefreshView.setVisibility(adapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Resetting offset first makes the request start at row 0, and isRefresh true clears the
        // old rows when the page arrives.
        offset = 0;
        loadData(true, date);
    }

    @Override
    public void onLoad() {
        // offset is kept, so the page after the loaded rows is fetched and appended.
        loadData(false, date);
    }

    /**
     * Unlike showItems, this only toggles emptyView and leaves the swipe list's visibility
     * unchanged.
     */
    private void updateEmptyView() {
        if (adapter == null) {
            return;
        }
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * EventBus delivers each posted DateChangeEvent here on the main thread; events without a date
     * are ignored, and the same-day check of updateDate decides whether to reload.
     */
    public void onEventMainThread(DateChangeEvent event) {
        if (event != null && event.getDate() != null) {
            if (date == null) {
                date = ODDateUtils.dateFromMillis(event.getDate().getTime());
                onRefresh();
            } else {
                String dateStr1 = ODDateUtils.formatMillis(event.getDate().getTime(), ODDateUtils.FORMAT_DATE);
                String dateStr2 = ODDateUtils.formatDate(date, ODDateUtils.FORMAT_DATE);
                if (!dateStr1.equals(dateStr2)) {
                    date = ODDateUtils.dateFromMillis(event.getDate().getTime());
                    onRefresh();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops event delivery before the fragment is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
