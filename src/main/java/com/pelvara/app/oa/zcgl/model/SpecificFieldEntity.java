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

  /**
   * Names of the options chosen in a stored value, which holds the option indices as decimal
   * strings: "2" names the third option, several indices give their names joined by commas, and
   * an empty value names none.
   */
  public String choiceNames(String value) {
    StringBuilder names = new StringBuilder();
    if (value == null) {
      return "";
    }
    for (String index : value.split("\\D+")) {
      if (index.isEmpty()) {
        continue;
      }
      if (names.length() > 0) {
        names.append(",");
      }
      names.append(fieldTypeContent.get(Integer.parseInt(index)).getName());
    }
    return names.toString();
  }
}
