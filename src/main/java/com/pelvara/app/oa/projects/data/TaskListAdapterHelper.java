/*
 * Static helpers that write TaskDetail fields onto the views of a task list row collected in
 * ViewHolder. bind() runs setTitle, setDueDate and setPriority, then shows or hides the project
 * label, file count and child-task count. Every branch sets visibility explicitly, so a recycled
 * row does not keep the previous task's state. setRemainingDays and loadImage are standalone
 * helpers for other row layouts.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.lib.sdk.utils.DateUtils;

public class TaskListAdapterHelper {

    /**
     * A null task returns before touching any view, leaving whatever the row showed before.
     */
    public static void bind(Context context, ViewHolder holder, TaskDetail data) {
        if (data == null) return;
        setTitle(context, holder.nameText, data.title, data.status);
        setDueDate(context, holder.dueTimeText, data.dueDate);
        setPriority(holder.priorityView, data.priority);
        if (data.projectId != 0) {
            holder.projectTaskText.setVisibility(View.VISIBLE);
            // A task with a projectId but no project object falls back to the fixed label.
            holder.projectTaskText.setText(data.project == null ? "项目任务" : data.project.title);
        } else {
            holder.projectTaskText.setVisibility(View.GONE);
        }
        if (data.fileAmount > 0) {
            holder.fileCountText.setText(String.valueOf(data.fileAmount));
            holder.fileCountText.setVisibility(View.VISIBLE);
        } else {
            holder.fileCountText.setVisibility(View.GONE);
        }
        if (data.childTask > 0) {
            // For example, 2 completed out of 5 children shows "2/5".
            holder.childCountText.setText(data.completedChildTask + "/" + data.childTask);
            holder.childCountText.setVisibility(View.VISIBLE);
        } else {
            holder.childCountText.setVisibility(View.GONE);
        }
    }

    /**
     * dueTime must be an epoch-millisecond string; Long.valueOf throws on anything non-numeric. A
     * past due time turns the text red, otherwise grey, and the formatted date is followed by the
     * fixed suffix.
     */
    public static void setDueDate(Context context, TextView textView, String dueTime) {
        if (TextUtils.isEmpty(dueTime)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            if (System.currentTimeMillis() > Long.valueOf(dueTime)) {
                textView.setTextColor(Color.parseColor("#FA4F4F"));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
            textView.setText(DateUtils.formatChineseDate(Long.valueOf(dueTime)) + "截止");
        }
    }

    /**
     * Level 1 uses the mid color and level 2 the high color. Any other value, including 0, hides
     * the marker.
     */
    public static void setPriority(View priority, long priorityLevel) {
        priority.setVisibility(View.VISIBLE);
        if (priorityLevel == 1) {
            priority.setBackgroundResource(R.color.task_list_priority_mid);
        } else if (priorityLevel == 2) {
            priority.setBackgroundResource(R.color.task_list_priority_high);
        } else {
            priority.setVisibility(View.GONE);
        }
    }

    /**
     * An empty name returns early and leaves the old text. Status "0" shows plain black text. Any
     * other status, null included, shows grey text struck through across its full length.
     */
    public static void setTitle(Context context, TextView nameTxt, String name, String status) {
        if (nameTxt == null || TextUtils.isEmpty(name)) {
            return;
        }

        if (TextUtils.equals(status, "0")) {
            nameTxt.setText(name);
            nameTxt.setTextColor(context.getResources().getColor(R.color.project_black));
        } else {
            SpannableString spannableString = new SpannableString(name);
            nameTxt.setTextColor(context.getResources().getColor(R.color.color_999999));
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            nameTxt.setText(spannableString);
            nameTxt.setTextColor(context.getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * A start time of 0 shows the long-term label and clears selection. Otherwise the whole days
     * between the start of today and the start of startTime's day are counted: a date 3 days ahead
     * shows "还剩3天" and one 2 days past shows "逾期2天". The selected state marks near or overdue
     * dates only when isNormalState is false. With isNormalState true and days ≥ 0, selection is
     * left untouched.
     */
    public static void setRemainingDays(TextView dueTimeText, long startTime, boolean isNormalState) {
        if (dueTimeText == null) {
            return;
        }
        if (startTime == 0) {
            dueTimeText.setText("长期项目");
            dueTimeText.setSelected(false);
        } else {
            long currentTime = System.currentTimeMillis();
            int remainingTime = (int) ((DateUtils.getStartOfDay(startTime) - DateUtils.getStartOfDay(currentTime)) / (24 * 3600 * 1000));
            if (remainingTime >= 0) {
                dueTimeText.setText("还剩" + Math.abs(remainingTime) + "天");
                if (!isNormalState) {
                    dueTimeText.setSelected(remainingTime > 5 ? false : true);
                }
            } else {
                dueTimeText.setText("逾期" + Math.abs(remainingTime) + "天");
                dueTimeText.setSelected(isNormalState ? false : true);
            }
        }
    }

    public static void loadImage(SimpleDraweeView iconView, String iconPath) {
        // A null view or empty path leaves the previously shown image in place.
        if (iconView != null && !TextUtils.isEmpty(iconPath)) {
            iconView.setImageURI(Uri.parse(iconPath));
        }
    }

    /**
     * Looks up each row view once per inflated row. layout and taskLine are not used by bind().
     */
    public static class ViewHolder {
        public View layout;
        public View priorityView;
        public TextView nameText;
        public TextView dueTimeText;
        public TextView projectTaskText;
        public TextView fileCountText;
        public TextView childCountText;
        public View taskLine;

        public ViewHolder(View convertView) {
            layout = convertView.findViewById(R.id.layout);
            priorityView = convertView.findViewById(R.id.view_priority);
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            dueTimeText = (TextView) convertView.findViewById(R.id.tv_task_due_time);
            projectTaskText = (TextView) convertView.findViewById(R.id.tv_project_task);
            fileCountText = (TextView) convertView.findViewById(R.id.file_count);
            childCountText = (TextView) convertView.findViewById(R.id.child_count);
            taskLine = convertView.findViewById(R.id.task_line);
        }
    }
}
