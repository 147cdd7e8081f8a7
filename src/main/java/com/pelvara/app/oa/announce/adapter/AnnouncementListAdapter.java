/*
 * Binds announcement summaries to list rows: creator name and avatar, relative time, scope names,
 * title, truncated content, attachment marker, image grid and tags. RecyclerView's create and bind
 * calls go to createItemViewHolder and bindItem, which read from the items list given to the
 * constructor. The Context must be an Activity, since it is cast to one for each holder's
 * AttachmentContainer. Tapping a row opens AnnouncementDetailActivity with the announcement id and
 * position; tapping the avatar opens the creator's contact page.
 */
package com.pelvara.app.oa.announce.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.announce.model.AnnounceListItem;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import java.util.List;

/**
 * 公告列表的适配器
 */
public class AnnouncementListAdapter extends BaseRecyclerAdapter {

    private Context context;
    private List<AnnounceListItem> items;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public String announcementId;
        public SimpleDraweeView avatar;
        public TextView username, createTime;
        public TextView title, reportTo, content;
        public ImageView attachmentIcon;
        public LinearLayout contentContainer;
        public AttachmentContainer attachmentContainer;
        public LabelView labelView;

        /**
         * The attachment container's grid view is added to contentContainer once per holder; later
         * binds only change its paths through setPaths.
         */
        public ViewHolder(View itemView, Activity activity) {
            super(itemView);
            attachmentContainer = new AttachmentContainer(activity, false);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            title = (TextView) itemView.findViewById(R.id.title);
            reportTo = (TextView) itemView.findViewById(R.id.tv_report_to);
            content = (TextView) itemView.findViewById(R.id.content);
            attachmentIcon = (ImageView) itemView.findViewById(R.id.attachment_icon);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.content_container);
            NineGridView nineGridView = attachmentContainer.getNineGridView();
            nineGridView.setMaxSize(4);
            contentContainer.addView(nineGridView);
            labelView = (LabelView) itemView.findViewById(R.id.label_view);
        }

    }

    public AnnouncementListAdapter(Context context, List<AnnounceListItem> items) {
        this.context = context;
        this.items = items;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.announcement_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view, (Activity) context);
        return holder;
    }

    public void bindItem(final ViewHolder holder, int position) {
        // The item is looked up by the holder's adapter position rather than the position
        // argument.
        final AnnounceListItem announcement = items.get(holder.getAdapterPosition());
        // Kept on the holder so the row click handler sends the id of whatever announcement the
        // holder currently shows.
        holder.announcementId = announcement.id;
        holder.createTime.setText(DateUtils.formatSmartTime(announcement.createdAt));
        final UserMeta creator = announcement.createdByIdInfo;
        // With no creator info the name and avatar are cleared, so a recycled row keeps nothing
        // from its last item; the avatar click then falls back to createdById.
        if (null != creator) {
            holder.username.setText(creator.fullname);
            holder.avatar.setImageURI(ImageUtil.buildUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.username.setText("");
            holder.avatar.setImageURI((Uri) null);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(context, null == creator ? announcement.createdById : creator.id);
            }
        });

        // The marker follows newAttachments, while the grid below is filled from attachments;
        // INVISIBLE keeps the marker's space so row layout stays the same.
        if (null != announcement.newAttachments && announcement.newAttachments.size() > 0) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentIcon.setVisibility(View.INVISIBLE);
        }
        holder.reportTo.setText(UserMetaUtils.joinFullNames(announcement.scopeInfo));

        holder.title.setText(announcement.title);
        final String contentText = announcement.content;
        if (!TextUtils.isEmpty(contentText)) {
            // 公告内容只显示前300字
            String desc = contentText.substring(0, contentText.length() <= 300 ? contentText.length() : 300);
            holder.content.setText(desc);
        } else {
            holder.content.setText("");
        }
        holder.attachmentContainer.setPaths(announcement.attachments);

        // Tags are hidden with GONE when tagList is null or empty, so the row collapses that
        // space.
        if (null == announcement.tagList || announcement.tagList.isEmpty()) {
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.labelView.setDataList(announcement.tagList);
            holder.labelView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnnouncementDetailActivity.class);
                intent.putExtra("announcementId", holder.announcementId);
                // The position sent is the holder's adapter position at tap time, not at bind
                // time.
                intent.putExtra("position", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return null == items ? 0 : items.size();
    }
}
