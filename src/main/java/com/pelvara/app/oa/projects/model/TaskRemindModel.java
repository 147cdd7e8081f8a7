/*
 * Holds a task's reminder settings (a list of reminder entries plus three flags for who gets
 * reminded) and static helpers that build entries and turn them into display text. Each entry is
 * either relative, with a RemindType unit and an ahead count, or absolute, with type ABS_TIME and
 * a remindTime value. getTypeByStr and getStrByType convert between the three relative units and
 * their literal label strings, and getTextByType renders one entry through string resources.
 */
package com.pelvara.app.oa.projects.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@JsonSerializable
public class TaskRemindModel implements Serializable {
    public long id;
    public List<TaskRemindTime> reminds;
    public boolean remindPrincipal;
    public boolean remindCreator;
    public boolean remindScope;

    /**
     * These are plain int constants, and with SOURCE retention the annotation is gone after
     * compiling, so nothing at runtime checks that a stored type is one of these four.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemindType {
        int DAY = 4;
        int HOUR = 5;
        int MINUTE = 6;
        int ABS_TIME = 7;
    }

    public static TaskRemindTime buildModel(long remindTime) {
        TaskRemindTime taskRemindItem = new TaskRemindTime();
        taskRemindItem.type = RemindType.ABS_TIME;
        taskRemindItem.remindTime = remindTime;
        return taskRemindItem;
    }

    /**
     * Builds a relative entry, leaving remindTime at 0; the type argument is stored without any
     * check.
     */
    public static TaskRemindTime buildModel(@RemindType int type, int ahead) {
        TaskRemindTime taskRemindItem = new TaskRemindTime();
        taskRemindItem.type = type;
        taskRemindItem.ahead = ahead;
        return taskRemindItem;
    }

    /**
     * Relative types join ahead with the unit resource and pass the result into task_remind_text,
     * so HOUR with ahead 2 passes "2" followed by the hour unit. ABS_TIME formats remindTime
     * through DateUtils and appends a fixed suffix. Any other type yields an empty string.
     */
    public static String getTextByType(Context context, TaskRemindTime item) {
        String text = "";
        switch (item.type) {
            case TaskRemindModel.RemindType.DAY:
                text = context.getString(R.string.task_remind_text, item.ahead + context.getString(R.string.day_unit));
                break;
            case TaskRemindModel.RemindType.HOUR:
                text = context.getString(R.string.task_remind_text, item.ahead + context.getString(R.string.hour_unit));
                break;
            case TaskRemindModel.RemindType.MINUTE:
                text = context.getString(R.string.task_remind_text, item.ahead + context.getString(R.string.minute_unit));
                break;
            case TaskRemindModel.RemindType.ABS_TIME:
                text = DateUtils.formatChineseMonthDayTime(String.valueOf(item.remindTime)) + " 提醒";
                break;
        }
        return text;
    }

    /**
     * Inverse of getStrByType for the three relative units; any other input, including null, gives
     * -1.
     */
    public static @RemindType
    int getTypeByStr(String typeStr) {
        if (TextUtils.equals("天", typeStr)) return TaskRemindModel.RemindType.DAY;
        if (TextUtils.equals("小时", typeStr)) return TaskRemindModel.RemindType.HOUR;
        if (TextUtils.equals("分钟", typeStr)) return TaskRemindModel.RemindType.MINUTE;
        return -1;
    }

    public static String getStrByType(@RemindType int type) {
        String remind = "";
        switch (type) {
            case RemindType.DAY:
                remind = "天";
                break;
            case RemindType.HOUR:
                remind = "小时";
                break;
            case RemindType.MINUTE:
                remind = "分钟";
                break;
        }
        return remind;
    }

    public static class TaskRemindTime implements Serializable {
        public long id;
        public @RemindType
        int type;
        public int ahead;
        public long remindTime;

        /**
         * Returns true only when id, type, ahead and remindTime all match; item must not be null.
         */
        public boolean equ(TaskRemindTime item) {
            if (this.id != item.id || this.type != item.type ||
                    this.ahead != item.ahead || this.remindTime != item.remindTime) {
                return false;
            }
            return true;
        }
    }
}
