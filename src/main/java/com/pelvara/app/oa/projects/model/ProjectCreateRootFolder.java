/*
 * Request body for creating a project folder, with its parent, name and role relations, read and
 * written by ProjectCreateRootFolderTypeAdapter.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.lanritor.gson.JsonSerializable;

import java.util.List;

@JsonSerializable
public class ProjectCreateRootFolder {

  public String projectId;

  public String parentId;

  public String folderName;

  public List<AuthorityGroup> rolesRelations;

  public String folderId;
}
