/*
 * Static helpers that open the screens a relation can lead to. Three of them pass a RelateModel to
 * another activity's runActivity, and two build a deep-link intent and start it for a result.
 */
package com.pelvara.app.oa.associate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;

/**
 * 关联路由管理
 */
public class AssociateRouteManager {
    /**
     * 选择报告模板
     */
    public static void openTemplateSelect(Context context, RelateModel model) {
        SelectTemplateActivity.runActivity(context, model);
    }

    /**
     * 打开任务页
     */
    public static void openTask(Context context, RelateModel model) {
        TaskActivity.runActivity(context, model);
    }

    /**
     * 打开新建日程页
     */
    public static void openSchedule(Context context, long scheduleId, RelateModel relateModel) {
        ScheduleCreateActivity.runActivity(context, scheduleId, relateModel);
    }

    /**
     * 新建任务
     */
    public static void openTaskCreate(Activity activity, String fromId,
                                      String reportPeopleIds, String sourceParent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Values are joined into the query string as given, so a null argument appears as the text
        // null.
        intent.setData(Uri.parse("gct://task/create" +
                "?toids=" + fromId +
                "&copyids=" + reportPeopleIds +
                "&from=" + sourceParent));
        // Both create helpers use request code 21, so the caller's onActivityResult cannot tell
        // them apart by code alone.
        activity.startActivityForResult(intent, 21);
    }

    /**
     * 新建日程
     */
    public static void openScheduleCreate(Activity activity, String fromId,
                                          String sourceParent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("gct://schedule/create" +
                "?toids=" + fromId +
                "&from=" + sourceParent));

        activity.startActivityForResult(intent, 21);
    }
}
