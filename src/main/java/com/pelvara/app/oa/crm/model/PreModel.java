/*
 * Groups custom field definitions, the available progress stage sets and field rules in one
 * serializable object.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

public class PreModel implements Serializable {
    public List<CrmCustomFieldModel> customFieldView;
    public List<ProgressStage> progressView;
    public FieldRuleModel fieldRule;
}
