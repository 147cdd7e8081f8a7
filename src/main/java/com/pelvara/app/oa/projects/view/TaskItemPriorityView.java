package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * A task row that shows the priority as a labelled badge with an arrow and a divider, all taken
 * from an inflated layout.
 */
public class TaskItemPriorityView extends RelativeLayout {
    private TextView tvPriority;
    private View divider;

    public TaskItemPriorityView(Context context) {
        super(context);
        init();
    }

    public TaskItemPriorityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskItemPriorityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The three constructors all end here, so the inflated child views are always looked up before
     * any setter runs.
     */
    private void init() {
        inflate(getContext(), R.layout.item_task_priority_arrow, this);
        tvPriority = (TextView) findViewById(R.id.tv_priority);
        divider = findViewById(R.id.divider);
    }

    /**
     * Only 0, 1 and 2 are mapped, to normal, urgent and very urgent; any other value leaves the
     * label as it was.
     */
    public void setPriority(int priority) {
        if (priority == 0) {
            // Normal priority has a transparent background and no left padding, so the text sits
            // flush instead of inside a badge.
            tvPriority.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
            tvPriority.setText("普通");
            tvPriority.setTextColor(getResources().getColor(R.color.color_666666));
            tvPriority.setPadding(0, tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        } else if (priority == 1) {
            tvPriority.setBackgroundResource(R.drawable.bg_task_priority_mid);
            tvPriority.setText("紧急");
            tvPriority.setTextColor(Color.WHITE);
            // The urgent levels get an 8dp left inset so the text sits inside the drawn badge.
            tvPriority.setPadding(Utils.dpToPx(8.0F), tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        } else if (priority == 2) {
            tvPriority.setBackgroundResource(R.drawable.bg_task_priority_high);
            tvPriority.setText("非常紧急");
            tvPriority.setTextColor(Color.WHITE);
            tvPriority.setPadding(Utils.dpToPx(8.0F), tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The arrow is shown only while the row is enabled, to mark it as clickable.
        if (enabled){
            findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.arrow).setVisibility(View.GONE);
        }
    }

    public void hideDivider(){
        if (divider != null){
            // INVISIBLE, not GONE, so the row keeps its height when the divider is hidden.
            divider.setVisibility(INVISIBLE);
        }
    }

}
