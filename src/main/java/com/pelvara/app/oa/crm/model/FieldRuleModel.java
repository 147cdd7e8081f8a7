/*
 * Wraps a list of FieldRule that starts empty, not null.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldRuleModel implements Serializable{

    public List<FieldRule> items = new ArrayList<>();
}
