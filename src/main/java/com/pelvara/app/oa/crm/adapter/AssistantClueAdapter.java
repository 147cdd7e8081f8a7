/*
 * Shows a list of recommended clues, one row per ClueModel with its company name and
 * recommendation reason, and opens that clue's detail screen when a row is tapped. The caller's
 * list is held by reference, so rows reflect whatever the list contains when RecyclerView counts
 * or binds them. There is one row layout and one view type for all rows.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ClueDetailActivity;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

/**
 * Description :小秘书推荐
 */

public class AssistantClueAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ClueModel> clues;

    public AssistantClueAdapter(Context context, List<ClueModel> clues) {
        this.context = context;
        this.clues = clues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_assistant_clue, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // The clue is captured in a final local so the click handler opens the clue this row
            // was bound to, not whatever sits at that index when the tap happens.
            final ClueModel clue = clues.get(position);
            ((MyViewHolder) holder).companyNameView.setText(clue.companyName);
            ((MyViewHolder) holder).recommendReasonView.setText(clue.recommendReason);
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Builds the detail intent from this clue's id, passing 0 as the third
                    // argument, and starts it with the context given to the constructor.
                    Intent intent = ClueDetailActivity.getIntent(context, clue.clueId, 0);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(clues);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameView, recommendReasonView;

        public MyViewHolder(View itemView) {
            super(itemView);
            companyNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            recommendReasonView = (TextView) itemView.findViewById(R.id.tv_recommend_reason);
        }
    }

}
