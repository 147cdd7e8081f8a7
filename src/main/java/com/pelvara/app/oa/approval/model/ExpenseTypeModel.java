/*
 * Describes one expense type by id and name, with relation entries that each hold a list of string
 * subject ids. It has getters only.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;
import java.util.List;

public class ExpenseTypeModel implements Serializable{

    private String id;// 费用类型ID
    private String name;// 费用类型名称
    private List<ObjectRelationBean> objectRelation;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ObjectRelationBean> getObjectRelation() {
        return objectRelation;
    }

    /**
     * Its only content is the subjectIds list, which may be null if the data did not include it.
     */
    public static class ObjectRelationBean implements Serializable {
        private List<String> subjectIds;

        public List<String> getSubjectIds() {
            return subjectIds;
        }
    }
}
