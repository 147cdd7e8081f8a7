/*
 * Shows one CRM follow-up record: a list header with its author, time, text, linked customer,
 * contact, opportunity or contract, likes and attachments, and under it the record's comments. The
 * screen starts from either a passed model or just an id. In both cases loadRecordDetail fetches
 * the record, bindComment fills the header, and only then does loadComments fetch the comments,
 * which showComments trims to a collapsed subset with an expand toggle. commentModel and the three
 * comment lists are shared by the network callbacks, the click handlers and the adapter. Liking
 * re-fetches the record, and replies come back through request code 4099 to reload the comments;
 * both post OnCrmCommentChangeEvent on the EventBus.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentUtils;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.core.views.customlistview.HeaderAdapter;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.dialog.LikesDialog;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.Associations;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.ViewUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: crm的跟进记录
 */
public class FollowRecordDetailActivity extends RootActivity {

    /**
     * Intent extra key for a serialized CrmCommentModel; onCreate checks it first.
     */
    public static final String REQUEST_MODEL = "model";
    /**
     * Intent extra key for a long record id, read only when no model extra is present; a missing
     * extra yields -1.
     */
    public static final String COMMENT_ID = "comment_id";

    /**
     * Current record, replaced by each detail response. It is set in both onCreate branches and
     * read without a null check by most click handlers.
     */
    private CrmCommentModel commentModel;
    /**
     * Id sent to the detail and comment-list requests in onCreate's load chain.
     */
    private long commentId;

    private TextView likeText;
    private ImageView likeButton;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
    private SimpleDraweeView avatarView;
    private View headerView;

    private FrameLayout attachmentsLayout;
    private AttachmentContainer attachmentContainer;
    private ListView commentListView;
    private View association1Layout;
    private View association2Layout;

    /**
     * Keeps a reference to whichever list it was last given through setChatList, so changing that
     * list and calling notifyDataSetChanged updates the screen.
     */
    private HeaderAdapter adapter;
    private LikesDialog likesDialog;

    // 评论列表
    private HashMap<String, Comment> commentMetaData = new HashMap<>();
    /**
     * Full comment list in server order; the "last 3" rule in showComments takes its tail.
     */
    private ArrayList<Comment> allComments = new ArrayList<>();
    /**
     * Comments whose unread field equals the string "1".
     */
    private List<Comment> unreadComments = new ArrayList<>();
    /**
     * Collapsed subset shown before the user expands the list.
     */
    private ArrayList<Comment> visibleComments = new ArrayList<>();

    TextView expandTip;
    ImageView commentArrow;
    LinearLayout expandCommentLayout;
    RelativeLayout noCommentLayout;

    /**
     * Remembers whether the user expanded the list, so a reload after a reply keeps the expanded
     * state.
     */
    private boolean expanded = false;

    /**
     * Builds an intent that carries the whole record, so the header can show before the network
     * call returns.
     */
    public static Intent getIntent(Context context, CrmCommentModel model) {
        Intent intent = new Intent(context, FollowRecordDetailActivity.class);
        intent.putExtra(REQUEST_MODEL, model);
        return intent;
    }

