package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentOptionListener;
import com.pelvara.app.oa.comment.MyPopupMenu;
import com.pelvara.app.oa.comment.MyPopupMenuItem;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * Long press on a comment of an outdoor detail: the author may copy or delete it, others may copy
 * it when it has text. A delete goes through CommentOptionListener, which removes the comment from
 * the list and the cache and reports the remaining comments to the UIRefreshListener.
 */
public class CommentLongClicklistener {

    private static final int MENU_COPY = 100;
    private static final int MENU_DELETE = 101;

    private final Context context;
    private final String objectId;
    private final String objectType;
    private final MyPopupMenu popupMenu;
    private UIRefreshListener refreshListener;

    public CommentLongClicklistener(Context context, String objectId, String objectType) {
        this.context = context;
        this.objectId = objectId;
        this.objectType = objectType;
        this.popupMenu = new MyPopupMenu(context);
    }

    /**
     * Shows the menu for comment under anchor; allComments is the list shown, from which a deleted
     * comment is removed.
     */
    public void show(View anchor, final List<Comment> allComments, final Comment comment) {
        if (comment == null) {
            return;
        }
        popupMenu.clearItems();
        boolean isAuthor = comment.createdByIdInfo != null
                && TextUtils.equals(comment.createdByIdInfo.id, Account.getInstance().getUserId());
        if (!TextUtils.isEmpty(comment.content)) {
            popupMenu.addItem(new MyPopupMenuItem(MENU_COPY, context.getResources().getString(R.string.message_action_copy)));
        }
        if (isAuthor) {
            popupMenu.addItem(new MyPopupMenuItem(MENU_DELETE, context.getResources().getString(R.string.message_action_delete)));
        }
        if (!isAuthor && TextUtils.isEmpty(comment.content)) {
            return;
        }
        popupMenu.setOnMenuItemClickListener(new MyPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MyPopupMenu menu, int itemId) {
                if (itemId == MENU_COPY) {
                    Utils.copyToClipboard(comment.content);
                } else if (itemId == MENU_DELETE) {
                    CommentOptionListener deleter = new CommentOptionListener(context, objectId, objectType, allComments);
                    deleter.setUIRefreshListener(new CommentOptionListener.UIRefreshListener() {
                        @Override
                        public void onRefresh(List<Comment> comments) {
                            if (refreshListener != null) {
                                refreshListener.onRefresh(comments);
                            }
                        }
                    });
                    deleter.showDeleteConfirm(comment);
                }
            }
        });
        popupMenu.showAboveAnchor(anchor);
    }

    public void setUIRefreshListener(UIRefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface UIRefreshListener {
        void onRefresh(List<Comment> allcomments);
    }
}
