/*
 * Lists the projects in a work report as cards, each with its name and its normal and overtime
 * totals. Data comes in through setData, and tapping a card opens the project detail screen for
 * that entity via WorkReportProjectDetailActivity.
 */
package com.pelvara.app.oa.workreport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectEntity;
import com.pelvara.app.oa.workreport.activity.WorkReportProjectDetailActivity;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class WorkProjectAdapter extends RecyclerView.Adapter<WorkProjectAdapter.ViewHolder> {

    /**
     * Kept for launching the detail screen from card taps, so it must be able to start an
     * activity.
     */
    private Context context;
    private List<WorkProjectEntity> data = new ArrayList<>();

    public WorkProjectAdapter(Context context) {
        this.context = context;
    }

    /**
     * With isClear false the new projects are appended after the existing ones; a null list only
     * refreshes.
     */
    public void setData(List<WorkProjectEntity> data, boolean isClear) {
        if (isClear) {
            this.data.clear();
        }
        if (data != null) {
            this.data.addAll(data);
        }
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_report_approval_adapter_project, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        if (data == null) {
            return;
        }
        // The entity is captured here, so a tap opens the project this card was last bound to, not
        // one found by a later position lookup.
        final WorkProjectEntity entity = data.get(position);
        holder.titleView.setText(entity.getName());
        // The totals are set as they come from the entity, with no extra formatting.
        holder.normalTimeView.setText(entity.getNormalTotal());
        holder.overTimeView.setText(entity.getOverTimeTotal());
        holder.cardView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                WorkReportProjectDetailActivity.navApprovalDetailActivity(context,entity);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView normalTimeView;
        TextView overTimeView;
        View cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            normalTimeView = (TextView) itemView.findViewById(R.id.tv_normal_time);
            overTimeView = (TextView) itemView.findViewById(R.id.tv_over_time);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
