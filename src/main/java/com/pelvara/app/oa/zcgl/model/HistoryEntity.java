/*
 * Read-only history record with item id and names, model, unit, batch and serial number, a
 * quantity, creator and owner ids with their UserMeta details, a type code, a remark and a
 * creation time.
 */
package com.pelvara.app.oa.zcgl.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class HistoryEntity implements Serializable {

  private String itemInfoId;
  private String itemSpecificName;
  private String itemInfoName;
  private String model;
  private String unit;

  private String batch;
  /**
   * quantity is a double, so fractional amounts are kept, unlike StoreEntity, which holds its
   * counts as strings.
   */
  private double quantity;
  private String createdById;
  /**
   * createdAt is a String here, whereas StoreEntity keeps its timestamps as long values.
   */
  private String createdAt;

  private int type;

  private UserMeta createdByInfo;
  private UserMeta belongToInfo;

  private String belongTo;
  private String sn;
  private String remark;

  public String getItemInfoId() {
    return itemInfoId;
  }

  public String getItemSpecificName() {
    return itemSpecificName;
  }

  public String getItemInfoName() {
    return itemInfoName;
  }

  public String getModel() {
    return model;
  }

  public String getUnit() {
    return unit;
  }

  public String getBatch() {
    return batch;
  }

  public double getQuantity() {
    return quantity;
  }

  public String getCreatedById() {
    return createdById;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public int getType() {
    return type;
  }

  public UserMeta getCreatedByInfo() {
    return createdByInfo;
  }

  public UserMeta getBelongToInfo() {
    return belongToInfo;
  }

  public String getBelongTo() {
    return belongTo;
  }

  public String getSn() {
    return sn;
  }

  public String getRemark() {
    return remark;
  }
}
