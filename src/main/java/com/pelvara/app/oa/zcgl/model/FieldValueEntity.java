package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;

/**
 * A named value: the value of a custom field of an item, or one option of a choice field (then the
 * item's value holds the chosen options' indices as text).
 */
public class FieldValueEntity implements Serializable {

  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
