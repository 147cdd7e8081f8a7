/*
 * Serializable record of a project disk folder: its id, name, creator id and info, timestamp and
 * top-marked flag, mapped by ProjectDiskFolderTypeAdapter.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ProjectDiskFolder implements Serializable {

  public String id;

  public String name;

  public long creatorId;

  public String createdOrUpdatedAt;

  public boolean topMarked;

  public UserMeta creatorIdInfo;
}
