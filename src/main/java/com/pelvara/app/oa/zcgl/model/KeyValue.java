package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;

/**
 * One label/value row of a detail or form list. A value of "-1" marks a group title row.
 */
public class KeyValue implements Serializable {

  private String key;
  private String value;

  public KeyValue(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
