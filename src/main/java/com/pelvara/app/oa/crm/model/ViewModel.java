/*
 * Holds one view's field settings and copies that view's per-field required flags onto the field
 * models shown on screen.
 */
package com.pelvara.app.oa.crm.model;

import android.util.SparseIntArray;

import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class ViewModel implements Serializable {
    /**
     * With ID_ALL_VIEW, refreshViewModelRequired takes the field list from the pre-model instead
     * of from customField.
     */
    public static final int ID_ALL_VIEW = -2;
    public static final int ID_DEFAULT_VIEW = -1;
    public int viewId;
    public String viewName;
    public List<FieldRule> fieldRule;
    public List<CustomField> customField;
    public List<CrmCustomFieldModel> customFieldList;

    /**
     * 把不同View的必填设置 设置给当前界面显示的数据模型
     */
    public static void refreshViewModelRequired(CustomerPreModel preModel, ViewModel viewModel) {
        if (null == viewModel) return;
        if (viewModel.viewId == ViewModel.ID_ALL_VIEW) {
            viewModel.customFieldList = CollectionUtils.copyWithoutNulls(preModel.customFieldView);
        } else {
            // Flags are copied only when both lists exist and have equal size; otherwise
            // customFieldList is left untouched.
            if (null == viewModel.customField || null == viewModel.customFieldList) return;
            if (viewModel.customField.size() != viewModel.customFieldList.size()) return;
            // Maps fieldId to required, and a repeated fieldId keeps its last value.
            // SparseIntArray.get returns 0 for an absent id, so a model with no matching entry
            // gets required 0. Example: customField {5→1, 7→0} and models with ids 5 and 9 end
            // with required 1 and 0.
            SparseIntArray saved = new SparseIntArray();
            for (CustomField customField : viewModel.customField) {
                saved.put(customField.fieldId, customField.required);
            }

            for (CrmCustomFieldModel customFieldModel : viewModel.customFieldList) {
                customFieldModel.required = saved.get(customFieldModel.id);

            }
        }
    }

    public class CustomField implements Serializable {
        public int fieldId;
        public int required;
    }
}
