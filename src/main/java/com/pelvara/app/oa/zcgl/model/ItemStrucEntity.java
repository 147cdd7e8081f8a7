/*
 * Read-only record pairing an id, type, tenant and audit fields with a list of LeafEntity nodes;
 * it has no setters.
 */
package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

public class ItemStrucEntity implements Serializable {

  private String id;
  private String type;
  private String tenantId;
  private String createdById;
  private String createdAt;
  private String updatedById;
  private String updatedAt;
  private TimeEntity objectId;
  /**
   * Each LeafEntity may hold its own children, so this list is the top level of a tree.
   */
  private List<LeafEntity> itemSpecificStruc;

  public String getId() {
    return id;
  }

  public List<LeafEntity> getItemSpecificStruc() {
    return itemSpecificStruc;
  }

  public String getType() {
    return type;
  }

  public String getTenantId() {
    return tenantId;
  }

  public String getCreatedById() {
    return createdById;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public String getUpdatedById() {
    return updatedById;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public TimeEntity getObjectId() {
    return objectId;
  }
}
