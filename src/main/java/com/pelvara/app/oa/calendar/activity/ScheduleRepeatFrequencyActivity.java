/*
 * Lets the user pick how often a repeating schedule recurs and, for weekly repeats, on which
 * weekdays. onCreate reads the current type, step and day list from the launching intent. It then
 * fills the shared step-label array and the seven-slot day selection, and setupViews wires a wheel
 * for the step and, for type 2 only, a checkbox list of weekdays. Scrolling the wheel and tapping
 * rows update the activity's fields, and the toolbar action validates them and returns the step
 * and a "#"-joined day list. A static helper reuses the same labels to format a stored setting as
 * text.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRepeatFrequencyActivity extends BaseActivity {
    /**
     * Result code this screen hands to setResult together with the chosen step and day list.
     */
    public static final int RESULT_REPEAT_FREQUENCY = 101;
    /**
     * Step labels for the current repeat type, rebuilt by buildStepLabels; being static, the
     * formatting helper and the open screen share and overwrite the same array.
     */
    private static String[] stepLabels;
    /**
     * Index i names day number i + 1, matching the numbers stored in the day list.
     */
    private static final String[] weekdayNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @BindView(R.id.repeat_step_wheel)
    AbstractWheel wheel;

    @BindView(R.id.step_content)
    TextView tv_step;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private int repeatType;
    /**
     * One-based step; the wheel shows it at index repeatFrequency - 1.
     */
    private int repeatFrequency;
    // Selected day numbers (1 = Monday) joined by "#"
    private String repeatFrequencyDetail;
    /**
     * Used as one-based: the list row at startWeekday - 1 is locked.
     */
    private int startWeekday;
    /**
     * Slot i is true when day number i + 1 is chosen; all slots start false.
     */
    private boolean[] selectedDays = new boolean[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_step_layout);
        ButterKnife.bind(this);
        // A missing startAt falls back to 0 before being turned into a weekday.
        startWeekday = ScheduleUtil.getWeekdayIndex(getIntent().getLongExtra("startAt", 0));
        repeatType = getIntent().getIntExtra("repeatType", 1);
        repeatFrequency = getIntent().getIntExtra("repeatFrequency", 1);
        repeatFrequencyDetail = getIntent().getStringExtra("repeatFrequencyDetail");
        // Labels must exist before setupViews reads stepLabels[repeatFrequency - 1].
        buildStepLabels(repeatType);
        List<Integer> days = new ArrayList<>();
        // Empty pieces, as from a leading or doubled "#", are skipped.
        if (!TextUtils.isEmpty(repeatFrequencyDetail)) {
            String[] strings = repeatFrequencyDetail.split("#");
            for (String string : strings) {
                if (!TextUtils.isEmpty(string)) {
                    days.add(StringUtils.toInt(string));
                }
            }
        }
        // For each slot, scans the parsed numbers and stops at the first match; e.g. "1#3" marks
        // slots 0 and 2 and leaves the rest false. With no numbers the inner loop never runs and
        // every slot keeps false.
        for (int i = 0; i < selectedDays.length; i++) {
            boolean flag = false;
            for (Integer day : days) {
                flag = i + 1 == day;
                selectedDays[i] = flag;
                if (flag) {
                    break;
                }
            }
        }
        setupViews();
    }

    /**
     * Formats a stored setting for display: type 0 gives an empty string, otherwise the step label
     * at frequency - 1, plus for type 2 each listed day name after a space. For example type 2,
     * frequency 2, detail "1#5" gives "每2周 周一 周五". frequency must lie within the label count for
     * the type.
     */
    public static String getRepeatFrequencyString(int type, int frequency, String detail) {
        if (type == 0) {
            return "";
        }
        // Rebuilds the shared static labels for this type before indexing them.
        buildStepLabels(type);
        StringBuilder builder = new StringBuilder(stepLabels[frequency - 1]);
        if (type == 2) {
            String[] strings = detail.split("#");
            for (String string : strings) {
                if (!TextUtils.isEmpty(string)) {
                    builder.append(" ");
                    builder.append(weekdayNames[StringUtils.toInt(string) - 1]);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Types 1 and 2 get 30 labels and types 3 and 4 get 12, so the step ranges 1 to 30 or 1 to 12;
     * any other type leaves the previous array in place.
     */
    private static void buildStepLabels(int type) {
        if (type == 1) {
            stepLabels = new String[30];
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i] = "每" + (i + 1) + "天";
            }
        }
        if (type == 2) {
            stepLabels = new String[30];
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i] = "每" + (i + 1) + "周";
            }
        }
        if (type == 3) {
            stepLabels = new String[12];
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i] = "每" + (i + 1) + "月";
            }
        }
        if (type == 4) {
            stepLabels = new String[12];
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i] = "每" + (i + 1) + "年";
            }
        }
    }

    private void setupViews() {
        initToolbar();
        setTitle("重复频率");
        // The header label mirrors the wheel and is refreshed again on every finished scroll.
        tv_step.setText(stepLabels[repeatFrequency - 1]);

        // Only weekly repeats make the day list visible; for other types it keeps its layout
        // visibility.
        if (repeatType == 2) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new MultiSelectRecyclerViewAdapter());
        }
        wheel.setViewAdapter(new RepeatStepArrayAdapter(this, stepLabels));
        wheel.setCurrentItem(repeatFrequency - 1);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Wheel index 0 is step 1, so the stored step is index + 1.
                int index = wheel.getCurrentItem();
                tv_step.setText(stepLabels[index]);
                repeatFrequency = index + 1;
            }
        });
    }

    /**
     * Validates and returns the selection; nothing is returned while a weekly repeat has no day
     * chosen.
     */
    private void submitSelection() {
        if (repeatType == 2) {
            int count = 0;
            for (boolean value : selectedDays) {
                if (value) {
                    count++;
                }
            }
            if (count == 0) {
                App.showToast("请至少选择一天");
                return;
            }
        }
        // Rebuilt from selectedDays for every type, so non-weekly types return whatever days were
        // parsed on entry.
        repeatFrequencyDetail = "";
        for (int i = 0; i < selectedDays.length; i++) {
            if (selectedDays[i]) {
                repeatFrequencyDetail += (i + 1) + "#";
            }
            // On the last slot drops the trailing "#": [T,F,T,F,F,F,F] yields "1#3#" and then
            // "1#3". The length check leaves an empty string untouched.
            if (i == selectedDays.length - 1 && repeatFrequencyDetail.length() > 1) {
                repeatFrequencyDetail = repeatFrequencyDetail.substring(0, repeatFrequencyDetail.length() - 1);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("repeatFrequency", repeatFrequency);
        intent.putExtra("repeatFrequencyDetail", repeatFrequencyDetail);
        setResult(RESULT_REPEAT_FREQUENCY, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_toolbar_menu_repeat_step, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.repeat_step) {
            submitSelection();
        }
        // Every menu item is reported as handled, not only the confirm action.
        return true;
    }

    /**
     * Seven-row weekday list whose check state lives in selectedDays rather than in the rows, so
     * bind restores recycled rows from the array.
     */
    public class MultiSelectRecyclerViewAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_schedule_repeat_step_week, viewGroup, false);
            return new ViewHolder(view);
        }

        public void bindItemViewHolder(ViewHolder vh, int position) {
            vh.bind(position);
        }

        @Override
        public int getItemCount() {
            return weekdayNames.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.select_week_btn)
            CheckBox checkBox;
            @BindView(R.id.content)
            TextView textView;
            @BindView(R.id.dividerLine)
            View line;
            private int position;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setClickable(true);
                ButterKnife.bind(this, itemView);
            }

            public void bind(int position) {
                // Remembered so onClick knows which slot to flip.
                this.position = position;
                textView.setText(weekdayNames[position]);
                checkBox.setFocusable(false);
                checkBox.setChecked(selectedDays[position]);
                // The weekday of the start date cannot be toggled
                if (position != startWeekday - 1) {
                    itemView.setOnClickListener(this);
                    checkBox.setEnabled(true);
                } else {
                    itemView.setOnClickListener(null);
                    checkBox.setEnabled(false);
                }
                // Hides the divider under the last row while keeping its space.
                if (position == getItemCount() - 1) {
                    line.setVisibility(View.INVISIBLE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                // Flips the slot from the box's current state, then rebinds the row so view and
                // array agree.
                selectedDays[position] = !checkBox.isChecked();
                checkBox.setChecked(selectedDays[position]);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Wheel adapter drawing each step label at size 16 in the given item layout with a sans-serif
     * face.
     */
    private class RepeatStepArrayAdapter extends ArrayWheelAdapter<String> {
        public RepeatStepArrayAdapter(Context context, String[] items) {
            super(context, items);
            setTextSize(16);
            setItemResource(R.layout.schedule_repeat_step_item_layout);
            setItemTextResource(R.id.schedule_repeat_step_item_text);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }
    }
}
