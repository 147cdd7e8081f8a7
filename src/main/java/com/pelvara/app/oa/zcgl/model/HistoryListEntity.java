/*
 * Serializable holder of a HistoryEntity list, read through a getter only, with no setter or
 * constructor.
 */
package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of in/out records.
 */
public class HistoryListEntity implements Serializable {

  private List<HistoryEntity> items;

  public List<HistoryEntity> getItems() {
    return items;
  }
}
