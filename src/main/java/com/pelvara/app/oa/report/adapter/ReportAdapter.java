/*
 * RecyclerView adapter for a list of reports. Each row shows the type or template name, the
 * formatted creation time, the title, the creator's name and avatar, the content, an attachment
 * icon and tags. Every row uses the my_received_item layout whatever the view type, and
 * bindReportItem sets each field from the ReportListItem at that position. A tap on the avatar
 * opens the creator's contact details; a tap on the row goes to the inherited onItemClickListener
 * with the current adapter position.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

/**
 * @desc 报告、底下item项
 */
public class ReportAdapter extends BaseRecyclerAdapter {

    /**
     * The caller's list is kept by reference, so its changes need a notify call; a null list
     * counts as empty.
     */
    private List<ReportListItem> items; //数据项
    private Context context;

    public ReportAdapter(Context context, List<ReportListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, because there is only one row layout.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReportItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ReportAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.my_received_item, parent, false);
        return new ViewHolder(v);
    }


    public void bindReportItem(final ReportAdapter.ViewHolder holder, int position) {
        final ReportListItem item = items.get(position);
        if (!TextUtils.isEmpty(item.templateName)) {
            holder.typeView.setText(item.templateName);
        } else {
            // When there is no template name, type is cast to int and values 0 to 3 pick the
            // common, daily, weekly and monthly labels; any other value leaves typeView unchanged.
            switch ((int) item.type) {
                case 0:
                    holder.typeView.setText(R.string.common);
                    break;

                case 1:
                    holder.typeView.setText(R.string.daily);
                    break;

                case 2:
                    holder.typeView.setText(R.string.weekly);
                    break;

                case 3:
                    holder.typeView.setText(R.string.monthly);
                    break;

            }
        }
        // createdAt is passed to formatSmartTime as its decimal string.
        String time = String.valueOf(item.createdAt);
        holder.timeView.setText(DateUtils.formatSmartTime(time));
        holder.titleView.setText(item.title);

        final UserMeta creator = item.createdByIdInfo;
        // Without creator info, the name and avatar are cleared in this bind.
        if (creator != null) {
            holder.creatorView.setText(creator.fullname);
            holder.avatarView.setImageURI(ImageUtil.buildUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.creatorView.setText("");
            holder.avatarView.setImageURI((Uri) null);
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no creator info, the raw createdById is used as the contact id.
                UserContactDetailActivity.runActivity(context, creator == null ? String.valueOf(item.createdById) : creator.id);
            }
        });
        holder.contentView.setText(item.content);
        // The icon only marks that newAttachments is non-empty; no count is shown.
        if (item.newAttachments != null && !item.newAttachments.isEmpty()) {
            holder.attachmentsView.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentsView.setVisibility(View.GONE);
        }
        if (item.tagList != null && !item.tagList.isEmpty()) {
            // Tags are shown as non-clickable; a null or empty tag list hides the label view.
            holder.labelView.setDataList(item.tagList);
            holder.labelView.setClickable(false);
            holder.labelView.setVisibility(View.VISIBLE);
        } else {
            holder.labelView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read when the click happens, because the bound position can be
                // stale after inserts or removals; NO_POSITION is ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder.itemView, position);
                }

            }
        });


    }


    /**
     * Looks up each child view of the row once, when the holder is created, so binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;     //头像
        public TextView typeView;   //分类(日报，周报....)
        public TextView titleView;  //报告标题
        public TextView timeView;   //报告时间
        public TextView creatorView;    //创建人
        public LabelView labelView; //标签
        public TextView contentView;    //内容
        public ImageView attachmentsView;   //附件

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            typeView = (TextView) itemView.findViewById(R.id.reportType);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.creatTime);
            creatorView = (TextView) itemView.findViewById(R.id.createrName);
            contentView = (TextView) itemView.findViewById(R.id.content);
            attachmentsView = (ImageView) itemView.findViewById(R.id.attachments);
            labelView = (LabelView) itemView.findViewById(R.id.label_view);
        }
    }
}
