/*
 * Shows the users of an audio call as tiles, with a join tile first when showJoin is true. The
 * join tile takes adapter position 0, so each user tile sits one position after its index in
 * users. bindPosition undoes that shift before reading the list. Each user tile shows the
 * contact's avatar and name from ContactDoc, a status label and tint, and a mute mark. Taps on the
 * join tile and on avatars go to the OnClickListener, and setUsers swaps the list and redraws
 * every tile.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.List;

public class AudioChannelUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AgoraUser> users;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; decides whether position 0 is the join tile and whether counts and
     * positions shift by one.
     */
    private boolean showJoin;
    private AudioChannelUserAdapter.OnClickListener listener;

    public AudioChannelUserAdapter(Activity context, List<AgoraUser> users, boolean showJoin) {
        this.users = users;
        this.showJoin = showJoin;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.agora_user_audio_join, parent, false);
            return new JoinViewHolder(view);
        }
        View view = inflater.inflate(R.layout.agora_user_audio_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the join tile and 1 a user tile; only position 0 can be the join tile.
        return (showJoin && position == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof JoinViewHolder) {
            ((JoinViewHolder) holder).bindJoin();
        } else {
            ((UserViewHolder) holder).bindPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        // Three users with showJoin give 4 rows; a null list gives 1 row (the join tile alone)
        // with showJoin and 0 without.
        if(showJoin) {
            return users != null ? users.size() + 1 : 1;
        }else{
            return users != null ? users.size() : 0;
        }
    }

    public void setUsers(List<AgoraUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void setListener(AudioChannelUserAdapter.OnClickListener listener) {
        this.listener = listener;
    }

    public class JoinViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_audio_user_join) ImageView iv_join;

        public JoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindJoin() {
            iv_join.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onJoinClick(v);
                    }
                }
            });
        }

    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_audio_user_avatar) SimpleDraweeView iv_avatar;
        @BindView(R.id.tv_audio_user_name) TextView tv_name;
        @BindView(R.id.tv_audio_calling) TextView tv_status;
        @BindView(R.id.iv_audio_mute) ImageView iv_mute;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindPosition(int position) {
            if (showJoin) {
                // With showJoin, adapter position 3 maps to users index 2.
                position--;
            }
            final AgoraUser user = users.get(position);
            // index is the position in users, not the adapter position, and is what onAvatarClick
            // receives.
            final int index = position;
            Contact contact = ContactDoc.getInstance().getContact(user.getUserId());
            if (contact != null) {
                iv_avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                tv_name.setText(contact.getFullName());
            }

            iv_avatar.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onAvatarClick(v, index, user.getUserId());
                    }
                }
            });

            int status = user.getStatus();
            // Status 1 (labelled 呼叫中) and 6 (离线) show the label and apply the same color filter to
            // the avatar; any other status hides the label and clears the filter with 0, so a
            // recycled tile keeps no tint.
            if (status == 1) {
                tv_status.setText("呼叫中");
                tv_status.setVisibility(View.VISIBLE);
                iv_avatar.setColorFilter(0xB200C0FE);
            } else if (status == 6) {
                tv_status.setText("离线");
                tv_status.setVisibility(View.VISIBLE);
                iv_avatar.setColorFilter(0xB200C0FE);
            } else {
                tv_status.setVisibility(View.GONE);
                iv_avatar.setColorFilter(0);
            }
            // The mute mark is set from isMuteAudio on every bind, so a recycled tile keeps no
            // mark from its last user.
            if (user.isMuteAudio()) {
                iv_mute.setVisibility(View.VISIBLE);
            } else {
                iv_mute.setVisibility(View.GONE);
            }
        }
    }

    public interface OnClickListener {

        void onJoinClick(View view);

        void onAvatarClick(View view, int position, long userId);
    }
}
