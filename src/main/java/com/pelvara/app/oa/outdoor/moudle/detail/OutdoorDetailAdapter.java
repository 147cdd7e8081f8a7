/*
 * Adapts an in-memory list of Comment objects to a ListView-style BaseAdapter, reusing rows
 * through a ViewHolder stored as each row view's tag. setAllComments is the only method here that
 * writes the list. getView reads one comment, builds its display text and attaches three listeners
 * on every bind, each of which captures that bind's Comment. A tap on the text looks up
 * commentToId in the same list with findComment, so the scroll only happens when the replied
 * comment is loaded and a ScollerCall is set; otherwise the tap acts like a row tap. Both
 * callbacks are optional and are checked only when a listener fires, so they may be set at any
 * time.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments under an outdoor detail, one row each (avatar, name, time, text). A reply shows
 * "回复 name:" before its text; tapping that prefix asks the ScollerCall to scroll to the comment
 * replied to. A tap on a row reports onCommentClick, a long press onCommentLongClick.
 */
public class OutdoorDetailAdapter extends BaseAdapter {

    /**
     * Receives the comment being replied to and its index in the adapter's list, looked up with
     * indexOf at the moment of the tap.
     */
    public interface ScollerCall {
        void scrollTo(Comment comment, int pos);
    }

    /**
     * One listener handles both a plain tap and a long press on a row.
     */
    public interface OnCommentClickListener {
        void onCommentClick(Comment data);

        /**
         * Also receives the pressed row view, not just the comment.
         */
        void onCommentLongClick(View v, Comment data);
    }

    private final LayoutInflater inflater;
    /**
     * Filled only by copying elements in setAllComments, so later changes to the caller's list do
     * not show up here.
     */
    private final List<Comment> allComments = new ArrayList<>();
    private ScollerCall scollerCall;
    private OnCommentClickListener onCommentClickListener;

    public OutdoorDetailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the shown comments with a copy of list; null empties it.
     */
    public void setAllComments(List<Comment> list) {
        allComments.clear();
        if (list != null) {
            allComments.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it skip
     * notifyDataSetChanged.
     */
    public List<Comment> getAllComments() {
        return allComments;
    }

    public void setScollerCall(ScollerCall scollerCall) {
        this.scollerCall = scollerCall;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.onCommentClickListener = listener;
    }

    @Override
    public int getCount() {
        return allComments.size();
    }

    @Override
    public Comment getItem(int position) {
        return allComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id belongs to a position, not to a comment, and can point
        // at a different comment after setAllComments.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available; otherwise its tag already holds
        // the ViewHolder created in this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_item, parent, false);
            holder = new ViewHolder();
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.photoView);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.createTime = (TextView) convertView.findViewById(R.id.creatTime);
            holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment comment = getItem(position);
        // Both branches set the avatar and the name, so a recycled row never keeps the previous
        // author; with no author info a fixed fallback name is shown.
        if (comment.createdByIdInfo != null) {
            holder.photo.setImageURI(ImageUtil.buildUrl(comment.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.username.setText(comment.createdByIdInfo.fullname);
        } else {
            holder.photo.setImageURI("");
            holder.username.setText("佚名");
        }
        holder.createTime.setText(DateUtils.formatSmartTime(comment.createdAt));
        // Null content becomes empty so the reply prefix can still be built; e.g. content "ok"
        // replying to fullname "Li" becomes "回复 Li: ok".
        String content = comment.content == null ? "" : comment.content;
        if (comment.replyToIdInfo != null && !TextUtils.isEmpty(comment.replyToIdInfo.fullname)) {
            content = "回复 " + comment.replyToIdInfo.fullname + ": " + content;
        }
        // Hidden only when there is neither content nor a reply prefix, and made visible again
        // otherwise, because a recycled row may have been hidden.
        holder.commentContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        holder.commentContent.setText(content);
        // Reset on every bind so the captured comment matches the row's current position. Because
        // this view handles its own click, a tap on the text does not also trigger the row
        // listener below.
        holder.commentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comment replied = findComment(comment.commentToId);
                if (replied != null && scollerCall != null) {
                    // The index reflects the list as it is at tap time, not at bind time.
                    scollerCall.scrollTo(replied, allComments.indexOf(replied));
                } else if (onCommentClickListener != null) {
                    onCommentClickListener.onCommentClick(comment);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommentClickListener != null) {
                    onCommentClickListener.onCommentClick(comment);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a listener took the long press, so without one the event
                // is left unconsumed.
                if (onCommentClickListener != null) {
                    onCommentClickListener.onCommentLongClick(v, comment);
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Linear search by id. A null or empty id matches nothing, and if ids repeat, the first match
     * in list order wins.
     */
    private Comment findComment(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (Comment c : allComments) {
            if (TextUtils.equals(c.id, id)) {
                return c;
            }
        }
        return null;
    }

    static class ViewHolder {
        SimpleDraweeView photo;
        TextView username;
        TextView createTime;
        TextView commentContent;
    }
}
