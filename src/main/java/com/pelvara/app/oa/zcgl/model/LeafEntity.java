/*
 * Tree node with id, name, level and nested LeafEntity children; name is the only field that can
 * change after construction.
 */
package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

public class LeafEntity implements Serializable {

  private String id;
  private String name;
  private String level;
  private List<LeafEntity> children;

  public LeafEntity() {
  }

  public LeafEntity(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public LeafEntity(String name) {
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getLevel() {
    return level;
  }

  /**
   * No constructor fills children, so it is null unless it was set some other way.
   */
  public List<LeafEntity> getChildren() {
    return children;
  }

  public void setName(String name) {
    this.name = name;
  }
}
