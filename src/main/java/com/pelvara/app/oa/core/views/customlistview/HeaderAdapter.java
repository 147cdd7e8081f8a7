/*
 * Binds a list of task comments to list rows, drawing either a user comment or a system
 * status-change entry. setChatList copies the comments into `mDataList`, which drives the count
 * and view types, while getView reads the comment itself from `chatList` at the same position, so
 * both lists must stay in step. Ordinary comments show the author, time, reply prefix, @ mentions,
 * attachments and an optional quoted comment, which is looked up in the map given to
 * setCommentMataData. System comments get a status icon and text in which one range can become a
 * tappable file-preview link. Taps on a quoted comment are passed to the listener set with
 * setOnCommentClickListener.
 */
package com.pelvara.app.oa.core.views.customlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceRecyclerView;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.CommentUtils;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.design.link.TouchableMovementMethod;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeaderAdapter extends BaseAdapter implements IPinnedHeader {

    private static final String TAG = HeaderAdapter.class.getSimpleName();

    private Activity mContext;
    private List<Comment> chatList;
    private List<Object> mDataList;  //评论与点赞的数据列表

    /**
     * Lookup table used to find the comment a row quotes; it starts empty, so quotes stay hidden
     * until a map is supplied.
     */
    private HashMap<String, Comment> mCommentMataMap;

    /**
     * These three values are the row view types; they must stay within 0..2 to match
     * getViewTypeCount.
     */
    public static final int TYPE_COMMETN = 0;  //评论的类型标示
    public static final int TYPE_LIKE = 1;  //点赞的类型标示
    public static final int TYPE_SYSTEM_COMMENT = 2;  // 系统评论的类型

    /**
     * Values of a comment's systemCommentType; "1" is also the isSystemComment value that marks a
     * system row.
     */
    public static final String TASK_STATUS_RESTART = "0";;  // 任务已经重启
    public static final String TASK_STATUS_CHANGE_COMMENT = "1";  // 任务状态更新的评论
    public static final String TASK_STATUS_COMPLETE = "2";  // 任务完成状态

    protected LayoutInflater layoutInflater;

    private OnCommentClickListener mCommentClickListener;

    /**
     * 监听器
     */
    public interface OnCommentClickListener{
        void onCommentClick(Comment comment);
    }

    public List<Comment> getChatList() {
        return chatList;
    }

    /**
     * Keeps the given list and copies its items into `mDataList`; a null list leaves the adapter
     * empty. The caller still has to notify the list of the change.
     */
    public void setChatList(List<Comment> chatList) {
        this.chatList = chatList;
        mDataList.clear();
        if( null != chatList ){
            mDataList.addAll(chatList);
        }
    }

    /**
     * Replaces the lookup map used for quoted comments; a null map is stored as given.
     */
    public void setCommentMataData(HashMap<String, Comment> mMap) {
        mCommentMataMap = mMap;
    }

    public HeaderAdapter(Activity mContext) {
        init(mContext);
    }

    /**
     * 初始化
     *
     * @param mContext 当前环境
     */
    private void init(Activity mContext) {
        this.mContext = mContext;
        this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDataList = new ArrayList<>();
        mCommentMataMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return, so ListView recycles
     * rows only between rows of the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * A Comment whose isSystemComment is "1" becomes a system row and any other Comment an
     * ordinary row; a non-Comment item is a like row, and a null item falls back to an ordinary
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mDataList.get(position);
        int viewType = TYPE_COMMETN;
        if( null != item ){
            if( item instanceof Comment){ //当前对象为评论类型
                Comment comment = (Comment) item;
                if( !TextUtils.isEmpty(comment.isSystemComment) && TASK_STATUS_CHANGE_COMMENT.equals(comment.isSystemComment)){ // 0代表普通评论， 1代表系统评论
                    viewType = TYPE_SYSTEM_COMMENT;
                }
            } else {
                viewType = TYPE_LIKE;
            }
        }
        return viewType;
    }

    public void setOnCommentClickListener(OnCommentClickListener mCommentClickListener){
        this.mCommentClickListener = mCommentClickListener;
    }

    /**
     * Builds or reuses a row for the position's view type, then binds that type's fields; like
     * rows are inflated but get no data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int dataType = getItemViewType(position);
        ViewHolder finalHolder = null;
        View rowView = convertView;
        // A fresh row gets a holder filled only with the views of its own type. Fields for other
        // types stay null, which is safe only because recycling keeps types apart.
        if (convertView == null) {
            finalHolder = new ViewHolder();
            switch (dataType) {
                case TYPE_COMMETN:
                    convertView = layoutInflater.inflate(R.layout.comment_item, parent, false);
                    finalHolder.photo = (SimpleDraweeView) convertView.findViewById(R.id.photoView);
                    finalHolder.unreadTip = (ImageView) convertView.findViewById(R.id.unread_tip);
                    finalHolder.username = (TextView) convertView.findViewById(R.id.username);
                    finalHolder.createTime = (TextView) convertView.findViewById(R.id.creatTime);
                    finalHolder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
                    finalHolder.attachmentLayout = (FrameLayout) convertView.findViewById(R.id.attachment_list);

                    //附件处理
                    finalHolder.attachmentContainer = new AttachmentContainer(mContext, false);
                    finalHolder.attachmentLayout.addView(finalHolder.attachmentContainer.getLayout());

                    //评论引用的Stub
                    finalHolder.referenceStub = (ViewStub) convertView.findViewById(R.id.vs_reference);

                    // @功能
                    finalHolder.atLayout = convertView.findViewById(R.id.at_layout);
                    finalHolder.atUsers = (TextView) convertView.findViewById(R.id.at_users);
                    rowView = convertView;
                    break;
                case TYPE_LIKE:
                    convertView = layoutInflater.inflate(R.layout.like_list_item, parent, false);
                    rowView = convertView;
                    break;
                case TYPE_SYSTEM_COMMENT:
                    convertView = layoutInflater.inflate(R.layout.task_comment_change_status, parent, false);
                    finalHolder.statusImage = (ImageView) convertView.findViewById(R.id.task_status_change_img);
                    finalHolder.statusUserText = (TextView) convertView.findViewById(R.id.task_status_change_user_tv);
                    finalHolder.statusDateText = (TextView) convertView.findViewById(R.id.task_status_change_date_tv);
                    rowView = convertView;
                    break;

            }
            // The holder is attached as the tag so a recycled row can skip every findViewById
            // lookup.
            if (convertView != null) {
                convertView.setTag(finalHolder);
            }
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }

        // A final copy is needed because the click listeners created below capture the holder.
        final ViewHolder holder = finalHolder;
        switch (dataType) {
            case TYPE_COMMETN:
                int commentPosition = position;
                // Reads from `chatList`, not `mDataList`, relying on setChatList having filled
                // both with the same items in the same order.
                final Comment comment = chatList.get(commentPosition);
                // The unread marker is hidden only for the exact value "0"; null or any other
                // value shows it.
                holder.unreadTip.setVisibility("0".equals(comment.unread) ? View.GONE : View.VISIBLE);
                if (comment.createdByIdInfo != null) {
                    holder.photo.setImageURI(ImageUtil.buildUrl(comment.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    holder.username.setText(comment.createdByIdInfo.fullname);
                } else {
                    holder.username.setText("佚名");
                    holder.photo.setImageURI("");
                }
                holder.createTime.setText(DateUtils.formatSmartTime(comment.createdAt));

                // The text view is hidden only when the comment is not a reply and its content is
                // null or empty; a reply with no text still shows its "回复 name: " prefix.
                if (comment.replyToIdInfo == null && (comment.content == null || TextUtils.isEmpty(comment.content))) {
                    holder.commentContent.setVisibility(View.GONE);
                } else {
                    holder.commentContent.setVisibility(View.VISIBLE);
                    if (comment.replyToIdInfo != null) {
                        String replyContent = comment.content == null ? "" : comment.content;
                        String replyToName = comment.replyToIdInfo.fullname;
                        // Because "回复" is two characters, the name occupies indexes 2 to
                        // textLength + 2; for example, the name "Li" is coloured over indexes 2 to
                        // 4.
                        int textLength = replyToName.length();
                        String content = "回复" + replyToName + ": " + replyContent;
                        SpannableStringBuilder stringBuilder = StringUtils.colorRange(mContext.getResources().getColor(R.color.crm_color_yellow_gct), content, 2, textLength + 2);
                        AtUtils.setHighlightedText(mContext, holder.commentContent, mContext.getResources().getColor(R.color.crm_color_yellow_gct),
                                stringBuilder, comment.atUserInfo, comment.atGroupInfo);
                    } else {
                        AtUtils.setHighlightedText(mContext, holder.commentContent, mContext.getResources().getColor(R.color.crm_color_yellow_gct),
                                comment.content, comment.atUserInfo, comment.atGroupInfo);
                    }
                }

                // A non-empty commentToId means this comment quotes another; the quoted one is
                // resolved from the lookup map.
                if (!TextUtils.isEmpty(comment.commentToId)) {  //显示引用
                    Comment referenceComment = CommentUtils.findComment(mCommentMataMap, comment.commentToId);
                    // A ViewStub can be inflated only once, so the inflated view is kept on the
                    // holder and reused on later binds.
                    if (holder.referenceView == null) {
                        holder.referenceView = holder.referenceStub.inflate();
                    }
                    // If the quoted comment is not in the map, the quote area is hidden rather
                    // than left showing data from a recycled row.
                    if (referenceComment == null) {
                        holder.referenceView.setVisibility(View.GONE);
                    } else {
                        setCommentReferenceView(holder.referenceView, referenceComment);
                        holder.referenceView.setVisibility(View.VISIBLE);
                    }

                } else { //不显示引用
                    if (holder.referenceView != null) {
                        holder.referenceView.setVisibility(View.GONE);
                    }
                }
                // A new listener is set on every bind so the avatar opens the current row's
                // author; a missing author passes an empty id.
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserContactDetailActivity.runActivity(mContext, comment.createdByIdInfo == null ? "" : comment.createdByIdInfo.id);
                    }
                });

                //增加显示附件 @{
                holder.attachmentContainer.setAttachments(comment.newAttachments);
                // Both attachment sources are handed to the same container: `newAttachments`
                // first, then the plain `attachments` paths.
                holder.attachmentContainer.setPaths(comment.attachments);

                // The mention bar is shown only when there are valid mentions and the object type
                // maps to a known prefix; otherwise it is hidden.
                if (comment.validAtInfo != null && comment.validAtInfo.size() > 0) {
                    holder.atLayout.setVisibility(View.VISIBLE);
                    String tip = null;
                    if (!TextUtils.isEmpty(comment.objectType)) {
                        // 按对象类型选择提示前缀
                        switch (StringUtils.toInt(comment.objectType)) {
                            case 101:
                            case 103:
                            case 106:
                            case 107:
                                // The literal "%1$s" is passed as the first argument so that a
                                // first placeholder is kept in `tip` instead of being filled; only
                                // the second slot gets the label.
                                tip = String.format(mContext.getString(R.string.atuser_prefix), "%1$s", mContext.getString(R.string.copy_to));
                                break;
                            case 104:
                            case 105:
                                tip = String.format(mContext.getString(R.string.atuser_prefix), "%1$s", mContext.getString(R.string.scope_object));
                                break;
                        }
                    }
                    if (tip != null) {
                        SpannableStringBuilder contentBuilder = AtUtils.formatWithUserNames(mContext.getResources().getColor(R.color.color_white), tip, comment.validAtInfo);
                        holder.atUsers.setText(contentBuilder);
                    } else {
                        holder.atLayout.setVisibility(View.GONE);
                    }

                } else {
                    holder.atLayout.setVisibility(View.GONE);
                }
                break;
            case TYPE_SYSTEM_COMMENT:
                int systemPosition = position;
                // Reads from `chatList` at the same position, like ordinary comment rows.
                final Comment systemComment = (Comment) chatList.get(systemPosition);
                String status = systemComment.systemCommentType;
                // Maps the status string to an index for choosing the icon; an unknown status
                // leaves it at -1, and then no icon is set for this row.
                int tran = -1;
                if (!TextUtils.isEmpty(status)) {
                    switch (status) {
                        case TASK_STATUS_RESTART:
                            tran = 0;
                            break;
                        case TASK_STATUS_CHANGE_COMMENT:
                            tran = 1;
                            break;
                        case TASK_STATUS_COMPLETE:
                            tran = 2;
                            break;
                    }
                    // With an unknown or empty status the image keeps whatever a recycled row last
                    // showed.
                    switch (tran) {
                        case 0: //任务重启
                            holder.statusImage.setImageResource(R.drawable.task_status_restart_log_icon);
                            break;
                        case 1: //状态变更
                            holder.statusImage.setImageResource(R.drawable.task_status_change_log_icon);
                            break;
                        case 2: //已完成
                            holder.statusImage.setImageResource(R.drawable.task_status_complete_log_icon);
                            break;
                    }
                }
                holder.statusDateText.setText(DateUtils.formatSmartTime(systemComment.createdAt));

                // Only the first parsed addition is used, and only when parsingObj returns a
                // non-empty list; otherwise the plain content is shown.
                if (systemComment.parsingObj() != null && systemComment.parsingObj().size() > 0) {
                    final AdditionModel commentModel = (AdditionModel) systemComment.parsingObj().get(0);
                    String content = systemComment.content;
                    int start = commentModel.from;
                    // The end index is from + len; for example, from = 3 and len = 4 mark
                    // characters 3 to 7.
                    int end = commentModel.from + commentModel.len;
                    // Both ends must fall inside 0..content length before any span is applied; a
                    // range out of bounds falls back to plain text.
                    if (start >= 0 && start <= systemComment.content.length() &&
                            end >= 0 && end <= systemComment.content.length()) {
                        // 类型 51、52 为可预览的文件链接
                        if (commentModel.type == 52 ||
                                commentModel.type == 51) {
                            // Types 51 and 52 turn the range into a coloured, underlined link that
                            // previews the file at the addition's link.
                            SpannableStringBuilder stringBuilder = StringUtils.colorRange(mContext.getResources().getColor(R.color.replay_to_color), content, start, end);
                            stringBuilder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // updateDrawState repeats the colour and underline so the link keeps
                            // its look while the text is drawn as clickable.
                            stringBuilder.setSpan(new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(mContext.getResources().getColor(R.color.replay_to_color));
                                    ds.setUnderlineText(true);
                                }

                                @Override
                                public void onClick(View widget) {
                                    OpenFiles.previewFile(mContext, PreviewParam.create().addFile(commentModel.link));
                                }
                            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // A transparent highlight hides the press flash, and the movement
                            // method is what lets the span receive taps.
                            holder.statusUserText.setHighlightColor(Color.TRANSPARENT);
                            holder.statusUserText.setMovementMethod(TouchableMovementMethod.getInstance());
                            holder.statusUserText.setText(stringBuilder);
                        } else {
                            // Other types only colour the range grey, with no click behaviour.
                            SpannableStringBuilder stringBuilder = StringUtils.colorRange(mContext.getResources().getColor(R.color.task_home_txt_color_gray), content, start, end);
                            holder.statusUserText.setText(stringBuilder);
                        }
                    } else {
                        holder.statusUserText.setText(systemComment.content);
                    }
                } else {
                    holder.statusUserText.setText(systemComment.content);
                }
                break;
            default:
                break;
        }
        // For a new row this is the view just inflated; for a recycled one it is the passed-in
        // convertView.
        return rowView;
    }

    //设置评论引用
    private void setCommentReferenceView(View view, final Comment comment) {
        // Rebuilds the quoted comment's grid on every bind, with a new holder, adapter and layout
        // manager each time.
        CommentReferenceViewHolder holder = new CommentReferenceViewHolder(view);

        CommentReferenceAdapter adapter = new CommentReferenceAdapter(mContext, comment);
        // Taps on grid items that have no action of their own are forwarded to the listener with
        // the quoted comment, not the item.
        adapter.setOnItemNonClickEventListener(new CommentReferenceAdapter.OnItemNonClickEventListener() {
            @Override
            public void onItemNonClick(View view, Comment itemComment) {
                if(null != mCommentClickListener){
                    mCommentClickListener.onCommentClick(comment);
                }
                PelvaraLog.debug(TAG, "recycler view item which has no click event clicked");
            }
        });

        // The grid has 100 spans, and the span-size lookup built from the adapter items decides
        // how many each item takes.
        CommentReferenceGridLayoutManager layoutManager = new CommentReferenceGridLayoutManager(mContext, 100);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(adapter.getItems()));
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(adapter);
        // Taps on empty grid space and on the surrounding view both report the same quoted
        // comment, so the whole quote area responds as one target.
        holder.recyclerView.setOnTapNonItemListener(new CommentReferenceRecyclerView.OnTapNonItemListener() {
            @Override
            public void onTapNonItem() {
                if(null != mCommentClickListener){
                    mCommentClickListener.onCommentClick(comment);
                }
                PelvaraLog.debug(TAG, "recycler view no item area clicked");
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mCommentClickListener){
                    mCommentClickListener.onCommentClick(comment);
                }
                PelvaraLog.debug(TAG, "recycler view parent clicked");
            }
        });
    }

    @Override
    public int getPinnedHeaderState(int position) {
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {

    }

    /**
     * Holds the views of one row. Which fields are set depends on the row's view type: comment
     * fields for ordinary rows, status fields for system rows, and none for like rows.
     */
    static class ViewHolder {

        public SimpleDraweeView photo;
        public TextView username;
        public TextView createTime;
        public TextView commentContent;
        public FrameLayout attachmentLayout;
        public AttachmentContainer attachmentContainer;
        public ViewStub referenceStub;
        public View referenceView;

        public View atLayout;
        public TextView atUsers;
        public ImageView unreadTip; //未读标志

        public ImageView statusImage; //状态改变的图标
        public TextView statusUserText; //任务状态内容
        public TextView statusDateText;
    }

    /**
     * Wraps the quoted comment's RecyclerView, found in the view inflated from the reference stub.
     */
    private static class CommentReferenceViewHolder {

        CommentReferenceRecyclerView recyclerView;

        CommentReferenceViewHolder(View rootView) {
            recyclerView = (CommentReferenceRecyclerView) rootView.findViewById(R.id.rv_comment_ref);
        }
    }

}
