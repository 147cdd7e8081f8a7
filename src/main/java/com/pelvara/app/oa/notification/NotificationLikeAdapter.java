/*
 * Binds like entries into rows with title, author, content, brief time and a circular avatar, and
 * passes row taps to a single listener. It keeps the caller's list object, so whatever the
 * activity appends or clears appears after a change notification. Avatars load through Fresco with
 * a hierarchy builder, set up once, that supplies the round crop and placeholder.
 */
package com.pelvara.app.oa.notification;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.model.LikeData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

/**
 * 功能描述：点赞消息列表适配器
 */
public class NotificationLikeAdapter extends RecyclerView.Adapter<NotificationLikeAdapter.LikeViewHolder> {
    private final String TAG = "NotificationLikeAdapter";

    /**
     * The caller's list as passed in; the positions given to the listener index into it.
     */
    private List<LikeData> items;
    private Context context;
    /**
     * Configured once in the constructor. loadAvatar builds a new hierarchy from it on every bind
     * instead of sharing one hierarchy between views.
     */
    private GenericDraweeHierarchyBuilder hierarchyBuilder;
    private OnItemClickListener listener;

    public NotificationLikeAdapter(Activity context, List<LikeData> items) {
        this.items = items;
        this.context = context;

        // Circle rounding with FIT_CENTER scaling gives round avatars; man100 shows until the
        // image arrives or when there is no URL.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(context.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setRoundingParams(roundingParams);
    }

    @Override
    public void onBindViewHolder(final LikeViewHolder holder, int position) {
        // The click handler reads the holder's current index when the click happens.
        LikeData notification = items.get(position);

        // Text colors are set on every bind, as fixed ARGB values, because holders are reused
        // between rows.
        holder.titleView.setTextColor(0xFF8B9097);
        holder.timeView.setTextColor(0xFF8B9097);
        holder.authorView.setTextColor(0xFF8B9097);
        holder.descView.setTextColor(0xFF1D1D1D);

        // An empty title is set explicitly to "" so a reused row does not keep the previous row's
        // title.
        if (!TextUtils.isEmpty(notification.title)) {
            holder.titleView.setText(notification.title);
        } else {
            holder.titleView.setText("");
        }

        // Content is shown only when sourceIdInfo is present. Without it, author and content are
        // cleared and the avatar falls back to the placeholder.
        if (notification.sourceIdInfo != null) {
            holder.authorView.setText(notification.sourceIdInfo.fullname);
            holder.descView.setText(notification.content);
            // The avatar value is turned into a small-size image URL by ImageUtil.buildUrl before
            // loading.
            loadAvatar(ImageUtil.buildUrl(notification.sourceIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL),
                    holder.avatar);
        } else {
            holder.authorView.setText("");
            holder.descView.setText("");
            loadAvatar(null, holder.avatar);
        }

        holder.timeView.setText(DateUtils.formatBriefDate(notification.createdAt));

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A holder that is being removed or is not yet laid out has no position. In that
                // case the click is ignored instead of passing -1 to the listener.
                final int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onItemClick(holder.itemView, adapterPosition);
                } else {
                    PelvaraLog.error(TAG, "itemClickListener is null");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.notification_item, parent, false);
        return new LikeViewHolder(view);
    }

    /**
     * Passing the old controller lets Fresco reuse it. A null request leaves a reused view showing
     * the placeholder instead of the previous row's avatar.
     */
    public void loadAvatar(String avatarUrl, SimpleDraweeView simpleDraweeView) {
        simpleDraweeView.setHierarchy(hierarchyBuilder.build());
        // An empty URL gives no request (the placeholder shows) instead of being parsed.
        ImageRequest request = TextUtils.isEmpty(avatarUrl) ? null : ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).setAutoRotateEnabled(true).build();
        DraweeController draweeControllerNew = Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView
                .getController()).setAutoPlayAnimations(true).setImageRequest(request).build();
        simpleDraweeView.setController(draweeControllerNew);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class LikeViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView titleView;
        public TextView authorView;
        public TextView timeView;
        public TextView descView;

        public LikeViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Package-private, so only code in this package can implement it; position is the adapter
     * position at click time.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
