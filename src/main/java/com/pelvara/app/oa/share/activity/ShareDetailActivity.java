/*
 * Shows one shared post with its comments, likes, attachments, votes and labels, filling the
 * header that createView inflates. onCreate reads the post id and source from the intent, then
 * sets up the scroll listener, the attachment-count check and the watermark. fetchDetail loads the
 * post from the server and parseDetailModel loads it from a cached JSON string; both end in
 * bindDetail. bindDetail fills the header, then writes the fresh comment and like counts back into
 * the cached share list and posts an OnRefreshEvent. A RESULT_OK return from CommentActivity
 * refetches both the post and its comments.
 */
package com.pelvara.app.oa.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.share.event.OnRefreshEvent;
import com.pelvara.app.oa.share.model.ShareListItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 分享详情界面
 */
public class ShareDetailActivity extends DetailActivity {
    private TextView createNameView; // 创建者名字
    private TextView createTimeView; // 创建时间
    private TextView accepterView; // 接收人

    private TextView contentView;
    private SimpleDraweeView avatarView;

    private LinearLayout attachmentLayout;
    private VoteElement voteElement;

    private LabelView labelView; // 标签

    /**
     * Last loaded post. It is null until fetchDetail succeeds or parseDetailModel parses a
     * non-empty string, and getDetailModel returns it.
     */
    private BasicDetailModel detail;

    /**
     * True when the intent's "from" extra equals "collection"; bindDetail then calls setFlags(2)
     * only if the current user created the post.
     */
    private boolean isFromCollection;
    // Set where the screen should bring the comments into view; commentOffset stays -1 until the
    // header has been laid out and the scroll could be made.
    private boolean needScrollToComment;
    private int commentOffset = -1;

