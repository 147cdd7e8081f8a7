/*
 * Adds a project name, project id and permission value to BasicDetailModel.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;

public class ProjectNewsDetail extends BasicDetailModel {
    public String projectName;
    public String projectId;
    public long userPermission;
}
