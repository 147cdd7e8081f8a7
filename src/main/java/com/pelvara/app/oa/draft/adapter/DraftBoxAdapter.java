/*
 * Shows a list of saved drafts in a RecyclerView, one row per DraftModel, and styles each row by
 * the draft's numeric work type. The constructor requires the hosting Context to also be a change
 * listener, and it reports the list to that listener at once. setDrafts reports each later
 * replacement list to the same listener. For each row, bindItem reads the item at the holder's
 * adapter position, derives the work type via getItemViewType, and passes it to the badge, title
 * and content binders. Clicks and long clicks forward that position to the listeners inherited
 * from BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.draft.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.draft.OnRecyclerViewDataChangedListener;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class DraftBoxAdapter extends BaseRecyclerAdapter {

    /**
     * The list is held by reference, not copied, so outside edits to it are seen on the next bind
     * or count.
     */
    private List<DraftModel> drafts;
    private Context context;
    private OnRecyclerViewDataChangedListener<DraftModel> dataChangedListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The Context serves two roles: it is used to inflate rows and it is cast to the data-change
     * listener.
     */
    public DraftBoxAdapter(Context context, List<DraftModel> drafts) {
        this.context = context;
        this.drafts = drafts;
        try {
            // Generic types are erased, so this cast checks only that the Context implements the
            // interface, not its element type.
            dataChangedListener = (OnRecyclerViewDataChangedListener<DraftModel>) context;
            dataChangedListener.onRecyclerViewDataChanged(this.drafts);
        } catch (ClassCastException e) {
            // A Context that lacks the interface fails here, with a message naming its class,
            // rather than later at the first data change.
            throw new ClassCastException(this.context.getClass().getSimpleName() +
                    " must implement interface OnRecyclerViewDataChangedListener");
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.draft_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, int position) {
        // The holder's current adapter position is captured once, so both click callbacks report
        // the same index used for binding.
        final int p = holder.getAdapterPosition();
        DraftModel item = drafts.get(p);
        // The work type is recomputed from the item's workType string for each binder, so all
        // three switch on the same code.
        bindTypeBadge(holder, getItemViewType(p));
        // updatedAt is a String and goes straight to the date formatter without parsing here.
        holder.timeText.setText(DateUtils.formatSmartTime(item.updatedAt));
        bindTitle(holder, getItemViewType(p), item);
        bindContent(holder, getItemViewType(p), item);
        bindAttachmentVisibility(holder, item);
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, p);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClickListener.onItemLongClick(holder.itemView, p);
            }
        });
    }

    @Override
    public int getItemCount() {
        return drafts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the draft's workType string converted to int, for example "104" becomes
        // 104, and every binder below switches on it.
        return StringUtils.toInt(drafts.get(position).workType);
    }

    /**
     * The reference is replaced before notifyDataSetChanged, so the redraw reads the new list; the
     * listener is then told about the same list.
     */
    public void setDrafts(List<DraftModel> drafts) {
        this.drafts = drafts;
        notifyDataSetChanged();
        dataChangedListener.onRecyclerViewDataChanged(this.drafts);
    }

    /**
     * Each known code gets a colored dot and a fixed label, for example 104 gets the amber dot and
     * "公告".
     */
    private void bindTypeBadge(ViewHolder holder, int itemViewType) {
        switch (itemViewType) {
            case 101:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_cyan);
                holder.typeText.setText("汇报");
                break;
            case 104:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_amber);
                holder.typeText.setText("公告");
                break;
            case 107:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_lime);
                holder.typeText.setText("日程");
                break;
            case 103:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_teal);
                holder.typeText.setText("任务");
                break;
            case 105:
                holder.typeIcon.setBackgroundResource(R.drawable.oa_icon_dot_red);
                holder.typeText.setText("分享");
                break;
        }
    }

    private void bindTitle(ViewHolder holder, int itemViewType, DraftModel item) {
        switch (itemViewType) {
            case 101:
                if (!TextUtils.isEmpty(item.title)) {
                    holder.titleText.setText(item.title);
                } else if (item.reportTemplateDTO == null || (item.reportTemplateDTO != null && item.reportTemplateDTO.isBasicTemplate())) {
                    // type "2" gives "周报". A type that is non-null but not 1, 2 or 3 gives "其他汇报".
                    if (item.type != null) {
                        if (StringUtils.toInt(item.type) == 1) {
                            holder.titleText.setText("日报");
                        } else if (StringUtils.toInt(item.type) == 2) {
                            holder.titleText.setText("周报");
                        } else if (StringUtils.toInt(item.type) == 3) {
                            holder.titleText.setText("月报");
                        } else {
                            holder.titleText.setText("其他汇报");
                        }
                    } else {
                        holder.titleText.setText("(无标题)");
                    }
                } else {
                    holder.titleText.setText("(无标题)");
                }
                break;
            case 104:
                if (!TextUtils.isEmpty(item.title)) {
                    holder.titleText.setText(item.title);
                } else {
                    holder.titleText.setText("(无标题)");
                }
                break;
            // Code 107 uses the draft's content as its title, and the time range then goes in the
            // content line.
            case 107:
                if (!TextUtils.isEmpty(item.content)) {
                    holder.titleText.setText(item.content);
                } else {
                    holder.titleText.setText("(无主题)");
                }
                break;
            // Only 103 and 105 change the title's visibility: 103 hides an empty title and shows a
            // filled one, and 105 always hides it.
            case 103:
                if (!TextUtils.isEmpty(item.title)) {
                    holder.titleText.setText(item.title);
                    holder.titleText.setVisibility(View.VISIBLE);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }
                break;
            case 105:
                holder.titleText.setVisibility(View.GONE);
                break;
        }
    }

    private void bindContent(ViewHolder holder, int itemViewType, DraftModel item) {
        switch (itemViewType) {
            case 101:
                if (!TextUtils.isEmpty(item.content)) {
                    holder.contentText.setText(item.content);
                } else {
                    holder.contentText.setText("(无内容)");
                }
                break;
            case 104:
                if (!TextUtils.isEmpty(item.content)) {
                    holder.contentText.setText(item.content);
                } else {
                    holder.contentText.setText("(无内容)");
                }
                break;
            case 107:
                // A zero in either timestamp counts as unset, so a range is shown only when both
                // ends exist.
                if (item.startAt != 0 && item.endAt != 0) {
                    holder.contentText.setText(formatTimeRange(item.startAt, item.endAt));
                } else {
                    holder.contentText.setText("(无内容)");
                }
                break;
            case 103:
                if (item.dueDate != null) {
                    holder.contentText.setText("截止时间 : " + DateUtils.formatDayTimeSmart(item.dueDate));
                } else {
                    holder.contentText.setText("截止时间 : 未限制");
                }
                break;
            case 105:
            // Code 105 and any unlisted code share this branch and show the content or "(无内容)".
            default:
                if (!TextUtils.isEmpty(item.content)) {
                    holder.contentText.setText(item.content);
                } else {
                    holder.contentText.setText("(无内容)");
                }
                break;
        }
    }

    private void bindAttachmentVisibility(ViewHolder holder, DraftModel draftModel) {
        // Only newAttachments is checked; the icon shows when that list has at least one entry. A
        // null list or an empty one hides it, and attachments is never read.
        if (draftModel.newAttachments != null) {
            if (draftModel.newAttachments.size() <= 0) {
                holder.attachmentView.setVisibility(View.GONE);
            } else {
                holder.attachmentView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * 组装时间
     */
    private String formatTimeRange(long start, long end) {
        // The spans are in milliseconds, and one day is 86,400,000. A range from 09:00 to 10:30
        // the same day spans 5,400,000, so it takes the short form: the start date followed by two
        // times. A span of exactly one day also takes the short form. Only a longer span prints
        // both full date-times joined by " 至 ".
        if (end - start > 24 * 60 * 60 * 1000) {
            return ScheduleUtil.formatDateTime(start, false) + " 至 " + ScheduleUtil.formatDateTime(end, true);
        }
        return ScheduleUtil.formatDateTime(start, false) + " "
                + DateUtils.formatTime(String.valueOf(start)) + "-"
                + DateUtils.formatTime(String.valueOf(end));
    }

    /**
     * Each child view is found once, when the row is inflated, so binding a recycled row does no
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public TextView typeText;
        public TextView titleText;
        public TextView contentText;
        public View attachmentView;
        public View typeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.iv_type);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            attachmentView = itemView.findViewById(R.id.view_attachment);
        }

    }

}
