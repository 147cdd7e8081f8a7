/*
 * Answers whether a product feature is switched off for the current company, using the
 * disabledFeatures list from an AppSetting passed to init. The list is kept in one static field,
 * so every answer reflects the latest init call. Before any call, or after init with null, every
 * feature counts as enabled. Each isXxxDisable method passes its fixed string id to isDisable,
 * which does a linear, exact string match against the list.
 */
package com.pelvara.lib.account.model;

import android.text.TextUtils;

public class ProductVersionConfig {


    /**
     * Holds the array from AppSetting by reference, so later changes to that array show up here
     * without another init.
     */
    private static String[] disableFeatures;


    //为版本控制开的口
    private static final String FEATURE_IM = "1";//聊天
    /**
     * Ids are compared as strings, so the server list must contain exactly "2" to disable this
     * feature; a value like " 2" never matches.
     */
    private static final String FEATURE_SHARE = "2";//工作圈
    private static final String FEATURE_CONTACT_BOOK = "3";//通讯录
    private static final String FEATURE_OUTDOOR = "4";//外勤签到
    private static final String FEATURE_REPORT = "5";//工作汇报
    private static final String FEATURE_TASK = "6";//任务
    private static final String FEATURE_CRM = "7";//客户管理
    private static final String FEATURE_SCHEDULE = "8";//日程
    private static final String FEATURE_APPROVAL = "9";//审批
    private static final String FEATURE_ANNOUNCE = "10";//公告栏
    private static final String FEATURE_NETDISK = "11";//企业网络硬盘
    private static final String FEATURE_EMAIL = "12";//企业邮箱
    private static final String FEATURE_VOTE = "13";//投票
    private static final String FEATURE_ATTENDANCE = "14";//考勤
    private static final String FEATURE_HRM = "15";//人事管理
    private static final String FEATURE_PROJECT = "16";//工作项
    private static final String FEATURE_DIDI = "17";//滴滴
    private static final String FEATURE_AGORA = "18";//声网
    private static final String FEATURE_MEETING = "19";//会议纪要

    /**
     * 设置公司版本包含的功能
     */
    public static void init(AppSetting appSetting) {
        // A null settings object clears the list, which re-enables every feature until the next
        // init.
        if (appSetting == null) {
            disableFeatures = null;
            return;
        }
        disableFeatures = appSetting.disabledFeatures;
    }

    /**
     * 功能是否被禁用，fales表示没被禁用
     */
    private static boolean isDisable(String feature) {

        // A null or empty list means nothing is disabled.
        if (disableFeatures == null || disableFeatures.length == 0) {//默认支持所以特性。
            return false;
        }

        // TextUtils.equals gives an exact match; duplicate entries change nothing, and a null
        // entry never matches any feature id.
        for (String id : disableFeatures) {
            if (TextUtils.equals(id, feature)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each wrapper checks one id; with disabledFeatures ["1","7"], isImDisable and isCrmDisable
     * return true and all the others return false.
     */
    public static boolean isImDisable() {//聊天
        return isDisable(FEATURE_IM);
    }

    public static boolean isShareDisable() {//工作圈
        return isDisable(FEATURE_SHARE);
    }

    public static boolean isContactBookDisable() {//通讯录
        return isDisable(FEATURE_CONTACT_BOOK);
    }

    public static boolean isOutdoorDisable() {//外勤签到
        return isDisable(FEATURE_OUTDOOR);
    }

    public static boolean isReportDisable() {//工作汇报
        return isDisable(FEATURE_REPORT);
    }

    public static boolean isTaskDisable() {//任务
        return isDisable(FEATURE_TASK);
    }

    public static boolean isCrmDisable() {//CRM
        return isDisable(FEATURE_CRM);
    }

    public static boolean isScheduleDisable() {//日程
        return isDisable(FEATURE_SCHEDULE);
    }

    public static boolean isApprovalDisable() {//审批
        return isDisable(FEATURE_APPROVAL);
    }

    public static boolean isAnnounceDisable() {//公告
        return isDisable(FEATURE_ANNOUNCE);
    }

    public static boolean isNetdiskDisable() {//网络硬盘
        return isDisable(FEATURE_NETDISK);
    }

    public static boolean isEmailDisable() {//邮箱
        return isDisable(FEATURE_EMAIL);
    }

    public static boolean isVoteDisable() {//投票
        return isDisable(FEATURE_VOTE);
    }

    public static boolean isAttendanceDisable() {//考勤
        return isDisable(FEATURE_ATTENDANCE);
    }

    public static boolean isHrmDisable() {//人事管理
        return isDisable(FEATURE_HRM);
    }

    public static boolean isProjectDisable() {//项目管理
        return isDisable(FEATURE_PROJECT);
    }

    public static boolean isDidiDisable() {//滴滴
        return isDisable(FEATURE_DIDI);
    }

    public static boolean isAgoraDisable() {//声网
        return isDisable(FEATURE_AGORA);
    }

    public static boolean isMeetingAssistanceDisable() {//会议纪要
        return isDisable(FEATURE_MEETING);
    }
}
