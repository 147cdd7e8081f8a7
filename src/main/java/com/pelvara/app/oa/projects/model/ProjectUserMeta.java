/*
 * Adds a role and a role name, both strings, to UserMeta.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class ProjectUserMeta extends UserMeta {
    public String role;
    public String roleName;
}
