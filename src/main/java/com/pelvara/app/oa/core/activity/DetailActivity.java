/*
 * An abstract base screen that shows one work item with its comments, likes, attachments and an
 * options menu for collecting or deleting it. onCreate inflates the shared layout, wires the views
 * and then runs updateViews, which fills the screen from the ActivitiesDetailManager cache, asks
 * the subclass to fetch the detail, and requests the comment list from the server. Subclasses
 * supply parsing, fetching, the module type and comment handling, and they share state through the
 * protected fields objectId, objectType, creatorId, likers, likeCount and title, which must
 * already hold values when updateViews runs inside onCreate. Every comment source (the cache, the
 * network and the long-press option listener) goes through showComments, which rebuilds
 * allComments, visibleComments and the adapter. Deleting and liking call the REST client and then
 * post EventBus events and reload data.
 */
package com.pelvara.app.oa.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.comment.CommentOptionListener;
import com.pelvara.app.oa.comment.CommentUtils;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.dialog.LikesDialog;
import com.pelvara.app.oa.core.model.ActivitiesDetail;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.customlistview.HeaderAdapter;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.listener.DirectionScrollListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public abstract class DetailActivity extends BaseActivity implements View.OnClickListener {

    public final static int RESULTCODE = 101;
    /**
     * Request code passed to startActivityForResult when a tapped comment opens CommentActivity.
     */
    public final static int COMMENTFLAG = 1000;

    protected HeaderAdapter adapter;
    protected ListView commentList;
    protected LinearLayout headerContainer;
    protected TextView attachmentCount;
    protected View headerView;
    protected View noCommentView;
    protected TextView emptyText;
    protected TextView bottomLayout;
    protected AppBarLayout appBarLayout;
    protected View commentLayoutLine;
    protected LayoutInflater layoutInflater;
    protected View likeLayout;
    protected ImageView btnLike;
    protected TextView likeContent;
    /**
     * Bit field read by onPrepareOptionsMenu; the default of 1 leaves the bit with value 2 clear,
     * so the menu items stay as inflated until setFlags sets that bit.
     */
    protected int flags = 1;
    protected ProgressBar loadProgressBar;

    protected LikesDialog likesDialog;

    /**
     * Built by CommentUtils.buildCommentMap from allComments on each showComments call and handed
     * to the adapter.
     */
    private Map<String, Comment> commentMetaData = new HashMap<>();
    /**
     * Comments whose unread field equals "1", collected again on each showComments call to decide
     * what the collapsed list shows.
     */
    private List<Comment> unreadComments = new ArrayList<>();
    /**
     * Full comment list, cleared and refilled in place, so the CommentOptionListener that holds
     * this same list object sees every refill.
     */
    protected ArrayList<Comment> allComments = new ArrayList<>();
    /**
     * Subset shown while the list is collapsed; the expand toggle compares the adapter list size
     * with this list's size.
     */
    protected ArrayList<Comment> visibleComments = new ArrayList<>();

    protected View expendCommentLayout;
    protected TextView expendTip;
    protected ImageView commentArrow;
    protected AttachmentContainer attachmentContainer2;
    protected boolean hasAttachments;
    /**
     * Pixel distance set by getViewYLocationOnScreen and used by scrollToAttachments.
     */
    protected int scrollOffset;
    protected boolean attachmentClicked;
    /**
     * When true, onPrepareOptionsMenu hides the collect item.
     */
    protected boolean collected = false;

    /**
     * Read by isLikedByCurrentUser and so also by toggleLike.
     */
    protected ArrayList<BasicDetailModel.Liker> likers;
    protected String objectId;
    protected String objectType;
    protected String creatorId;
    protected AssociateProcessor associateProcessor;
    /**
     * Like count as text; toggleLike parses it to compute the count it reports in the event, with
     * empty meaning 0.
     */
    protected String likeCount;
    /**
     * Inserted into the delete confirmation message.
     */
    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);
        layoutInflater = LayoutInflater.from(this);
        // Built disabled; onDestroy unregisters it.
        associateProcessor = new AssociateProcessor.Builder(this).setEnabled(false).build();
        // initViews must run before updateViews because showComments writes to noCommentView,
        // expendCommentLayout and adapter, which are only assigned here.
        initViews();
        initToolbar();
        updateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (associateProcessor != null) {
            associateProcessor.unregister();
        }
    }

    protected void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // The header is added with isSelectable false, so it takes no clicks but shifts every list
        // position by one relative to the adapter data.
        headerView = getLayoutInflater().inflate(R.layout.detail_activity_header, null);
        commentList = ((ListView) findViewById(R.id.listview_comment));
        commentList.addHeaderView(headerView, null, false);
        headerContainer = ((LinearLayout) findViewById(R.id.my_detail_header));

        noCommentView = findViewById(R.id.tv_no_conment);

        emptyText = ((TextView) noCommentView.findViewById(R.id.empty_text));
        bottomLayout = ((TextView) findViewById(R.id.bottom_layout));

        bottomLayout.setOnClickListener(this);
        commentLayoutLine = findViewById(R.id.comment_layout_line);

        likeLayout = findViewById(R.id.layout_like);
        btnLike = ((ImageView) findViewById(R.id.btn_like));
        btnLike.setOnClickListener(this);
        likeContent = ((TextView) findViewById(R.id.textview_like_content));
        likeContent.setOnClickListener(this);

        expendTip = (TextView) findViewById(R.id.textview_expend_tip);
        expendCommentLayout = findViewById(R.id.layout_expend_comment);
        commentArrow = (ImageView) findViewById(R.id.imageview_comment_arrow);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);

        attachmentCount = (TextView) findViewById(R.id.attachment_count);
        attachmentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentClicked = true;
                scrollToAttachments();
            }
        });

        // Scrolling down hides the attachment count badge and scrolling up shows it again.
        commentList.setOnScrollListener(new DirectionScrollListener(new DirectionScrollListener.OnScrollDirectionListener() {
            @Override
            public void onScrollDirectionChanged(AbsListView view, boolean isDown) {
                if (isDown) {
                    hideView(attachmentCount);
                } else {
                    showView(attachmentCount);
                }
            }
        }));

        adapter = new HeaderAdapter(this);
        adapter.setOnCommentClickListener(new HeaderAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment comment) {
                // For module type 602 a tapped comment goes to the subclass's onComment instead of
                // opening CommentActivity.
                if (getModuleType() == 602) {
                    onComment(comment);
                    return;
                }
                startActivityForResult(CommentActivity.getIntent(DetailActivity.this, comment, objectId, getModuleType()), COMMENTFLAG);
            }
        });
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView's adapter wraps the header, so getItem and getItemViewType here
                // already allow for the header offset; only view type 0 reacts to taps.
                Comment comment = (Comment) parent.getAdapter().getItem(position);
                switch (parent.getAdapter().getItemViewType(position)) {
                    case 0: {
                        if (getModuleType() == 602) {
                            onComment(comment);
                            return;
                        }
                        startActivityForResult(CommentActivity.getIntent(DetailActivity.this, comment, objectId, getModuleType()), COMMENTFLAG);
                    }
                    break;
                }
            }
        });
        // The listener receives objectId and objectType as they stand when initViews runs, and
        // redraws through showComments after its own changes.
        CommentOptionListener optionListener = new CommentOptionListener(this, objectId, objectType, allComments);
        optionListener.setUIRefreshListener(new CommentOptionListener.UIRefreshListener() {
            @Override
            public void onRefresh(List<Comment> comments) {
                showComments(comments);
            }
        });
        commentList.setOnItemLongClickListener(optionListener);
        // A null from createView leaves the header container unchanged, because setHeaderView
        // ignores null.
        View headerView = createView();
        setHeaderView(headerView);
    }

    public void setHeaderView(View headerView) {
        if (headerView != null) {
            headerContainer.removeAllViews();
            headerContainer.addView(headerView);
        }
    }

    protected View createView() {
        return null;
    }


    protected void scrollToAttachments() {
        // Scrolls by the precomputed offset over 500 ms.
        commentList.smoothScrollBy(scrollOffset, 500);
    }



    protected void setFlags(int flags) {
        this.flags = flags;
        // Forces onPrepareOptionsMenu to run again so the new flags take effect.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With the bit for 2 set (for example flags 3), collect shows only when not yet collected,
        // delete only for the creator, and the overflow item only if either of them shows.
        if ((this.flags & 2) == 2) {
            MenuItem collect = menu.findItem(R.id.collect);
            collect.setVisible(!collected);
            boolean creatorId = Account.getInstance().isCurrentUserId(this.creatorId);
            MenuItem delete = menu.findItem(R.id.delete);
            delete.setVisible(creatorId);
            MenuItem menuItem = menu.findItem(R.id.more);
            menuItem.setVisible(collect.isVisible() || delete.isVisible());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.collect) {
            // The model comes from getDetailModel, which subclasses override to supply their
            // parsed detail.
            collectDetail(getDetailModel());
        } else if (item.getItemId() == R.id.delete) {
            new MaterialDialog.Builder(this)
                    .content(String.format(getString(R.string.activity_delete_dialog), title))
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteActivity();
                        }
                    }).build().show();
        }
        // Both branches fall through to the superclass, which handles the remaining items such as
        // toolbar navigation.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cache is read first so stored content appears before the network replies arrive.
     */
    private void updateViews() {
        //1. 读取本地缓存
        loadLocalData();
        //2. 拉取详情
        fetchDetail();
        //3. 拉取评论
        loadComments();
    }

    protected String getTypePath(String typeStr) {
        // Maps a numeric type string to its REST path: 101 maps to reports, 104 to announcements,
        // 105 to posts, 106 to outdoor, 103 to project/v2/tasks and 602 to project/projects/news.
        // Any other value gives null, which deleteActivity treats as nothing to delete.
        return StringUtils.toInt(typeStr) == 101 ?
                "reports" :
                (StringUtils.toInt(typeStr) == 104 ?
                        "announcements" :
                        (StringUtils.toInt(typeStr) == 105 ?
                                "posts" :
                                (StringUtils.toInt(typeStr) == 106 ?
                                        "outdoor" :
                                        (StringUtils.toInt(typeStr) == 103 ?
                                                "project/v2/tasks" :
                                                (StringUtils.toInt(typeStr) == 602 ?
                                                        "project/projects/news" : null)))));
    }

    private void loadLocalData() {
        ActivitiesDetailManager activitiesDetailManager = ActivitiesDetailManager.getInstance();
        // Without a manager instance there is no cache to read, so the screen waits for the
        // network.
        if (activitiesDetailManager == null) {
            return;
        }
        ActivitiesDetail activitiesDetail = activitiesDetailManager.findDetail(objectId, objectType);
        // Cached comments are only shown when a cached detail exists as well; a missing or empty
        // detail ends the method here.
        if (activitiesDetail != null && !TextUtils.isEmpty(activitiesDetail.detail)) {
            parseDetailModel(activitiesDetail.detail);
        } else {
            //no local cache ,do nothing
            return;
        }
        //still need comments data
        if (!TextUtils.isEmpty(activitiesDetail.comments)) {
            String jsonComments = activitiesDetail.comments;

            try {
                // The TypeToken keeps the List<Comment> element type for the JSON parser. A parse
                // failure is only logged, and the comment area stays as it was.
                List<Comment> comments = Convert.fromJson(jsonComments, new TypeToken<List<Comment>>() {
                }.getType());
                showComments(comments);
            } catch (Exception e) {
                PelvaraLog.error("JsonParse", "parse local comments", e);
            }
        }
    }

    protected abstract void parseDetailModel(String detail);

    protected abstract int getModuleType();

    protected void onDataRefresh(String serviceType) {

    }

    protected abstract void fetchDetail();

    protected BasicDetailModel getDetailModel() {
        return null;
    }

    protected void loadComments() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("objectType", objectType);
        params.put("objectId", objectId);
        // Only onSuccess is overridden, so on failure the comments already on screen, cached or
        // empty, stay in place.
        PelvaraRestClient.get(this, "comments/list/withLog", params,
                new WbgResponseCallback<WbgResponse<List<Comment>>>() {

                    @Override
                    public void onSuccess(final WbgResponse<List<Comment>> response) {

                        // The new list is drawn first on the callback's thread, and then the same
                        // list is written to the cache on a bolts background task.
                        showComments(response.data);

                        Task.callInBackground(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                //save comments into local cache
                                saveComments(objectId, objectType, response.data);
                                return null;
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Debounces repeated taps. The bottom bar starts a new comment with a null target, and the
        // like button toggles the like.
        if (!StringUtils.isNotFastClick())
            return;
        switch (v.getId()) {
            case R.id.bottom_layout: {
                onComment(null);
            }
            break;

            case R.id.btn_like: {
                toggleLike();
            }
            break;
        }
    }

    abstract protected void onComment(Comment comment);

    /**
     * With a non-empty list this rebuilds the lists and sets the collapsed view; with a null or
     * empty list it shows the empty view and clears the adapter.
     */
    protected void showComments(List<Comment> comments) {
        if (comments != null && comments.size() > 0) {
            noCommentView.setVisibility(View.GONE);
            allComments.clear();
            allComments.addAll(comments);
            commentMetaData.clear();
            commentMetaData = CommentUtils.buildCommentMap(allComments);
            unreadComments.clear();
            visibleComments.clear();

            expendCommentLayout.setVisibility(View.GONE);
            for (int i = 0; i < allComments.size(); i++) {
                if ("1".equals(allComments.get(i).unread)) {
                    unreadComments.add(allComments.get(i));
                }
            }
            // Collapse rule: with 3 or fewer comments all are shown. With 5 comments of which 3
            // are unread, only those 3 are shown and 2 are hidden. With 5 comments and 1 unread,
            // the last three (indices 2 to 4) are shown.
            if (allComments.size() <= 3) { //总评论不超过3条
                visibleComments.addAll(allComments);
            } else { //总评论大于3条
                if (unreadComments.size() > 2) { // 未读大于2条，只展示未读
                    visibleComments.addAll(unreadComments);
                } else {
                    for (int i = allComments.size() - 3; i < allComments.size(); i++) {
                        visibleComments.add(allComments.get(i));
                    }
                }
            }

            // Final so the click listener below can use it. For example, 10 comments with 4 unread
            // give 6 hidden.
            final int defaultHideCount = allComments.size() - visibleComments.size();
            if (defaultHideCount > 0) {
                expendCommentLayout.setVisibility(View.VISIBLE);
                expendTip.setText(String.format(getString(R.string.text_scan_history_comment), "" + defaultHideCount));
                expendCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An adapter list the same size as visibleComments means the list is
                        // collapsed, so this tap expands it; otherwise it collapses back.
                        if (adapter.getChatList().size() == visibleComments.size()) {
                            commentArrow.setImageResource(R.drawable.detail_icon_up);
                            expendTip.setText(getString(R.string.text_hide_history_comment));
                            // Subtracting the header count turns the list position into an adapter
                            // index, and the result is clamped at 0 when the header is the first
                            // visible row.
                            int firstVisiblePosition = Math.max(0, commentList.getFirstVisiblePosition() - commentList.getHeaderViewsCount());
                            PelvaraLog.error(TAG, "first visible position:%d", firstVisiblePosition);
                            Comment firstVisibleComment = adapter.getChatList().get(firstVisiblePosition);
                            adapter.setChatList(allComments);
                            adapter.notifyDataSetChanged();
                            PelvaraLog.error(TAG, "scroll to position:%d", allComments.indexOf(firstVisibleComment));
                            // Finds the same comment in the full list and selects it, so the view
                            // stays on that comment while earlier comments appear above it.
                            int position = allComments.indexOf(firstVisibleComment);
                            commentList.setSelection(position + 1); //+1是因为增了一个headerview
                        } else {
                            commentArrow.setImageResource(R.drawable.detail_icon_down);
                            expendTip.setText(String.format(getString(R.string.text_scan_history_comment), "" + defaultHideCount));
                            adapter.setChatList(visibleComments);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            // Raw cast because the adapter takes a HashMap and buildCommentMap's result is held in
            // a Map field.
            adapter.setCommentMataData((HashMap) commentMetaData);
            adapter.setChatList(visibleComments);
            adapter.notifyDataSetChanged();
        } else {
            // Empty or null input: the empty view is shown, the lists are cleared, and the adapter
            // gets null.
            noCommentView.setVisibility(View.VISIBLE);
            expendCommentLayout.setVisibility(View.GONE);
            allComments.clear();
            visibleComments.clear();
            adapter.setChatList(null);
            adapter.notifyDataSetChanged();
        }
    }

    private void collectDetail(BasicDetailModel basicDetailModel) {
        // Parsed into a local variable that shadows the field; the string field is still what goes
        // to collectRAP.
        int objectType = StringUtils.toInt(this.objectType);
        // Types 101, 104, 105 and 602 share collectRAP. Type 106 casts to OutdoorDetail for its
        // place, poi and endAt. Any other type does nothing.
        if (objectType == 101 ||
                objectType == 104 ||
                objectType == 105 ||
                objectType == 602) {
            CollectionUtil.collectRAP(this, loadProgressBar, this.objectType, basicDetailModel.id,
                    basicDetailModel.createdById, basicDetailModel.title, basicDetailModel.content, basicDetailModel.attachments, basicDetailModel.newAttachments);

        } else if (objectType == 106) {
            OutdoorDetail detail = (OutdoorDetail) basicDetailModel;
            CollectionUtil.collectOutdoor(this, loadProgressBar, basicDetailModel.id, basicDetailModel.createdById,
                    basicDetailModel.title, detail.place, detail.poi, detail.endAt + "", basicDetailModel.attachments, basicDetailModel.newAttachments);
        }

    }


    public void deleteActivity() {
        // An unmapped type returns before any dialog or request.
        String url = getTypePath(objectType);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        showDialog();
        // Sends DELETE to the type path followed by objectId, for example reports/ followed by the
        // id for type 101.
        PelvaraRestClient.delete(this, url + "/" + objectId, null, null, new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onError(String errorCode, String message) {
                dismissDialog();
                Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<String> response) {
                dismissDialog();
                Toast.makeText(DetailActivity.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                // After the cache entry is removed and the screen finishes, local broadcast
                // receivers of the task action and EventBus DeleteEvent subscribers are notified
                // with this id and type.
                finishAfterDelete(objectType);
                Intent intent = new Intent("com.weibangong.engineering.action.task");
                LocalBroadcastManager.getInstance(DetailActivity.this).sendBroadcast(intent);
                EventBus.getDefault().post(new DeleteEvent(objectId, objectType));
                PelvaraLog.debug("delete detail", getTypePath(objectType));
            }
        });
    }

    /**
     * Deletes the cached detail, runs the onDataRefresh hook (empty by default), sets result code
     * 10002 and closes the screen.
     */
    protected void finishAfterDelete(String serviceType) {
        ActivitiesDetailManager.getInstance().deleteDetail(objectId, objectType);
        onDataRefresh(serviceType);
        setResult(10002);
        finish();
    }


    protected void saveComments(String objectId, String serviceType, List<Comment> comments) {
        // A null or empty list is not written, so any earlier cached comments remain.
        if (comments == null || comments.isEmpty()) {
            return;
        }
        String jsonComments = Convert.toJson(comments);
        ActivitiesDetailManager.getInstance().updateComments(objectId, serviceType, jsonComments);
    }

    protected void toggleLike() {

        // Worked out from likers before the request, since likers only change after fetchDetail
        // reloads the detail.
        boolean likeByMine = isLikedByCurrentUser();
        LikeUtils.postLike(this, likeByMine, objectId, objectType, new LikeUtils.LikeActionCallBack() {
            @Override
            public void onLikeResult(String next, boolean success) {
                // The success flag alone picks the icon and the toast.
                if (success) {
                    btnLike.setImageResource(R.drawable.work_liked_bg);
                    Toast.makeText(DetailActivity.this, R.string.like_success, Toast.LENGTH_SHORT).show();
                } else {
                    btnLike.setImageResource(R.drawable.work_unlike_bg);
                    Toast.makeText(DetailActivity.this, R.string.unliked, Toast.LENGTH_SHORT).show();
                }

                if (StringUtils.toInt(objectType) == 104
                        || StringUtils.toInt(objectType) == 105) {
                    // The caller's list position, or -1 when it is absent; the event is only
                    // posted when a position exists.
                    int pos = getIntent().getIntExtra("position", -1);
                    final CommentAndLikeActionEvent event = new CommentAndLikeActionEvent(pos);
                    int num = TextUtils.isEmpty(likeCount) ? 0 : StringUtils.toInt(likeCount);
                    // likers have not been refreshed yet, so this negation gives the new state.
                    // For example, with likeCount "4" and the user not among the likers, liked
                    // becomes true and the count becomes 5; if the user was a liker, it becomes 3.
                    event.liked = !isLikedByCurrentUser();
                    if (event.liked) {
                        event.objectId = ++num;
                    } else {
                        event.objectId = --num;
                    }
                    event.type = 2;
                    event.content = objectType;

                    if (pos != -1) {
                        EventBus.getDefault().post(event);
                    }
                } else if (StringUtils.toInt(objectType) == 101
                        || StringUtils.toInt(objectType) == 106
                        || StringUtils.toInt(objectType) == 107
                        || StringUtils.toInt(objectType) == 602) {
                    // These types post an event with position -1 and no like data.
                    EventBus.getDefault().post(new CommentAndLikeActionEvent(-1));
                }


                // Reloads the detail and comments so likers, likeCount and the icon reflect the
                // server.
                fetchDetail();
                loadComments();

            }
        });

    }


    /**
     * The likers list is fixed when the listener is set up. The dialog is created on the first
     * tap; later taps refresh its likers and show it only when it is not already showing. An empty
     * or null list does nothing.
     */
    protected void setupLikesDialog(final Activity activity, View likeView, final ArrayList<BasicDetailModel.Liker> likers) {
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likers != null && likers.size() > 0) {
                    if (likesDialog == null) {
                        likesDialog = new LikesDialog(activity);
                        likesDialog.setLikers(likers);
                        likesDialog.show();
                    } else if (!likesDialog.isShowing()) {
                        likesDialog.updateLikers(likers);
                        likesDialog.show();
                    }
                }


            }
        });
    }

    /**
     * A linear scan that stops at the first liker matching the current account; null likers give
     * false.
     */
    protected boolean isLikedByCurrentUser() {
        boolean likeByMine = false;
        if (likers != null) {
            for (BasicDetailModel.Liker liker : likers) {
                if (Account.getInstance().isCurrentUserId(liker.createdById)) {
                    likeByMine = true;
                    break;
                }
            }
        }
        return likeByMine;
    }

    /**
     * Caches the raw server JSON for the detail.
     */
    protected void saveDetailJson(String objectId, String objectType, JSONObject detail) {
        ActivitiesDetailManager.getInstance().saveDetail(objectId, objectType, detail.toString());
    }

    /**
     * Caches the model serialized by Convert, which loadLocalData later passes to
     * parseDetailModel.
     */
    protected void saveDetail(String objectId, String objectType, BasicDetailModel basicDetailModel) {
        ActivitiesDetailManager.getInstance().saveDetail(objectId, objectType, Convert.toJson(basicDetailModel));
    }

    /**
     * Hides the whole row when the joined name text is empty.
     */
    protected void bindUserMeta(List<UserMeta> userMetas, TextView tvPresent, View layoutPresent) {
        String ccsFullName = UserMetaUtils.joinFullNames(userMetas);
        if (!TextUtils.isEmpty(ccsFullName)) {
            tvPresent.setText(ccsFullName);
        } else {
            layoutPresent.setVisibility(View.GONE);
        }
    }

    /**
     * Both lists null gives an empty list, and one null returns the other unchanged. Otherwise it
     * joins them and drops repeats by equals, keeping first occurrences, so [A,B] and [B,C] give
     * [A,B,C].
     */
    protected List<UserMeta> mergeUserMetas(List<UserMeta> first, List<UserMeta> second) {
        if (first == null && second == null) return Collections.emptyList();
        if (first == null || second == null) return first == null ? second : first;
        List<UserMeta> metaList = new ArrayList<>();
        List<UserMeta> userMetaList = new ArrayList<>(first.size() + second.size());
        userMetaList.addAll(first);
        userMetaList.addAll(second);
        for (UserMeta meta : userMetaList) {
            if (!metaList.contains(meta)) {
                metaList.add(meta);
            }
        }

        return metaList;
    }




    /**
     * Stores scrollOffset as the view's screen Y minus the grid height and the status bar height
     * and returns that Y. Without a container or grid it returns 0 and leaves scrollOffset
     * unchanged.
     */
    public int getViewYLocationOnScreen(View viewYLocationOnScreen) {
        if (attachmentContainer2 != null && attachmentContainer2.getGridView() != null) {
            int[] location = new int[2];
            viewYLocationOnScreen.getLocationOnScreen(location);
            scrollOffset = location[1] - (attachmentContainer2.getGridView().getHeight()
                    + Utils.getStatusBarHeight((Context) this));
            return location[1];
        } else {
            return 0;
        }
    }


    public void setAttachCountViewVisible(int visibility) {

        // The badge is only changed once showAttachments has found at least one attachment.
        if (!hasAttachments || attachmentCount == null) {
            return;
        }
        attachmentCount.setVisibility(visibility);
        if (attachmentCount.getParent() != null) {
            // Requests a new layout of the parent so the changed visibility reflows its siblings.
            attachmentCount.getParent().requestLayout();
        }
    }

    protected void showAttachments(List<CommonFileModel> attachments) {

        // Null leaves hasAttachments and the container untouched, while an empty list only sets
        // hasAttachments to false.
        if (attachments == null) {
            return;
        }
        if (attachments.size() > 0) {
            hasAttachments = true;
            attachmentCount.setText(String.valueOf(attachments.size()));
            // The container is cleared before the list is added, so repeated calls do not
            // duplicate entries.
            attachmentContainer2.clearAttachments(false);
            for (CommonFileModel model : attachments) {
                attachmentContainer2.addAttachment(model);
            }
            attachmentContainer2.refresh();
        } else {
            hasAttachments = false;
        }
    }

    protected void addAttachments(String[] images) {
        if (images == null) {
            return;
        }
        // Hands the image paths to the container and redraws it; null input is ignored.
        attachmentContainer2.setPaths(Arrays.asList(images));
        attachmentContainer2.refresh();
    }
}
