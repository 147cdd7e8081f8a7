/*
 * Feeds a RecyclerView with visit plans kept in its own data list, which setData replaces with a
 * copy, addData appends to and clearData empties. Selection is tracked by a numeric id rather than
 * by position, so it does not depend on where a plan sits in the list. Plan ids are strings and
 * are converted with StringUtils.toLong wherever they are compared. Every mutator calls
 * notifyDataSetChanged, and onBindViewHolder rebuilds each row's text, colour, selection state and
 * click listener from the current fields.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Visit plans, one od_plan_item row each (title, time range relative to the reference time, overdue
 * in red). In selection mode a tap selects that one plan (a second tap clears it) and the row is
 * marked; otherwise a tap opens the plan's detail.
 */
public class ODPlanAdapter extends RecyclerView.Adapter<ODPlanAdapter.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private List<ODPlanModel> data;
    private boolean selectionMode;
    /**
     * -1 means nothing selected; it is compared against StringUtils.toLong of each plan's id.
     */
    private long selectedId = -1;
    /**
     * Defaults to the construction time until setReferenceTime is called.
     */
    private long referenceTime = System.currentTimeMillis();

    public ODPlanAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Changes only how taps behave and whether the selection is drawn; selectedId is kept when the
     * mode is turned off.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /** The selected plan among those shown, or null. */
    public ODPlanModel getSelectedModel() {
        // Returns the first plan whose converted id equals selectedId; null entries are skipped,
        // and the result is null when no shown plan matches.
        if (data != null) {
            for (ODPlanModel plan : data) {
                if (plan != null && StringUtils.toLong(plan.getId()) == selectedId) {
                    return plan;
                }
            }
        }
        return null;
    }

    /** The time the rows' time ranges are described against (e.g. the day shown). */
    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
        notifyDataSetChanged();
    }

    public List<ODPlanModel> getData() {
        return data;
    }

    public void setData(List<ODPlanModel> list) {
        // Copies the caller's list so addData and clearData do not change it; null leaves the
        // adapter with no data.
        data = list == null ? null : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addData(List<ODPlanModel> list) {
        if (list == null) {
            return;
        }
        // Lets addData work before any setData by starting from an empty list.
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (data != null) {
            // Empties in place instead of nulling, so a later addData reuses this list.
            data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.od_plan_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ODPlanModel plan = data.get(position);
        holder.titleText.setText(plan.getTitle());
        holder.timeText.setText(ODPlanUtils.describeTimeRange(referenceTime, plan.getStartAt(), plan.getEndAt()));
        // Overdue plans get the red colour. The grey branch is needed so a recycled row does not
        // stay red.
        holder.timeText.setTextColor(plan.isOverdue() ? context.getResources().getColor(R.color.color_FF6432)
                : context.getResources().getColor(R.color.color_999999));
        // The divider is hidden on the first row only, so lines appear between rows.
        holder.lineView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        // The start marker is never shown by this adapter.
        holder.startView.setVisibility(View.GONE);
        final long id = StringUtils.toLong(plan.getId());
        // A row looks selected only in selection mode, so the stored id has no visible effect
        // outside it.
        holder.itemView.setSelected(selectionMode && id == selectedId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // Tapping the selected plan clears the selection and tapping another moves it;
                    // e.g. with 7 selected, tapping 7 gives -1 and tapping 9 gives 9. The full
                    // redraw removes the mark from the previously selected row.
                    selectedId = selectedId == id ? -1 : id;
                    notifyDataSetChanged();
                } else {
                    ODPlanDetailActivity.runActivity(context, plan.getId());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView timeText;
        final View startView;
        final View lineView;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.mTitleTV);
            timeText = (TextView) itemView.findViewById(R.id.mTimeTV);
            startView = itemView.findViewById(R.id.mStartTV);
            lineView = itemView.findViewById(R.id.mLineView);
        }
    }
}
