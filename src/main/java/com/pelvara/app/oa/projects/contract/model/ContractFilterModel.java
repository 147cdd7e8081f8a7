/*
 * Serializable holder of an id and its list of custom field entries.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;
import java.util.List;

/**
 * 合同筛选model
 */

public class ContractFilterModel implements Serializable{

    public String id;

    public List<CustomFieldsBean> customFields;


}
