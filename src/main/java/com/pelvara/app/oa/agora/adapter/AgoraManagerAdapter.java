/*
 * Flattens the channel's guests and audiences from ChannelManager into one list of rows and shows
 * it in a RecyclerView. Each section is a title row followed by either user rows or a placeholder
 * row. Each row is a Data whose type is also its view type, and whose checked flag holds the
 * selection while edit mode is on. Actions on a user row (move to audience or guest, remove, mute)
 * go to the OnClickListener with that user's id, as does each new selection count. Rows are built
 * only in the constructor and in refresh, so channel changes appear only after refresh, which also
 * clears every selection.
 */
package com.pelvara.app.oa.agora.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 会议管理适配器
 */
public class AgoraManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order: guest title, guest rows or placeholder, audience title, audience rows
     * or placeholder; buildItems replaces the whole list.
     */
    private LayoutInflater inflater;
    private List<Data> items;

    private final ChannelManager channelManager;
    /**
     * When true, user rows show a checkbox and a tap on the row toggles its selection; setEditMode
     * rebinds every row but leaves the checked flags as they are.
     */
    private boolean editMode;
    private OnClickListener listener;

    public AgoraManagerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        channelManager = ChannelManager.getInstance();
        buildItems();
    }

    /**
     * New Data rows start unchecked, so the count sent to the listener here is always 0 and any
     * earlier selection is lost.
     */
    public void refresh() {
        buildItems();
        if (listener != null) {
            listener.onSelectionChanged(getSelectedUserIds().size());
        }
        notifyDataSetChanged();
    }

    private void buildItems() {
        items = new ArrayList<>();
        items.add(new Data(Data.TITLE, "参会嘉宾"));
        //添加入会嘉宾
        Collection<AgoraUser> guests = channelManager.getGuests().values();
        // One guest or none gives the placeholder row; otherwise each guest except the one whose
        // id equals the owner id gets a row, so guests {owner, 5, 9} give rows for 5 and 9.
        if (guests.size() <= 1) {
            items.add(new Data(Data.EMPTY, "暂无参会嘉宾"));
        } else {
            //去除主持人用户
            for (AgoraUser user : guests) {
                if(user.getUserId() != channelManager.getOwnerId()){
                    items.add(new Data(Data.GUEST, user));
                }
            }
        }
        items.add(new Data(Data.TITLE, "参会观众"));
        //添加入会观众
        Collection<AgoraUser> audiences = channelManager.getAudiences().values();
        // No owner is filtered here, so a single audience member already gets its own row.
        if (audiences.size() == 0) {
            items.add(new Data(Data.EMPTY, "暂无参会观众"));
        } else {
            for (AgoraUser user : audiences) {
                items.add(new Data(Data.AUDIENCE, user));
            }
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Marks only user rows; title and placeholder rows stay unchecked, which keeps
     * getSelectedUserIds from reading their null user.
     */
    public void selectAll() {
        for (Data data : items) {
            if (data.type == Data.GUEST || data.type == Data.AUDIENCE) {
                data.checked = true;
            }
        }
        if (listener != null) {
            listener.onSelectionChanged(getSelectedUserIds().size());
        }
        notifyDataSetChanged();
    }

    /**
     * Collects ids of checked rows in display order, guests before audiences; only user rows can
     * become checked (by selectAll or a tap in edit mode), so data.user is set on every row read
     * here.
     */
    public List<Long> getSelectedUserIds() {
        List<Long> ids = new ArrayList<>();
        for (Data data : items) {
            if (data.checked) {
                ids.add(data.user.getUserId());
            }
        }
        return ids;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // GUEST and AUDIENCE both reach the user layout below; UserViewHolder tells them apart
        // from data.type at bind time.
        if (viewType == Data.TITLE) {
            View view = inflater.inflate(R.layout.agora_manager_title_item, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == Data.EMPTY) {
            View view = inflater.inflate(R.layout.agora_manager_empty_item, parent, false);
            return new EmptyViewHolder(view);
        }
        View view = inflater.inflate(R.layout.agora_manager_user_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Data data = items.get(position);
        if (getItemViewType(position) == Data.TITLE) {
            ((TitleViewHolder) holder).bindData(data);
        } else if (getItemViewType(position) == Data.EMPTY) {
            ((EmptyViewHolder) holder).bindData(data);
        } else {
            ((UserViewHolder) holder).bindData(data);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title) TextView title;

        private TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(Data data) {
            title.setText(data.title);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.msg) TextView msg;

        private EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(Data data) {
            msg.setText(data.title);
        }
    }

    /**
     * Inner rather than static because binding reads the adapter's editMode and listener and calls
     * getSelectedUserIds.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.check) CheckBox cb_check;
        @BindView(R.id.avatar) SimpleDraweeView avatar;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.department) TextView department;
        @BindView(R.id.toAudience) ImageView toAudience;
        @BindView(R.id.toGuest) ImageView toGuest;
        @BindView(R.id.remove) ImageView remove;
        @BindView(R.id.mute) ImageView mute;
        @BindView(R.id.status) TextView status;


        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(final Data data) {
            ((RelativeLayout)itemView).setLayoutTransition(new LayoutTransition());
            // The cast above needs the user layout's root to be a RelativeLayout, and the new
            // LayoutTransition animates its children appearing and disappearing; holders are
            // recycled, so the checkbox state and the row click listener are set or cleared on
            // every bind.
            if (editMode) {
                cb_check.setVisibility(View.VISIBLE);
                cb_check.setChecked(data.checked);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new state is the inverse of what the box shows and is stored in
                        // data.checked, so it survives recycling and is what getSelectedUserIds
                        // sees; the box only mirrors it.
                        data.checked = !cb_check.isChecked();
                        cb_check.setChecked(data.checked);
                        if (listener != null) {
                            listener.onSelectionChanged(getSelectedUserIds().size());
                        }
                    }
                });
            } else {
                cb_check.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            }
            cb_check.setVisibility(editMode ? View.VISIBLE : View.GONE);

            final AgoraUser user = data.user;
            final Contact contact = user.getContact();
            avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());

            String departName = AgoraUtils.getDepartPaths(contact.getId());
            // A null or empty department path is shown as 无.
            departName = TextUtils.isEmpty(departName) ? "无" : departName;
            department.setText(departName);

            // Guest rows offer move-to-audience and audience rows move-to-guest; each click
            // listener captures the user bound here, so it reports that user's id.
            if (data.type == Data.GUEST) {
                toGuest.setVisibility(View.GONE);
                toAudience.setVisibility(View.VISIBLE);
                toAudience.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onToAudienceClick(v, user.getUserId());
                        }
                    }
                });
                // The mute button appears only for a guest whose status is 3, its selected state
                // mirrors isMuteAudio, and the listener decides what a click does.
                if(user.getStatus() == 3){
                    mute.setVisibility(View.VISIBLE);
                    mute.setSelected(user.isMuteAudio());
                    mute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null){
                                listener.onMuteClick(v,user.getUserId());
                            }
                        }
                    });
                }else{
                    mute.setVisibility(View.GONE);
                }

            } else if (data.type == Data.AUDIENCE) {
                // Audience rows never show the mute button.
                mute.setVisibility(View.GONE);
                toAudience.setVisibility(View.GONE);
                toGuest.setVisibility(View.VISIBLE);
                toGuest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onToGuestClick(v, user.getUserId());
                        }
                    }
                });
            }
            // Remove is wired for both guest and audience rows.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemoveClick(v, user.getUserId());
                    }
                }
            });
            //显示状态，离线用户字体变灰
            name.setTextColor(Color.parseColor("#666666"));
            department.setTextColor(Color.parseColor("#666666"));
            // Both texts were reset to #666666 just above, so only status 6 changes them to the
            // lighter grey; without the reset a holder last bound to an offline user would keep
            // the light text. Status 1 and 2 only show a label, and any other status hides it.
            if(user.getStatus() == 1){
                status.setVisibility(View.VISIBLE);
                status.setText("呼叫中");
            }else if(user.getStatus() == 6){
                status.setVisibility(View.VISIBLE);
                status.setText("离线");
                name.setTextColor(Color.parseColor("#B3B3B3"));
                department.setTextColor(Color.parseColor("#B3B3B3"));
            }else if(user.getStatus() == 2){
                status.setVisibility(View.VISIBLE);
                status.setText("拒接");
            }else{
                status.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One list row: type is both the row kind and the view type, title is used by TITLE and EMPTY
     * rows, user by GUEST and AUDIENCE rows, and checked is only ever set true on user rows.
     */
    public class Data {

        final static int GUEST = 1;
        final static int AUDIENCE = 2;
        final static int TITLE = 0;
        final static int EMPTY = 3;

        int type;
        boolean checked;
        String title;
        AgoraUser user;

        public Data(int type, String title) {
            this.type = type;
            this.title = title;
            this.checked = false;
        }

        public Data(int type, AgoraUser user) {
            this.type = type;
            this.user = user;
            this.checked = false;
        }
    }

    /**
     * The user callbacks carry the id of the row's bound user; onSelectionChanged gets the number
     * of checked rows after each change, which is 0 after refresh.
     */
    public interface OnClickListener {

        void onToAudienceClick(View view, long userId);

        void onToGuestClick(View view, long userId);

        void onRemoveClick(View view, long userId);

        void onSelectionChanged(int size);

        void onMuteClick(View v,long userId);

    }
}
