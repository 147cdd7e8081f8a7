/*
 * Pages through the devices recorded for one uuid on the day of a given creation time and shows
 * them with ODDeviceAdapter. runActivity puts the uuid and time into the intent, and onCreate
 * reads them and requests the first page. Pull-to-refresh resets offset and reloads, while
 * load-more asks for the next page starting at offset. Each response goes through
 * handleDeviceInfo, which keeps items as the accumulated list and rebuilds adapterData, the mixed
 * header, row and footer list the adapter draws. updateEmptyView then shows or hides the empty
 * view based on items.
 */
package com.pelvara.app.oa.outdoor.moudle.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.DeviceInfo;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ODDeviceListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener,CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;


    private ODDeviceAdapter adapter;

    /**
     * Every row fetched so far across all pages; its size becomes the next page offset.
     */
    private List<OutdoorListItem> items = new ArrayList<>();
    /**
     * This is the same list instance handed to the adapter, so it is changed in place and each
     * change is followed by notifyDataSetChanged.
     */
    private List<Object> adapterData = new ArrayList<>();

    // 偏移量
    private int offset;
    /**
     * The header count, replaced only on a refresh.
     */
    private int personCount = 0;
    private String uuid;
    /**
     * Stays 0 when the intent carries no createAt.
     */
    private long createDate;

    /**
     * Does nothing on a null context; the extra keys must match the ones read in onCreate.
     */
    public static void runActivity(Context context, String uuid, long createAt) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODDeviceListActivity.class);
        intent.putExtra("uuid",uuid);
        intent.putExtra("createAt",createAt);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_device_list_activity);
        ButterKnife.bind(this);

        uuid = getIntent().getStringExtra("uuid");
        createDate = getIntent().getLongExtra("createAt", 0);

        initView();

        mSwipeRefreshView.setColorSchemeResources(R.color.crm_color_yellow_gct);
        // The loading indicator shown here is dismissed in the request's onFinish.
        mSwipeRefreshView.showLoading();
        requestDevices(true);
    }


    private void initView(){
        initToolbar();
        setTitle("设备信息");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ODDeviceAdapter(this, adapterData);
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        //empty view
        mEmptyView.setMessage("未获取设备信息");
        mEmptyView.setImage(R.drawable.empty_device_info);
        // 如果uuid为空，则直接展示空视图
        if (TextUtils.isEmpty(uuid)) {
            // With no uuid the list stays hidden, and requestDevices also returns early, so no
            // request is ever sent.
            mEmptyView.setVisibility(View.VISIBLE);
            mSwipeRefreshView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mSwipeRefreshView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Pages hold 30 rows and start at the current offset; the date sent is the value
     * ODDateUtils.getDayStartMillis returns for createDate.
     */
    private void requestDevices(final boolean isRefresh) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(30));
        params.put("uuid", uuid);
        // 根据签到的数据获取设备列表
        params.put("date", String.valueOf(ODDateUtils.getDayStartMillis(createDate)));

        PelvaraRestClient.getRequest("outdoor/device")
                .addParams(params)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<DeviceInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<DeviceInfo> response) {
                        super.onSuccess(response);
                        DeviceInfo deviceInfo = null;
                        // A successful response without data leaves the list untouched but still
                        // updates the empty view.
                        if (response != null && (deviceInfo = response.data) != null) {
                            handleDeviceInfo(deviceInfo, isRefresh);
                        }
                        updateEmptyView();
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        super.onError(errorCode, message);
                        // On error the pages already loaded stay shown, and items and offset
                        // keep them.
                        handleDeviceInfo(null, isRefresh);
                        updateEmptyView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears both the loading and the refreshing indicators once the request
                        // is done, then passes state 2 to CustomSwipeRefreshView.
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        mSwipeRefreshView.setState(2);
                    }
                });
    }

    /**
     * Rebuilds adapterData on every response with data (a failed one, null, leaves it as it is)
     * in this order: the header count, all accumulated items, then uuid as the footer string.
     * The adapter tells these apart by class. A refresh replaces personCount and items. A load
     * more appends to items and keeps the earlier personCount.
     */
    private void handleDeviceInfo(DeviceInfo info, boolean isRefresh){
        if(info != null ){
            adapterData.clear();
            if(isRefresh){
                personCount = info.personCount;
                items.clear();
            }
            // personCount is boxed as an Integer so the adapter treats it as the header; on
            // load-more the value from the last refresh is reused.
            adapterData.add(Integer.parseInt(String.valueOf(personCount)));
            if(info.items != null)
                items.addAll(info.items);
            adapterData.addAll(items);
            // footer
            adapterData.add(uuid);

        }
        // Offset follows items even when info is null: after two full pages of 30 it is 60, so the
        // next load asks from row 60.
        offset = items.size();
        adapter.notifyDataSetChanged();
    }

    private void updateEmptyView(){
        // Decided from items rather than adapterData, because adapterData always holds a header
        // and a footer once any data has arrived.
        if(items.size() == 0){
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRefresh() {
        // Resetting offset before the request makes the refresh fetch from row 0, and
        // handleDeviceInfo then clears items.
        offset = 0;
        requestDevices(true);
    }

    @Override
    public void onLoad() {
        // Keeps offset, so the next page continues after the rows already held.
        requestDevices(false);
    }
}
