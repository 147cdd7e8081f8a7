/*
 * Holds option flags, a returned message, view-ordering lists and field rules as public fields
 * filled from outside.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class CustomerPreModel implements Serializable{

    public int isRetentionFall;
    public int isRetentionFallComment;
    public int isAssociation;//是否进行关联查询
    public int isCreateCustomer;
    public String message;//回传信息
    public List<ViewModel> viewList;//客户详情列表顺序
    public List<CrmCustomFieldModel> customFieldView;//自定义字段顺序
    public FieldRuleItem fieldRule;

    /**
     * Non-static inner class, so each instance is bound to an enclosing CustomerPreModel.
     */
    public class FieldRuleItem implements Serializable{
        public List<FieldRule> items;
    }

}
