/*
 * Shows a pull-to-refresh, paged list of chat notification history from the subject/chats/history
 * endpoint, sending me=true when type is 2 and me=false for any other type. Each refresh rebuilds
 * the shared notifications list with a fixed leading entry (objectType "302", unread "0") ahead of
 * the server items, and later pages are appended after it. The adapter holds that same list, so
 * each change to it is followed by a notify call. loadHistory drives all fetching and passes
 * results to handleResponse, and the loaded flag tells callers whether the latest request has
 * finished. Item clicks mark unread rows read and open a screen, long clicks offer deletion, and
 * clearAllRead and markAllRead update the server before the list.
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
import com.pelvara.app.oa.notification.model.HistoryNotification;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryNotificationFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        NotificationListAdapter.OnItemClickListener,
        NotificationListAdapter.OnItemLongClickListener,
        CustomSwipeRefreshView.OnLoadListener {

    private static final String TAG = HistoryNotificationFragment.class.getSimpleName();
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private NotificationListAdapter adapter;
    private EmptyView emptyView;
    private ImageView returnToTopImageView;

    /**
     * 2 selects the me-related list (me=true); 1 is the default when no argument is given.
     */
    private int type = 1;
    /**
     * Passed by reference to the adapter in initViews, so it is cleared and changed in place
     * rather than replaced.
     */
    private List<NotificationData> notifications = new ArrayList<>();
    /**
     * Set to false when each loadHistory call starts and back to true only by its network success
     * or error callback; a cached delivery leaves it false.
     */
    private boolean loaded = false;

    @SuppressLint("ValidFragment")
    public HistoryNotificationFragment() {

    }

    /**
     * Stores type under the "type" argument key so onCreate can read it back, including after the
     * system recreates the fragment through the no-argument constructor.
     */
    public static HistoryNotificationFragment newInstance(int type) {
        HistoryNotificationFragment fragment = new HistoryNotificationFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
        }
        // Each creation starts from an empty list, so the first load is the only thing that fills
        // it.
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        notifications.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_center,
                container, false);

        initViews(view);
        // The first page is requested as a refresh at offset 0, which also goes through the cache
        // path.
        swipeRefreshView.showLoading();
        loadHistory(0, true);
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
        // The inner adapter is wrapped for header and footer support; later notify calls go either
        // to this wrapper through recyclerView.getAdapter() or to the inner adapter.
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
                // The return-to-top button shows only while scrolling down (dy > 0); scrolling up
                // or a zero delta hides it.
                if (dy > 0) {
                    returnToTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnToTopImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * offset is the number of items the server should skip; refresh tells handleResponse to
     * rebuild the list instead of appending to it.
     */
    private void loadHistory(final int offset, final boolean refresh) {
        loaded = false;

        GetRequest request = PelvaraRestClient.getRequest("subject/chats/history")
                .setTag(this)
                .addParam("limit", NotificationModule.LIMIT_STR)
                .addParam("offset", String.valueOf(offset))
                .addParam("me", String.valueOf(type == 2)); //全部消息me=false

        // Only the first page is cached, keyed per me flag (ending in /true or /false) so the two
        // lists never share an entry; in this mode a stored page can reach onCacheSuccess before
        // the network answer arrives.
        if (offset == 0) {
            String cacheKey = "subject/chats/history/" + (type == 2);
            request.setCacheKey(cacheKey).setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).setCacheTime(-1L);
        }
        request.enqueue(new WbgResponseCallback<WbgResponse<HistoryNotification>>() {
            @Override
            public void onSuccess(WbgResponse<HistoryNotification> response) {
                // Because refresh is passed again, the network page rebuilds the list and replaces
                // any cached rows drawn earlier.
                handleResponse(response, refresh, false);
                loaded = true;
                swipeRefreshView.dissmissLoading();
            }

            @Override
            public void onCacheSuccess(WbgResponse<HistoryNotification> response) {
                // Cached rows are drawn, but loaded and the loading indicator are left for the
                // network callbacks to settle.
                handleResponse(response, refresh, true);
            }

            @Override
            public void onError(String errorType, String message) {
                loaded = true;
                swipeRefreshView.dissmissLoading();
                swipeRefreshView.setState(2);
                // Chosen by list size: more than one row means real items are showing, so only a
                // toast appears; zero rows first gets the leading entry, giving the same shape a
                // refresh builds, then the error view; exactly one row (the leading entry alone)
                // just shows the error view.
                if (CollectionUtils.sizeOf(notifications) > 1) {
                    App.showToast(message);
                } else if (CollectionUtils.sizeOf(notifications) == 0) {
                    NotificationData notificationData = new NotificationData();
                    notificationData.objectType = "302";
                    notificationData.unread = "0";
                    notifications.add(0, notificationData);
                    adapter.notifyDataSetChanged();
                    showErrorView(message);
                } else {
                    showErrorView(message);
                }
            }
        });
    }

    /**
     * Shared by the cache and network callbacks; isInCache only skips the empty/non-empty
     * decision, so a cached page never settles what the network result should.
     */
    private void handleResponse(WbgResponse<HistoryNotification> response, boolean refresh, boolean isInCache) {
        HistoryNotification data = response.data;
        if (data != null) {
            final List<NotificationData> items = data.items;
            // Refresh example: 20 items arrive and the list becomes 21 rows, with the leading
            // entry at index 0.
            if (refresh) {
                notifications.clear();
                NotificationData notificationData = new NotificationData();
                notificationData.objectType = "302";
                notificationData.unread = "0";
                notifications.add(0, notificationData);
                notifications.addAll(items);
                recyclerView.getAdapter().notifyDataSetChanged();
                swipeRefreshView.setState(1);
                if (!isInCache) {
                    if (CollectionUtils.isNullOrEmptyList(items)) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            } else {
                // Paging: a non-empty page is appended after the existing rows, while an empty
                // page keeps the list and sets state 2.
                swipeRefreshView.dissmissLoading();
                if (items.size() > 0) {
                    notifications.addAll(items);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    swipeRefreshView.setState(1);
                } else {
                    swipeRefreshView.setState(2);
                }
            }
        } else {
            // A response without data is treated as empty, on refresh and paging alike.
            showEmptyView();
        }
    }

    /**
     * Lets the host check whether the most recent request has completed, whether it succeeded or
     * failed.
     */
    public boolean isLoaded() {
        return loaded;
    }

    private void showEmptyView() {
        if (emptyView != null) {
            // Type 2 gets the me-related wording; every other type gets the general one.
            if (type == 2) {
                emptyView.setMessage("暂时没有与我相关的通知哦~");
            } else {
                emptyView.setMessage("暂时没有通知哦~");
            }
            emptyView.setImage(R.drawable.empty_notification);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView(String message) {
        if (emptyView != null) {
            emptyView.setMessage(message);
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the current me flag so the server clears only the matching list, then reloads the
     * first page as a refresh; on failure the server message is toasted and the list is left as it
     * is.
     */
    public void clearAllRead() {
        PelvaraRestClient.putRequest("subject/chats/clearallread")
                .addParam("me", String.valueOf(type == 2))
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        loadHistory(0, true);
                    }

                    @Override
                    public void onError(String errorType, String message) {
                        App.showToast(message);
                    }
                });
    }

    /**
     * The list changes only inside the unlikeChat callback, so the row stays visible until that
     * call reports back. A size of one or less afterwards means at most the leading entry remains,
     * which counts as empty.
     */
    public void deleteNotification(final NotificationData notification) {
        NotificationUtils.unlikeChat(notification.id, new Callback<Void>() {
            @Override
            public void onResult(Void data) {
                notification.unread = "0";
                notifications.remove(notification);
                adapter.notifyDataSetChanged();
                if (CollectionUtils.sizeOf(notifications) <= 1) {
                    showEmptyView();
                }
            }
        });
    }

    /**
     * Sends an empty JSON body; on success every row in memory is set to unread "0" and redrawn
     * with one notify, without reloading from the server.
     */
    public void markAllRead() {
        PelvaraRestClient.putRequest("subject/chats/markallread")
                .setTag(this).setJsonBody("")
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        for (NotificationData notification : notifications) {
                            if (!"0".equals(notification.unread)) {
                                notification.unread = "0";
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errorType, String message) {
                        App.showToast(message);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_to_top_image_view:
                // Smoothly scrolls back to position 0, which after a refresh is the leading entry.
                recyclerView.smoothScrollToPosition(0);
                PelvaraAgent.trackTimedEvent("");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from offset 0 and therefore reads the cache again first.
        loadHistory(0, true);
        PelvaraAgent.trackTimedEvent("");
    }

    @Override
    public void onLoad() {
        int offset;
        // Example: with 21 adapter items, type 1 requests offset 20, not counting one item as a
        // server row, while any other type requests offset 21; a negative result is clamped to 0.
        if (type == 1) { //如果是全部消息offset为 size - 1
            offset = (adapter.getItemCount() - 1);
        } else {
            offset = adapter.getItemCount();
        }
        loadHistory(offset < 0 ? 0 : offset, false);
        PelvaraAgent.trackTimedEvent("");
    }

    @Override
    public void onItemClick(int position) {
        PelvaraAgent.trackTimedEvent("");
        // position indexes notifications directly, with no range check.
        final NotificationData data = notifications.get(position);
        // An unread value that is neither empty nor "0" counts as unread. The row is marked read
        // only in likeChat's callback, while the screen below opens at once without waiting for
        // it.
        if (!"0".equals(data.unread) && !TextUtils.isEmpty(data.unread)) {
            NotificationUtils.likeChat(data.id, new Callback<Void>() {
                @Override
                public void onResult(Void result) {
                    data.unread = "0";
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // Praise notifications open the like list; all others open the detail screen for this
        // item.
        if (NotificationUtils.isPraise(data)) {
            NotificationUtils.openLikeList(getContext());
        } else {
            NotificationUtils.openNotificationDetail(getActivity(), data);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        PelvaraAgent.trackTimedEvent("");
        // Builds a one-item menu titled with the message text, or with the like string for praise
        // items.
        final NotificationData data = notifications.get(position);
        String title = NotificationUtils.getMessageText(data);
        if (NotificationUtils.isPraise(data)) {
            title = this.getResources().getString(R.string.notification_get_like);
        }
        new MaterialDialog.Builder(getContext())
                .title(title)
                .items(new CharSequence[]{getString(R.string.notification_delete_title)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            // Unread rows need a second confirmation before deletion; read rows
                            // are deleted at once.
                            if (!TextUtils.isEmpty(data.unread) && !"0".equals(data.unread)) {
                                PelvaraAgent.trackTimedEvent("");
                                new MaterialDialog.Builder(getContext())
                                        .content(R.string.notification_delete_promot)
                                        .positiveText(R.string.delete_sure)
                                        .negativeText(R.string.delete_cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                deleteNotification(data);
                                            }
                                        })
                                        .build()
                                        .show();
                            } else {
                                deleteNotification(data);
                            }
                        }
                    }
                })
                .build()
                .show();
    }
}
