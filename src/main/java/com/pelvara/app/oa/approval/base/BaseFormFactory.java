/*
 * Builds the view element for one approval form field from its model, choosing the element class
 * by the model's type string and deciding whether the field is shown at all. In edit mode almost
 * every known type gets an editable element. In detail (read-only) mode most types are built only
 * when isValueFilled finds a real value, so empty fields are left out. isCalculable names the
 * element types whose values MathCalculator can read as formula operands.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;

import com.pelvara.app.oa.approval.core.ElementTypeConstant;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.element.AmountEditElement;
import com.pelvara.app.oa.approval.element.AttachmentsElement;
import com.pelvara.app.oa.approval.element.CascadeElement;
import com.pelvara.app.oa.approval.element.CheckBoxElement;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.element.ContactSelectElement;
import com.pelvara.app.oa.approval.element.DateTimeElement;
import com.pelvara.app.oa.approval.element.ImageElement;
import com.pelvara.app.oa.approval.element.MathElement;
import com.pelvara.app.oa.approval.element.ProjectElement;
import com.pelvara.app.oa.approval.element.ReadTextElement;
import com.pelvara.app.oa.approval.element.ReimburseChildFormElement;
import com.pelvara.app.oa.approval.element.SelectElement;
import com.pelvara.app.oa.approval.element.TextEditElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.element.AssociateElement;
import com.pelvara.app.oa.approval.nc.element.CompositeElement;
import com.pelvara.app.oa.approval.nc.element.ExternalDataElement;
import com.pelvara.app.oa.approval.nc.element.NcChildFormElement;
import com.pelvara.app.oa.approval.nc.element.TreeSelectionElement;
import com.pelvara.app.oa.workreport.widget.DatesElement;
import com.pelvara.app.oa.workreport.widget.WorkProjectElement;

import java.util.List;
import java.util.Map;

public class BaseFormFactory {
    /**
     * Returns null when the model is null, when its type matches no case, or when a detail-mode
     * field is judged empty, so callers must expect null. The type must be non-null, because a
     * switch on a null String throws NullPointerException.
     */
    public static IElement createElement(Context context, final ApprovalOptionsModel model, boolean isEdit) {
        if (model == null) return null;
        IElement element = null;
        switch (model.getType()) {
            case ElementTypeConstant.MULTILINE_TEXT:
            case ElementTypeConstant.SINGLE_LINE_TEXT:
            case ElementTypeConstant.MULTI_LINE_TEXT_2:
            case ElementTypeConstant.NUMBER:
            case ElementTypeConstant.URL:
                // A hidden-reason field in detail mode is still built, read-only, without looking
                // at its value; every other case goes through the value check.
                if (!isEdit && model.propertiesReasonHidden()) {
                    // 详情页，并且隐藏字段,返回只读字段样式
                    element = new TextEditElement(context, model, false);
                } else {
                    // The literal string "null" counts as empty here, so a detail view whose value
                    // is "null" gets no text element.
                    if (isValueFilled(model, isEdit, "null", "")) {
                        element = new TextEditElement(context, model, isEdit);
                    }
                }
                break;
            case ElementTypeConstant.READ_TEXT_VIEW:
                element = new ReadTextElement(context, model);
                break;
            case ElementTypeConstant.APPROVAL_AMOUNT:
                // For amounts, a value of "", "null" or the string "[]" counts as empty in detail
                // mode.
                if (isValueFilled(model, isEdit, "", "null", "[]")) {
                    element = new AmountEditElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.DATE_TIME:
            case ElementTypeConstant.TIME:
            case ElementTypeConstant.DATE:
                if (isValueFilled(model, isEdit, "")) {
                    element = new DateTimeElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.SINGLE_SELECTION:
            case ElementTypeConstant.SINGLE_SELECTION_2:
            case ElementTypeConstant.SINGLE_SELECTION_3:
                // "-1" is treated as no selection, so a detail select whose value is the string
                // "-1" is skipped.
                if (isValueFilled(model, isEdit, "", "-1")) {
                    element = new SelectElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.MULTI_SELECTION:
                if (isValueFilled(model, isEdit, "", "[]")) {
                    element = new CheckBoxElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.CONTACT:
            case ElementTypeConstant.CONTACT_POSITION:
            case ElementTypeConstant.CONTACT_UNIT:
            case ElementTypeConstant.CONTACT_SCOPE:
                if (isValueFilled(model, isEdit, "")) {
                    element = new ContactSelectElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.ATTACHMENT:
                if (!isEdit && model.propertiesReasonHidden()) {
                    // 隐藏并且在详情页,展示只读样式附件
                    element = new AttachmentsElement(context, model, false);
                } else {
                    // No sentinel strings are passed, so in detail mode only a null value or an
                    // empty List fails here. A value such as the string "[]" passes, but then
                    // matches neither branch below and leaves element null.
                    if (isValueFilled(model, isEdit)) {
                        // A non-empty List is shown read-only, and the break leaves the switch at
                        // once.
                        if (!isEdit && model.getValue() instanceof List && !((List) model.getValue()).isEmpty()) {
                            element = new AttachmentsElement(context, model, false);
                            break;
                        }
                        // In edit mode this branch is always reached, so every attachment field
                        // gets an editable element.
                        if (isEdit) {
                            element = new AttachmentsElement(context, model, true);
                            break;
                        }

                    }
                }
                break;
            case ElementTypeConstant.IMG:
                if (!isEdit && model.propertiesReasonHidden()) {
                    // 隐藏并且在详情页,展示只读样式图片
                    element = new ImageElement(context, model, false);
                } else {
                    // Same rules as attachments, except that the strings "" and "[]" also count as
                    // empty here.
                    if (isValueFilled(model, isEdit, "", "[]")) {
                        if (!isEdit && model.getValue() instanceof List && !((List) model.getValue()).isEmpty()) {
                            element = new ImageElement(context, model, false);
                            break;
                        }
                        if (isEdit) {
                            element = new ImageElement(context, model, true);
                            break;

                        }
                    }
                }
                break;
            // Like read-only text, expressions, custom controls and the two work report types,
            // this type is built in both modes regardless of its value.
            case ElementTypeConstant.REIMBURSE_CHILD:
                element = new ReimburseChildFormElement(context, model, isEdit);
                break;
            case ElementTypeConstant.CHILD_FORM:
                List<String> relationKeyList = model.propertiesRelationType();
                // In detail mode a child form needs at least two child rows, and getChildren must
                // be non-null. With zero or one row nothing is built; in edit mode it is always
                // built.
                if (isEdit || model.getChildren().size() > 1) {  // 详情页中明细不超过一条时不展示
                    // With no relation keys and no NC relation flag, the plain expandable child
                    // form is used. Otherwise the NC variant is used, and it is given the key list
                    // only when that list is non-empty.
                    if (relationKeyList.isEmpty() && !model.propertiesRelationNc()) {
                        element = new ChildFormExpandableElement(context, model, isEdit);
                    } else {
                        if (relationKeyList.isEmpty()){
                            element = new NcChildFormElement(context, model, isEdit);
                        }else {
                            element = new NcChildFormElement(context, model, isEdit,relationKeyList);
                        }
                    }
                }
                break;
            case ElementTypeConstant.TIME_GROUP:
                if (isValueFilled(model, isEdit, "", "[]")) {
                    element = new TimeGroupElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.MATH_EXPRESSION:
                element = new MathElement(context, model, isEdit);
                break;
            // No break: cascade fields share the administrative-region handling below.
            case ElementTypeConstant.CASCADE:
                // 各种级联
            case ElementTypeConstant.ADMINISTRATIVE:
                if (isValueFilled(model, isEdit, "")) {
                    element = new CascadeElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.CUSTOM:
                // 自定义控件
                element = new CompositeElement(context, model, isEdit);
                break;
            case ElementTypeConstant.MANY_CASCADE:
                // 多级联控件
                if (isValueFilled(model, isEdit, "", "[]")) {

                    element = new TreeSelectionElement(context, model, isEdit);
                }
                break;

            case ElementTypeConstant.EXTERNAL_DATA:
                if (isValueFilled(model, isEdit, "")) {
                    element = new ExternalDataElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.ASSOCIATE:
                if (isValueFilled(model, isEdit, "")) {
                    element = new AssociateElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.PROJECT:
                if (isValueFilled(model, isEdit, "", "-1")) {
                    element = new ProjectElement(context, model, isEdit);
                }
                break;
            // Task fields reuse ProjectElement with the same empty rules as projects.
            case ElementTypeConstant.TASK:
                if (isValueFilled(model, isEdit, "", "-1")) {
                    element = new ProjectElement(context, model, isEdit);
                }
                break;
            case ElementTypeConstant.IRDATE:
                element = new DatesElement(context, model, isEdit);
                break;
            case ElementTypeConstant.WORK_PROJECT:
                element = new WorkProjectElement(context, model, isEdit);
                break;
        }
        return element;
    }

    /**
     * Decides whether a field has data worth showing in detail mode. Checks run in this order:
     * edit mode returns true at once; a null model or value, or an empty List, fails; a value that
     * equals() any sentinel in checks fails; finally a Map whose "items" key maps to null fails.
     */
    private static boolean isValueFilled(ApprovalOptionsModel model, boolean isEdit, Object... checks) {
        if (isEdit) return true;
        if (model == null) return false;
        if (model.getValue() == null) return false;
        if (model.getValue() instanceof List && ((List) model.getValue()).isEmpty()) {
            return false;
        }
        if (checks != null) {
            for (Object check : checks) {
                // The comparison uses the value's equals, so only a String value can match these
                // string sentinels; an Integer -1, for example, does not equal "-1" and passes.
                if (model.getValue().equals(check)) {
                    return false;
                }
            }
        }
        // Map 类型的值中 items 为 null 时视为没有数据
        if (model.getValue() instanceof Map){
            // Example: {"items": null} gives false, {"items": []} gives true, and a Map with no
            // "items" key falls through to true.
            if (((Map)model.getValue()).containsKey("items")){
                return ((Map)model.getValue()).get("items")!=null;
            }
        }
        return true;
    }

    /**
     * These four type strings are exactly the ones MathCalculator.getElementValue reads. The
     * element must be non-null, since getType is called on it.
     */
    public static boolean isCalculable(IElement element) {
        return "number".equals(element.getType())
            || "subform".equals(element.getType())
            || "period".equals(element.getType())
            || "control".equals(element.getType());
    }
}
