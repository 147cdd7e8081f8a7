/*
 * Lists the reminder offsets a schedule can use, checks the current one, and returns the picked
 * offset in milliseconds to the caller as soon as a row is tapped. The option tables are static
 * and rebuilt by initAlertOptions from the static alertType, so the screen and the static label
 * lookup getAlertTimeString share them. onCreate must read the intent and build the tables before
 * initView, because the adapter sizes itself from them.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选择日程提醒时间
 */

public class ScheduleAlertTimeActivity extends BaseActivity {

    /**
     * Result code set on return, with the offset in the "alertTime" extra; callers must compare
     * against this value (103), not RESULT_OK.
     */
    public static final int RESULT_ALERT_TIME = 0x67;
    public static String TYPE_KEY = "alert_type";
    /**
     * Static and read by initAlertOptions; getAlertTimeString builds its labels with every entry
     * and then restores the tables for the last type set in onCreate.
     */
    private static int alertType = 0;
    /**
     * When alertType equals this value, the 2-day and 1-week options are left out, giving 8
     * options instead of 10.
     */
    public static int ALERT_OUTDOOR_PLAN_TYPE = 1;//外勤类型：不提供2天和1周的提醒

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private ScheduleCreateAdapter adapter;

    /**
     * Offset of the checked row; the default -1 from the intent equals the "no reminder" key, so
     * that row is checked when no extra is given.
     */
    private long selectedTime;

    /**
     * Keys are offsets in milliseconds from the schedule start, negative meaning before it, with
     * -1 for no reminder and 0 for on time; the LinkedHashMap keeps insertion order, which becomes
     * the row order.
     */
    private static Map<Long, String> alertLabels;

    /**
     * Parallel to alertTimeLabels and indexed by adapter position.
     */
    private static ArrayList<Long> alertTimeValues;

    private static ArrayList<String> alertTimeLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_alert_time);
        ButterKnife.bind(this);

        selectedTime = getIntent().getLongExtra("alertTime", -1);
        alertType = getIntent().getIntExtra(TYPE_KEY, 0);

        initAlertOptions(this);

        initView();
    }

    private static void initAlertOptions(Context context) {
        alertLabels = new LinkedHashMap<>();
        alertLabels.put(-1L, context.getResources().getString(R.string.schedule_remind_no));
        alertLabels.put(0L, context.getResources().getString(R.string.schedule_remind_ontime));

        // Example: -15 * 60 * 1000L = -900000 ms; the day and week entries put the L suffix early
        // enough that the product is computed as long, e.g. -7 * 24 * 60L * 60 * 1000 =
        // -604800000.
        alertLabels.put(-5 * 60 * 1000L, context.getResources().getString(R.string.schedule_remind_5mins));
        alertLabels.put(-15 * 60 * 1000L, context.getResources().getString(R.string.schedule_remind_15mins));
        alertLabels.put(-30 * 60 * 1000L, context.getResources().getString(R.string.schedule_remind_30mins));
        alertLabels.put(-60 * 60 * 1000L, context.getResources().getString(R.string.schedule_remind_1hours));
        alertLabels.put(-2 * 60L * 60 * 1000L, context.getResources().getString(R.string.schedule_remind_2hours));
        alertLabels.put(-1 * 24 * 60L * 60 * 1000L, context.getResources().getString(R.string.schedule_remind_1days));
        if(alertType != ALERT_OUTDOOR_PLAN_TYPE){
            //非外勤类型还可选2天和1周
            alertLabels.put(-2 * 24 * 60L * 60 * 1000L, context.getResources().getString(R.string.schedule_remind_2days));
            alertLabels.put(-7 * 24 * 60L * 60 * 1000L, context.getResources().getString(R.string.schedule_remind_1weeks));
        }

        alertTimeValues = new ArrayList<>();
        alertTimeLabels = new ArrayList<>();
        for (Map.Entry<Long, String> entry : alertLabels.entrySet()) {
            alertTimeValues.add(entry.getKey());
            alertTimeLabels.add(entry.getValue());
        }
    }

    public void initView() {
        initToolbar();
        setTitle("提醒时间");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleCreateAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class ScheduleCreateAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // The count comes from the map, which always has the same size as the two parallel
            // lists.
            return alertLabels.size();
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_schedule_remind_day, parent, false));
        }

        public void bindHolder(ViewHolder holder, int position) {
            holder.bindItem(position);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.content)
        TextView textView;

        @BindView(R.id.select_day_btn)
        CheckBox checkBox;

        @BindView(R.id.dividerLine)
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
        }

        public void bindItem(final int position) {

            textView.setText(alertTimeLabels.get(position));
            // Comparing the long field with the Long element unboxes it, so values are compared
            // rather than references.
            checkBox.setChecked(selectedTime == alertTimeValues.get(position));

            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // A tap stores the value, redraws the check marks and returns the result
                    // straight away.
                    selectedTime = alertTimeValues.get(position);
                    adapter.notifyDataSetChanged();
                    finishWithResult();
                }
            });

            // The last row hides its divider.
            if (position == adapter.getItemCount() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds the full table with type 0 so every label is found, then restores the saved type and
     * rebuilds; e.g. -172800000 returns the 2-day label even while the outdoor type is active, and
     * an unknown offset returns "".
     */
    public static String getAlertTimeString(Context context, long alertTime) {
        int type = alertType;
        alertType = 0;
        initAlertOptions(context);
        String message = alertLabels.get(alertTime);
        alertType = type;
        initAlertOptions(context);
        return message == null ? "" : message;
    }

    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("alertTime", selectedTime);
        setResult(RESULT_ALERT_TIME, result);
        finish();
    }

}
