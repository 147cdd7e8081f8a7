/*
 * Pairs a user id with a ProjectModel.MemberProjectStatus value so both travel as one event
 * object; both fields are public and mutable.
 */
package com.pelvara.app.oa.projects.event;

import com.pelvara.app.oa.projects.model.ProjectModel;

public class OnMemberProjectStatusEvent {

    public String userId;
    public ProjectModel.MemberProjectStatus memberProjectStatus;

    public OnMemberProjectStatusEvent(String userId, ProjectModel.MemberProjectStatus memberProjectStatus) {
        this.userId = userId;
        this.memberProjectStatus = memberProjectStatus;
    }
}
