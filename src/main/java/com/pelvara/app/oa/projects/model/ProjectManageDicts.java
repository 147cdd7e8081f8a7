/*
 * Dictionary data for project fields in two groups: half-custom fields each with one dictList of
 * DictModel entries, and full-custom fields with separate optionList and selectList entries plus a
 * type and value.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class ProjectManageDicts implements Serializable {

    public List<HalfCustomField> halfCustomFields;
    public List<FullCustomField> fullCustomFields;

    public static class FullCustomField implements Serializable {
        public int type;
        public String value;
        public String id;
        public String name;

        public List<DictModel> optionList;
        public List<DictModel> selectList;

    }

    public static class HalfCustomField implements Serializable {
        public String name;
        public String id;
        public String keyName;
        public List<DictModel> dictList;
    }
}
