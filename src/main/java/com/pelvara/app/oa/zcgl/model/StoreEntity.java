/*
 * Stock record for one batch or serial number of an item, keeping counts and price as strings.
 * getAvailableDou parses available back into a number, treating null or empty text as 0.
 * setAvailable stores a number formatted by StringUtils.formatTwoDecimals and drops the decimals
 * when the result is whole. Apart from available and type, the fields have no setters.
 */
package com.pelvara.app.oa.zcgl.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class StoreEntity implements Serializable {

  private String id;
  private String itemInfoId;
  private String batch;
  private String sn;
  private String price;
  private String amount;
  // 总数
  private String total;
  // 可用数量
  private String available;
  // 入库数量
  private String inAmount;
  private String belongTo;
  private int status;
  private int type = 0;
  private String version;
  private String tenantId;
  private String inRemark;
  private String outRemark;
  private String createdById;
  /**
   * createdAt and updatedAt are long values, unlike the string timestamps in MaterialEntity and
   * HistoryEntity.
   */
  private long createdAt;
  private String updatedById;
  private long updatedAt;
  private UserMeta updatedByInfo;
  private UserMeta belongToInfo;
  private TimeEntity objectId;

  public String getId() {
    return id;
  }

  public String getAvailable() {
    return available;
  }

  /**
   * Returns 0 for null or empty text. Any other non-numeric text makes Double.parseDouble throw
   * NumberFormatException.
   */
  public double getAvailableDou() {
    if (TextUtils.isEmpty(this.available)) {
      return 0;
    } else {
      return Double.parseDouble(this.available);
    }
  }

  public void setAvailable(Double available) {
    String s = StringUtils.formatTwoDecimals(available);
    Double d1 = Double.parseDouble(s);
    // Compares the parsed value with its truncated int. If s is "3.00", d1 is 3.0, which equals 3,
    // so available becomes "3". If s is "2.50", 2.5 differs from 2, so "2.50" is kept. A value
    // outside the int range also fails the test, so s is kept.
    if (d1 == d1.intValue()) {
      this.available = d1.intValue() + "";
    } else {
      this.available = s;
    }
  }

  public String getTotal() {
    return total;
  }

  public String getSn() {
    return sn;
  }

  public String getInRemark() {
    return inRemark;
  }

  public String getOutRemark() {
    return outRemark;
  }

  public int getStatus() {
    return status;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getPrice() {
    return price;
  }

  public String getAmount() {
    return amount;
  }

  public String getInAmount() {
    return inAmount;
  }

  public TimeEntity getObjectId() {
    return objectId;
  }

  public UserMeta getUpdatedByInfo() {
    return updatedByInfo;
  }

  public UserMeta getBelongToInfo() {
    return belongToInfo;
  }

  public String getUpdatedById() {
    return updatedById;
  }

  public String getBelongTo() {
    return belongTo;
  }

  public String getBatch() {
    return batch;
  }

  public String getVersion() {
    return version;
  }

  public String getTenantId() {
    return tenantId;
  }

  public String getItemInfoId() {
    return itemInfoId;
  }

  public String getCreatedById() {
    return createdById;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public long getUpdatedAt() {
    return updatedAt;
  }
}
