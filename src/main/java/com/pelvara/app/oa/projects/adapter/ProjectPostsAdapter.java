/*
 * Feeds a list of project posts to a list view, drawing each ProjectPost in one of three row
 * layouts picked from its version field: a user post with text, images, likes and replies; a
 * system or milestone entry; or an entry that links to another record. getView asks
 * getItemViewType for the layout, then hands off to one of three builders. Each builder reuses a
 * recycled row through a holder kept in the row's tag and rebinds every field and click listener
 * to the current post. The host sets the permission and principal ids, which are read only when a
 * reply count is clicked. A like toggle changes the post object in place and then calls
 * notifyDataSetChanged so the row is redrawn from it.
 */
package com.pelvara.app.oa.projects.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.projects.ProjectNewsDetailActivity;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.link.TouchableMovementMethod;
import com.pelvara.design.widget.AttachmentView.ImageGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserContactDetailActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps its own list of posts, filled by the constructor and setData, so callers change what is
 * shown only through those two methods.
 */
public class ProjectPostsAdapter extends BaseAdapter {
    /**
     * These three values must stay distinct and below getViewTypeCount, because the list view
     * keeps its pool of recycled rows per view type.
     */
    public static final int TYPE_COMMETN = 0;
    public static final int TYPE_SYSTEM_COMMENT = 1;
    public static final int TYPE_RELATION = 2;

