package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;
import java.util.List;

/**
 * A field of an item category. fieldTypeContent holds the options of a choice field and is null for
 * a free-text field.
 */
public class SpecificFieldEntity implements Serializable {

  private String fieldName;
  private List<FieldValueEntity> fieldTypeContent;

  public String getFieldName() {
    return fieldName;
  }

  public List<FieldValueEntity> getFieldTypeContent() {
    return fieldTypeContent;
  }
}
