/*
 * Static helpers for the project task screens that map a local task-list mode to a title string or
 * to the server's mode code, and open task, project, report, chat and other screens. Task, project
 * and calendar screens are started with explicit Intents. Most other targets are reached through
 * Router URLs under the gct scheme, with their arguments passed as route parameters or an id. Some
 * objects are handed over through App.stashObject under fixed keys rather than as Intent extras.
 */
package com.pelvara.app.oa.projects.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.ProjectCalendarActivity;
import com.pelvara.app.oa.projects.ProjectMainActivity;
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.Router;

public class ProjectInvokeHelper {

    /**
     * Mode 3 has no case and, like 8 and any other unlisted value, falls through to the default
     * title.
     */
    public static String getModeTitle(Context context, int mode) {
        switch (mode) {
            case 0:
                return context.getString(R.string.task_home_backlog_all);
            case 1:
                return context.getString(R.string.task_home_backlog_now);
            case 2:
                return context.getString(R.string.task_home_recently_7day);
            case 4:
                return context.getString(R.string.task_home_allocated_me);
            case 5:
                return context.getString(R.string.task_home_create_me);
            case 6:
                return context.getString(R.string.task_home_copy_me);
            case 7:
                return context.getString(R.string.task_home_undering);
            case 8:
            default:
                return context.getString(R.string.task_list_ondo);
        }
    }

    public static boolean isBacklogMode(int mode) {
        // True when the server mode is 0, 7 or 2. Because toServerMode maps every unlisted mode to
        // 2, only modes 4, 6 and 7 give false: mode 5 maps to 2 and counts as backlog, while mode
        // 4 maps to 1 and does not.
        return toServerMode(mode) == 0 || toServerMode(mode) == 7 || toServerMode(mode) == 2;
    }

    public static void openTaskDetail(Context mContext, String taskId) {
        Intent intent = new Intent(mContext, TaskDetailActivity.class);
        intent.putExtra("id", taskId);
        mContext.startActivity(intent);
        // The timed analytics event is recorded after the activity start has been requested.
        PelvaraAgent.trackTimedEvent("M00098");
    }

    public static void openTaskList(Context mContext, int mode) {
        Intent intent = new Intent(mContext, TaskListNActivity.class);
        intent.putExtra("mode", mode);
        mContext.startActivity(intent);
    }

    public static void openProjectTaskList(Context mContext, int mode, long pId) {
        // The project id goes through App's stash under projectId rather than as an extra; the
        // Intent itself is built the same way as in openTaskList.
        App.stashObject("projectId", pId);
        Intent intent = new Intent(mContext, TaskListNActivity.class);
        intent.putExtra("mode", mode);
        mContext.startActivity(intent);
    }

    public static void openProjectDetail(String projectId) {
        // A null or empty id shows a toast instead of routing. The router's context comes from
        // App.getCurrentActivity(), since no context is passed in.
        if (!TextUtils.isEmpty(projectId)) {
            new Router.Builder()
                    .setContext(App.getCurrentActivity())
                    .setUrl("gct://project/detail")
                    .addParam("projectId", projectId)
                    .open();
        } else {
            App.showToast("项目不存在");
        }
    }

    public static void openProjectMain(Context context) {
        context.startActivity(new Intent(context, ProjectMainActivity.class));
    }

    public static void openProjectCalendar(Context context, ProjectCalendarParams params) {
        Intent intent = new Intent(context, ProjectCalendarActivity.class);
        // The params object is stashed under params before startActivity is called, and is not put
        // on the Intent.
        App.stashObject("params", params);
        context.startActivity(intent);
    }

    public static void openReportDetail(Context context, String reportId) {
        // The report, outdoor and schedule detail routes pass their key through setId rather than
        // addParam.
        new Router.Builder().setContext(context).setUrl("gct://report/detail")
                .setId(reportId).open();
    }

    public static void openOutdoorDetail(Context context, String caseId) {
        new Router.Builder().setContext(context).setUrl("gct://outdoor/detail")
                .setId(caseId)
                .open();

    }

    public static void openScheduleDetail(Context context, String scheduleId) {
        new Router.Builder().setContext(context).setUrl("gct://schedule/detail")
                .setId(scheduleId)
                .open();
    }

    public static void openCustomerDetail(Context context, String customerId) {
        Router.builder(context).setUrl("gct://crm/customer/detail").setId(customerId).open();
    }

    public static void openContractDetail(Context context, String customerId) {
        // The customerId argument is sent as the route id of the contract detail screen.
        Router.builder(context).setUrl("gct://project/contract/detail").setId(customerId).open();
    }

    public static void openProjectApproval(Context context, String projectId) {
        new Router.Builder().setContext(context).setUrl("gct://project/approval")
                .addParam("projectId", projectId).open();
    }

    public static void openWorkSearch(Context context, int type) {
        // The type is sent as its decimal string, as in openProjectSearch.
        new Router.Builder().setContext(context).setUrl("gct://work/searchbytype")
                .addParam("type", String.valueOf(type)).open();
    }

    public static void openProjectSearch(Context context, int type) {
        new Router.Builder().setContext(context).setUrl("gct://project/search")
                .addParam("type", String.valueOf(type))
                .open();
    }

    public static void openUnreadNotify(Context context, String businessType, String businessTitle, boolean isImportant) {
        // isImportant is sent as the unreadOnly parameter in the form of a Boolean object, whereas
        // openChatRoom sends its flag as the text true or false.
        new Router.Builder().setContext(context).setUrl("gct://notify/unread")
                .addParam("type", businessType)
                .addParam("title", businessTitle)
                .addParam("unreadOnly", Boolean.valueOf(isImportant))
                .open();
    }

    public static void openChatRoom(Context context, String id, boolean statusEnabled) {
        // statusEnabled becomes the backlist parameter.
        new Router.Builder().setContext(context).setUrl("gct://chat/chatroom").setId(id)
                .addParam("backlist", statusEnabled ? "true" : "false").open();
    }

    public static void openContractList(Context context, String projectId, String viewType) {
        Router.builder(context).setUrl("gct://project/contract/list").addParam("projectId", projectId)
                .addParam("viewType", viewType)
                .open();
    }

    /**
     * Local modes 1, 2, 4, 6 and 7 map to 0, 7, 1, 3 and -1. Every other value, including 0, 3, 5
     * and 8, becomes 2; for example, mode 6 yields 3 and mode 0 yields 2.
     */
    public static int toServerMode(int mode) {
        switch (mode) {
            case 1:
                return 0;
            case 2:
                return 7;
            case 4:
                return 1;
            case 6:
                return 3;
            case 7:
                return -1;
        }
        return 2;
    }
}