    /**
     * Lets lint check that getItemViewType returns only one of the three constants; with SOURCE
     * retention the annotation is gone after compiling.
     */
    @IntDef({TYPE_COMMETN, TYPE_SYSTEM_COMMENT, TYPE_RELATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProjectNewsType {
    }

    /**
     * Copies the given posts into the adapter's own list, so later changes to the caller's list
     * are not shown; a null list gives an empty adapter. The current user id is read once here and
     * used later by the like callback to add or remove that user's liker entry.
     */
    public ProjectPostsAdapter(Activity context, List<ProjectPost> posts) {
        mContext = context;
        if (posts != null) {
            this.mPosts.addAll(posts);
        }
        mUserID = Account.getInstance().getUserId();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * With reload true the new posts replace the old ones; with false they are appended, as for
     * paging. posts must not be null, since ArrayList.addAll throws on null.
     */
    public void setData(boolean reload, List<ProjectPost> posts) {
        if (reload)
            mPosts.clear();
        mPosts.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * 设置权限值,用于权限判断
     */
    public void setUserPermission(long userPermission) {
        // Only read when a reply count is clicked, so a new value applies to the next click
        // without a redraw.
        this.userPermission = userPermission;
    }

    /**
     * Permission bits passed to ProjectUtils.hasReplyProjectPostsPermission to decide whether an
     * empty reply count opens the comment editor.
     */
    private long userPermission;
    //负责人
    private Long[] principalIds;

    /**
     * Passed unchanged into the CommentActivity intent; it may still be null if the host never
     * calls this.
     */
    public void setPrincipalIds(Long[] principalIds) {
        this.principalIds = principalIds;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is three.
        return 3;
    }

    @Override
    @ProjectNewsType
    public int getItemViewType(int position) {
        ProjectPost post = mPosts.get(position);
        // A null post or version 0 gives an ordinary post, versions 1 and 2 a system entry (2 is
        // drawn as a milestone), version 3 a relation entry, and any other version, for example 7,
        // falls back to an ordinary post.
        return post == null || post.version == 0 ? TYPE_COMMETN :
                post.version == 1 || post.version == 2 ? TYPE_SYSTEM_COMMENT :
                        post.version == 3 ? TYPE_RELATION : TYPE_COMMETN;
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    @Override
    public Object getItem(int position) {
        return mPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when posts are inserted or reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list view passes a convertView from the same view type's pool, so the tag cast in
        // each builder finds the holder type that builder created.
        switch (getItemViewType(position)) {
            case TYPE_SYSTEM_COMMENT:
                convertView = setSystemComment(position, convertView, parent);
                break;
            case TYPE_COMMETN:
                convertView = setPostInfo(position, convertView, parent);
                break;
            case TYPE_RELATION:
                convertView = setRelationItem(position, convertView, parent);
                break;
        }
        return convertView;
    }


    /**
     * Builds a system row. Version 2 (milestone) shows the bottom date and the struck-through old
     * description. Other versions show the right date and the new description. The title may get a
     * styled range from the post's first addition.
     */
    private View setSystemComment(int position, View convertView, ViewGroup parent) {
        ComentViewHodler hodler;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_project_system_post, parent, false);
            hodler = ComentViewHodler.bind(convertView);
        } else {
            hodler = (ComentViewHodler) convertView.getTag();
        }
        final ProjectPost post = mPosts.get(position);
        // A null post returns the row as it was inflated or recycled, with no field updated.
        if (post == null) {
            return convertView;
        }
        boolean isMilestone = post.version == 2;
        //设置里程碑不同样式
        hodler.rightDate.setVisibility(isMilestone ? View.GONE : View.VISIBLE);
        hodler.bottomDate.setVisibility(isMilestone ? View.VISIBLE : View.GONE);
        hodler.newDesc.setVisibility(isMilestone ? View.GONE : View.VISIBLE);
        hodler.oldDesc.setVisibility(isMilestone ? View.VISIBLE : View.GONE);
        // Both dates get the same text, so whichever one is visible is correct.
        hodler.rightDate.setText(DateUtils.formatTime(post.createdAt));
        hodler.bottomDate.setText(DateUtils.formatTime(post.createdAt));


        // Both texts are set for every post, so a recycled row never keeps another post's text.
        //新的里程碑描述
        hodler.newDesc.setText(TextUtils.isEmpty(post.content) ? mContext.getString(R.string.task_no_data)
                : post.content);
        //旧的里程碑描述
        if (!TextUtils.isEmpty(post.oldContent)) {
            // The strikethrough covers the whole old text, from 0 to its length.
            Spannable oldContent = new SpannableString(post.oldContent);
            oldContent.setSpan(new StrikethroughSpan(), 0, post.oldContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hodler.oldDesc.setText(oldContent);
        } else {
            hodler.oldDesc.setText(mContext.getString(R.string.task_no_data));
        }

        //标题
        if (post.addition == null || post.addition.size() <= 0 || TextUtils.isEmpty(post.title)) {
            hodler.title.setText(post.title);

        } else {
            AdditionModel addition = post.addition.get(0);
            int start = addition.from;
            // The range is from to from + len; for example from 3 and len 4 give the range 3 to 7.
            int end = addition.from + addition.len;

            // Both ends must lie within 0 to the title length before any span is applied. For
            // example, a title of length 5 with from 3 and len 4 gives end 7, so the title is
            // shown plain.
            if (start < 0 || start > post.title.length() || end < 0 || end > post.title.length()) {
                hodler.title.setText(post.title);
            } else {
                // Addition types 53 and 405 colour the range grey. Type 59 colours, underlines and
                // makes the range clickable. Any other type shows the plain title.
                switch (addition.type) {
                    case 53:
                    case 405:
                        SpannableStringBuilder desc = StringUtils.colorRange(
                                mContext.getResources().getColor(R.color.color_666666), post.title, start, end);
                        hodler.title.setText(desc);
                        break;
                    case 59:
                        SpannableStringBuilder subTitle = StringUtils.colorRange(mContext.getResources().getColor(R.color.replay_to_color), post.title, start, end);
                        subTitle.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // updateDrawState forces the link colour and underline, so the span keeps
                        // the same look as the colour and underline spans beneath it.
                        subTitle.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(mContext.getResources().getColor(R.color.replay_to_color));
                                ds.setUnderlineText(true);
                            }

                            @Override
                            public void onClick(View widget) {
                                // If the addition has no link, tapping the span does nothing.
                                if (addition.link != null) {
                                    com.pelvara.app.oa.file.activity.FilePreviewActivity.runActivity(mContext, addition.link);
                                }
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The transparent highlight stops a pressed span from painting a
                        // background. A movement method is needed for a TextView to deliver
                        // ClickableSpan clicks.
                        hodler.title.setHighlightColor(Color.TRANSPARENT);
                        hodler.title.setMovementMethod(TouchableMovementMethod.getInstance());
                        hodler.title.setText(subTitle);
                        break;
                    default:
                        hodler.title.setText(post.title);
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * Builds a user-post row: author, time, text or upload summary, one image or an image grid, an
     * attachment count, a like button and a reply count. Every listener captures this post.
     */
    private View setPostInfo(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_project_post, parent, false);
            viewHolder = ViewHolder.bind(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ProjectPost post = mPosts.get(position);
        if (post == null) {
            return convertView;
        }
        // An empty creation time leaves the time view as it was.
        if (!TextUtils.isEmpty(post.createdAt)) {
            viewHolder.createTime.setText(DateUtils.formatTime(post.createdAt));
        }
        // Listeners are set again on every bind so a recycled row's clicks act on the post it now
        // shows.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(mContext, post.createdById);
            }
        });
        // Setting an empty URI when there is no avatar clears any image left from the row's
        // previous post.
        Contact contact = Contact.fromId(post.createdById);
        viewHolder.userName.setText(contact.getFullName());
        if (!TextUtils.isEmpty(contact.getAvatar())) {
            viewHolder.avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            viewHolder.avatar.setImageURI("");
        }
        if (hasAttachments(post)) {
            viewHolder.attachmentDesc.setVisibility(View.VISIBLE);
            // The count comes from the newAttachments list; for example, three entries show
            // "3个附件".
            viewHolder.attachmentDesc.setText(post.newAttachments.size() + "个附件");
        } else {
            viewHolder.attachmentDesc.setVisibility(View.GONE);
        }

        // With no text, the help title sums up the uploads. It uses images from the attachments
        // array and files from the newAttachments list, in four cases from both down to neither.
        if (TextUtils.isEmpty(post.content)) {
            viewHolder.content.setVisibility(View.GONE);
            viewHolder.helpTitle.setVisibility(View.VISIBLE);
            if (hasAttachments(post) && hasImages(post)) {
                viewHolder.helpTitle.setText("上传了图片和附件");
            } else if (hasAttachments(post)) {
                viewHolder.helpTitle.setText("上传了附件");
            } else if (hasImages(post)) {
                viewHolder.helpTitle.setText("上传了图片");
            } else {
                viewHolder.helpTitle.setText("");
            }
        } else {
            viewHolder.content.setText(post.content);
            // The plain text is set first. AtUtils then styles the mentions listed in atUserInfo
            // and atGroupInfo in the reply colour.
            AtUtils.setHighlightedText(mContext, viewHolder.content, mContext.getResources().getColor(R.color.replay_to_color), post.content, post.atUserInfo, post.atGroupInfo);
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.helpTitle.setVisibility(View.GONE);
        }

        if (hasImages(post)) {
            // Exactly one image uses the single image view with its own preview click. Two or more
            // use the grid, which reports the tapped index for the preview.
            if (post.attachments.length == 1) {
                viewHolder.singleImage.setVisibility(View.VISIBLE);
                viewHolder.contentImageGrid.setVisibility(View.GONE);
                viewHolder.singleImage.setImageURI(ImageUtil.buildUrl(post.attachments[0], ImageUtil.ImageType.IAMGAE_SMALL));
                // The URL is copied into a final local so the click listener can capture it.
                final String imageUrl = post.attachments[0];
                viewHolder.singleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(imageUrl);
                        ScanImagesActivity.ActionForPreview(mContext, list, 0);
                    }
                });
            } else {
                viewHolder.singleImage.setVisibility(View.GONE);
                viewHolder.contentImageGrid.setVisibility(View.VISIBLE);
                if (post.attachments != null && post.attachments.length > 0) {
                    // Arrays.asList gives a fixed-size list backed by the post's array.
                    viewHolder.contentImageGrid.setImageUrls(Arrays.asList(post.attachments));
                }
                viewHolder.contentImageGrid.setOnImageClickListener(new ImageGridView.OnImageItemClickListener() {
                    @Override
                    public void onImageItemClick(View v, List<String> imageList, int clickPosition) {
                        ScanImagesActivity.ActionForPreview(mContext, imageList, clickPosition);
                    }
                });
            }
        } else {
            viewHolder.singleImage.setVisibility(View.GONE);
            viewHolder.contentImageGrid.setVisibility(View.GONE);
        }

        // The icon shows whether the current user's id appears in the post's liker list.
        if (isLikedByMe(post.likeList)) {
            viewHolder.praiseIcon.setImageResource(R.drawable.project_praised_icon);
        } else {
            viewHolder.praiseIcon.setImageResource(R.drawable.project_praise_icon);
        }
        // A count of zero shows the word "赞" instead of "0".
        if (post.likeCount != 0) {
            viewHolder.praiseCount.setText(String.valueOf(post.likeCount));
        } else {
            viewHolder.praiseCount.setText("赞");
        }
        viewHolder.praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current liked state is passed so LikeUtils can choose between like and
                // unlike. A true result is treated as liked: the count goes up by one and a liker
                // with mUserID is appended, creating the list if needed. A false result is treated
                // as unliked: the count goes down and every liker with mUserID is removed. Either
                // way notifyDataSetChanged redraws the row from the changed post.
                LikeUtils.toggleLike(mContext, isLikedByMe(post.likeList), post.id
                        , Integer.toString(602), new LikeUtils.LikeActionCallBack() {
                            @Override
                            public void onLikeResult(String id, boolean success) {
                                if (success) {
                                    Toast.makeText(mContext, R.string.like_success, Toast.LENGTH_SHORT).show();
                                    post.likeCount++;
                                    BasicDetailModel.Liker liker = new BasicDetailModel.Liker();
                                    liker.createdById = mUserID;
                                    if (post.likeList == null)
                                        post.likeList = new ArrayList<>();
                                    post.likeList.add(liker);
                                } else {
                                    Toast.makeText(mContext, R.string.unliked, Toast.LENGTH_SHORT).show();
                                    // The count never goes below zero through this step; a count
                                    // of 0 stays 0.
                                    if (post.likeCount != 0)
                                        post.likeCount--;
                                    else
                                        post.likeCount = 0;

                                    int likeCount = post.likeList == null ? 0 : post.likeList.size();
                                    if (likeCount > 0) {
                                        // The loop runs backwards so removing an entry does not
                                        // shift the indexes still to be visited.
                                        for (int i = likeCount - 1; i >= 0; i--) {
                                            String userId = post.likeList.get(i).createdById;
                                            if (mUserID.equals(userId)) {
                                                post.likeList.remove(i);
                                            }
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });
            }
        });
        // A count of zero shows the word "回复" instead of "0".
        if (post.commentCount != 0) {
            viewHolder.commentCount.setText(String.valueOf(post.commentCount));
        } else {
            viewHolder.commentCount.setText("回复");
        }
        viewHolder.commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no replies yet and reply permission, the comment editor opens for a result,
                // which reaches the host Activity's onActivityResult with request code 1000.
                // Otherwise the post detail opens.
                if (post.commentCount == 0 && ProjectUtils.hasReplyProjectPostsPermission(userPermission)) {
                    Comment comment = new Comment();
                    comment.id = post.id;
                    mContext.startActivityForResult(
                            CommentActivity.getIntent(mContext, null, post.id, 602, true, principalIds), 1000);
                } else {
                    ProjectNewsDetailActivity.ActionIntentFormProject(mContext, post.id, true);
                }
            }
        });

        // A tap anywhere else on the row opens the post detail.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectNewsDetailActivity.ActionIntentFormProject(mContext, post.id, true);
            }
        });
        return convertView;
    }


    /**
     * Builds a relation row: author and time, the title, a wording and coloured tag from
     * relatedType, and a content line. Type 2 adds an icon to the content line. Type 3 rewrites
     * the content line as start and end times.
     */
    private View setRelationItem(int position, View convertView, ViewGroup parent) {
        RelationViewHodler hodler;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_project_relation, parent, false);
            hodler = RelationViewHodler.bind(convertView);
        } else {
            hodler = (RelationViewHodler) convertView.getTag();
        }
        final ProjectPost post = mPosts.get(position);
        if (post == null) {
            return convertView;
        }

        //时间
        if (!TextUtils.isEmpty(post.createdAt)) {
            hodler.createTime.setText(DateUtils.formatTime(post.createdAt));
        }
        //头像
        hodler.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(mContext, post.createdById);
            }
        });
        Contact contact = Contact.fromId(post.createdById);
        hodler.userName.setText(contact.getFullName());
        if (!TextUtils.isEmpty(contact.getAvatar())) {
            hodler.avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            hodler.avatar.setImageURI("");
        }

        //标题
        hodler.content.setText(post.title);


        //关联信息的标题文案
        hodler.helpTitle.setText(getDesByType(post.relatedType, post.type));
        //关联标签
        if (!TextUtils.isEmpty(getTypeNameByType(post.relatedType))) {
            hodler.relationTag.setText(getTypeNameByType(post.relatedType));
        }

        //关联标签的背景色
        Drawable bg = hodler.relationTag.getBackground();
        if (bg instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) bg.mutate();
            shape.setColor(mContext.getResources().getColor(getBgColorByType(post.relatedType, post.type)));
        }

        //关联内容
        hodler.relationContent.setVisibility(TextUtils.isEmpty(post.content) ? View.GONE : View.VISIBLE);
        hodler.relationContent.setText(post.content);
        if (post.relatedType == 2) {
            //外勤设置小图标
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.project_relation_outdoor_icon);
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hodler.relationContent.setCompoundDrawables(drawable, null, null, null);
            hodler.relationContent.setCompoundDrawablePadding(Utils.dpToPx(5));
        } else if (post.relatedType == 3) {
            //日程设置格式化内容
            hodler.relationContent.setCompoundDrawables(null, null, null, null);
            if (!TextUtils.isEmpty(post.content)) {
                // The content is split on '#': the first piece is the start time and the second
                // the end time, each shown as date, short weekday and time. With fewer than two
                // pieces the raw content stays.
                String[] times = post.content.split("#");
                StringBuilder stringBuilder = new StringBuilder();
                if (times.length > 1) {
                    stringBuilder
                            .append("开始时间: ").append(DateUtils.formatDate(times[0])).append(" ")
                            .append(DateUtils.getWeekdayShort(times[0])).append(" ").append(DateUtils.formatTime(times[0]))
                            .append("\n")
                            .append("结束时间: ").append(DateUtils.formatDate(times[1])).append(" ")
                            .append(DateUtils.getWeekdayShort(times[1])).append(" ").append(DateUtils.formatTime(times[1]));
                    hodler.relationContent.setText(stringBuilder.toString());
                }
            }
        } else {
            hodler.relationContent.setCompoundDrawables(null, null, null, null);
        }

        // The tap passes the relation type and the linked object id to onClickRelated.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onClickRelated(post.relatedType, post.objectId);
            }
        });

        return convertView;
    }

    /**
     * Types 1, 2, 3, 5 and 6 open their detail screens. Any other type, including 4, does nothing
     * on tap.
     */
    private void onClickRelated(int type, String objectId) {
        switch (type) {
            case 1:
                //公告
                ProjectInvokeHelper.openReportDetail(mContext, objectId);
                break;
            case 2:
                //外勤
                ProjectInvokeHelper.openOutdoorDetail(mContext, objectId);
                break;
            case 3:
                //日程
                ProjectInvokeHelper.openScheduleDetail(mContext, objectId);
                break;
            case 5:
                //自定义
                ProjectInvokeHelper.openCustomerDetail(mContext, objectId);
                break;
            case 6:
                //合同
                ProjectInvokeHelper.openContractDetail(mContext, objectId);
                break;
        }
    }

    /**
     * 根据关联类型返回不同的背景色
     */
    private @ColorRes
    int getBgColorByType(int type, String valueType) {
        // Type 1 and any unknown type share the report colour. For type 6 a valueType of "1" picks
        // color_2cb694 and anything else, including null, picks color_ff6324, because
        // TextUtils.equals accepts null.
        int res;

        switch (type) {
            case 2:
                //外勤
                res = R.color.project_relation_field_tag;
                break;
            case 3:
                //日程
                res = R.color.project_relation_schedule_tag;
                break;
            case 4:
                //审批
                res = R.color.project_relation_approval_tag;
                break;
            case 5:
                //自定义
                res = R.color.project_relation_custom_tag;
                break;
            case 6:
                //合同,区分付款与收款
                res = TextUtils.equals(valueType, "1") ? R.color.color_2cb694 : R.color.color_ff6324;
                break;
            case 1:
                //日常文案和公告相同
            default:
                res = R.color.project_relation_report_tag;
                break;
        }

        return res;
    }

    /**
     * 关联详情的文案描述
     */
    private String getDesByType(int relatedType, String valueType) {
        // Type 6 fills the contract string with the payment title when valueType is "1" and with
        // the receive title otherwise. Unknown types return an empty string.
        switch (relatedType) {
            case 1:
                return mContext.getString(R.string.project_relation_report);
            case 2:
                return mContext.getString(R.string.project_relation_field);
            case 3:
                return mContext.getString(R.string.project_relation_schedule);
            case 4:
                return mContext.getString(R.string.project_relation_approval);
            case 5:
                return mContext.getString(R.string.project_relation_custom);
            case 6:
                // 1 为付款,其余为收款
                return mContext.getString(R.string.project_relation_contract,
                        TextUtils.equals(valueType, "1") ?
                                mContext.getString(R.string.contract_payment_title) :
                                mContext.getString(R.string.contract_receive_title));
            default:
                return "";
        }
    }

    /**
     * 关联标签文字
     */
    private String getTypeNameByType(int relatedType) {
        // The empty string for unknown types tells setRelationItem to leave the tag text
        // unchanged.
        switch (relatedType) {
            case 1:
                return mContext.getString(R.string.work_notice);
            case 2:
                return mContext.getString(R.string.work_outside);
            case 3:
                return mContext.getString(R.string.work_schedule);
            case 4:
                return mContext.getString(R.string.plus_approval);
            case 5:
                return mContext.getString(R.string.project_custom);
            case 6:
                return mContext.getString(R.string.contract_title);
            default:
                return "";
        }
    }


    /**
     * Compares through Account.isCurrentUserId, not the stored mUserID. A null or empty list gives
     * false.
     */
    private boolean isLikedByMe(List<BasicDetailModel.Liker> likerList) {
        int count = likerList == null ? 0 : likerList.size();
        for (int i = 0; i < count; i++) {
            String userId = likerList.get(i).createdById;
            if (Account.getInstance().isCurrentUserId(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * newAttachments holds the file attachments counted in the attachment text.
     */
    private boolean hasAttachments(ProjectPost post) {
        return post.newAttachments != null && !post.newAttachments.isEmpty();
    }

    /**
     * attachments holds the image URLs passed to ImageUtil.buildUrl and the image grid.
     */
    private boolean hasImages(ProjectPost post) {
        return post.attachments != null && post.attachments.length > 0;
    }

    /**
     * Made once per inflated post row and kept in the row's tag, so rebinding skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        public SimpleDraweeView avatar; // 头像
        public TextView userName; // 用户名
        public TextView createTime; // 发布时间
        public TextView content; // 内容
        public TextView praiseCount; //点赞数量
        public View praiseBtn; //点赞按钮
        public ImageView praiseIcon; // 点赞图标
        public TextView commentCount; //回复数量
        public SimpleDraweeView singleImage; //单图
        public ImageGridView contentImageGrid; // 多图
        public TextView attachmentDesc; //附件数量描述
        public TextView helpTitle; //协助标题

        /**
         * Must run on every newly inflated post row, because setPostInfo reads the tag back from
         * recycled rows.
         */
        public static ViewHolder bind(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.photoView);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.username);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.creatTime);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.praiseCount = (TextView) convertView.findViewById(R.id.praiseCount);
            viewHolder.praiseBtn = convertView.findViewById(R.id.praise_btn);
            viewHolder.praiseIcon = (ImageView) convertView.findViewById(R.id.praise_icon);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
            viewHolder.singleImage = (SimpleDraweeView) convertView.findViewById(R.id.single_image);
            viewHolder.contentImageGrid = (ImageGridView) convertView.findViewById(R.id.content_image_grid);
            viewHolder.attachmentDesc = (TextView) convertView.findViewById(R.id.main_att_desc);
            viewHolder.helpTitle = (TextView) convertView.findViewById(R.id.helpTitle);
            convertView.setTag(viewHolder);
            return viewHolder;
        }
    }

    /**
     * Holder for system rows, made once per inflated row and read back from its tag.
     */
    private static class ComentViewHodler {
        public TextView title; //标题
        public TextView rightDate; //右侧时间
        public TextView bottomDate; //下方时间(里程碑)
        public TextView oldDesc; //旧描述
        public TextView newDesc; //新描述

        public static ComentViewHodler bind(View convertView) {
            ComentViewHodler viewHolder = new ComentViewHodler();
            viewHolder.title = (TextView) convertView.findViewById(R.id.titleStr);
            viewHolder.rightDate = (TextView) convertView.findViewById(R.id.right_date);
            viewHolder.bottomDate = (TextView) convertView.findViewById(R.id.bottom_date);
            viewHolder.oldDesc = (TextView) convertView.findViewById(R.id.old_desc);
            viewHolder.newDesc = (TextView) convertView.findViewById(R.id.new_desc);
            convertView.setTag(viewHolder);
            return viewHolder;
        }
    }

    /**
     * Holder for relation rows, made once per inflated row and read back from its tag.
     */
    private static class RelationViewHodler {
        public SimpleDraweeView avatar; // 头像
        public TextView userName; // 用户名
        public TextView createTime; // 发布时间
        public TextView content; // 标题
        public TextView relationTag; //关联类型标签
        public TextView relationContent; //关联内容描述
        public TextView helpTitle; //关联分类标题

        public static RelationViewHodler bind(View convertView) {
            RelationViewHodler viewHolder = new RelationViewHodler();
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.photoView);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.username);
            viewHolder.helpTitle = (TextView) convertView.findViewById(R.id.helpTitle);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.creatTime);
            viewHolder.relationTag = (TextView) convertView.findViewById(R.id.relation_tag);
            viewHolder.relationContent = (TextView) convertView.findViewById(R.id.relation_content);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
            return viewHolder;
        }
    }

    /**
     * May hold null entries: getItemViewType maps them to TYPE_COMMETN, and each builder returns
     * the row without binding.
     */
    private List<ProjectPost> mPosts = new ArrayList<>();
    /**
     * Typed as Activity because startActivityForResult and the detail launches need it.
     */
    private Activity mContext;
    /**
     * Compared against liker ids when the like callback removes the user's entries.
     */
    private String mUserID;
    private final LayoutInflater mInflater;
}
