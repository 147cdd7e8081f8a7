/*
 * Groups the general field rules, custom field rules and progress stages as public lists.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class FeedRule implements Serializable{
    //字段通用设定
    public List<FieldRule> fieldItems;
    //自定义字段规则
    public List<CrmCustomFieldModel> customFieldItems;
    public List<ProgressStage> progressView;
}
