/*
 * Shows the tasks a report is linked to as cards with a highlighted task label and formatted
 * normal and overtime totals. The list is filled through setData and reduced through removeItem or
 * clearData, each followed by a full refresh. Taps and long presses on a card are passed to
 * listeners the caller sets, and the adapter does nothing itself when none is set.
 */
package com.pelvara.app.oa.workreport.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectTaskAdapter extends RecyclerView.Adapter<SelectTaskAdapter.ViewHolder> {


    private OnLongClickListener longClickListener;
    private OnClickListener clickListener;

    /**
     * Receives the entity of a long-pressed card.
     */
    public interface OnLongClickListener {
        void onItemLongClick(WorkTaskEntity entity);
    }

    /**
     * Receives the tapped entity with the position it had when the row was bound.
     */
    public interface OnClickListener {
        void onItemClick(WorkTaskEntity entity, int position);
    }

    private BaseActivity activity;
    private List<WorkTaskEntity> data = new ArrayList<>();

    public SelectTaskAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * With isClear false new tasks are appended after the existing ones; a null list only
     * refreshes.
     */
    public void setData(List<WorkTaskEntity> data, boolean isClear) {
        if (isClear) {
            this.data.clear();
        }
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it affect what is shown after the
     * next refresh.
     */
    public List<WorkTaskEntity> getData() {
        if (data == null) {
            return new ArrayList<>();
        }
        return data;
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_report_adapter_task, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, final int position) {
        if (data == null) {
            return;
        }
        final WorkTaskEntity entity = data.get(position);
        // The title is a four-character label, two spaces and the task name.
        String title = "所属任务  " + entity.getName();
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_666666));
        // The span covers indexes 0 to 4, which is exactly the label, so the spaces and name keep
        // the default color.
        builder.setSpan(foregroundColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.titleView.setText(builder);
        holder.normalTimeView.setText(StringUtils.formatFixed(Double.valueOf(entity.getNormalTotalDou())));
        holder.overTimeView.setText(StringUtils.formatFixed(Double.valueOf(entity.getOverTimeTotalDou())));
        // Every card gets a right arrow, signalling that a tap leads on.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_approval, 0);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(entity,position);
                }
            }
        });
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(entity);
                }
                // Returning true consumes the long press, so the card's click listener does not
                // also fire after it, even when no long-click listener is set.
                return true;
            }
        });
    }

    /**
     * Removes by equals; if the entity is not in the list nothing changes, but the list is still
     * refreshed.
     */
    public void removeItem(WorkTaskEntity taskEntity) {
        data.remove(taskEntity);
        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView normalTimeView;
        TextView overTimeView;
        TextView contentView;
        View cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            normalTimeView = (TextView) itemView.findViewById(R.id.tv_normal_time);
            overTimeView = (TextView) itemView.findViewById(R.id.tv_over_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }


}
