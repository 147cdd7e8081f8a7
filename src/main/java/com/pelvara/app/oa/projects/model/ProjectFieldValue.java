/*
 * Holds a project's field values: type, state, level, stage and category ids, extra item values
 * and permission flags. The four named fields can be read and written by key string. clear empties
 * the list in place and sets firstName to "", not null. It does not touch canEditType or
 * userPermission.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class ProjectFieldValue implements Serializable {
    public long type;
    public long projectState;
    public long projectLevel;
    public long projectStage;
    public long projectCategory;
    public List<ItemValue> fieldItemList;
    public String firstName;
    public boolean canEditType;
    public long userPermission;

    public void clear() {
        type = 0;
        projectStage = 0;
        projectState = 0;
        projectLevel = 0;
        projectCategory = 0;
        if (fieldItemList != null) {
            fieldItemList.clear();
        }
        firstName = "";
    }

    /**
     * Returns 0 for any unknown or null key, since "projectState".equals(null) is false. The type
     * field cannot be reached by key.
     */
    public long getValueByFiledType(String valueType) {
        if ("projectState".equals(valueType)) {
            return projectState;
        }
        if ("projectLevel".equals(valueType)) {
            return projectLevel;
        }
        if ("projectStage".equals(valueType)) {
            return projectStage;
        }
        if ("projectCategory".equals(valueType)) {
            return projectCategory;
        }

        return 0;
    }

    /**
     * Unknown keys are ignored, so a call with a misspelled key changes nothing.
     */
    public void setValueByFiledType(String valueType, long value) {
        if ("projectState".equals(valueType)) {
            projectState = value;
        } else if ("projectLevel".equals(valueType)) {
            projectLevel = value;
        } else if ("projectStage".equals(valueType)) {
            projectStage = value;
        } else if ("projectCategory".equals(valueType)) {
            projectCategory = value;
        }
    }

    public static class ItemValue implements Serializable {
        public long id;
        public int type;
        public String value;
    }
}
