/*
 * Shows the user ids that have applied, one row each with avatar, full name and department path,
 * and lets the host answer each row with one of three buttons. Each button calls a private method
 * that builds a VideoDataInfo from the ChannelManager session id and the row's user id. That
 * method sends it as a JSON PUT to one of three agora/broadcast endpoints and shows the activity's
 * dialog until a callback arrives. On success every path posts an ApplyEvent through the default
 * EventBus, and the two dispatch paths first call preApply on the ChannelManager. The list is
 * replaced only through setApplyIds, which redraws all rows.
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
import com.pelvara.app.oa.agora.event.ApplyEvent;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataResponse;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VideoChannelApplyAdapter extends RecyclerView.Adapter<VideoChannelApplyAdapter.ViewHolder> {
    /**
     * Held by reference as given; null is allowed and shows an empty list.
     */
    private List<Long> applyIds;
    private LayoutInflater inflater;
    /**
     * Supplies the inflater, the progress dialog and the error toasts for every request this
     * adapter makes.
     */
    private BaseActivity activity;

    public VideoChannelApplyAdapter(BaseActivity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    /**
     * Replaces the whole list and redraws all rows; no per-item change is reported, so every
     * change means passing the full list again.
     */
    public void setApplyIds(List<Long> applyIds) {
        this.applyIds = applyIds;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.item_agora_video_apply, parent, false);
        return new ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // applyIds is non-null here, because getItemCount returns 0 when it is null and no row is
        // then bound.
        holder.bind(applyIds.get(position));
    }


    @Override
    public int getItemCount() {
        if (null == applyIds)
            return 0;
        return applyIds.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.department)
        TextView department;
        @BindView(R.id.refuse)
        TextView tvRefuse;
        @BindView(R.id.tv_audience)
        TextView tvAudience;
        @BindView(R.id.tv_guest)
        TextView tvGuest;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Rebinding a recycled holder replaces all three listeners, so each button acts on the id
         * bound last.
         */
        public void bind(final Long userId) {
            Contact contact = Contact.fromId(userId);
            avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            // An empty or null path from AgoraUtils shows placeholder text instead of a blank
            // field.
            String departmentPath = AgoraUtils.getDepartPaths(contact.getId());
            if (TextUtils.isEmpty(departmentPath)) {
                departmentPath = "无";
            }
            department.setText(departmentPath);
            tvRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectApply(userId);
                }
            });
            tvAudience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchToAudience(userId);
                }
            });
            tvGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchToGuest(userId);
                }
            });
        }
    }

    /**
     * Fetched once per adapter; the session id and the guest and audience lists are read from it
     * at click time, not at bind time.
     */
    private ChannelManager channelManager = ChannelManager.getInstance();

    /**
     * 拒绝申请上麦
     */
    private void rejectApply(final long principalId) {
        // The dialog is shown before the request and dismissed in both onSuccess and onError, and
        // an error shows the server's message as a toast.
        activity.showDialog();
        VideoDataInfo dataInfo = new VideoDataInfo();
        dataInfo.channelId = channelManager.getSessionId();
        dataInfo.principalId = principalId;
        PelvaraRestClient.putRequest("agora/broadcast/reject_apply")
                .setTag(this)
                .setJsonBody(JsonHelp.toJson(dataInfo))
                .enqueue(new WbgResponseCallback<WbgResponse<VideoDataResponse>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoDataResponse> response) {
                        activity.dismissDialog();
                        // Posted only on success; the adapter itself does not remove the id, so
                        // the row stays until a new list is set.
                        EventBus.getDefault().post(new ApplyEvent(principalId, 1));
                    }

                    @Override
                    public void onError(String errCode, String msg) {
                        activity.dismissDialog();
                        activity.showToast(msg);
                    }
                });
    }

    private void dispatchToGuest(final long principalId) {
        // One is subtracted from the guest list size before the check, so a list of 6 gives 5 and
        // is refused, while a list of 5 gives 4 and goes ahead.
        int guestNum = channelManager.getGuests().size() - 1;
        if (guestNum >= 5) {
            // The limit check returns before any dialog or request, so a full list costs no
            // network call.
            App.showToast("嘉宾人数已满");
            return;
        }
        activity.showDialog();
        VideoDataInfo dataInfo = new VideoDataInfo();
        dataInfo.channelId = channelManager.getSessionId();
        dataInfo.principalId = principalId;
        PelvaraRestClient.putRequest("agora/broadcast/dispatchToGuest")
                .setTag(this)
                .setJsonBody(JsonHelp.toJson(dataInfo))
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        activity.dismissDialog();
                        // Called before the event is posted, with true on this guest path; the
                        // audience path passes false.
                        channelManager.preApply(principalId, true);
                        EventBus.getDefault().post(new ApplyEvent(principalId, 1));
                    }

                    @Override
                    public void onError(String errCode, String msg) {
                        activity.dismissDialog();
                        activity.showToast(msg);
                    }
                });
    }

    private void dispatchToAudience(final long principalId) {
        // Unlike the guest check, the full audience size is compared: 94 or more entries are
        // refused, 93 goes ahead.
        int audienceNum = channelManager.getAudiences().size();
        if (audienceNum >= 94) {
            App.showToast("观众人数已满");
            return;
        }
        activity.showDialog();
        VideoDataInfo dataInfo = new VideoDataInfo();
        dataInfo.channelId = channelManager.getSessionId();
        dataInfo.principalId = principalId;
        PelvaraRestClient.putRequest("agora/broadcast/dispatchToAudience")
                .setTag(this)
                .setJsonBody(JsonHelp.toJson(dataInfo))
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        activity.dismissDialog();
                        channelManager.preApply(principalId, false);
                        EventBus.getDefault().post(new ApplyEvent(principalId, 1));
                    }

                    @Override
                    public void onError(String errCode, String msg) {
                        activity.dismissDialog();
                        activity.showToast(msg);
                    }
                });
    }

}
