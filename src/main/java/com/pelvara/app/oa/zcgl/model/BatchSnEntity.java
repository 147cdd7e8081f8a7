/*
 * Serial-number record holding batch, price and availability as text. Of its five fields only the
 * isSelect flag has a setter; the other four are read-only here.
 */
package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;

public class BatchSnEntity implements Serializable {

  private String available;
  private String batch;
  private String price;
  private String sn;
  private boolean isSelect;

  public String getBatch() {
    return batch;
  }

  public String getPrice() {
    return price;
  }

  public String getAvailable() {
    return available;
  }

  public String getSn() {
    return sn;
  }


  public boolean isSelect() {
    return isSelect;
  }

  public void setSelect(boolean select) {
    isSelect = select;
  }
}
