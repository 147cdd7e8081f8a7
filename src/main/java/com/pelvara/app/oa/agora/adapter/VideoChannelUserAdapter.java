/*
 * Shows the members of the current video channel as a scrolling row or column of tiles, optionally
 * led by a join tile. The constructor and refreshUsers both build Data entries from
 * ChannelManager's active users. refreshUsers then diffs the new list against the previous one, so
 * only changed tiles are rebound. For changed user rows, DiffCallback returns a Bundle naming the
 * changed fields, and bindUserPayload updates just those views; full binds go through bindUser.
 * Both paths end in the static updateStatus, which shows either a status label or the user's video
 * surface, which attachSurfaceView creates or moves.
 */
package com.pelvara.app.oa.agora.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频聊天用户列表适配器
 */
public class VideoChannelUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both values are stored in Data.type and returned as RecyclerView view types, so they must
     * stay distinct.
     */
    private final int TYPE_JOIN = 0;
    private final int TYPE_USER = 1;

    /**
     * Shared singleton that supplies the audience list, the active users, the self id, the active
     * user id and the RTC engine.
     */
    private ChannelManager channelManager = ChannelManager.getInstance();

    /**
     * The list the next diff treats as old. After each refresh it is replaced by the list now
     * shown.
     */
    private List<Data> previousItems;
    /**
     * The list the adapter currently displays. getItemViewType and both holders index into it by
     * adapter position.
     */
    private List<Data> items;
    /**
     * Layout direction and tile length along the scroll axis, both read only in
     * onCreateViewHolder.
     */
    private boolean vertical;
    private int itemSize;
    /**
     * showJoin is recomputed on every refresh, while allowJoin stays as given to the constructor.
     */
    private boolean showJoin;
    private boolean allowJoin;
    private OnClickListener clickListener;

    private LayoutInflater inflater;

    public VideoChannelUserAdapter(Activity activity, boolean allowJoin, boolean vertical, int itemSize) {
        int listeners = channelManager.getAudiences().size();
        List<AgoraUser> users = channelManager.getActiveUserList();
        previousItems = new ArrayList<>();
        items = new ArrayList<>();
        // The join tile is hidden only when both limits are reached. For example, with allowJoin
        // true, 5 active users and 93 audiences give true because 93 < 94, while 5 users and 94
        // audiences give false.
        showJoin = allowJoin && (users.size() < 5 || listeners < 94);
        if (showJoin) {
            items.add(new Data(TYPE_JOIN, null));
            // previousItems gets matching entries, so the first refreshUsers diffs against exactly
            // what the adapter starts with.
            previousItems.add(new Data(TYPE_JOIN, null));
        }
        for (AgoraUser user : users) {
            items.add(new Data(TYPE_USER, user.build()));
            previousItems.add(new Data(TYPE_USER, user.build()));
        }
        this.allowJoin = allowJoin;
        this.itemSize = itemSize;
        this.vertical = vertical;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_JOIN) {
            // Inflating against the parent without attaching gives the view layout params, which
            // the cast below relies on.
            View view = inflater.inflate(R.layout.agora_user_video_join, parent, false);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // In a vertical list, a tile is itemSize tall, fills the width and has 3dp gaps above
            // and below. A horizontal list mirrors this with width and side margins.
            if (vertical) {
                params.height = itemSize;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = Utils.dpToPx(3.0F);
                params.bottomMargin = Utils.dpToPx(3.0F);
            } else {
                params.width = itemSize;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = Utils.dpToPx(3.0F);
                params.rightMargin = Utils.dpToPx(3.0F);
                params.topMargin = 0;
                params.bottomMargin = 0;
            }
            return new JoinViewHolder(view);
        } else {
            // User tiles get the same sizing and spacing as the join tile.
            View view = inflater.inflate(R.layout.agora_user_video_item, parent, false);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (vertical) {
                params.height = itemSize;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = Utils.dpToPx(3.0F);
                params.bottomMargin = Utils.dpToPx(3.0F);
            } else {
                params.width = itemSize;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = Utils.dpToPx(3.0F);
                params.rightMargin = Utils.dpToPx(3.0F);
                params.topMargin = 0;
                params.bottomMargin = 0;
            }
            return new UserViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Picks the bind by holder class. The holder class matches the view type chosen from
        // Data.type in onCreateViewHolder.
        if (holder instanceof JoinViewHolder) {
            ((JoinViewHolder) holder).bindJoin();
        } else {
            ((UserViewHolder) holder).bindUser(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. This happens on first bind, or when
        // getChangePayload returned null.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof JoinViewHolder) {
                ((JoinViewHolder) holder).bindJoin();
            } else {
                // Every pending payload is applied. User rows always receive a Bundle from
                // getChangePayload.
                for (Object payload : payloads) {
                    ((UserViewHolder) holder).bindUserPayload(position, (Bundle) payload);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Rebuilds the list from ChannelManager and animates only the differences instead of redrawing
     * every tile.
     */
    public void refreshUsers() {
        items = new ArrayList<>();
        int listeners = channelManager.getAudiences().size();
        List<AgoraUser> users = channelManager.getActiveUserList();
        showJoin = allowJoin && (users.size() < 5 || listeners < 94);
        if (showJoin) {
            items.add(new Data(TYPE_JOIN, null));
        }
        for (AgoraUser user : users) {
            items.add(new Data(TYPE_USER, user.build()));
        }
        // The diff must run while previousItems still holds the old list. Reassigning afterwards
        // makes the current list the baseline for the next refresh; in the other order, the list
        // would be diffed against itself and nothing would update. detectMoves is true, so
        // reordered users are moved rather than removed and re-added.
        DiffUtil.calculateDiff(new DiffCallback(), true).dispatchUpdatesTo(this);
        previousItems = items;
    }

    /**
     * Sets the tile from the user's status. Statuses 1, 6 and 2 hide the video with a gray label.
     * Status 3 shows a blue label when video is muted, and otherwise the video. Any other status
     * leaves the views as they are.
     */
    public static void updateStatus(AgoraUser user, FrameLayout layout_video, TextView tv_status) {
        int status = user.getStatus();
        if (status == 1) {
            layout_video.removeAllViews();
            layout_video.setVisibility(View.GONE);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText("呼叫中");
            tv_status.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 6) {
            layout_video.removeAllViews();
            layout_video.setVisibility(View.GONE);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText("离线");
            tv_status.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 2) {
            layout_video.removeAllViews();
            layout_video.setVisibility(View.GONE);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText("拒接");
            tv_status.setBackgroundResource(R.drawable.shape_circle_gray);
        } else if (status == 3) {
            if (user.isMuteVideo()) {
                layout_video.removeAllViews();
                layout_video.setVisibility(View.GONE);
                tv_status.setVisibility(View.VISIBLE);
                tv_status.setText("语音中");
                tv_status.setBackgroundResource(R.drawable.shape_circle_blue);
            } else {
                // The video surface is attached only while ChannelManager reports a call in
                // progress. Otherwise the tile keeps its previous content.
                if (ChannelManager.getInstance().isInCall()) {
                    tv_status.setVisibility(View.GONE);
                    layout_video.removeAllViews();
                    layout_video.setVisibility(View.VISIBLE);
                    layout_video.addView(attachSurfaceView(user));
                }
            }
        }

    }

    /**
     * Returns the user's single SurfaceView. It is created and registered with the RTC engine on
     * first use and stored on the user, so later binds reuse it.
     */
    private static SurfaceView attachSurfaceView(AgoraUser user) {
        SurfaceView surfaceView = user.getSurfaceView();
        ChannelManager channelManager = ChannelManager.getInstance();
        // create a SurfaceView and bind it to a user
        if (surfaceView == null) {
            // The self user is set up as local video, everyone else as remote video.
            surfaceView = RtcEngine.CreateRendererView(App.application);
            user.setSurfaceView(surfaceView);
            VideoCanvas videoCanvas = new VideoCanvas(surfaceView, 2, (int) user.getUserId());
            if (user.getUserId() == channelManager.getSelfId()) {
                channelManager.getRtcEngine().setupLocalVideo(videoCanvas);
            } else {
                channelManager.getRtcEngine().setupRemoteVideo(videoCanvas);
            }
        } else {
            // A reused surface may still sit in another tile. An Android view can have only one
            // parent, so it is detached first; otherwise addView would throw
            // IllegalStateException. The cast assumes that parent is a FrameLayout.
            ViewParent parent = surfaceView.getParent();
            if (parent != null) {
                FrameLayout fl_parent = (FrameLayout) parent;
                fl_parent.removeView(surfaceView);
            }
        }
        // the active user's view stays below the others and gets the high stream; the rest overlay it with the low stream
        if (user.getUserId() == channelManager.getActiveUserId()) {
            surfaceView.setZOrderOnTop(false);
            surfaceView.setZOrderMediaOverlay(false);
            channelManager.getRtcEngine().setRemoteVideoStreamType((int) user.getUserId(), 0);
        } else {
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            channelManager.getRtcEngine().setRemoteVideoStreamType((int) user.getUserId(), 1);
        }
        return surfaceView;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class JoinViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_video_add)
        ImageView iv_join;

        private JoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The listener reads clickListener at click time, so a listener set after binding still
         * receives the click.
         */
        public void bindJoin() {
            iv_join.setOnClickListener(new OnSingleClickListener() {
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

        @BindView(R.id.tv_agora_user_name)
        TextView tv_name;
        @BindView(R.id.iv_volume)
        ImageView iv_volume;
        @BindView(R.id.tv_status)
        TextView tv_status;
        @BindView(R.id.layout_screen)
        FrameLayout layout_video;
        @BindView(R.id.iv_video_item_mute)
        ImageView iv_mute;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Full bind: "我" for the self user, otherwise the contact's full name. It then sets the
         * mute icon, the speaking animation and the status/video area.
         */
        public void bindUser(int position) {
            final AgoraUser user = items.get(position).user;
            if (user.getUserId() == channelManager.getSelfId()) {
                tv_name.setText("我");
            } else {
                Contact contact = ContactDoc.getInstance().getContact(user.getUserId());
                tv_name.setText(contact.getFullName());
            }
            iv_mute.setVisibility(user.isMuteAudio() ? View.VISIBLE : View.GONE);
            // iv_volume's drawable must be an AnimationDrawable, or these casts fail.
            if (user.isSpeaking()) {
                ((AnimationDrawable) iv_volume.getDrawable()).start();
                iv_volume.setVisibility(View.VISIBLE);
            } else {
                ((AnimationDrawable) iv_volume.getDrawable()).stop();
                iv_volume.setVisibility(View.GONE);
            }
            updateStatus(user, layout_video, tv_status);
            // The click reports the user captured at bind time. A later payload-only bind does not
            // replace this listener.
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (clickListener != null) {
                        clickListener.onUserClick(view, user.getUserId());
                    }
                }
            });
        }

        /**
         * Applies only the fields named in the Bundle. The values stored in the Bundle are not
         * read; current values come from the user in items.
         */
        public void bindUserPayload(int position, Bundle bundle) {
            AgoraUser user = items.get(position).user;
            for (String key : bundle.keySet()) {
                // A change to audio mute stops and hides the speaking indicator either way, then
                // shows the mute icon only if the user is now muted.
                if ("KEY_MUTE_AUDIO".equals(key)) {
                    ((AnimationDrawable) iv_volume.getDrawable()).stop();
                    iv_volume.setVisibility(View.GONE);
                    iv_mute.setVisibility(user.isMuteAudio() ? View.VISIBLE : View.GONE);
                } else if ("KEY_SPEAKING".equals(key)) {
                    if (user.isSpeaking()) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_volume.getDrawable();
                        // Skips restarting an animation that is already running, so a repeated
                        // speaking payload does not reset it to its first frame.
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                        iv_volume.setVisibility(View.VISIBLE);
                    } else {
                        ((AnimationDrawable) iv_volume.getDrawable()).stop();
                        iv_volume.setVisibility(View.GONE);
                    }
                } else if ("KEY_STATUS".equals(key)) {
                    updateStatus(user, layout_video, tv_status);
                } else if ("KEY_MUTE_VIDEO".equals(key)) {
                    updateStatus(user, layout_video, tv_status);
                }
            }
        }

    }

    public interface OnClickListener {

        void onJoinClick(View view);

        void onUserClick(View view, long userId);

    }

    /**
     * Compares previousItems with items. Identity is the row type plus the user id, and content is
     * the four fields that the payload keys cover.
     */
    private class DiffCallback extends DiffUtil.Callback {

        @Override
        public int getOldListSize() {
            return previousItems == null ? 0 : previousItems.size();
        }

        @Override
        public int getNewListSize() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Data oldData = previousItems.get(oldItemPosition);
            Data newData = items.get(newItemPosition);
            if (oldData.type != newData.type) {
                return false;
            }
            // There is at most one join row per list, so two join rows always count as the same
            // item.
            if (oldData.type == TYPE_JOIN) {
                return true;
            }
            return oldData.user.getUserId() == newData.user.getUserId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Data oldData = previousItems.get(oldItemPosition);
            Data newData = items.get(newItemPosition);
            // Join rows never count as unchanged, so every refresh rebinds them. getChangePayload
            // returns null for them, which leads to a full bind.
            if (oldData.type == TYPE_JOIN || newData.type == TYPE_JOIN) {
                return false;
            }
            return oldData.user.isMuteAudio() == newData.user.isMuteAudio()
                    && oldData.user.isMuteVideo() == newData.user.isMuteVideo()
                    && oldData.user.isSpeaking() == newData.user.isSpeaking()
                    && oldData.user.getStatus() == newData.user.getStatus();
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            Data oldData = previousItems.get(oldItemPosition);
            Data newData = items.get(newItemPosition);
            if (oldData.type == TYPE_JOIN || newData.type == TYPE_JOIN) {
                return null;
            }
            Bundle bundle = new Bundle();
            if (oldData.user.isMuteAudio() != newData.user.isMuteAudio()) {
                bundle.putBoolean("KEY_MUTE_AUDIO", newData.user.isMuteAudio());
            }
            if (oldData.user.isSpeaking() != newData.user.isSpeaking()) {
                bundle.putBoolean("KEY_SPEAKING", newData.user.isSpeaking());
            }
            // A status change already leads updateStatus to account for video mute, so
            // KEY_MUTE_VIDEO is added only when the status is unchanged. For example, status 1→3
            // together with video mute false→true yields only KEY_STATUS.
            if (oldData.user.getStatus() != newData.user.getStatus()) {
                bundle.putInt("KEY_STATUS", newData.user.getStatus());
            } else if (oldData.user.isMuteVideo() != newData.user.isMuteVideo()) {
                bundle.putBoolean("KEY_MUTE_VIDEO", newData.user.isMuteVideo());
            }
            // For user rows this runs only after areContentsTheSame returned false, so one of the
            // four fields differs and a key is set. An empty Bundle is never returned.
            if (bundle.size() == 0) {
                return null;
            }
            return bundle;
        }

    }

    /**
     * One list row: the view type, plus the user for TYPE_USER rows (null for the join row).
     */
    private class Data {
        private int type;
        private AgoraUser user;

        public Data(int type, AgoraUser user) {
            this.type = type;
            this.user = user;
        }
    }

}
