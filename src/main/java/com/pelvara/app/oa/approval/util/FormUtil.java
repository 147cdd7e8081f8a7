/*
 * Finds the option tree of the form shown by a Context. A detail screen returns it only when its
 * form is a BaseForm, while the general approval screen always does. Any other context gives null.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;

import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public class FormUtil {

    public static ApprovalOptionsModel currentFormOptions(Context context) {
        if (context instanceof ApprovalDetailActivity) {
            ApprovalDetailActivity activity = (ApprovalDetailActivity) context;
            IForm form = activity.getForm();
            if (form instanceof BaseForm) {
                return ((BaseForm) form).getFormOptions();
            }
        }

        if (context instanceof GeneralApprovalActivity) {
            return ((GeneralApprovalActivity) context).getForm().getFormOptions();
        }

        return null;
    }
}
