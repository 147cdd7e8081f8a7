package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

/**
 * One condition of the search panel: its title, the text shown as its value (name), its type
 * ("batch", "date", "operator", "number", "user", ...) and what was picked for it: a time range, user
 * ids or a category.
 */
public class SearchEntity implements Serializable {

  private String title;
  private String name;
  private String type;
  private long startTime;
  private long endTime;
  private List<Long> selecteIds;
  private LeafEntity leafEntity;

  public SearchEntity(String title, String name, String type) {
    this.title = title;
    this.name = name;
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public List<Long> getSelecteIds() {
    return selecteIds;
  }

  public void setSelecteIds(List<Long> selecteIds) {
    this.selecteIds = selecteIds;
  }

  public LeafEntity getLeafEntity() {
    return leafEntity;
  }

  public void setLeafEntity(LeafEntity leafEntity) {
    this.leafEntity = leafEntity;
  }
}
