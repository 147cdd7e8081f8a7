/*
 * Handles long presses on rows of a comment list. It builds a popup menu holding copy and/or
 * delete entries, depending on whether the pressed comment has text and was written by the
 * signed-in account. Delete first shows a confirmation dialog, then sends a REST delete. On
 * success, or when the server reports the comment already gone, it drops the comment from the list
 * passed to the constructor. It then writes that list back to ActivitiesDetailManager, or deletes
 * the stored detail when the list is now empty, and hands a copy to the optional
 * UIRefreshListener.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentOptionListener implements AdapterView.OnItemLongClickListener {

    private UIRefreshListener refreshListener;
    private String objectId;
    private Context context;
    /**
     * The same list object the caller passed in, so removals here also change the caller's list.
     */
    private List<Comment> comments;
    private MyPopupMenu popupMenu;
    private String commentType;

    /**
     * Creates the popup once; each long press clears it and refills it rather than making a new
     * one.
     */
    public CommentOptionListener(Context context, String objectId, String commentType, List<Comment> comments) {
        this.context = context;
        this.objectId = objectId;
        this.comments = comments;
        this.commentType = commentType;
        popupMenu = new MyPopupMenu(this.context);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View itemView, int position, long id) {
        // Rows whose root view is a TextView are not handled here; returning false leaves the long
        // press unconsumed.
        if (itemView instanceof TextView) {
            return false;
        }
        final Comment comment = (Comment) parent.getAdapter().getItem(position);
        // Only adapter rows of view type 0 are comment rows that get a menu.
        if (parent.getAdapter().getItemViewType(position) != 0) {
            return false;
        }
        //show popup menu
        if (popupMenu == null) {
            return false;
        }
        popupMenu.clearItems();
        // The author sees delete, plus copy when there is text; anyone else sees only copy.
        if (comment.createdByIdInfo != null && TextUtils.equals(comment.createdByIdInfo.id, Account.getInstance().getUserId())) {
            if (!TextUtils.isEmpty(comment.content)) {
                popupMenu.addItem(new MyPopupMenuItem(100, context.getResources().getString(R.string.message_action_copy)));
                popupMenu.addItem(new MyPopupMenuItem(101, context.getResources().getString(R.string.message_action_delete)));
            } else {
                popupMenu.addItem(new MyPopupMenuItem(101, context.getResources().getString(R.string.message_action_delete)));
            }
        } else {
            if (!TextUtils.isEmpty(comment.content)) {
                popupMenu.addItem(new MyPopupMenuItem(100, context.getResources().getString(R.string.message_action_copy)));
            } else {
                // Someone else's comment with no text offers nothing, so the press is consumed
                // without showing a menu.
                return true;
            }
        }

        if (popupMenu != null) {
            popupMenu.setOnMenuItemClickListener(new MyPopupMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(MyPopupMenu menu, int itemId) {
                    // Item ids 101 and 100 match the delete and copy entries added above.
                    if (itemId == 101) {
                        showDeleteConfirm(comment);
                    } else if (itemId == 100) {
                        // Copies the text as displayed in the row's comment_content view, not the
                        // raw comment.content field.
                        TextView contentView = (TextView) itemView.findViewById(R.id.comment_content);
                        if (contentView != null) {
                            Utils.copyToClipboard(contentView.getText().toString());
                        } else {
                            PelvaraLog.warn(CommentOptionListener.class.getSimpleName(), "something wrong when coping comment content to the clipboard");
                        }
                    }
                }
            });
            popupMenu.showAboveAnchor(itemView);
        }
        return true;
    }

    public void showDeleteConfirm(final Comment comment) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // The word placed into the ensure_delete_reply text is the first literal, unless the
        // comment has no replyToIdInfo and commentType parses to 103 or 107, in which case the
        // second literal is used.
        String tipInfo = "回复";
        if (comment.replyToIdInfo == null
                && (103 == StringUtils.toInt(commentType) || 107 == StringUtils.toInt(commentType))) {
            tipInfo = "评论";
        }
        builder
                .content(String.format(context.getResources().getString(R.string.ensure_delete_reply), tipInfo))
                .positiveText(context.getResources().getString(R.string.okay_action))
                .negativeText(context.getResources().getString(R.string.cancel_action))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteComment(comment);
                    }
                }).build().show();
    }

    private void deleteComment(final Comment comment) {
        // Picks the progress indicator by context type; the callbacks below dismiss the matching
        // one.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog(context.getResources().getString(R.string.please_wait));
        } else if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
        // Issues a DELETE on "comments/<id>" with no parameters; the result arrives in one of the
        // two callbacks.
        PelvaraRestClient.delete(
                context,
                "comments/" + comment.id,
                null,
                null,
                new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errCode, String msg) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        } else if (context instanceof RootActivity) {
                            ((RootActivity) context).dismissLoading();
                        }
                        // Error code 40012 is handled like success: the user is told it was
                        // already deleted and the local copy is removed too.
                        if ("40012".equals(errCode)) { //已经被删除了
                            Toast.makeText(context, R.string.already_delete, Toast.LENGTH_SHORT).show();
                            removeComment(comment);
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        } else if (context instanceof RootActivity) {
                            ((RootActivity) context).dismissLoading();
                        }
                        Toast.makeText(context, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                        removeComment(comment);
                    }
                }
        );
    }

    /**
     * Keeps the local store in step with the in-memory list. Any exception is only logged, so a
     * failed store update leaves the list changed but no refresh call made.
     */
    private void removeComment(Comment comment) {
        try {
            comments.remove(comment);
            // An empty list deletes the whole stored detail for objectId instead of saving an
            // empty comment array.
            if (comments.isEmpty()) { //如果集合为空,则整个activitiesdetail 都删除掉
                ActivitiesDetailManager.getInstance().deleteDetail(objectId, comment.objectType);
            } else {
                ActivitiesDetailManager.getInstance().updateComments(objectId, comment.objectType, Convert.toJson(comments));
            }
            if (refreshListener != null) {
                // The listener gets a fresh copy, so changes it makes cannot alter this listener's
                // list.
                refreshListener.onRefresh(new ArrayList<>(comments));
            }
        } catch (Exception e) {
            PelvaraLog.error(CommentOptionListener.class.getSimpleName(), e.toString());
        }
    }

    public void setUIRefreshListener(UIRefreshListener listener) {
        refreshListener = listener;
    }

    public interface UIRefreshListener {
        void onRefresh(List<Comment> comments);
    }
}
