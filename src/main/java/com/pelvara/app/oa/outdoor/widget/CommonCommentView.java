/*
 * A FrameLayout that shows one comment: author avatar and name, time, body with @ highlights or a
 * reply prefix, attachments, an optional quoted comment, and a line naming @ recipients. The
 * constructor inflates comment_item, binds the views and adds an AttachmentContainer. setComment
 * then stores the comment and the id-to-comment map and redraws through initView. Every click on
 * the quoted comment is forwarded to the OnCommentClickListener with that quoted comment.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceRecyclerView;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.CommentUtils;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.design.link.LinkConsumableTextView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import java.util.HashMap;

/**
 * Description：通用评论view
 */

public class CommonCommentView extends FrameLayout {

    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.photoView)
    SimpleDraweeView mPhotoView;
    @BindView(R.id.imageview_reply)
    ImageView mReplyIV;
    @BindView(R.id.at_layout)
    View mAtLayout;
    @BindView(R.id.at_users)
    TextView mAtUsersTV;
    @BindView(R.id.unread_tip)
    ImageView mUnreadTipIV;
    @BindView(R.id.username)
    TextView mUserNameTV;
    @BindView(R.id.comment_content)
    LinkConsumableTextView mCommentContentTV;
    @BindView(R.id.attachment_list)
    FrameLayout mAttachmentFrameLayout;
    @BindView(R.id.creatTime)
    TextView mCreateTimeTV;
    @BindView(R.id.vs_reference)
    ViewStub mViewStub;
    /**
     * The quoted comment is looked up in this map by commentToId. It is read only during a redraw,
     * so a map passed through setCommentMataData takes effect on the next setComment.
     */
    private HashMap<String, Comment> mCommentMataData;
    /**
     * Inflated from mViewStub the first time a comment quotes another, then reused and only shown
     * or hidden.
     */
    public View mRefereCommentView;
    private Context mContext;
    private Comment mComment;

    public AttachmentContainer mAttachmentContainer;

    public CommonCommentView(Context context) {
        this(context, null);
    }

    public CommonCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CommonCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        final View root = LayoutInflater.from(context).inflate(R.layout.comment_item, this, true);
        ButterKnife.bind(this, root);
        // The context is cast to Activity, so this view must be created with an Activity context
        // or construction throws ClassCastException.
        mAttachmentContainer = new AttachmentContainer((Activity) mContext, false);

        if (mAttachmentContainer.getLayout() != null) {
            mAttachmentFrameLayout.addView(mAttachmentContainer.getLayout());
        }

        // mComment is still null here, so both setters return at once and the layout keeps its
        // defaults until setComment is called.
        initView();
    }

    private void initView() {
        setUserInfoView(mComment);
        setContentInfoView(mComment);

    }

    private void setContentInfoView(final Comment comment) {

        if (comment == null)
            return;
        // 评论时间
        mCreateTimeTV.setText(DateUtils.formatTime(comment.createdAt));
        //评论内容
        if (comment.replyToIdInfo != null
                || (comment.content != null && !TextUtils.isEmpty(comment.content))) {
            // The body shows when the comment replies to someone or has text. A reply with empty
            // content still shows the prefix and the name from getReplyBuilder.
            mCommentContentTV.setVisibility(View.VISIBLE);
            if (comment.replyToIdInfo != null) {//回复评论
                SpannableStringBuilder builder = getReplyBuilder(comment.replyToIdInfo.fullname, comment.content);
                AtUtils.setHighlightedText(mContext,
                        mCommentContentTV,
                        mContext.getResources().getColor(R.color.replay_to_color),
                        builder,
                        comment.atUserInfo, comment.atGroupInfo);
            } else {//普通评论
                AtUtils.setHighlightedText(mContext, mCommentContentTV,
                        mContext.getResources().getColor(R.color.replay_to_color),
                        comment.content,
                        comment.atUserInfo, comment.atGroupInfo);
            }
        } else {
            mCommentContentTV.setVisibility(View.GONE);
        }

        //附件列表
        mAttachmentContainer.setAttachments(comment.newAttachments);
        mAttachmentContainer.setPaths(comment.attachments);

        // if it's a referenced comment then set the referenced comment view.
        if (!TextUtils.isEmpty(comment.commentToId)) {

            // If the quoted comment is missing from the map, the stub is still inflated but
            // hidden.
            Comment refComment = CommentUtils.findComment(mCommentMataData, comment.commentToId);
            if (mRefereCommentView == null) {
                mRefereCommentView = mViewStub.inflate();
            }
            if (refComment == null) {
                mRefereCommentView.setVisibility(View.GONE);
            } else {
                mRefereCommentView.setVisibility(View.VISIBLE);
                setCommentReferenceView(mRefereCommentView, refComment);
            }
        } else {
            // A comment that quotes nothing hides a quote view left over from an earlier comment,
            // which matters when this view is rebound.
            if (mRefereCommentView != null)
                mRefereCommentView.setVisibility(GONE);
        }

        ///////////////////////////////////////////////////////////////////////////
        // 以下针对 @抄送人 业务场景
        ///////////////////////////////////////////////////////////////////////////
        if (comment.validAtInfo != null && comment.validAtInfo.size() > 0) {
            // The @ line appears only when validAtInfo is non-empty and objectType converts to one
            // of the listed codes. Any other type leaves text null and hides the line.
            mAtLayout.setVisibility(VISIBLE);

            String text = null;

            if (!TextUtils.isEmpty(comment.objectType)) {
                switch (StringUtils.toInt(comment.objectType)) {
                    case 101:
                    case 103:
                    case 106:
                    case 107:
                        // Passing the literal "%1$s" as the first argument keeps that placeholder
                        // in the formatted text. AtUtils.formatWithUserNames then receives a
                        // string that still holds it, alongside the chosen label.
                        text = String.format(
                                mContext.getString(R.string.atuser_prefix),
                                "%1$s",
                                mContext.getString(R.string.copy_to));
                        break;
                    case 104:
                    case 105:
                        text = String.format(
                                mContext.getString(R.string.atuser_prefix),
                                "%1$s",
                                mContext.getString(R.string.scope_object));
                        break;
                }
            }

            if (text != null) {
                SpannableStringBuilder tip = AtUtils.formatWithUserNames(
                        mContext.getResources().getColor(R.color.color_white),
                        text, comment.validAtInfo);
                mAtUsersTV.setText(tip);
            } else
                mAtLayout.setVisibility(GONE);
        } else
            mAtLayout.setVisibility(GONE);

    }

    /**
     * Builds "回复" + name + ":" + content and passes 2 and start to StringUtils.colorRange.
     * Example: name "Li" and content "ok" give "回复Li:ok" and start = 2 + 2 = 4, so the pair (2, 4)
     * brackets the name at indices 2 and 3. With an empty name, start stays 0.
     */
    private SpannableStringBuilder getReplyBuilder(final String replyName, String content) {
        int start = 0;
        StringBuilder replyBuilder = new StringBuilder();
        replyBuilder.append("回复");
        if (!TextUtils.isEmpty(replyName)) {
            replyBuilder.append(replyName);
            replyBuilder.append(":");
            start = replyName.length() + 2;
        }

        if (!TextUtils.isEmpty(content)) {
            replyBuilder.append(content);
        }
        final String text = replyBuilder.toString();
        return StringUtils.colorRange(mContext.getResources().getColor(R.color.replay_to_color), text, 2, start);
    }

    /**
     * Tapping the avatar opens that author's contact detail page. Without author info, the avatar,
     * name and click handler are cleared, so a rebound view keeps nothing from the previous
     * comment.
     */
    private void setUserInfoView(final Comment comment) {
        if (comment == null) return;
        if (comment.createdByIdInfo != null) {
            mPhotoView.setImageURI(ImageUtil.buildUrl(comment.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            mUserNameTV.setText(comment.createdByIdInfo.fullname);

            mPhotoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(mContext, comment.createdByIdInfo.id);
                }
            });

        } else {
            mPhotoView.setImageURI((android.net.Uri) null);
            mUserNameTV.setText(null);
            mPhotoView.setOnClickListener(null);
        }
    }


    public void setComment(Comment comment, HashMap<String, Comment> commentMataData) {
        mComment = comment;
        mCommentMataData = commentMataData;
        initView();
    }

    /**
     * Only stores the map; nothing is redrawn until the next setComment.
     */
    public void setCommentMataData(HashMap<String, Comment> data) {
        mCommentMataData = data;
    }

    private static class CommentReferenceViewHolder {
        CommentReferenceRecyclerView recyclerView;

        CommentReferenceViewHolder(View root) {
            recyclerView = (CommentReferenceRecyclerView) root.findViewById(R.id.rv_comment_ref);
        }
    }

    /**
     * Builds a new holder, adapter and layout manager on every bind. Three kinds of tap report
     * refComment, the quoted comment, rather than the item tapped: item taps that have no handler
     * of their own, taps on empty list space, and taps on the container.
     */
    private void setCommentReferenceView(View referenceCommentView, final Comment refComment) {

        CommentReferenceViewHolder referenceViewHolder = new CommentReferenceViewHolder(referenceCommentView);


        CommentReferenceAdapter adapter = new CommentReferenceAdapter(mContext, refComment);
        adapter.setOnItemNonClickEventListener(new CommentReferenceAdapter.OnItemNonClickEventListener() {
            @Override
            public void onItemNonClick(View view, Comment comment) {
                if (mCommentClickListener != null) {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives these clicks.
                    mCommentClickListener.onCommentClick(refComment);
                }
                PelvaraLog.debug("comment", "recycler view item which has no click event clicked");
            }
        });
        CommentReferenceGridLayoutManager layoutManager = new CommentReferenceGridLayoutManager(mContext, 100);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(adapter.getItems()));
        referenceViewHolder.recyclerView.setLayoutManager(layoutManager);
        referenceViewHolder.recyclerView.setAdapter(adapter);
        referenceViewHolder.recyclerView.setOnTapNonItemListener(new CommentReferenceRecyclerView.OnTapNonItemListener() {
            @Override
            public void onTapNonItem() {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onCommentClick(refComment);
                }
                PelvaraLog.debug("comment", "recycler view no item area clicked");
            }
        });

        referenceCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onCommentClick(refComment);
                }
                PelvaraLog.debug("comment", "recycler view parent clicked");
            }
        });
    }


    public interface OnCommentClickListener {
        void onCommentClick(Comment refComment);
    }

    /**
     * May stay null; each click path checks it before calling.
     */
    private OnCommentClickListener mCommentClickListener;

    public void setOnCommentClickListener(OnCommentClickListener commentClickListener) {
        mCommentClickListener = commentClickListener;
    }
}