    /**
     * Builds an intent that carries only the id; the header stays empty until the detail request
     * succeeds.
     */
    public static Intent getIntent(Context context, long commentId) {
        Intent intent = new Intent(context, FollowRecordDetailActivity.class);
        intent.putExtra(COMMENT_ID, commentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_follow_up);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("跟进记录");

        // The header has to exist before bindComment runs below, because bindComment writes into
        // its views.
        initHeaderView();

        Intent intent = getIntent();
        commentModel = (CrmCommentModel) intent.getSerializableExtra(REQUEST_MODEL);
        if (commentModel == null) {
            // 如果commentModel为null，通过commentId请求接口获取
            commentId = intent.getLongExtra(COMMENT_ID, -1);
            // Placeholder holding only the id, so handlers that call commentModel.getId() work
            // while the detail is still loading.
            commentModel = new CrmCommentModel();
            commentModel.setId(commentId);
        } else {
            // 否则直接通过commentModel显示界面
            commentId = commentModel.getId();
            bindComment();
        }
        // Runs in both branches, so a passed model is also refreshed from the server, and comments
        // always load after it.
        loadRecordDetail();

        // Posted so the toolbar has been laid out and getHeight returns its measured height rather
        // than 0.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(FollowRecordDetailActivity.this,
                        toolbar.getHeight(), Utils.dpToPx(45));
            }
        });
    }

    /**
     * Uses clickListener, which is set by a field initializer and so is already non-null when
     * onCreate calls this method.
     */
    private void initHeaderView() {
        // Inflated with no parent because ListView.addHeaderView attaches it later.
        headerView = LayoutInflater.from(this).inflate(R.layout.crm_follow_up_header, null);
        likeText = (TextView) headerView.findViewById(R.id.tv_like);
        likeText.setOnClickListener(clickListener);

        likeButton = (ImageView) headerView.findViewById(R.id.btn_like);
        likeButton.setOnClickListener(clickListener);

        userNameView = (TextView) headerView.findViewById(R.id.tv_user_name);
        timeView = (TextView) headerView.findViewById(R.id.tv_time);
        contentView = (TextView) headerView.findViewById(R.id.tv_content);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.sd_avatar);
        association1Layout = headerView.findViewById(R.id.layout_association1);
        association2Layout = headerView.findViewById(R.id.layout_association2);

        avatarView.setOnClickListener(clickListener);
        // bottom_layout belongs to the activity layout, not to the header, so it is looked up on
        // the activity.
        findViewById(R.id.bottom_layout).setOnClickListener(clickListener);

        ViewUtils.bindTextView(this, contentView, contentView, "跟进记录内容");

        // 查看更多评论
        expandTip = (TextView) headerView.findViewById(R.id.textview_expend_tip);
        commentArrow = (ImageView) headerView.findViewById(R.id.imageview_comment_arrow);
        expandCommentLayout = (LinearLayout) headerView.findViewById(R.id.layout_expend_comment);
        noCommentLayout = (RelativeLayout) headerView.findViewById(R.id.tv_no_conment);

        attachmentsLayout = (FrameLayout) headerView.findViewById(R.id.view_attachments);
        attachmentContainer = new AttachmentContainer(this, false);
        attachmentsLayout.addView(attachmentContainer.getLayout());

        // 列表页
        commentListView = (ListView) findViewById(R.id.lv_comment);
        // The header is added before setAdapter; ListView then wraps the adapter so the header
        // sits at position 0.
        commentListView.addHeaderView(headerView);
        adapter = new HeaderAdapter(this);
        // The adapter starts out pointing at allComments; showComments later switches it to
        // visibleComments or allComments.
        adapter.setChatList(allComments);
        adapter.setCommentMataData(commentMetaData);
        adapter.setOnCommentClickListener(new HeaderAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment comment) {
                replyToComment(comment);
            }
        });
        commentListView.setAdapter(adapter);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the header-wrapping adapter, so position counts the
                // header and getItem still resolves the right comment. Rows whose view type is not
                // 0, including the header row, are ignored below.
                Comment comment = (Comment) parent.getAdapter().getItem(position);
                int type = parent.getAdapter().getItemViewType(position);
                // 只有普通评论条目可回复
                if (type != 0) {
                    return;
                }
                replyToComment(comment);
            }
        });
    }

    /**
     * 确保首页数据显示
     */
    private void bindComment() {
        // Starts from the sender name and an empty avatar; both are overwritten when creator info
        // is present.
        String name = commentModel.getSenderName();
        String avatar = "";

        UserMeta meta = commentModel.getCreatedByIdInfo();
        if (meta != null) {
            name = meta.fullname;
            avatar = meta.avatar;
        }

        userNameView.setText(name);
        avatarView.setImageURI(ImageUtil.buildUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL));

        timeView.setText(DateUtils.formatSmartTime(commentModel.getCreatedAt()));

        bindAssociations();
        bindLikeState();

        // Empty or null content hides the text view instead of leaving a blank gap.
        if (TextUtils.isEmpty(commentModel.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(commentModel.getContent());
        }

        // Applied after setText so the links are built on the final text.
        CommonFunc.applyLinks(contentView, this);

        bindAttachments();
    }

    private void bindAssociations() {
        Associations associations = commentModel.getAssociations();
        ImageView association1Icon = (ImageView) headerView.findViewById(R.id.iv_association1);
        TextView association1Text = (TextView) headerView.findViewById(R.id.tv_association1);
        ImageView association2Icon = (ImageView) headerView.findViewById(R.id.iv_association2);
        TextView association2Text = (TextView) headerView.findViewById(R.id.tv_association2);

        // Sub-types decide what the header shows. 3 or 4 with both customers and contacts shows
        // the first customer plus all contact names. 0 shows the first customer, 1 the first
        // opportunity and 2 the first contract. Any other combination hides both rows. For
        // example, sub-type 1 with an empty opportunity list falls through to the last branch and
        // hides both.
        if (associations != null) {
            association1Layout.setVisibility(View.VISIBLE);
            // Only the first row is made visible and clickable here; the second row is turned on
            // only in the two-row branch.
            association1Layout.setOnClickListener(clickListener);

            // 子类型 3、4 同时显示客户和联系人两项关联
            if ((commentModel.getSubType() == 3
                    | commentModel.getSubType() == 4)
                    && ArrayUtils.isNotEmpty(associations.customer)
                    && ArrayUtils.isNotEmpty(associations.contacts)) {

                association2Layout.setVisibility(View.VISIBLE);
                association2Layout.setOnClickListener(clickListener);

                association1Icon.setImageResource(R.drawable.icon_associate_customer_display);
                association1Text.setText(associations.customer.get(0).getName());

                association2Icon.setImageResource(R.drawable.icon_associate_crm_contact_display);
                association2Text.setText(joinContactNames(associations.contacts));
            } else if (commentModel.getSubType() == 0
                    && ArrayUtils.isNotEmpty(associations.customer)) {
                association2Layout.setVisibility(View.GONE);
                association1Icon.setImageResource(R.drawable.icon_associate_customer_display);
                association1Text.setText(associations.customer.get(0).getName());
            } else if (commentModel.getSubType() == 1
                    && ArrayUtils.isNotEmpty(associations.opportunity)) {
                association2Layout.setVisibility(View.GONE);

                association1Icon.setImageResource(R.drawable.crm_outdoor_opportunity_icon);
                association1Text.setText(associations.opportunity.get(0).getName());
            } else if (commentModel.getSubType() == 2
                    && ArrayUtils.isNotEmpty(associations.contract)) {
                association2Layout.setVisibility(View.GONE);

                association1Icon.setImageResource(R.drawable.icon_associate_contract_display);
                association1Text.setText(associations.contract.get(0).name);
            } else {
                association1Layout.setVisibility(View.GONE);
                association2Layout.setVisibility(View.GONE);
            }
        } else {
            association1Layout.setVisibility(View.GONE);
            association2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * For example, contacts named A and B give the fixed prefix followed by "A、B". The loop
     * appends a separator after every name, and deleteCharAt removes the trailing one. An empty or
     * null list returns the prefix alone, and deleteCharAt is skipped so the prefix is not cut.
     */
    private String joinContactNames(List<ContactModel> contactModels) {
        StringBuilder builder = new StringBuilder("关联联系人-");
        if (ArrayUtils.isNotEmpty(contactModels)) {
            for (ContactModel model : contactModels) {
                builder.append(model.getName()).append('、');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private void bindLikeState() {
        // The count is converted to a string and passed as the string resource's format argument.
        likeText.setText(getString(R.string.text_like_count,
                Integer.toString(commentModel.getLikeCount())));
        // Only 1 counts as liked; any other value shows the unliked image.
        if (commentModel.getIsLike() == 1) {
            likeButton.setImageResource(R.drawable.work_liked_bg);
        } else {
            likeButton.setImageResource(R.drawable.work_unlike_bg);
        }
    }

    private void bindAttachments() {
        List<String> picPaths = new ArrayList<>();
        if (commentModel.getAttachment() != null) {
            // The attachment field is a comma-separated path list. Empty pieces from doubled or
            // trailing commas are dropped, so "a.jpg,,b.jpg," gives two paths.
            String[] pics = commentModel.getAttachment().split(",");
            for (String pic : pics) {
                if (!TextUtils.isEmpty(pic)) {
                    picPaths.add(pic);
                }
            }
        }

        // The frame is always made visible, even when there are no paths.
        attachmentsLayout.setVisibility(View.VISIBLE);
        attachmentContainer.setPaths(picPaths);
        // The legacy path list and the newer attachment objects are both handed to the same
        // container.
        attachmentContainer.setAttachments(commentModel.getNewAttachments());
    }

    private void loadRecordDetail() {
        showLoading();
        // On success the response replaces the current model and the comment list is fetched next.
        // On failure only a toast shows, no comments load, and the earlier model (passed or
        // placeholder) stays.
        FollowupApiController.getCommentDetail(FollowRecordDetailActivity.this, commentId, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                commentModel = (CrmCommentModel) result[0];
                bindComment();
                loadComments(commentId);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                Toast.makeText(FollowRecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadComments(long commentId) {
        FollowupApiController.getCommentList(this, commentId, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... result) {
                // Unchecked cast; the first result element is taken to be the comment list.
                List<Comment> comments = (List<Comment>) result[0];
                showComments(comments);
            }

            @Override
            public void onFailure(String msg) {
                // A failed load leaves whatever comments were already shown.
                Toast.makeText(FollowRecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showComments(List<Comment> comments) {
        // A null or empty list takes the else branch and shows the empty placeholder.
        if (comments != null && comments.size() > 0) {
            noCommentLayout.setVisibility(View.GONE);
            // 评论列表
            allComments.clear();
            allComments.addAll(comments);
            // 更新Map
            commentMetaData.clear();
            // clear empties the map the adapter still holds, then a new map is built; the adapter
            // receives the new map further down.
            commentMetaData = CommentUtils.buildCommentMap(allComments);
            // 显示评论
            unreadComments.clear();
            visibleComments.clear();
            // Hidden by default and shown again only when some comments are folded away.
            expandCommentLayout.setVisibility(View.GONE);
            for (int i = 0; i < allComments.size(); i++) {
                if ("1".equals(allComments.get(i).unread)) {
                    unreadComments.add(allComments.get(i));
                }
            }
            // 不超过3条全部显示，否则显示未读评论或最近3条
            if (allComments.size() <= 3) {
                // For example, 3 comments are all shown, hideSize is 0, and the expand bar stays
                // hidden.
                visibleComments.addAll(allComments);
            } else {
                // With more than 3 comments: if at least 3 are unread, exactly the unread ones are
                // shown; otherwise the last 3 are. For example, 6 comments with 4 unread show
                // those 4 and fold 2. 5 comments with 1 unread show indices 2 to 4 and fold 2. 5
                // comments that are all unread show all 5 and fold none.
                if (unreadComments.size() > 2) {
                    visibleComments.addAll(unreadComments);
                } else {
                    for (int i = allComments.size() - 3; i < allComments.size(); i++) {
                        visibleComments.add(allComments.get(i));
                    }
                }
            }
            // 多余部分，折叠起来显示
            int hideSize = allComments.size() - visibleComments.size();
            // hideSize is captured by the click listener below, so the collapsed label keeps the
            // count from this load.
            if (hideSize > 0) {
                expandCommentLayout.setVisibility(View.VISIBLE);
                if (expanded) {
                    expandTip.setText(getString(R.string.text_hide_history_comment));
                } else {
                    expandTip.setText(String.format(getString(R.string.text_scan_history_comment), hideSize + ""));
                }
                // Each reload installs a new listener in place of the previous one.
                expandCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's current list size tells the state: a size equal to
                        // visibleComments means collapsed, so this branch expands, and any other
                        // size collapses.
                        if (adapter.getChatList().size() == visibleComments.size()) {
                            expanded = true;
                            commentArrow.setImageResource(R.drawable.detail_icon_up);
                            expandTip.setText(getString(R.string.text_hide_history_comment));
                            // 记录当前可见的第一条记录
                            int firstVisiblePosition = commentListView.getFirstVisiblePosition()
                                    - commentListView.getHeaderViewsCount();
                            // getFirstVisiblePosition counts the header view at list position 0,
                            // so the header count is subtracted to get an index into the chat list.
                            // This step only remembers an item so the list can scroll back to it
                            // after the swap; with the header visible no item is remembered.
                            Comment firstVisibleItem = firstVisiblePosition >= 0
                                    ? adapter.getChatList().get(firstVisiblePosition) : null;
                            adapter.setChatList(allComments);
                            adapter.notifyDataSetChanged();

                            // 重新定位
                            int firstVisibleItemIndex = firstVisibleItem != null
                                    ? allComments.indexOf(firstVisibleItem) : -1;
                            // The +1 skips the header view, which sits at list position 0, so the
                            // remembered comment lands at the top after expanding; with no
                            // remembered comment the header stays at the top.
                            commentListView.setSelection(firstVisibleItemIndex + 1);
                        } else {
                            expanded = false;
                            commentArrow.setImageResource(R.drawable.detail_icon_down);
                            expandTip.setText(String.format(getString(R.string.text_scan_history_comment), hideSize + ""));
                            // Collapsing rebinds the subset without restoring a scroll position.
                            adapter.setChatList(visibleComments);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // Passed here after the map was rebuilt above, so the adapter no longer holds the
            // cleared old map.
            adapter.setCommentMataData(commentMetaData);
            // Keeps the user's choice across reloads: if the list was expanded, a reload after a
            // reply shows all comments.
            if (expanded) {
                adapter.setChatList(allComments);
            } else {
                adapter.setChatList(visibleComments);
            }
            adapter.notifyDataSetChanged();
        } else {
            noCommentLayout.setVisibility(View.VISIBLE);
            // Passes null rather than an empty list; expanded keeps its value for the next
            // non-empty load.
            adapter.setChatList(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The record is fetched again after addLike instead of changing the count locally, so the
     * count, the like state and the likers list all come from the server.
     */
    private void likeRecord() {
        FollowupApiController.addLike(this, commentModel.getId(), new CrmApiCallback() {
            @Override
            public void onSuccess(Object... result) {
                FollowupApiController.getCommentDetail(FollowRecordDetailActivity.this, commentModel.getId(), new CrmApiCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        commentModel = (CrmCommentModel) result[0];
                        bindLikeState();
                        // The toast reads the refreshed isLike value. It reports liked for 1 and
                        // unliked for 0, and shows nothing for any other value.
                        showLikeToast();
                    }

                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(FollowRecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
                // Posted as soon as addLike succeeds, without waiting for the re-fetch or its
                // outcome.
                EventBus.getDefault().post(new OnCrmCommentChangeEvent());
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(FollowRecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showLikeToast() {
        if (commentModel.getIsLike() == 1) {
            Toast.makeText(FollowRecordDetailActivity.this, "已赞", Toast.LENGTH_SHORT).show();
        } else if (commentModel.getIsLike() == 0) {
            Toast.makeText(FollowRecordDetailActivity.this, "已取消赞", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Created once and reused. showLikers runs after show, and a dialog already on screen is left
     * as it is.
     */
    private void showLikesDialog() {
        if (likesDialog == null) {
            likesDialog = new LikesDialog(this);
        }
        if (!likesDialog.isShowing()) {
            likesDialog.show();
            likesDialog.showLikers(commentModel.getLikeList());
        }
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_like:
                    // Tapping the like count does nothing when nobody has liked the record.
                    if (commentModel.getLikeList() == null || commentModel.getLikeList().size() == 0)
                        break;
                    showLikesDialog();
                    break;
                case R.id.btn_like:
                    likeRecord();
                    break;
                case R.id.bottom_layout:
                    addComment();
                    break;
                case R.id.sd_avatar:
                    // Opens the creator's profile only when creator info exists.
                    if (commentModel != null) {
                        if (commentModel.getCreatedByIdInfo() != null) {
                            UserContactDetailActivity.runActivity(FollowRecordDetailActivity.this, commentModel.getCreatedByIdInfo().id);
                        }
                    }
                    break;
                case R.id.layout_association1:
                    // Checks contract, then opportunity, then customer, whatever the sub-type. So
                    // for sub-type 3 or 4, the first row opens the customer only if no contract or
                    // opportunity is attached.
                    Associations associations = commentModel.getAssociations();
                    if (associations != null) {
                        if (ArrayUtils.isNotEmpty(associations.contract)) {
                            openContractDetail();
                        } else if (ArrayUtils.isNotEmpty(associations.opportunity)) {
                            openOpportunityDetail();
                        } else if (ArrayUtils.isNotEmpty(associations.customer)) {
                            openCustomerDetail();
                        }
                    }
                    break;
                case R.id.layout_association2:
                    associations = commentModel.getAssociations();
                    if (associations != null) {
                        // Passes the contacts list as stored, even if it is empty.
                        ShowSelectedContactsActivity.runActivity(FollowRecordDetailActivity.this,
                                associations.contacts,
                                false, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void addComment() {
        // A null comment means a new top-level comment rather than a reply.
        replyToComment((Comment) null);
    }

    private void replyToComment(Comment comment) {
        // 4099 must match the request code checked in onActivityResult.
        startActivityForResult(CreateFollowRecordCommentActivity.getIntent(this, comment,
                String.valueOf(commentModel.getId())),
                4099);
    }

    private void openContractDetail() {
        Intent intent = ContractDetailActivity.buildIntent(FollowRecordDetailActivity.this);
        // setFlags replaces any flags the built intent already had with FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the id is set; the model is stashed under the target activity's class so that
        // activity can pick it up.
        ContractModel contractModel = new ContractModel();
        contractModel.id = commentModel.getAssociations().contract.get(0).id;
        App.stashObject(ContractDetailActivity.class, contractModel);
        startActivity(intent);
    }

    private void openCustomerDetail() {
        // The model only carries the customer id into navToCustomerDetail.
        CustomerModel customer = new CustomerModel();
        customer.setId(commentModel.getAssociations().customer.get(0).getId());
        CustomerDetailActivity.navToCustomerDetail(this, customer.getId());
    }

    private void openOpportunityDetail() {
        Intent intent = new Intent(this, OpportunityDetailActivity.class);
        // The opportunity id is passed under the "opportunityId" extra.
        intent.putExtra("opportunityId",
                commentModel.getAssociations().opportunity.get(0).getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results and results from other requests.
        if (resultCode != RESULT_OK
                || requestCode != 4099) {
            return;
        }
        if (commentModel != null) {
            // Only the comment list is reloaded, not the record header.
            loadComments(commentModel.getId());
            EventBus.getDefault().post(new OnCrmCommentChangeEvent());
        }
    }
}
