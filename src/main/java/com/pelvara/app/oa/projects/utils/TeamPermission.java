package com.pelvara.app.oa.projects.utils;

/**
 * 团队权限: bit positions in a team member's permission mask, read by
 * ProjectUtils.hasPermissionBit like the project permissions.
 */
public enum TeamPermission {
    ADD_TEAMMEMBERS(1, "添加团队成员"),
    REMOVE_TEAMMEMBERS(2, "移除团队成员"),
    UPDATE_TEAMMEMBERSIDE(3, "更改团队成员身份"),
    QUIT_TEAM(4, "退出团队");

    int teamPermission;

    TeamPermission(int teamPermission, String name) {
        this.teamPermission = teamPermission;
    }
}
