/*
 * Adapts NotificationData items into two kinds of row. Items that NotificationUtils.isPraise
 * accepts get a plain like row that is only given a background color. All other items get a full
 * row with avatar, author, title, time, mention label and unread badge. getItemViewType and
 * onCreateViewHolder must agree: type 0 inflates the like layout and anything else the full
 * layout, and onBindViewHolder casts on the same test. Clicks on both kinds and long clicks on
 * full rows come back to this adapter, which reads the row index from the view tag set when
 * binding.
 */
package com.pelvara.app.oa.notification;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Taken from the activity in the constructor and used to inflate both row layouts.
     */
    protected LayoutInflater inflater;
    private List<NotificationData> items;
    private Context context;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private GenericDraweeHierarchyBuilder hierarchyBuilder;

    public NotificationListAdapter(Activity context, List<NotificationData> items) {
        this.items = items;
        this.context = context;
        Resources resources = context.getResources();
        this.inflater = context.getLayoutInflater();

        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(resources)
                .setPlaceholderImage(context.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setRoundingParams(roundingParams);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public void onClick(View v) {
        // The index is the Integer tag written in onBindViewHolder, so it is the position as of
        // the row's last bind.
        if (itemClickListener != null) {
            itemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick((Integer) v.getTag());
        }
        // Returning true consumes the long press even with no listener, so no normal click follows
        // it.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for praise items. Like rows get a click handler but no
        // long-click handler.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.notification_item_like, parent, false);
            LikeViewHolder viewHolder = new LikeViewHolder(view);
            view.setOnClickListener(this);
            return viewHolder;
        }

        View view = inflater.inflate(R.layout.notification_item, parent, false);
        NormalNotificationViewHolder viewHolder = new NormalNotificationViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationData notification = items.get(position);
        // Read back as an Integer by onClick and onLongClick.
        holder.itemView.setTag(position);
        if (NotificationUtils.isPraise(notification)) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
        } else {
            // The cast holds because getItemViewType returned 1, and so onCreateViewHolder built
            // this holder type, for any item isPraise rejects.
            NormalNotificationViewHolder notifiHolder = (NormalNotificationViewHolder) holder;
            String icon = notification.getLastSubjectAvatar();
            // Object type 111 uses a bundled icon instead of the subject avatar. For other types
            // with no icon, the avatar view is not updated here.
            if (String.valueOf(111).equals(notification.objectType)) {
                SimpleImageLoader.create().setResourceUri(R.drawable.icon_weimi_40x40).setView(notifiHolder.mImgAvatar).load();
            } else if (!TextUtils.isEmpty(icon)) {
                loadAvatar(icon,notifiHolder.mImgAvatar);
            }
            // Author and time both come from lastSubjectMessage, so without it the rest of the row
            // is left unchanged.
            if (notification.lastSubjectMessage == null) return;
            if (notification.lastSubjectMessage.createdByIdInfo != null) {
                notifiHolder.mTVAuthor.setText(notification.lastSubjectMessage.createdByIdInfo.fullname);
            }
            // isAt is checked before isAtGroup, so a notification matching both shows the personal
            // mention text.
            if (NotificationUtils.isAt(notification)) {
                notifiHolder.mTVAtMe.setText(R.string.at_you);
                notifiHolder.mTVAtMe.setVisibility(View.VISIBLE);
            } else if (NotificationUtils.isAtGroup(notification)) {
                notifiHolder.mTVAtMe.setText(R.string.at_your_group);
                notifiHolder.mTVAtMe.setVisibility(View.VISIBLE);
            } else {
                notifiHolder.mTVAtMe.setVisibility(View.GONE);
            }
            notifiHolder.mTVTitle.setText(notification.title);
            notifiHolder.mTVTime.setText(DateUtils.formatTime(String.valueOf(notification.lastSubjectMessage.createdAt)));
            // A null, empty or "0" unread value hides both the badge and the mention label,
            // overriding the mention choice made above.
            if (TextUtils.equals("0", notification.unread) ||
                    TextUtils.isEmpty(notification.unread)) {
                notifiHolder.mTVAtMe.setVisibility(View.GONE);
                notifiHolder.mTVUnRead.setVisibility(View.GONE);
            } else {
                // Counts above 99 are capped for display, so "150" shows as "99+"; smaller values
                // show as given.
                if (StringUtils.toInt(notification.unread) > 99) {
                    notifiHolder.mTVUnRead.setText("99+");
                } else {
                    notifiHolder.mTVUnRead.setText(notification.unread);
                }
                notifiHolder.mTVUnRead.setVisibility(View.VISIBLE);
            }
            // Type 111 rows show a fixed description and hide author and time. Other types set
            // both visible again, because holders are reused between rows.
            if (String.valueOf(111).equals(notification.objectType)) {
                notifiHolder.mTVDesc.setText("智能简报");
                notifiHolder.mTVAuthor.setVisibility(View.GONE);
                notifiHolder.mTVTime.setVisibility(View.GONE);
            } else {
                notifiHolder.mTVDesc.setText(NotificationUtils.getOperationText(notification));
                notifiHolder.mTVAuthor.setVisibility(View.VISIBLE);
                notifiHolder.mTVTime.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type test repeats isPraise from onBindViewHolder, so both always pick the same row
        // kind for a position.
        NotificationData notification = items.get(position);
        if (NotificationUtils.isPraise(notification)) {
            return 0;
        }

        return 1;
    }

    /**
     * Sets the URI directly on the view; empty input passes null, and anything else passes the
     * small-size URL from ImageUtil.buildUrl.
     */
    public void loadAvatar(String avatarUrl, SimpleDraweeView simpleDraweeView) {
        simpleDraweeView.setHierarchy(hierarchyBuilder.build());
        simpleDraweeView.setImageURI(TextUtils.isEmpty(avatarUrl) ? null : ImageUtil.buildUrl(avatarUrl, ImageUtil.ImageType.IAMGAE_SMALL));
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }



    /**
     * Has no view fields because like rows are only given a background color.
     */
    private static class LikeViewHolder extends RecyclerView.ViewHolder {

        LikeViewHolder(View itemView) {
            super(itemView);
        }

    }


    static class NormalNotificationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar)
        SimpleDraweeView mImgAvatar;
        @BindView(R.id.tv_author)
        TextView mTVAuthor;
        @BindView(R.id.tv_desc)
        TextView mTVDesc;
        @BindView(R.id.tv_at_me)
        TextView mTVAtMe;
        @BindView(R.id.tv_time)
        TextView mTVTime;
        @BindView(R.id.tv_title)
        TextView mTVTitle;
        @BindView(R.id.tv_unread)
        TextView mTVUnRead;

        NormalNotificationViewHolder(View view) {
            super(view);
            // Fills the @BindView fields from view through
            // NotificationListAdapter$NormalNotificationViewHolder_ViewBinding.
            butterknife.ButterKnife.bind(this, view);
        }

    }

}
