/*
 * Offers the five repeat choices as a single-select list and returns the tapped one. onCreate
 * reads the current type, and initView turns it into a row index and builds the list. A row tap
 * stores its index in the activity's selectedIndex and redraws. It then returns repeatTypeValues
 * at that index under "repeatType" with result code 100, finishes and records a tracking event.
 * getRepeatTypeString lets other screens show a stored type with the same labels.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ScheduleRepeatTypeActivity extends BaseActivity {
    public static final int RESULT_REPEAT_TYPE = 100;

    private static final String[] repeatTypeLabels = {"永不", "每天", "每周", "每月", "每年"};
    /**
     * Parallel to repeatTypeLabels; since each value equals its index, a row position doubles as
     * the type.
     */
    private static final int[] repeatTypeValues = {0, 1, 2, 3, 4};

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private ScheduleCreateAdapter adapter;
    /**
     * Row index of the checked choice, shared by the adapter and every ViewHolder.
     */
    private int selectedIndex;
    private int repeatType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_layout);
        ButterKnife.bind(this);
        // With no extra the type defaults to 0, the first choice.
        repeatType = getIntent().getIntExtra("repeatType", 0);
        initView();
    }

    public void initView() {
        initToolbar();
        setTitle("重复");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleCreateAdapter();
        // The index is set before the adapter is attached, so the first bind already checks the
        // right row.
        adapter.setSelectedIndex(indexOfRepeatType(repeatType));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Linear search of the values; a type not in the table maps to row 0.
     */
    private int indexOfRepeatType(int repeatType) {
        for (int i = 0; i < repeatTypeValues.length; i++) {
            if (repeatTypeValues[i] == repeatType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Values outside 0 to 4 fall through the switch and give an empty string.
     */
    public static String getRepeatTypeString(int value) {
        String content = "";
        switch (value) {
            case 0:
                content = repeatTypeLabels[0];
                break;
            case 1:
                content = repeatTypeLabels[1];
                break;
            case 2:
                content = repeatTypeLabels[2];
                break;
            case 3:
                content = repeatTypeLabels[3];
                break;
            case 4:
                content = repeatTypeLabels[4];
                break;
        }
        return content;
    }

    private void submitResult() {
        Intent intent = new Intent();
        intent.putExtra("repeatType", repeatTypeValues[selectedIndex]);
        setResult(RESULT_REPEAT_TYPE, intent);
        finish();
    }

    /**
     * Called with the row position, which equals the type; type 0 and unknown values record
     * nothing.
     */
    private void trackRepeatType(int type) {
        if (type == 1) {
            PelvaraAgent.trackTimedEvent("M10538");
        }
        if (type == 2) {
            PelvaraAgent.trackTimedEvent("M10539");
        }
        if (type == 3) {
            PelvaraAgent.trackTimedEvent("M10540");
        }
        if (type == 4) {
            PelvaraAgent.trackTimedEvent("M10541");
        }
    }

    private class ScheduleCreateAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_schedule_remind_day, viewGroup, false);
            return new ViewHolder(view);
        }

        public void bindItemViewHolder(ViewHolder vh, int position) {
            vh.bind(position);
        }

        @Override
        public int getItemCount() {
            return repeatTypeLabels.length;
        }

        /**
         * Writes the activity's field, not adapter state, then redraws all rows.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.select_day_btn)
        CheckBox checkBox;
        @BindView(R.id.content)
        TextView textView;
        @BindView(R.id.dividerLine)
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
        }

        /**
         * Each bind replaces the row's click listener, so a recycled row reports its current
         * position.
         */
        public void bind(final int position) {
            textView.setText(repeatTypeLabels[position]);
            checkBox.setChecked(position == selectedIndex);
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    // finish() only schedules closing, so the tracking call below still runs.
                    submitResult();
                    trackRepeatType(position);
                }
            });
            // The last row's divider is removed from layout rather than just hidden.
            line.setVisibility(position == adapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
