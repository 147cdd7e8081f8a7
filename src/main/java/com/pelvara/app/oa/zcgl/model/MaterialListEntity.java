package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the asset list and store queries: the items (all stores, or the ones in use), the
 * store entries, the item asked for, and the money totals as text.
 */
public class MaterialListEntity implements Serializable {

  private String amount;
  private String inAmount;
  private String outAmount;
  private List<MaterialEntity> materials;
  private List<MaterialEntity> items;
  private List<StoreEntity> stores;
  private MaterialEntity itemInfo;

  public String getAmount() {
    return amount;
  }

  public String getInAmount() {
    return inAmount;
  }

  public String getOutAmount() {
    return outAmount;
  }

  public List<MaterialEntity> getMaterials() {
    return materials;
  }

  public List<MaterialEntity> getItems() {
    return items;
  }

  public List<StoreEntity> getStores() {
    return stores;
  }

  public MaterialEntity getItemInfo() {
    return itemInfo;
  }
}
