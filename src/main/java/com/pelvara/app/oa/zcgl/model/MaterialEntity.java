/*
 * Read-only description of an item. It holds ids, name, model, unit, status and audit fields, a
 * nested StoreEntity with stock figures, a nested MaterialEntity under itemInfo, and lists of
 * SpecificFieldEntity and FieldValueEntity values. Because itemInfo has the same type, one
 * instance can wrap another, so a chain of getItemInfo calls stops only where the field is null.
 */
package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

public class MaterialEntity implements Serializable {

  private String id;
  private String name;
  private String itemSpecificId;
  private String itemSpecificName;
  private String model;
  private String unit;
  /**
   * needReturn and status read 0 when nothing was supplied, since int fields default to zero.
   */
  private int needReturn;
  private int status;
  private String version;
  private String tenantId;
  private String remark;
  private String createdById;
  private String createdAt;
  private String updatedById;
  private String updatedAt;
  private StoreEntity store;
  private TimeEntity objectId;
  private MaterialEntity itemInfo;
  /**
   * fatherId is a plain id string, held separately from the nested itemInfo object.
   */
  private String fatherId;

  // 固有属性
  private List<SpecificFieldEntity> specificField;
  // 自定义属性
  private List<FieldValueEntity> selfDefineField;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getItemSpecificId() {
    return itemSpecificId;
  }

  public String getItemSpecificName() {
    return itemSpecificName;
  }

  public String getModel() {
    return model;
  }

  public int getNeedReturn() {
    return needReturn;
  }

  public String getUnit() {
    return unit;
  }

  public int getStatus() {
    return status;
  }

  public String getVersion() {
    return version;
  }

  public String getTenantId() {
    return tenantId;
  }

  public String getRemark() {
    return remark;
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

  public StoreEntity getStore() {
    return store;
  }

  public TimeEntity getObjectId() {
    return objectId;
  }

  public MaterialEntity getItemInfo() {
    return itemInfo;
  }

  public String getFatherId() {
    return fatherId;
  }

  public List<SpecificFieldEntity> getSpecificField() {
    return specificField;
  }

  public List<FieldValueEntity> getSelfDefineField() {
    return selfDefineField;
  }
}
