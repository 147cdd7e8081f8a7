/*
 * Shows a list of user ids as selectable tiles with avatar and name, optionally with a join tile
 * fixed at position 0. Adapter positions map to userIds indices by subtracting one when the join
 * tile is shown. setUserIds replaces the list and redraws every row. Clicks on either tile type
 * are forwarded to the OnClickListener set by setClickListener.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.List;

/**
 * 视频聊天选择人界面适配器
 */
public class VideoSelectUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_JOIN = 0;
    private final int TYPE_USER = 1;

    /**
     * Kept as passed in. A null list yields zero user rows.
     */
    private List<Long> userIds;
    private OnClickListener clickListener;
    private boolean showJoin;

    private LayoutInflater inflater;

    public VideoSelectUserAdapter(Activity activity, List<Long> userIds, boolean showJoin) {
        this.userIds = userIds;
        this.showJoin = showJoin;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_JOIN) {
            return new JoinViewHolder(inflater.inflate(R.layout.agora_select_user_join, parent, false));
        } else {
            return new UserViewHolder(inflater.inflate(R.layout.agora_select_user_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the join tile, and only when showJoin is set.
        if (showJoin && position == 0) {
            return TYPE_JOIN;
        }
        return TYPE_USER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof JoinViewHolder) {
            ((JoinViewHolder) holder).bindJoin();
        } else {
            ((UserViewHolder) holder).bindUser(position);
        }
    }

    @Override
    public int getItemCount() {
        // The join tile adds one row. For example, 4 ids give 5 rows, and a null list with
        // showJoin still gives 1.
        if (showJoin) {
            return userIds != null ? userIds.size() + 1 : 1;
        } else {
            return userIds != null ? userIds.size() : 0;
        }
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
        // Rebinds every row with no change animation, because no diff is computed.
        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class JoinViewHolder extends RecyclerView.ViewHolder {

        public JoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * clickListener is read at click time, so setting it after binding still works.
         */
        public void bindJoin() {
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (clickListener != null) {
                        clickListener.onJoinClick(view);
                    }
                }
            });
        }

    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        SimpleDraweeView iv_avatar;
        @BindView(R.id.tv_name)
        TextView tv_name;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Converts the adapter position to a list index. With showJoin true, position 3 reads
         * userIds index 2.
         */
        public void bindUser(final int position) {
            final int pos;
            if (showJoin) {
                pos = position - 1;
            } else {
                pos = position;
            }
            final long userId = userIds.get(pos);
            Contact contact = ContactDoc.getInstance().getContact(userId);
            // If no contact is found, the avatar and name are cleared.
            if (contact != null) {
                iv_avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                tv_name.setText(contact.getFullName());
            } else {
                iv_avatar.setImageURI((Uri) null);
                tv_name.setText("");
            }
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (clickListener != null) {
                        // The callback gets the index into userIds, not the adapter position.
                        clickListener.onUserClick(view, pos, userId);
                    }
                }
            });
        }

    }

    public interface OnClickListener {

        void onJoinClick(View view);

        void onUserClick(View view, int position, long userId);

    }

}
