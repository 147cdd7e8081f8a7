/*
 * Lists the current call's guests, minus the owner, as a single-choice list, and getSelectedUserId
 * reports the chosen user id. loadUsers rebuilds the rows from ChannelManager's guests in the
 * constructor and in refresh. It marks the row whose id equals selectedUserId, so the choice
 * survives a refresh. Tapping a row selects it, clears and redraws the previously selected row,
 * and then records the new id. Each row also shows a status label and colors taken from the user's
 * status code.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AgoraConfirmUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater layoutInflater;
    private ChannelManager channelManager;
    private List<Data> users;

    /**
     * Stays 0 until a row is tapped. The value is kept across refresh calls and used to mark the
     * matching row when rows are rebuilt.
     */
    private long selectedUserId;

    public AgoraConfirmUserAdapter(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        channelManager = ChannelManager.getInstance();

        loadUsers();
    }

    public void refresh() {
        loadUsers();
        notifyDataSetChanged();
    }

    private void loadUsers() {
        users = new ArrayList<>();

        // Row order follows the iteration order of the guests map's values.
        Collection<AgoraUser> allGuests = channelManager.getGuests().values();
        for (AgoraUser user : allGuests) {
            // The channel owner is never listed, so the owner cannot be chosen.
            if (user.getUserId() != channelManager.getOwnerId()) {
                users.add(new Data(selectedUserId == user.getUserId(), user));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.agora_manager_user_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Data data = users.get(position);
        ((UserViewHolder) holder).bind(data);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the list is null; otherwise returns the row count.
        return users == null ? 0 : users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.check)
        CheckBox cb_check;
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.department)
        TextView department;
        @BindView(R.id.remove)
        ImageView remove;
        @BindView(R.id.status)
        TextView status;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final Data item) {
            // The checkbox is always drawn checked; selection is shown only by whether it is
            // visible (set below).
            cb_check.setChecked(true);
            remove.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row is updated directly without notifying the adapter; only the
                    // rows being cleared are redrawn.
                    item.selected = true;
                    cb_check.setVisibility(View.VISIBLE);

                    // clear the previous selection
                    for (int i = 0; i < users.size(); i++) {
                        Data data = users.get(i);
                        if (data != item && selectedUserId == data.user.getUserId()) {
                            data.selected = false;
                            notifyItemChanged(i);
                        }
                    }

                    selectedUserId = item.user.getUserId();
                }
            });
            cb_check.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            Contact contact = item.user.getContact();
            AgoraUser agoraUser = item.user;
            avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            String paths = AgoraUtils.getDepartPaths(contact.getId());
            // An empty department path is shown as "无" (none).
            if (TextUtils.isEmpty(paths)) paths = "无";
            department.setText(paths);
            // Colors are reset on every bind because holders are recycled; without the reset, a
            // gray offline row would carry over to another user.
            name.setTextColor(Color.parseColor("#666666"));
            department.setTextColor(Color.parseColor("#666666"));
            // Status 1 shows "calling", 6 shows "offline" and grays the text, 2 shows "declined",
            // and any other value hides the label.
            if (agoraUser.getStatus() == 1) {
                status.setVisibility(View.VISIBLE);
                status.setText("呼叫中");
            } else if (agoraUser.getStatus() == 6) {
                status.setVisibility(View.VISIBLE);
                status.setText("离线");
                name.setTextColor(Color.parseColor("#B3B3B3"));
                department.setTextColor(Color.parseColor("#B3B3B3"));
            } else if (agoraUser.getStatus() == 2) {
                status.setVisibility(View.VISIBLE);
                status.setText("拒接");
            } else {
                status.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pairs a guest with a selected flag; the flag decides whether the checkbox is visible when
     * the row is bound.
     */
    public class Data {
        AgoraUser user;
        boolean selected;

        public Data(boolean selected, AgoraUser user) {
            this.selected = selected;
            this.user = user;
        }
    }

    public long getSelectedUserId() {
        return selectedUserId;
    }
}
