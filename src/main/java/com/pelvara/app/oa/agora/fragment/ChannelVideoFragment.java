/*
 * Shows a paged list of video broadcast records from the agora/broadcast/broadcast_list endpoint
 * in a pull-to-refresh RecyclerView, 20 rows per page. onCreateView binds views, registers with
 * EventBus once and calls initRecyclerView, which wires the adapter and listeners, shows the empty
 * placeholder and triggers onRefresh. onRefresh reloads from offset 0 and onLoad appends from the
 * current row count; both pass results to setChannelItems, which updates channelList in place,
 * restores the list's visibility, sets the footer state and toggles the empty view. A
 * LeaveChannelEvent reloads the list and a contact-book change redraws rows.
 */
package com.pelvara.app.oa.agora.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.ChannelDetailActivity;
import com.pelvara.app.oa.agora.adapter.VideoChannelListAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.model.VideoChannelInfo;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChannelVideoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView refreshView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.layout_empty)
    LinearLayout empty_layout;
    @BindView(R.id.iv_info)
    ImageView empty_iv;
    @BindView(R.id.tv_info)
    TextView empty_tv;
    private BaseRecyclerAdapter adapter;
    /**
     * Given to the adapter at construction and only cleared or appended to, so the adapter and the
     * click handler share one list.
     */
    private List<VideoChannelInfo> channelList = new ArrayList<>();

    /**
     * Becomes true when a page comes back empty and stops onLoad from requesting; onRefresh clears
     * it.
     */
    private boolean allLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_conference_record_list, container, false);
        ButterKnife.bind(this, rootView);
        // Guarded because onCreateView can run again for the same instance while unregistering
        // happens only in onDestroy, and EventBus rejects registering a subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyclerView() {
        adapter = new VideoChannelListAdapter(getContext(), channelList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ChannelDetailActivity.runActivity(getContext(), channelList.get(position));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);

        // Shows the no-records placeholder until a response replaces it.
        toggleEmptyView(true);

        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Reset so paging resumes after a pull-to-refresh.
        allLoaded = false;
        refreshView.showLoading();
        // Fetches the first 20 rows from offset 0; only this request sets a cache key and cache
        // mode.
        PelvaraRestClient.getRequest("agora/broadcast/broadcast_list").setTag(this)
                .addParam("offset", String.valueOf(0))
                .addParam("limit", String.valueOf(20))
                .setCacheKey("agora_video_record_list_cache")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<List<VideoChannelInfo>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<VideoChannelInfo>> response) {
                        List<VideoChannelInfo> channels = response.data;
                        // A null payload changes neither the list nor the views.
                        if (channels != null) {
                            setChannelItems(true, channels);
                        }
                        // Sends a local missed-count broadcast with amount 0 after each successful
                        // refresh.
                        Intent intent = new Intent("com.weibangong.engineering.action.agora.missed");
                        intent.putExtra("amount", 0);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // Swaps the list for the network-error placeholder.
                        showNetworkError();
                    }

                    @Override
                    public void onFinish() {
                        // Closes the loading indicator opened by showLoading above.
                        refreshView.dissmissLoading();
                    }
                });
    }

    @Override
    public void onLoad() {
        // After an empty page, a scroll only resets the footer to state 2 and sends nothing.
        if (allLoaded) {
            // 2: 已全部加载
            refreshView.setState(2);
            return;
        }
        // Offset equals rows already held: with 40 rows loaded the request asks for offset 40,
        // limit 20.
        PelvaraRestClient.getRequest("agora/broadcast/broadcast_list").setTag(this)
                .addParam("offset", String.valueOf(channelList.size()))
                .addParam("limit", String.valueOf(20))
                .enqueue(new WbgResponseCallback<WbgResponse<List<VideoChannelInfo>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<VideoChannelInfo>> response) {
                        List<VideoChannelInfo> channels = response.data;
                        if (channels != null) {
                            setChannelItems(false, channels);
                        }
                    }
                });
    }

    /**
     * Clears the list on refresh and appends on load-more. A page with any rows sets footer state
     * 1; only an empty page sets state 2 and allLoaded, so paging ends one request after the last
     * non-empty page.
     */
    private void setChannelItems(boolean clear, List<VideoChannelInfo> items) {
        if (clear) {
            channelList.clear();
        }
        channelList.addAll(items);
        // Re-shows the list that showNetworkError may have hidden; reached only when a page's data
        // is non-null.
        refreshView.setVisibility(View.VISIBLE);
        if (items.isEmpty()) {
            refreshView.setState(2);
            allLoaded = true;
        } else {
            refreshView.setState(1);
        }
        // Uses the total row count, so an empty later page never brings back the placeholder while
        // rows exist.
        toggleEmptyView(channelList.size() == 0);
    }

    public void onEventMainThread(LeaveChannelEvent event) {
        // Defers the reload to the view's message queue instead of running it inside the event
        // dispatch.
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    public void onEventMainThread(OnContactBookChanged event) {
        // Redraws every row without fetching data again.
        adapter.notifyDataSetChanged();
    }

    private void showNetworkError() {
        refreshView.setVisibility(View.GONE);
        empty_layout.setVisibility(View.VISIBLE);
        empty_iv.setImageResource(R.drawable.empty_network_error);
        empty_tv.setText("网络不给力，请检查网络设置");
    }

    /**
     * True shows the no-records placeholder; false hides it without touching refreshView.
     */
    private void toggleEmptyView(boolean show) {
        if (show) {
            empty_layout.setVisibility(View.VISIBLE);
            empty_iv.setImageResource(R.drawable.empty_agora_chat);
            empty_tv.setText("暂无通话记录");
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }
}
