/*
 * Reminder record with int constant groups for its coded fields: PROCESS_TYPE values go in type,
 * STATUS values in status, REMIND_TYPE values in remindType and RECEIVE_TYPE values in
 * receiveType. HrmDataUtils.buildRemindParams reads the remindUser fields to prefill a form.
 */
package com.pelvara.app.oa.hrm.model;

import java.io.Serializable;

public class RemindItem implements Serializable{

    public static final int REMIND_PROCESS_TYPE_ALERT = 1;
    public static final int REMIND_PROCESS_TYPE_CHANGE = 2;
    public static final int REMIND_PROCESS_TYPE_AUTO = 3;

    public static final int REMIND_STATUS_TODO = 1;
    public static final int REMIND_STATUS_DONE = 2;

    public static final int REMIND_TYPE_REGULARIZATION = 1;
    public static final int REMIND_TYPE_CONTRACT = 2;
    public static final int REMIND_TYPE_LEAVE = 2;

    public static final int RECEIVE_TYPE_USER = 1;
    public static final int RECEIVE_TYPE_ADMIN = 2;

    public long id;
    public int status;//状态，1待处理，2已处理
    /**
     * Holds REMIND_TYPE_REGULARIZATION until something assigns another value.
     */
    public int remindType = REMIND_TYPE_REGULARIZATION;//提醒类型，1为转正，2为合同
    public long finishUserId;//处理人ID
    public String finishUserName;//处理人姓名
    public int type;//处理方式，1为提醒，2为变更，3为自动
    public long updateTime;//时间
    public String remindUserName;//转正人姓名
    public String remindUserAvatar;//转正人头像
    public String remindUserDepartment;//转正人部门信息
    public String remindUserJobTitle;//转正人职位信息
    /**
     * Epoch millis, passed unformatted as joinDate by buildRemindParams.
     */
    public long remindUserJoinAt;//转正人入职日期
    public long remindUserRegularDate;//转正人转正日期
    public String wmAvatar;//填写人头像
    public String receiveUserName;//接收人，填单人或者发起人姓名
    public int receiveType;//接收人，1填单人，2发起人
    public long contractEndDate;
    public long contractStartDate;
}
