/*
 * Answers access questions for project screens: whether a user id is among a project's leaders or
 * participators, and whether a permission mask grants an action. Each has...Permission method
 * passes one ProjectUserPermission or TeamPermission position to hasPermissionBit. The can...
 * methods also require that the project is not archived. Two view helpers round it out: one clears
 * a SearchView's plate background by reflection, and two flash a view's background color.
 */
package com.pelvara.app.oa.projects.utils;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.lib.sdk.utils.Callback;

import java.lang.reflect.Field;

public class ProjectUtils {

    /**
     * 是否是项目领导
     *
     * @param projectModel
     * @param userId
     * @return
     */
    public static boolean isLeader(ProjectModel projectModel, long userId) {
        // A null project or a null leader array gives false.
        return projectModel != null && containsId(projectModel.leaders, userId);
    }

    /**
     * Linear scan; a null or empty array gives false.
     */
    private static boolean containsId(Long[] ids, long userId) {
        if (ids != null && ids.length > 0) {
            for (long id : ids) {
                if (id == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是项目参与人或者领导
     *
     * @param msg
     * @param userId
     * @return
     */
    public static boolean isLeaderOrParticipator(ProjectModel msg, long userId) {
        // True when the id is in either array; a null project gives false.
        return msg != null
                && (containsId(msg.leaders, userId) || containsId(msg.participators, userId));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a class that doesn't declare
     * mSearchPlate raises an exception. Any failure along the way is caught and the background
     * stays as it was.
     */
    public static void hideSearchPlate(SearchView searchView) {
        if (searchView != null) {
            try {
                //拿到SearchView类，找到其中的属性mSearchPlate
                Class<? extends SearchView> aClass = searchView.getClass();
                // The field is found by its name as text, so it must match the SearchView
                // implementation in use.
                Field field = aClass.getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View mSearchPlate = (View) field.get(searchView);
                //修改mSearchPlate的背景，使之透明
                mSearchPlate.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                // Failure is only logged; the caller gets no signal.
                e.printStackTrace();
            }
        }
    }

    /**
     * 闪烁背景
     *
     * @param view
     */
    public static void flashBackground(View view) {
        // ofInt alone would blend the packed color as a plain number; the ArgbEvaluator set below
        // blends each channel instead.
        ObjectAnimator toTransparent = ObjectAnimator.ofInt(view, "backgroundColor",
                new int[]{0xffffffff, Color.parseColor("#64FE9A8D")});
        toTransparent.setInterpolator(new LinearInterpolator());
        // Each pass lasts 200 ms; with three repeats there are four passes, about 800 ms in all.
        toTransparent.setDuration(200);
        toTransparent.setRepeatCount(3);
        // REVERSE makes every second pass run back to the first color, so the four passes end
        // where they started.
        toTransparent.setRepeatMode(ValueAnimator.REVERSE);
        toTransparent.setEvaluator(new ArgbEvaluator());
        toTransparent.start();
    }

    /**
     * 闪烁背景
     *
     * @param view
     */
    public static void flashBackgroundThen(View view, final Callback callback) {
        // Same flash as flashBackground, but calls back once the animation ends.
        ObjectAnimator toTransparent = ObjectAnimator.ofInt(view, "backgroundColor",
                new int[]{0xffffffff, Color.parseColor("#64FE9A8D")});
        toTransparent.setInterpolator(new LinearInterpolator());
        toTransparent.setDuration(200);
        toTransparent.setRepeatCount(3);
        // Android also calls onAnimationEnd after a cancel, so the callback runs either way.
        // callback must not be null.
        toTransparent.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Always passes 0; the value carries no result from the animation.
                callback.onResult(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        toTransparent.setRepeatMode(ValueAnimator.REVERSE);
        toTransparent.setEvaluator(new ArgbEvaluator());
        toTransparent.start();
    }

    /**
     * 费用权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasExpensePermission(long userPermission) {
        // Position 30, so the mask bit is 1 << 30 = 1073741824.
        return hasPermissionBit(userPermission, ProjectUserPermission.EXPENSE_PERMISSION.userPermission);
    }

    /**
     * 删除项目权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasDeleteProjectPermission(long userPermission) {
        // Position 22: a mask of 4194304 (1 << 22) grants this and nothing else.
        return hasPermissionBit(userPermission, ProjectUserPermission.DELETE_PROJECT.userPermission);
    }

    /**
     * 查看审批记录权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasWatchApprovalPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.WATCH_APPROVAL.userPermission);
    }

    /**
     * 归档项目权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasArchivePermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.ARCHIVE_PROJECT.userPermission);
    }

    /**
     * 恢复项目权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasUnarchivePermission(long userPermission) {
        // Position 21, mask bit 2097152.
        return hasPermissionBit(userPermission, ProjectUserPermission.UNARCHIVE_PROJECT.userPermission);
    }

    /**
     * 查看项目统计权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasWatchStatPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.WATCH_STAT.userPermission);
    }

    /**
     * 查看项目日历权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasWatchCalendarPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.WATACH_CALENDAR.userPermission);
    }

    /**
     * 编辑项目资料
     *
     * @param userPermission
     * @return
     */
    public static boolean hasEditProjectInfoPermission(long userPermission) {
        // Position 16, so the mask bit is 65536.
        return hasPermissionBit(userPermission, ProjectUserPermission.EDIT_PROJECTINFO.userPermission);
    }

    /**
     * 添加成员权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasAddMemberPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.ADD_MEMBER.userPermission);
    }

    /**
     * 移除成员
     *
     * @param userPermission
     * @return
     */
    public static boolean hasRemoveMemberPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.REMOVE_MEMBER.userPermission);
    }

    /**
     * 设置成员
     *
     * @param userPermission
     * @return
     */
    public static boolean hasSetMemberPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.SET_MEMBER.userPermission);
    }

    /**
     * 动态创建
     *
     * @param userPermission
     * @return
     */
    public static boolean hasCreateProjectPostsPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.CREATE_PROJECTPOSTS.userPermission);
    }

