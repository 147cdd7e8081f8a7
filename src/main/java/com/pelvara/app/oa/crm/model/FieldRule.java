/*
 * Rule for one form field: required and hidden are held as ints, options as DictItem choices;
 * FieldRuleTypeAdapter handles its JSON.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class FieldRule implements Serializable{
    public String field;//标志这个表单的内容
    public String fieldName;//标志这个字段的意义
    public int required;
    public int hidden;
    public List<DictItem> options;
}
