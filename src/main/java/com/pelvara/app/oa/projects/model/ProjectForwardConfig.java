package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * 项目 转发配置（分享）
 */
public class ProjectForwardConfig implements Serializable {
    /**
     * forwardType and forwardPermission are arrays that stay null when unset.
     */
    public int id;
    //项目id
    public String projectId;
    //转发给好友，转发给讨论组
    public int[] forwardType;
    //查看权限 包括浏览基本信息
    public int[] forwardPermission;
}
