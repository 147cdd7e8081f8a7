/*
 * A task detail row whose container holds one count label. init adds the label after the base
 * constructor has built the row, then update switches it between a grey prompt and a "done/total"
 * figure.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The sub-task row of the task detail: shows how many sub-tasks are done out of all, or a prompt
 * to add one when there are none.
 */
public class TaskItemSubTaskView extends TaskItemView {
    private TextView mCountView;

    public TaskItemSubTaskView(Context context) {
        super(context);
        init();
    }

    public TaskItemSubTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskItemSubTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Fills in the default title only when the layout's android:text left it empty.
        if (mTitle.getText().length() == 0) {
            mTitle.setText("子任务");
        }
        mCountView = new TextView(getContext());
        mCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mContainer.addView(mCountView);
        // Starts in the no-sub-task state until the owner calls update.
        update(0, 0);
    }

    public void update(int completed, int total) {
        // A total of zero or less shows the prompt; otherwise, for example, update(2, 5) shows
        // "2/5" in dark text.
        if (total <= 0) {
            mCountView.setTextColor(Color.parseColor("#999999"));
            mCountView.setText("添加子任务");
        } else {
            mCountView.setTextColor(Color.parseColor("#333333"));
            mCountView.setText(completed + "/" + total);
        }
    }
}
