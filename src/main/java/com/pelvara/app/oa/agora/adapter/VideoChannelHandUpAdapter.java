/*
 * Shows the users who raised a hand in the channel, one row each with avatar, full name,
 * department path and two buttons. Refuse sends the ChannelManager session id and the user id as a
 * JSON PUT to agora/broadcast/refuse_hand_up, with the activity's dialog shown meanwhile. On
 * success it posts a HandUpDownEvent through the default EventBus. Accept hands the activity and
 * user id to ChannelManager.inviteGuest, and no request is made in this adapter for it. The list
 * changes only through setHandUpIds.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.event.HandUpDownEvent;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VideoChannelHandUpAdapter extends RecyclerView.Adapter<VideoChannelHandUpAdapter.ViewHolder> {
    /**
     * Null is allowed; getItemCount then reports 0, so onBindViewHolder is never reached with a
     * null list.
     */
    private List<Long> handUpIds;
    private LayoutInflater inflater;
    private BaseActivity activity;

    public VideoChannelHandUpAdapter(BaseActivity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    /**
     * Replaces the list by reference and redraws all rows, so every change means passing the full
     * list again.
     */
    public void setHandUpIds(List<Long> handUpIds) {
        this.handUpIds = handUpIds;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.item_agora_video_hand_up, parent, false);
        return new ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(handUpIds.get(position));
    }


    @Override
    public int getItemCount() {
        if (null == handUpIds)
            return 0;
        return handUpIds.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.department)
        TextView department;
        @BindView(R.id.refuse)
        TextView refuse;
        @BindView(R.id.accept)
        TextView accept;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Both listeners are set anew on each bind, so a recycled row acts only on the user it
         * shows now.
         */
        public void bind(final Long userId) {
            Contact contact = Contact.fromId(userId);
            avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            String departmentPath = AgoraUtils.getDepartPaths(contact.getId());
            // A null or empty path from AgoraUtils is shown as placeholder text rather than a
            // blank field.
            if (TextUtils.isEmpty(departmentPath)) {
                departmentPath = "无";
            }
            department.setText(departmentPath);
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseHandUp(userId);
                }
            });
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike refuse, this path shows no dialog and posts no event here; all of its
                    // work is left to ChannelManager.
                    ChannelManager.getInstance().inviteGuest(activity,userId);
                }
            });
        }
    }

    private void refuseHandUp(final long principalId) {
        activity.showDialog();
        VideoDataInfo dataInfo = new VideoDataInfo();
        // The session id is read from the singleton at click time, so the refusal goes to
        // whichever session is current then.
        dataInfo.channelId = ChannelManager.getInstance().getSessionId();
        dataInfo.principalId = principalId;
        PelvaraRestClient.putRequest("agora/broadcast/refuse_hand_up")
                        .setTag(this)
                        .setJsonBody(JsonHelp.toJson(dataInfo))
                        .enqueue(new WbgResponseCallback<WbgResponse<VideoDataInfo>>() {
                            @Override
                            public void onSuccess(WbgResponse<VideoDataInfo> response) {
                                // The dialog is closed first in both callbacks; the row is not
                                // removed here, only the event is posted, and on error the
                                // server's message is toasted.
                                activity.dismissDialog();
                                EventBus.getDefault().post(new HandUpDownEvent(principalId, 1));
                            }

                            @Override
                            public void onError(String errCode, String msg) {
                                activity.dismissDialog();
                                activity.showToast(msg);
                            }
                        });
    }
}
