/*
 * Holds the state of a project's calendar page: project identity and permission, participant data,
 * and the board and principal filters. Each filter keeps two parallel forms, the selected
 * MutiSelectModel items (boardList, principalList) and the id lists (boardIds, principalIds). The
 * build methods copy ids from the items into the id lists, so buildBoard or buildPrincipalStr must
 * run after a selection changes and before getBoardIdStr or getPricinalIdStr. The class also opens
 * the task-creation page and the board and principal pickers.
 */
package com.pelvara.app.oa.projects.model;

import android.app.Activity;
import android.os.Bundle;

import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目的日历页面参数
 *
 */

public class ProjectCalendarParams implements Serializable {
    public long projectId;
    public String title;
    public String bgSmallUrl;
    public long userPermission;
    //任务项目的业务参数
    public List<Long> boardIds = new ArrayList<>();       //任务看板id
    public List<Long> principalIds = new ArrayList<>();   //负责人id

    /**
     * Source list for buildPrincipal; when it is null the principal picker gets an empty candidate
     * list.
     */
    public ArrayList<UserMeta> users;
    /**
     * Passed unchanged to TaskActivity.runActivity when a task is created.
     */
    public Long[] allParticipators;
    public boolean hasTaskBoard;
    public List<MutiSelectModel> boardList = new ArrayList<>();
    public List<MutiSelectModel> principalList = new ArrayList<>();

    /**
     * Builds a fresh list with one model per user, carrying id, fullname as title, and avatar as
     * url.
     */
    public ArrayList<MutiSelectModel> buildPrincipal() {
        ArrayList<MutiSelectModel> list = new ArrayList<>();
        if (users != null) {
            for (UserMeta meta : users) {
                MutiSelectModel model = new MutiSelectModel();
                model.setId(meta.id);
                model.setTitle(meta.fullname);
                model.setUrl(meta.avatar);
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Rebuilds boardIds from boardList and returns the titles joined by "、". For example, items
     * titled A (id "3") and B (id "7") give boardIds [3, 7] and "A、B". An empty boardList gives an
     * empty list and "".
     */
    public String buildBoard() {
        String name = "";
        if (boardIds != null) {
            boardIds.clear();
            for (int i = 0; i < boardList.size(); i++) {
                boardIds.add(StringUtils.toLong(boardList.get(i).getId()));
                name += boardList.get(i).getTitle();
                if (i != boardList.size() - 1) {
                    name += "、";
                }
            }
        }
        return name;
    }

    public String buildPrincipalStr() {
        String name = "";
        if (principalIds != null) {
            principalIds.clear();
            for (int i = 0; i < principalList.size(); i++) {
                principalIds.add(StringUtils.toLong(principalList.get(i).getId()));
                name += principalList.get(i).getTitle();
                if (i != principalList.size() - 1) {
                    name += "、";
                }
            }
        }
        return name;
    }

    public String getBoardIdStr() {
        return buildIdString(boardIds);
    }

    public String getPricinalIdStr() {
        return buildIdString(principalIds);
    }

    /**
     * Joins the ids with commas, for example [3, 7] gives "3,7"; a null or empty list gives "".
     */
    private String buildIdString(List<Long> list) {
        String idStr = "";
        if (list == null) {
            return idStr;
        }
        for (int i = 0; i < list.size(); i++) {
            if (idStr.length() > 0) {
                idStr += ",";
            }
            idStr += String.valueOf(list.get(i));
        }
        return idStr;
    }

    public void reset() {
        boardIds.clear();
        principalIds.clear();
        boardList.clear();
        principalList.clear();
    }

    /**
     * 打开新建任务页面，带上当前项目和截止时间
     */
    public void createTask(Activity activity, long dueTime) {
        Bundle bundle = new Bundle();
        SelectProjectModel model = new SelectProjectModel();
        model.id = projectId;
        model.title = title;
        model.bgSmallUrl = bgSmallUrl;
        bundle.putSerializable("selectProjectModel", model);
        bundle.putBoolean("fromProjectcalendar", true);
        bundle.putString("dueTime", String.valueOf(dueTime));
        TaskActivity.runActivity(activity, bundle, allParticipators);
        PelvaraAgent.trackEvent("M10548");

    }

    /**
     * 任务看板单选页面
     */
    public void startSelectBoard(Activity activity) {
        // The boardList instance itself is handed to the picker, not a copy.
        ProjectSingleHelper.getInstance().openTaskGroupPicker(activity, boardList, projectId);
    }

    /**
     * 项目负责人多选页面
     */
    public void startSelectPricinal(Activity activity) {
        ProjectSingleHelper.getInstance().openResponsiblePicker(activity, buildPrincipal(), principalList);
    }
}
