/*
 * Shows one tab of the notification center as a paged pull-to-refresh list but fetches nothing
 * itself. Refresh and load-more gestures go to an INotificationTypeListFragment host together with
 * the tab, and results come back through the IFragmentView methods, chiefly setNotifications. The
 * notifications list is shared with the adapter, so it is changed in place and each change ends
 * with a notify call. Item clicks mark unread rows read and open a screen; long clicks lead to a
 * delete dialog that asks for confirmation on unread rows.
 */
package com.pelvara.app.oa.notification.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.NotificationListAdapter;
import com.pelvara.app.oa.notification.NotificationUtils;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表
 */
public class NotificationCenterTypeListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, NotificationListAdapter.OnItemClickListener,
        NotificationListAdapter.OnItemLongClickListener, IFragmentView, CustomSwipeRefreshView.OnLoadListener {

    private static final String TAG = NotificationCenterTypeListFragment.class.getSimpleName();

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private NotificationListAdapter adapter;
    private EmptyView emptyView;
    private ImageView returnToTopImageView;

    /**
     * Host that performs the actual loading. The one-argument constructor sets it; after the
     * system recreates the fragment, onCreate takes it from a parent fragment or activity that implements it.
     */
    private INotificationTypeListFragment listener;

    /**
     * Passed by reference to the adapter made in initViews; cleared in onCreate and changed in
     * place after that.
     */
    private List<NotificationData> notifications = new ArrayList<>();

    /**
     * Held as the tab's int value and turned back into a NotificationTab with valueOf whenever the
     * host is called.
     */
    private int tab = NotificationModule.NotificationTab.ALL.value();  //默认全部消息


    public NotificationCenterTypeListFragment() {
    }

    @SuppressLint("ValidFragment")
    public NotificationCenterTypeListFragment(INotificationTypeListFragment listener) {
        this.listener = listener;
    }

    /**
     * Rejects a null host with IllegalArgumentException; only the tab goes into the arguments,
     * under "tab", while the host is kept in the field alone.
     */
    public static NotificationCenterTypeListFragment newInstance(NotificationModule.NotificationTab tab, INotificationTypeListFragment listener) {
        if (listener == null) {
            throw new IllegalArgumentException("interface INotificationTypeListFragment must be implemented");
        }

        NotificationCenterTypeListFragment fragment = new NotificationCenterTypeListFragment(listener);
        Bundle args = new Bundle();
        args.putInt("tab", tab.value());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        // A parent fragment that implements the interface is preferred over the activity; if
        // neither does, listener stays null and refresh or load gestures only stop the loading
        // indicator.
        if (listener == null) {
            if (getParentFragment() instanceof INotificationTypeListFragment) {
                listener = (INotificationTypeListFragment) getParentFragment();
            } else if (getActivity() instanceof INotificationTypeListFragment) {
                listener = (INotificationTypeListFragment) getActivity();
            }
        }
        // Reads the arguments that newInstance sets; a missing "tab" key reads as 0.
        tab = getArguments().getInt("tab");
        notifications.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_center_type_list,
                container, false);

        initViews(view);
        // Only the indicator is shown; no request is made here, and rows arrive through
        // setNotifications.
        showLoading();
        return view;
    }

    public void initViews(View view) {
        swipeRefreshView = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationListAdapter(getActivity(), notifications);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        HeaderAndFooterRecyclerViewAdapter headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerFooterAdapter);

        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        returnToTopImageView = (ImageView) view.findViewById(R.id.return_to_top_image_view);
        returnToTopImageView.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                PelvaraLog.debug(TAG, "getScrollY: %d, dx: %d, dy: %d",
                        recyclerView.getScrollY(), dx, dy);
                if (dy > 0) {
                    returnToTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnToTopImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * isRefresh replaces the rows, otherwise items are appended. Visibility follows the total size
     * while the footer state follows only this batch: a refresh with no items hides the list and
     * shows the empty view, whereas an empty next page with 20 rows already showing keeps the list
     * and calls showNoMore.
     */
    @Override
    public void setNotifications(List<NotificationData> items, boolean isRefresh) {
        if (isRefresh) {
            notifications.clear();

        }
        notifications.addAll(items);
        if (notifications.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmpty();
        }
        if (items.size() > 0) {
            showContent();
        } else {
            showNoMore();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public List<NotificationData> getNotifications() {
        return this.notifications;
    }


    /**
     * Without a host the loading indicator is hidden so the gesture ends; otherwise the host
     * refreshes from id 0 and timestamp "0".
     */
    @Override
    public void onRefresh() {
        if (listener == null) {
            hideLoading();
            return;
        }
        listener.onRefresh(0, "0", NotificationModule.NotificationTab.valueOf(tab));
    }

    @Override
    public void onLoad() {
        if (listener == null) {
            hideLoading();
            return;
        }
        // An empty list pages from 0 and "0". Otherwise lastId is the row count and the timestamp
        // is the last row's lastSubjectMessage.createdAt, or 0 when that message is null; for
        // example, 20 rows whose last createdAt is 12345 give onLoading(20, "12345", tab).
        if (CollectionUtils.isNullOrEmptyList(notifications)) {
            listener.onLoading(0, "0", NotificationModule.NotificationTab.valueOf(tab));
        } else {
            String lastTimeStamp = String.valueOf((notifications.get(notifications.size() - 1).lastSubjectMessage != null ?
                    notifications.get(notifications.size() - 1).lastSubjectMessage.createdAt : 0L));
            listener.onLoading(CollectionUtils.sizeOf(notifications),
                    lastTimeStamp, NotificationModule.NotificationTab.valueOf(tab));
        }
    }

    @Override
    public void onItemClick(int position) {
        // An out-of-range position shows a toast and stops here.
        if (position < 0 || position >= notifications.size()) {
            App.showToast("未知异常");
            return;
        }
        final NotificationData data = notifications.get(position);

        // The row is marked read only in likeChat's callback; the screen below opens at once
        // without waiting for it.
        if (!"0".equals(data.unread) && !TextUtils.isEmpty(data.unread)) {
            NotificationUtils.likeChat(data.id, new Callback<Void>() {
                @Override
                public void onResult(Void result) {
                    data.unread = "0";
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (NotificationUtils.isPraise(data)) {
            NotificationUtils.openLikeList(getContext());
        } else {
            NotificationUtils.openNotificationDetail(getActivity(), data);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // Out-of-range positions are ignored silently here, with no toast.
        if (position < 0 || position >= notifications.size()) {
            return;
        }
        PelvaraAgent.trackTimedEvent("");
        showDeleteDialog(notifications.get(position));
    }

    /**
     * Offers one delete item, titled with the message text or with the like string for praise
     * items; unread rows get a second confirmation dialog, and read rows are deleted directly.
     */
    private void showDeleteDialog(final NotificationData notification) {

        String title = NotificationUtils.getMessageText(notification);
        if (NotificationUtils.isPraise(notification)) {
            title = this.getResources().getString(R.string.notification_get_like);
        }
        new MaterialDialog.Builder(getContext())
                .title(title)
                .items(new CharSequence[]{getString(R.string.notification_delete_title)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            if (!TextUtils.isEmpty(notification.unread) && !TextUtils.equals("0", notification.unread)) {
                                PelvaraAgent.trackTimedEvent("");
                                new MaterialDialog.Builder(getContext())
                                        .content(R.string.notification_delete_promot)
                                        .positiveText(R.string.delete_sure)
                                        .negativeText(R.string.delete_cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                deleteNotification(notification);
                                            }
                                        })
                                        .build()
                                        .show();
                            } else {
                                deleteNotification(notification);
                            }
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Removes the row only once unlikeChat reports back, marking it read first; the empty view is
     * left unchanged, even when the list becomes empty.
     */
    public void deleteNotification(final NotificationData notification) {
        NotificationUtils.unlikeChat(notification.id, new Callback<Void>() {
            @Override
            public void onResult(Void data) {
                notification.unread = "0";
                notifications.remove(notification);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showEmpty() {
        emptyView.setImage(R.drawable.empty_notification);
        emptyView.setTitle("暂无通知");
        // The wording depends on whether the tab is ME_RELATED.
        emptyView.setMessage(tab == NotificationModule.NotificationTab.ME_RELATED.value() ? "暂时没有与我相关的通知哦～" : "暂时没有通知哦～");
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the empty view with the network-error image and shows the given text as its message.
     */
    @Override
    public void showError(String errorType) {
        emptyView.setImage(R.drawable.empty_network_error);
        emptyView.setTitle("暂无通知");
        emptyView.setMessage(errorType);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The null check makes calls that arrive before initViews has run do nothing.
     */
    @Override
    public void showLoading() {
        if (swipeRefreshView != null) {
            swipeRefreshView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (swipeRefreshView != null) {
            swipeRefreshView.dissmissLoading();
        }
    }

    /**
     * Puts the footer in state 4 and only logs errorType; the list and the empty view are
     * untouched.
     */
    @Override
    public void showLoadError(String errorType) {
        swipeRefreshView.setState(4);
        PelvaraLog.debug(TAG, errorType);
    }

    public void showContent() {
        swipeRefreshView.setState(1);
    }

    public void showNoMore() {
        swipeRefreshView.setState(2);
    }

    @Override
    public void setLoadMore(boolean isLoadMore) {
        swipeRefreshView.setLoadMore(isLoadMore);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_to_top_image_view:
                // Smoothly scrolls back to position 0.
                recyclerView.smoothScrollToPosition(0);
                PelvaraAgent.trackTimedEvent("");
                break;
        }
    }
}