    /**
     * Stores the id under the "postId" extra, which onCreate reads when the deep-link flag is
     * absent.
     */
    public static void ActionIntent(Context context, String id) {
        Intent intent = new Intent(context, ShareDetailActivity.class);
        intent.putExtra("postId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // Deep-link intents carry the id under "id" and others under "postId"; a missing extra
        // leaves objectId null.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("postId");
        }
        isFromCollection = "collection".equals(intent.getStringExtra("from"));
        title = getResources().getString(R.string.work_share);
        objectType = String.valueOf(105);
        // objectId, title and objectType are all assigned before this call, so they already hold
        // their values while the base onCreate runs. objectType is the string "105", the same
        // number getModuleType returns.
        super.onCreate(savedInstanceState);
        PelvaraAgent.trackEvent("");
        this.setTitle(R.string.post_detail);

        // Kept invisible until bindDetail has filled the header, then made visible by bindDetail.
        headerContainer.setVisibility(View.INVISIBLE);

        bottomLayout.setText(getResources().getString(R.string.input_comment));

        // Each idle stop either retries scrollToComment, while a comment scroll is still wanted
        // and no header has been measured, or clears needScrollToComment once commentOffset has
        // been set, so later stops do nothing.
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (needScrollToComment && commentOffset < 0) {
                        scrollToComment();
                    } else if (commentOffset >= 0) {
                        needScrollToComment = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Re-evaluated on every scroll event, because the attachment block moves with the
                // list header.
                setAttachCountViewVisible(getAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getLayout())));
            }
        });

        // One check a second after creation, so the attachment count is evaluated even if the user
        // never scrolls.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                setAttachCountViewVisible(getAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getLayout())));
            }
        }, 1000);

        //添加水印
        final View rootView = getWindow().getDecorView();
        // Posted to the decor view so it runs after layout, when getHeight returns the measured
        // window height rather than zero.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(ShareDetailActivity.this, rootView.getHeight(), Utils.dpToPx(45));
            }
        });
    }

    /**
     * Brings the first comment to the top of the list. Until the header has been laid out there is
     * nothing to measure, and commentOffset stays -1 so that the next idle scroll tries again.
     */
    private void scrollToComment() {
        View header = commentList.getChildAt(0);
        if (header == null || header.getHeight() == 0) {
            return;
        }
        commentOffset = header.getHeight();
        // Position getHeaderViewsCount() is the first row after all header views, which is the
        // first comment; offset 0 puts it at the list's top edge.
        commentList.setSelectionFromTop(commentList.getHeaderViewsCount(), 0);
    }

    @Override
    protected View createView() {
        View v;

        // attachToRoot is false, so headerContainer only supplies layout params and the view is
        // returned unattached for the caller to place.
        v = LayoutInflater.from(this).inflate(R.layout.post_detail_header, headerContainer, false);

        createNameView = (TextView) v.findViewById(R.id.textview_create_name);
        accepterView = (TextView) v.findViewById(R.id.textview_accepter);
        createTimeView = (TextView) v.findViewById(R.id.textview_createtime);
        contentView = (TextView) v.findViewById(R.id.textview_work_content);
        avatarView = (SimpleDraweeView) v.findViewById(R.id.contributor_avatar);

        // attachmentContainer2 is inherited. Its layout goes inside the header's
        // attachment_container, where bindDetail may also append the vote view, and
        // getAttachCountVisibility measures this same layout.
        attachmentContainer2 = new AttachmentContainer(this, false);

        attachmentLayout = (LinearLayout) v.findViewById(R.id.attachment_container);
        attachmentLayout.addView(attachmentContainer2.getLayout());

        labelView = (LabelView) v.findViewById(R.id.label_view);
        return v;
    }

    @Override
    protected void fetchDetail() {
        PelvaraRestClient.get(this, "posts/" + objectId, null, new WbgResponseCallback<WbgResponse<BasicDetailModel>>() {
            @Override
            public void onError(String errorCode, final String errorMessage) {
                Toast.makeText(ShareDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                // Every error shows its message. The three codes below also close the screen,
                // while "40012" goes through finishAfterDelete with the object type.
                if ("40002".equals(errorCode) ||
                        "60021".equals(errorCode) ||
                        "40017".equals(errorCode)) {
                    finish();
                }

                if ("40012".equals(errorCode)) {
                    finishAfterDelete(objectType);
                }
            }

            @Override
            public void onSuccess(WbgResponse<BasicDetailModel> resp) {
                // The bottom bar and comment divider are shown only when server data arrives, not
                // for cached JSON.
                bottomLayout.setVisibility(View.VISIBLE);
                commentLayoutLine.setVisibility(View.VISIBLE);
                detail = resp.data;
                bindDetail();
                saveDetail(objectId, objectType, detail);
            }
        });
    }

    @Override
    protected void parseDetailModel(String string) {
        // A null or empty string is ignored. A parse failure is printed and swallowed, leaving
        // detail and the header as they were.
        try {
            if (!TextUtils.isEmpty(string)) {
                detail = Convert.fromJson(string, BasicDetailModel.class);
                bindDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every header view from detail. It runs after each load, so it may run several times on
     * one screen, for example cached JSON, then server data, then again after a comment. It
     * returns at once while detail is null.
     */
    private void bindDetail() {
        if (detail == null) return;
        likers = detail.likeList;
        creatorId = detail.createdById;
        // setFlags(2) is called unless the screen came from a collection and the current user is
        // not the creator. Not from a collection always calls it; from a collection with another
        // user's post skips it.
        if (isFromCollection && Account.getInstance().isCurrentUserId(creatorId)) {
            setFlags(2);
        } else if (!isFromCollection) {
            setFlags(2);
        }
        createNameView.setText(detail.getCreatedByName("佚名"));
        avatarView.setImageURI(ImageUtil.buildUrl(detail.getCreatedByAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        createTimeView.setText(DateUtils.formatSmartTime(detail.createdAt));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the creator's profile needs createdByIdInfo; without it, only a toast is
                // shown.
                if (detail.createdByIdInfo != null)
                    UserContactDetailActivity.runActivity(ShareDetailActivity.this, detail.getCreatedById());
                else App.showToast("服务器数据不正确~");
            }
        });

        // The recipient line merges the scope and @-scope users and joins their full names into
        // one string.
        String accepters = UserMetaUtils.joinFullNames(mergeUserMetas(detail.scopeInfo, detail.atScopeInfo));

        accepterView.setText(accepters);
        // The content view is made visible only when there is text; mentions in it are highlighted
        // in the yellow color using the @-user and @-group info.
        if (!TextUtils.isEmpty(detail.content)) {
            contentView.setVisibility(View.VISIBLE);
            AtUtils.setHighlightedText(this, contentView, getResources().getColor(R.color.crm_color_yellow_gct), detail.content, detail.atUserInfo, detail.atGroupInfo);
        }

        // The attachments array and the newAttachments list are handled separately, the first by
        // addAttachments and the second by showAttachments when it is not null.
        if (detail.attachments.length > 0) {
            addAttachments(detail.attachments);
        }

        if (detail.newAttachments != null) {
            showAttachments(detail.newAttachments);
        }

        // The like text and likes dialog are set up only when likeCount is a non-empty string; the
        // count is kept as given, not parsed.
        if (!TextUtils.isEmpty(detail.likeCount)) {
            likeLayout.setVisibility(View.VISIBLE);
            likeCount = detail.likeCount;
            likeContent.setText(String.format(getResources().getString(R.string.text_like_count), detail.likeCount));
            setupLikesDialog(this, likeContent, detail.likeList);
        }

        // likers was assigned from detail.likeList at the top of this method, before this check
        // runs.
        if (isLikedByCurrentUser()) {
            btnLike.setImageResource(R.drawable.work_liked_bg);
        } else {
            btnLike.setImageResource(R.drawable.work_unlike_bg);
        }

        if (detail.elementsObject != null) {
            List<VoteModel> votes = detail.elementsObject.getVotes();
            if (votes != null) {
                // The vote view is created and appended once. On later binds its votes are cleared
                // first, so a refetch does not show them twice.
                if (voteElement == null) {
                    voteElement = new VoteElement();
                    voteElement.setEditable(false);
                    attachmentLayout.addView(voteElement.createView(attachmentLayout));
                } else voteElement.clearVotes();
                voteElement.addVotes(votes);
            }
        }

        // Only the creator gets an editable label view whose changes go to "posts/<id>". Other
        // users see read-only labels, and only when the post has at least one.
        if (Account.getInstance().isCurrentUserId(detail.createdById)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(true);
            labelView.setUpdatePath("posts/" + detail.id);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> labelList) {
                    // The title switches between "add label" and "label" depending on whether any
                    // label remains; a null list counts as empty.
                    if (labelList == null || labelList.isEmpty()) {
                        labelView.setTitle(R.string.label_add);
                    } else labelView.setTitle(R.string.label);

                    // The event carries the list position from the opening intent (-1 if absent),
                    // type 4, objectType as its content, and the new labels.
                    int pos = getIntent().getIntExtra("position", -1);

                    CommentAndLikeActionEvent event = new CommentAndLikeActionEvent(pos);
                    event.type = 4;
                    event.content = objectType;
                    event.labels = labelList;
                    EventBus.getDefault().post(event);
                }
            });
            labelView.setDataList(detail.tagList);
        } else if (detail.tagList != null && !detail.tagList.isEmpty()) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(false);
            labelView.setDataList(detail.tagList);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
        }

        // The header is revealed and the spinner hidden only here, after all header views are
        // filled.
        headerContainer.setVisibility(View.VISIBLE);
        loadProgressBar.setVisibility(View.GONE);

        // Keeps the cached share list in step with this detail; when no list is cached, there is
        // nothing to update.
        List<ShareListItem> list = CacheManager.getInstance().getList("share_list_cache");
        if (list == null) return;

        ShareListItem myItem = null;
        // Matches by id and stops at the first hit; item.id is dereferenced, so cached items need
        // non-null ids.
        for (ShareListItem item : list) {
            if (item.id.equals(detail.id)) {
                myItem = item;
                break;
            }
        }
        if (myItem != null) {
            // The counts arrive as strings and are converted with StringUtils.toLong. The whole
            // list is then written back so the cache holds the changed item.
            myItem.commentCount = StringUtils.toLong(detail.commentCount);
            myItem.likeCount = StringUtils.toLong(detail.likeCount);
            CacheManager.getInstance().setList("share_list_cache", list);

            OnRefreshEvent event = new OnRefreshEvent();
            // onDataRefresh posts an event without setting this field, while this one sets it to
            // false explicitly.
            event.forceRefresh = false;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onDataRefresh(String id) {
        super.onDataRefresh(id);
        // The id string is parsed as a number; only 105, the value getModuleType returns, posts a
        // refresh event.
        int type = StringUtils.toInt(id);
        if (type == 105) {
            EventBus.getDefault().post(new OnRefreshEvent());
        }
    }

    @Override
    protected void onComment(Comment comment) {
        // Request code 1000 ties this launch to the check in onActivityResult. The list position
        // from the opening intent (-1 if absent) is passed along.
        startActivityForResult(CommentActivity.getIntent(this, objectId, 105, getIntent().getIntExtra("position", -1)), 1000);
    }

    /**
     * Returns VISIBLE only when the attachment block is off screen and attachmentCount shows a
     * positive whole number. Off screen means its top lies below the bottom bar, or its bottom
     * lies above the app bar plus the status bar. Example: with a 1920 screen and a 120 bottom
     * bar, a top at 1850 (> 1800) counts as below. A top at -300 with height 200 ends at -100,
     * which is above an app bar of 150 plus a status bar of 60 (210). With text "3" the result is
     * VISIBLE; "0", "" or "3 files" give GONE.
     */
    private int getAttachCountVisibility(int yLocationOnScreen) {
        if (yLocationOnScreen > Utils.getScreenHeight(this) - bottomLayout.getHeight() || (yLocationOnScreen + attachmentContainer2.getLayout().getHeight() < appBarLayout.getHeight() + Utils.getStatusBarHeight(this))) {
            String content = attachmentCount.getText().toString().trim();
            if (!"".equals(content)) {
                if (content.matches("^\\d+$")) {
                    int number = StringUtils.toInt(content);
                    if (number > 0) {
                        return View.VISIBLE;
                    }
                }
            }
        }
        return View.GONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            // Only a successful return from CommentActivity reloads; a cancelled one leaves the
            // screen as it is.
            if (resultCode == RESULT_OK) {
                fetchDetail();
                loadComments();
            }
        }
    }

    @Override
    protected BasicDetailModel getDetailModel() {
        return detail;
    }

    @Override
    protected int getModuleType() {
        // Same number as the objectType set in onCreate and the id checked in onDataRefresh.
        return 105;
    }

}
