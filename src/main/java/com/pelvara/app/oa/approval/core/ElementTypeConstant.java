/*
 * Type strings carried by a form field's model, matched in BaseFormFactory.createElement to choose
 * the element class; several constants share one case there, such as the three single-selection
 * types.
 */
package com.pelvara.app.oa.approval.core;

/**
 * The values "number", "subform", "period" and "control" are also written as literals in
 * MathCalculator and isCalculable. Changing these four constants breaks formula evaluation unless
 * those literals change too. The values must also stay distinct, because they are case labels in
 * one switch.
 */
public final class ElementTypeConstant {

    // 系统模板的控件
    public static final String NUMBER = "number";
    public static final String MULTILINE_TEXT = "text";
    public static final String MULTI_LINE_TEXT_2 = "textarea";
    public static final String SINGLE_LINE_TEXT = "string";
    public static final String READ_TEXT_VIEW = "textView";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String DATE_TIME = "datetime";
    public static final String SINGLE_SELECTION = "select";
    public static final String SINGLE_SELECTION_2 = "list";
    public static final String SINGLE_SELECTION_3 = "radio";
    public static final String MULTI_SELECTION = "checkbox";
    public static final String CONTACT = "contactSelect";
    public static final String CONTACT_UNIT = "org";
    public static final String CONTACT_POSITION = "departmentSelect";   // 部门
    public static final String CONTACT_SCOPE = "scopeList";

    public static final String URL = "url";                 // 链接
    public static final String CASCADE = "cascade";         // 级联
    public static final String ADMINISTRATIVE = "administrativeCascade"; // 行政区
    public static final String PROJECT = "projectSelect"; // 项目选择

    public static final String ATTACHMENT = "attachment";   // 附件
    public static final String IMG = "img";                 // 图片
    public static final String CUSTOM = "control";          // 自定义

    public static final String CHILD_FORM = "subform";       // 子表单
    public static final String TIME_GROUP = "period";        // 时间组
    public static final String TASK = "taskSelect";        // 任务选择
    public static final String APPROVAL_AMOUNT = "amount"; // 费用模板
    public static final String REIMBURSE_CHILD = "reimbursechildform";

    public static final String EXTERNAL_DATA = "externalData";
    public static final String IRDATE = "workReportSelect";
    public static final String WORK_PROJECT = "reportWorkList";

    // 数值计算
    public static final String MATH_EXPRESSION = "expression";

    // 多级联
    public static final String MANY_CASCADE = "tree";

    // 关联单据
    public static final String ASSOCIATE = "backfile";
}