    /**
     * 动态回复
     *
     * @param userPermission
     * @return
     */
    public static boolean hasReplyProjectPostsPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.REPLY_PROJECTPOSTS.userPermission);
    }

    /**
     * 查看网盘权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasWatchOnlineDiskPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.WATCH_ONLINEDISK.userPermission);
    }

    /**
     * 创建任务板权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasCreateTaskboardPermission(long userPermission) {
        // Position 1, mask bit 2.
        return hasPermissionBit(userPermission, ProjectUserPermission.CREATE_TASKBOARD.userPermission);
    }

    /**
     * 删除任务板权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasDeleteTaskboardPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.DELETE_TASKBOARD.userPermission);

    }

    /**
     * 查看任务板权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasWatchTaskboardPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.WATCH_TASKBOARD.userPermission);
    }

    /**
     * 编辑任务板权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasEditTaskboardPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.EDIT_TASKBOARD.userPermission);

    }

    /**
     * 移动任务板权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasMoveTaskboardPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.MOVE_TASKBOARD.userPermission);

    }

    /**
     * 新建任务权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasCreateTaskPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.CREATE_TASK.userPermission);
    }

    /**
     * 查看任务
     *
     * @param userPermission
     * @return
     */
    public static boolean hasWatchTaskPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.WATCH_TASK.userPermission);
    }

    /**
     * 移动任务
     *
     * @param userPermission
     * @return
     */
    public static boolean hasMoveTaskPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.MOVE_TASK.userPermission);
    }

    /**
     * 退出项目
     *
     * @param userPermission
     * @return
     */
    public static boolean hasQuitProjectPermission(long userPermission) {
        // Position 25; a mask of 0 fails this and every other check.
        return hasPermissionBit(userPermission, ProjectUserPermission.QUIT_PROJECT.userPermission);
    }

    /**
     * 添加客户
     *
     * @param userPermission
     * @return
     */
    public static boolean hasAddCustomerPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.ADD_CUSTOMER.userPermission);
    }

    /**
     * 新建根目录文件夹
     *
     * @param userPermission
     * @return
     */
    public static boolean hasCreateRootFolderPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.CREATE_ROOT_FOLDER_PERMISSION.userPermission);
    }

    /**
     * 文件夹转移
     *
     * @param userPermission
     * @return
     */
    public static boolean hasChangeFolderPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.CHANGE_FOLDER_PERMISSION.userPermission);
    }

    /**
     * 查看客户
     *
     * @param userPermission
     * @return
     */
    public static boolean hasWatchCustomerPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.WATCH_CUSTOMER.userPermission);

    }

    /**
     * 删除客户权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasDeleteCustomerPermission(long userPermission) {
        return hasPermissionBit(userPermission, ProjectUserPermission.DELETE_CUSTOMER.userPermission);

    }

    /**
     * 合同查看权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasContractPermission(long userPermission) {
        // Position 26, mask bit 67108864.
        return hasPermissionBit(userPermission, ProjectUserPermission.CONTRACT_PERMISSION.userPermission);

    }

    /**
     * 添加团队成员权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasAddTeamMemberPermission(long userPermission) {
        // Team checks use TeamPermission positions through the same bit test as the project
        // checks.
        return hasPermissionBit(userPermission, TeamPermission.ADD_TEAMMEMBERS.teamPermission);

    }

    /**
     * 移除团队成员权限
     *
     * @param userPermission
     * @return
     */
    public static boolean hasRemoveTeamMemberPermission(long userPermission) {
        return hasPermissionBit(userPermission, TeamPermission.REMOVE_TEAMMEMBERS.teamPermission);
    }

    /**
     * 更改团队成员身份
     *
     * @param userPermission
     * @return
     */
    public static boolean hasUpdateTeamMemberSidePermission(long userPermission) {
        return hasPermissionBit(userPermission, TeamPermission.UPDATE_TEAMMEMBERSIDE.teamPermission);
    }

    /**
     * 退出团队
     *
     * @param userPermission
     * @return
     */
    public static boolean hasQuitTeamPermission(long userPermission) {
        return hasPermissionBit(userPermission, TeamPermission.QUIT_TEAM.teamPermission);
    }

    /**
     * Shifts 1 left by the position and ANDs it with the mask. For WATCH_STAT (14), 1 << 14 is
     * 16384, so a mask of 16385 passes and 16383 fails. The shift is done on an int, which covers
     * positions 1 to 30 of ProjectUserPermission, and the result is widened to long before the
     * AND.
     */
    private static boolean hasPermissionBit(long userPermission, long permissionBit) {
        return ((1 << permissionBit) & userPermission) != 0L;
    }

    /**
     * 判断项目是否归档,没有归档就可以编辑
     *
     * @param userPermission
     * @param archiveFlag
     * @return
     */
    public static boolean canEditTaskboard(long userPermission, long archiveFlag) {
        // Any nonzero archiveFlag blocks editing whatever the mask says; the bit is checked only
        // for unarchived projects.
        return (archiveFlag == 0L && hasEditTaskboardPermission(userPermission));
    }

    /**
     * 移动任务是否可用，用于判断按钮的可用性
     *
     * @param userPermission
     * @param archiveFlag
     * @return
     */
    public static boolean canMoveTask(long userPermission, long archiveFlag) {
        // Same archive rule as canEditTaskboard, applied to the move-task bit.
        return (archiveFlag == 0L && hasMoveTaskPermission(userPermission));
    }

    /**
     * 此权限始终允许，用于判断按钮的可用性
     *
     * @return
     */
    public static boolean alwaysAllowed() {
        // Takes no input and returns true, so callers can gate this action the same way as the
        // permission checks.
        return true;
    }

}
