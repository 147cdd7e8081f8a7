/*
 * Shows one contact's activity feed for a single feed type as a list with pull-to-refresh and
 * load-more at the bottom. setUser and setFeedType must be called before the view is created,
 * because both loading paths return early while user is null. loadData fetches the first ten
 * entries and replaces the list; it uses a cache key per type and user. onLoad fetches the next
 * ten, starting at pageIndex * 10 capped at total, and appends them. FeedListAdapter draws rows
 * straight from the shared items list, and row or image taps reach openDetail, which opens a
 * detail screen chosen by the entry's object type.
 */
package com.lanritor.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单个的动态列表
 */
public class ContactFeedListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    /**
     * Obtained from the system service in onCreateView and used by FeedListAdapter to inflate
     * rows, so rows can only be created after onCreateView has run.
     */
    private LayoutInflater inflater;
    /**
     * Context for toasts, resource lookups, the per-row AttachmentContainer and Router navigation.
     */
    private Activity activity;

    private CustomSwipeRefreshView refreshView;
    private View emptyView;
    /**
     * Owner of the feed, set through setUser; its SId forms the request path and its id is part of
     * the cache key.
     */
    private UserObj user;
    private BaseRecyclerAdapter adapter;
    /**
     * Backing list read by FeedListAdapter; showItems is the only method that clears or adds to
     * it.
     */
    private List<ContactFeedListModel> items = new ArrayList<>();
    /**
     * Item count reported by the server, refreshed on every successful response; it caps the
     * load-more offset.
     */
    private int total = 0;
    /**
     * Value that total falls back to when the first-page request fails while no items are shown.
     */
    private int defaultTotal = 0;
    /**
     * Sent as the "type" parameter and built into the cache key, so each feed type keeps its own
     * cached first page.
     */
    private int feedType = 0;
    /**
     * 当前页码
     */
    private int pageIndex = 0;

    /**
     * The LayoutInflater parameter inflates this layout, while the field is filled from the system
     * service for later row inflation. The fragment registers itself as both the pull-refresh and
     * the bottom-load listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = getActivity();

        View view = inflater.inflate(R.layout.contactfeedlistfragment_layout, container, false);
        refreshView = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);
        refreshView.setColorSchemeResources(R.color.crm_color_yellow_gct);
        emptyView = view.findViewById(R.id.empty_view);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);

        RecyclerView refreshListView = (RecyclerView) view.findViewById(R.id.pull_refresh_list);
        refreshListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row and image taps from the adapter both end up in openDetail with the adapter position,
        // which indexes items directly.
        adapter = new FeedListAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                openDetail(view, position);
            }
        });
        refreshListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        return view;
    }

    /**
     * Starts the first load only after onCreateView has set refreshView and emptyView, which
     * loadData and showItems both use.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loadData();
    }

    /**
     * Requests offset 0 with limit 10, so a refresh always replaces the list rather than appending
     * to it.
     */
    private void loadData(){
        if (user == null) {
            return;
        }
        // The loading indicator shown here is dismissed in onFinish.
        refreshView.showLoading();
        ((GetRequest) PelvaraRestClient.getRequest("activities/" + user.getSId())
                .addParam("type", "" + feedType)
                .addParam("offset", "0")
                .addParam("limit", "10")
                .setCacheKey("ContactFeedListFragment_" + feedType + "_" + user.getId())
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContactFeedListModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContactFeedListModel>>data) {
                        // A null data payload leaves both mData and total unchanged, and is then
                        // handled like an empty page.
                        List<ContactFeedListModel> mData = null;
                        if (data.data != null){
                            mData = data.data.items;
                            total = data.data.total;
                        }
                        // An empty first page clears the current items, so the empty view shows.
                        if (mData == null || mData.size() == 0){
                            showStringToast(R.string.load_data_no_more);
                            // Sets the same refresh state that showItems sets on success.
                            refreshView.setState(2);
                            showItems(true, new ArrayList<ContactFeedListModel>());
                            // Resetting to 0 makes the next load-more request start again at
                            // offset 0.
                            pageIndex = 0;
                        } else {
                            showItems(true, mData);
                            // One page of ten is now shown, so the next load-more asks for offset
                            // 10.
                            pageIndex = 1;
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> data) {
                        // A cached response goes through the same path as a network one, so the
                        // list can be filled twice, first from cache and then from the server,
                        // with each pass replacing the items.
                        onSuccess(data);
                    }

                    @Override
                    public void onError(String error, String message) {
                        refreshView.setState(4);
                        // With no items shown, total goes back to defaultTotal, and the next
                        // load-more offset is capped at that value.
                        if (items.isEmpty()) {
                            total = defaultTotal;
                        }
                        showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after the request completes and hides the indicator that
                        // showLoading displayed.
                        refreshView.dissmissLoading();
                    }
                });

    }

    /**
     * A pull-to-refresh reloads the first page and discards any pages added by load-more.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Load-more request with no cache settings; results are appended to items and never replace
     * them.
     */
    @Override
    public void onLoad() {
        if (user == null) {
            return;
        }
        // Example: pageIndex 2 and total 15 give min(20, 15) = 15, so the offset never goes past
        // the reported total.
        int offset = Math.min(pageIndex * 10, total);

        PelvaraRestClient.getRequest("activities/" + user.getSId())
                .addParam("type", "" + feedType)
                .addParam("offset", "" + offset)
                .addParam("limit", "10")
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ContactFeedListModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ContactFeedListModel>>data) {
                        List<ContactFeedListModel> mData = null;
                        if (data.data != null){
                            mData = data.data.items;
                            total = data.data.total;
                        }
                        // An empty page leaves both items and pageIndex as they are, so the next
                        // load-more asks for the same offset again.
                        if (mData == null || mData.size() == 0){
                            showStringToast(R.string.load_data_no_more);
                            refreshView.setState(2);
                        } else {
                            showItems(false, mData);
                            // Advances by a full page of 10 whatever the page's real size; a page
                            // of 7 still moves the next offset up by 10.
                            pageIndex ++;
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        refreshView.setState(4);
                        showToast(message);
                    }
                });
    }

    /**
     * clear = true replaces the list and false appends to it. The empty view is shown only when
     * the list ends up empty after the update.
     */
    private void showItems(boolean clear, List<ContactFeedListModel> fetchList) {
        refreshView.setRefreshing(false);
        refreshView.setState(2);
        if (clear) {
            items.clear();
        }
        items.addAll(fetchList);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the enclosing fragment's items and user directly, so it holds no data of its own.
     */
    private class FeedListAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Uses the fragment's inflater field, which is null until onCreateView has run.
         */
        public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.contactfeedlist_item_layout, parent, false);
            return new ViewHolder(view);
        }

        public void bindHolder(ViewHolder holder, int position) {
            fillItem(position, holder, items.get(position));
        }

        @Override
        public int getItemCount() {
            // getItemCount returns 0 when items is null; otherwise it returns the list size.
            return items == null ? 0 : items.size();
        }

        /**
         * Every field is set on both branches because holders are recycled; leaving a branch out
         * would show values from the row that used the holder before.
         */
        private void fillItem(final int position, ViewHolder viewHolder, ContactFeedListModel item) {
            // 动态属于该用户下的内容
            if (user != null) {
                // Each row shows the same name and avatar, because every entry belongs to the
                // single user whose feed this is.
                viewHolder.userName.setText(user.fullname);
                viewHolder.userPhoto.setImageURI(ImageUtil.buildUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }

            // 类型字段objectType/类型名称
            if (item.getObjectType() != null && !TextUtils.isEmpty(item.getObjectType())) {
                // The object type is stored as a string and parsed to an int here; codes that
                // getFilterTitle does not list get its default label.
                viewHolder.topLeftText.setText(getFilterTitle(StringUtils.toInt(item.getObjectType())));
            } else {
                viewHolder.topLeftText.setText("");
            }

            // 创建时间
            if (item.getCreatedAt() != null) {
                viewHolder.topRightText.setText(DateUtils.formatSmartTime(item.getCreatedAt()));
            } else {
                viewHolder.topRightText.setText("");
            }

            // 标题
            if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.titleText.setText(item.getTitle());
            } else {
                viewHolder.titleText.setVisibility(View.GONE);
            }

            // 概要
            if (item.getContent() != null && !TextUtils.isEmpty(item.getContent())) {
                // With a title, the content is a grey single-line summary below it. Without a
                // title, the content is the main text and is shown in black on up to two lines.
                if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.contentText.setTextColor(activity.getResources().getColor(R.color.contact_feedlist_content_text));
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setSingleLine(true);
                    viewHolder.contentText.setText(item.getContent());
                } else {
                    //没有父标题，就是主内容在这里，需要特殊处理显示方式
                    viewHolder.contentText.setTextColor(Color.BLACK);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setSingleLine(false);
                    viewHolder.contentText.setMaxLines(2);
                    viewHolder.contentText.setText(item.getContent());
                }
            } else {

                if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.contentText.setVisibility(View.GONE);
                } else {
                    //如果概要和标题都为空
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setTextColor(activity.getResources().getColor(R.color.contact_feedlist_content_text));
                    viewHolder.contentText.setSingleLine(true);
                    viewHolder.contentText.setText("(无正文)");
                }
            }

            // 附件图标及图片（最多4张）
            if (item.attachTotal == null || StringUtils.toInt(item.attachTotal) <= 0) {
                viewHolder.attachmentIcon.setVisibility(View.GONE);
            } else {
                viewHolder.attachmentIcon.setVisibility(View.VISIBLE);
            }

            String[] array = item.getImages();
            List<String> images = new ArrayList<>();
            if (array != null){
                // Keeps at most the first four images; for example, 6 images give subList(0, 4).
                int length = array.length > 4 ? 4 : array.length;
                images.addAll(Arrays.asList(array).subList(0, length));
            }
            viewHolder.attachmentContainer.setPaths(images);
            // A tap on an image is passed on as an item click carrying the tapped grid child. This
            // lets openDetail run for image taps as well, using the row's position.
            viewHolder.attachmentContainer.getNineGridView().setOnImageItemClickListener(new NineGridView.ImageItemClickListener() {
                @Override
                public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(nineGridView.getChildAt(index), position);
                }
            });

            // A tap anywhere on the row reports the same position through the same listener as
            // image taps.
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * Each holder builds its own AttachmentContainer once and adds its layout into imagesLayout.
     * Recycled rows reuse that container, and setPaths refills it.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        TextView topLeftText;
        TextView topRightText;

        TextView titleText;
        TextView contentText;
        FrameLayout imagesLayout;

        SimpleDraweeView userPhoto;
        TextView userName;
        ImageView attachmentIcon;

        AttachmentContainer attachmentContainer;

        public ViewHolder(View convertView) {
            super(convertView);

            topLeftText = (TextView) convertView.findViewById(R.id.item_top_left);
            topRightText = (TextView) convertView.findViewById(R.id.item_top_right);

            titleText = (TextView) convertView.findViewById(R.id.item_title);
            contentText = (TextView) convertView.findViewById(R.id.item_content);
            imagesLayout = (FrameLayout) convertView.findViewById(R.id.item_images);
            attachmentContainer = new AttachmentContainer(activity, false);
            imagesLayout.addView(attachmentContainer.getLayout());

            userPhoto = (SimpleDraweeView) convertView.findViewById(R.id.user_photo);
            userName = (TextView) convertView.findViewById(R.id.user_name);
            attachmentIcon = (ImageView) convertView.findViewById(R.id.item_attachments);
        }
    }

    /**
     * Focuses the card if the tapped view contains one, then opens a detail screen for the entry's
     * object id. Type codes that are not listed, including unparseable ones, do nothing.
     */
    public void openDetail(View view, int position) {
        View card = view.findViewById(R.id.card_layout);
        if (card != null) {
            card.requestFocus();
        }
        // Ignores positions outside items, for example a tap that arrives after a refresh has
        // shrunk the list.
        if (position < 0 || position >= items.size()) {
            return;
        }
        ContactFeedListModel listItem = items.get(position);

        // These codes match those in getFilterTitle and in the pager's tab types.
        int objectType = StringUtils.toInt(listItem.getObjectType());
        String objectId = listItem.getObjectId();
        switch (objectType) {
            case 104: {// 公告信息
                new Router.Builder().setContext(activity).setUrl("gct://announce/detail").setId(objectId).open();
                break;
            }
            case 106: {// 外勤信息
                new Router.Builder().setContext(activity).setUrl("gct://outdoor/detail").setId(objectId).open();
                break;
            }
            case 101: {// 汇报信息
                new Router.Builder().setContext(activity).setUrl("gct://report/detail").setId(objectId).open();
                break;
            }
            case 105: {// 分享信息类型
                // The share type goes through its own Router helper instead of the URL builder
                // used by the other types.
                Router.openShareDetail(activity, objectId);
                break;
            }
            case 103: { // 任务信息
                new Router.Builder().setContext(activity).setUrl("gct://task/detail").setId(objectId).open();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps a feed type code to its tab label; 0 is the "all" label, and any code that is not
     * listed keeps "默认".
     */
    private String getFilterTitle(int type) {
        String label = "默认";
        switch (type) {
            case 0:
                label = activity.getString(R.string.filter_all);
                break;
            case 104:
                label = activity.getString(R.string.filter_announce);
                break;
            case 106:
                label = activity.getString(R.string.filter_outdoor);
                break;
            case 101:
                label = activity.getString(R.string.filter_report);
                break;
            case 105:
                label = activity.getString(R.string.filter_share);
                break;
            case 103:
                label = activity.getString(R.string.filter_task);
                break;
        }
        return label;
    }

    /**
     * Must be called before the view is created; with no user set, both loadData and onLoad return
     * at once.
     */
    public void setUser(UserObj user) {
        this.user = user;
    }

    /**
     * Sets the "type" request parameter and part of the cache key; it should be set before the
     * first load.
     */
    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves a string resource through the activity before showing it as a short toast.
     */
    private void showStringToast(int strId) {
        Toast.makeText(activity, activity.getString(strId), Toast.LENGTH_SHORT).show();
    }
}
