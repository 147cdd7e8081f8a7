/*
 * Reuses the multi-choice row unchanged and only asks the selection screen for single choice.
 */
package com.pelvara.app.oa.report.templates.elements;

import com.pelvara.app.oa.report.model.EModel;

//单选按钮
public class SingleChoiceElement extends MultiChoiceElement {

    public SingleChoiceElement(EModel model) {
        super(model);
    }

    @Override
    protected boolean isSingleChoice() {
        return true;
    }

}
